/*
 * Adapts DragGridView's back-press handling to a no-argument Kotlin function, so a click-area
 * callback can call handleBackPress on the grid it was built with and return Unit.
 */
package zentetro.norvitix.video.downloader.home.gridsite;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ClickEffectiveAreaAction extends Lambda implements Function0 {
    final DragGridView view;

    ClickEffectiveAreaAction(DragGridView gridView) {
        super(0);
        this.view = gridView;
    }

    @Override
    public Object invoke() {
        onInvoke();
        return Unit.INSTANCE;
    }

    public final void onInvoke() {
        this.view.handleBackPress();
    }
}
