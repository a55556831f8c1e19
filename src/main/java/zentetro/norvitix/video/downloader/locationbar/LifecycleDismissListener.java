/*
 * Unregisters the popup's Lifecycle from ContextRegistry when the popup window closes, so the
 * observer added in showPopup does not outlive the menu.
 */
package zentetro.norvitix.video.downloader.locationbar;

import android.widget.PopupWindow;

import com.sysatro.lifecycle.ContextRegistry;
import com.sysatro.lifecycle.Lifecycle;

final class LifecycleDismissListener implements PopupWindow.OnDismissListener {
    final Lifecycle lifecycle;

    @Override
    public final void onDismiss() {
        ContextRegistry.INSTANCE.unobserve(this.lifecycle);
    }

    LifecycleDismissListener(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }
}
