/*
 * Shows a message and icon on one shared ToastView and hides it after a delay on the main handler.
 * The view is attached with setPendingShow and detached with clearToastView. showToast fills and
 * reveals it and schedules HideToastRunnable, which reads it back through getToastView.
 */
package zentetro.norvitix.calmeto.main.musicplayer;

import android.view.View;

import zentetro.norvitix.calmeto.main.language.ResourceStrings;

import us.zaltemex.common.utils.MainHandler;

public final class ToastManager {

    private static ToastView toastView;
    public static final ToastManager INSTANCE = new ToastManager();
    private static Runnable hideRunnable = HideToastRunnable.INSTANCE;

    private ToastManager() {}

    /**
     * Ignores its argument and returns the static view, which may be null.
     */
    public static final ToastView getToastView(ToastManager toastManager) {
        return toastView;
    }

    /**
     * durationMs is the display time. Removing the pending hide first restarts the timer, so a new
     * toast gets its full time.
     */
    public final void showToast(String text, int icon, long durationMs) {
        // With no view attached the text is dropped, but the hide is still scheduled and does
        // nothing when it fires.
        if (toastView != null) {
            toastView.setText(text);
            toastView.setIcon(icon);
            toastView.setVisibility(View.VISIBLE);
        }
        MainHandler.getInstance().getHandler().removeCallbacks(hideRunnable);
        MainHandler.getInstance().getHandler().postDelayed(hideRunnable, durationMs);
    }

    /**
     * Short toasts show for 1000 ms and long ones for 2000 ms.
     */
    public final void showShortToast(int stringResId, int icon) {
        String resourceString = ResourceStrings.getResourceString(stringResId);
        INSTANCE.showToast(resourceString, icon, 1000);
    }

    public final void showLongToast(String msg, int icon) {
        INSTANCE.showToast(msg, icon, 2000);
    }

    public final void setPendingShow(ToastView view) {
        toastView = view;
    }

    public final void clearToastView() {
        toastView = null;
    }
}
