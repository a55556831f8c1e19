/*
 * Hides the ToastView held by ToastManager when run, and does nothing if no view is attached. The
 * single shared instance lets the handler cancel a pending hide by identity.
 */
package zentetro.norvitix.calmeto.main.musicplayer;

import android.view.View;

final class HideToastRunnable implements Runnable {
    public static final HideToastRunnable INSTANCE;

    private HideToastRunnable() {}

    static {
        INSTANCE = new HideToastRunnable();
    }

    @Override
    public final void run() {
        if (ToastManager.getToastView(ToastManager.INSTANCE) != null) {
            ToastView toastView = ToastManager.getToastView(ToastManager.INSTANCE);
            toastView.setVisibility(View.GONE);
        }
    }
}
