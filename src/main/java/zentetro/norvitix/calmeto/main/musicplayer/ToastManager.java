package zentetro.norvitix.calmeto.main.musicplayer;

import android.view.View;

import zentetro.norvitix.calmeto.main.language.ResourceStrings;

import us.zaltemex.common.utils.MainHandler;

/**
 * One in-app toast view is shared through static state. setPendingShow attaches it and
 * clearToastView detaches it.
 */
public final class ToastManager {

    private static ToastView toastView;
    public static final ToastManager INSTANCE = new ToastManager();
    private static Runnable hideRunnable = HideToastRunnable.INSTANCE;

    private ToastManager() {}

    /**
     * The argument is ignored.
     */
    public static final ToastView getToastView(ToastManager toastManager) {
        return toastView;
    }

    /**
     * l is the display time in ms. Removing the pending hide first restarts the timer, so a new
     * toast gets its full time.
     */
    public final void showToast(String string, int i, long l) {
        if (toastView != null) {
            toastView.setText(string);
            toastView.setIcon(i);
        }
        toastView.setVisibility(View.VISIBLE);
        MainHandler mainHandler = MainHandler.getInstance();
        mainHandler.getHandler().removeCallbacks(hideRunnable);
        MainHandler delayHandler = MainHandler.getInstance();
        delayHandler.getHandler().postDelayed(hideRunnable, l);
    }

    public final void showShortToast(int stringResId, int icon) {
        String resourceString = ResourceStrings.getResourceString(stringResId);
        INSTANCE.showToast(resourceString, icon, 1000);
    }

    public final void showLongToast(String msg, int i) {
        INSTANCE.showToast(msg, i, 2000);
    }

    public final void setPendingShow(ToastView view) {
        toastView = view;
    }

    public final void clearToastView() {
        toastView = null;
    }
}
