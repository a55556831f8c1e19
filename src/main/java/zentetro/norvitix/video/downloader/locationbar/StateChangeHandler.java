/*
 * Three-argument Kotlin callback for a Lifecycle: when the new state is RESUMED it dismisses the
 * popup menu it was built with, and it ignores the event and the old state.
 */
package zentetro.norvitix.video.downloader.locationbar;

import com.sysatro.lifecycle.Lifecycle;

import zentetro.norvitix.video.downloader.ui.ActionPopupMenu;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class StateChangeHandler extends Lambda implements Function3 {
    final ActionPopupMenu dialog;

    public final void onStateChanged(Lifecycle.LifecycleEvent lifecycleEvent, Lifecycle.ContextKind oldState, Lifecycle.ContextKind newState) {
        if (Lifecycle.ContextKind.LifecycleStateKind.RESUMED.equals(newState)) {
            this.dialog.dismiss();
        }
    }

    StateChangeHandler(ActionPopupMenu actionPopupMenu) {
        // Arity 3 matches invoke, which casts the event and both states and returns Unit, as a
        // Kotlin function must.
        super(3);
        this.dialog = actionPopupMenu;
    }

    @Override
    public Object invoke(Object event, Object oldState, Object newState) {
        onStateChanged((Lifecycle.LifecycleEvent) event, (Lifecycle.ContextKind) oldState, (Lifecycle.ContextKind) newState);
        return Unit.INSTANCE;
    }
}
