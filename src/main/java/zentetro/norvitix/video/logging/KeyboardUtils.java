package zentetro.norvitix.video.logging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public class KeyboardUtils {

    public static void showKeyboard(View view) {
        showKeyboard(view.getContext(), view);
    }

    public static void showKeyboard(Context context, View view) {
        // The view takes focus first, as showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        hideKeyboard(view.getContext(), view);
    }

    public static void hideKeyboard(Context context, View view) {
        // A null view is ignored here, because the window token comes from it.
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Flags 0 hide the keyboard whether it was opened implicitly or forced.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True when the keyboard covers more than a quarter of the view's window. */
    public static boolean isKeyboardVisible(View view) {
        View root = view.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Rows of the root below the visible frame. For example, a 2000 px root with visible
        // bottom 1200 hides 800, which is over 500, so the keyboard counts as visible.
        int hidden = root.getHeight() - visible.bottom;
        return hidden > root.getHeight() / 4;
    }

    /** Lets go of the view the input method still holds from an activity that is going away. */
    public static void onContextDestroyed(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            // Hidden while the view still has focus; clearing the focus afterwards lets the input
            // method let go of the view.
            hideKeyboard(activity, focus);
            focus.clearFocus();
        }
    }
}
