package zentetro.norvitix.video.logging;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Text helpers for setting rows and name inputs.
 */
public class CertUtils {

    /**
     * Shows the text in the view's width, cutting its middle with "..." when it is too long, so
     * that both ends of a path or name stay readable.
     */
    public static void fitText(TextView view, String text) {
        if (view == null || text == null) {
            return;
        }
        int available = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (available <= 0 || view.getPaint().measureText(text) <= available) {
            view.setText(text);
            return;
        }
        view.setText(TextUtils.ellipsize(text, view.getPaint(), available, TextUtils.TruncateAt.MIDDLE));
    }

    /** The download folder, fitted into the tips line. */
    public static void setDownloadTipsText(TextView view, String folder) {
        fitText(view, folder == null ? "" : folder);
    }

    public static boolean isBlankName(String name) {
        return name == null || name.trim().isEmpty();
    }

    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether a certificate, given by its SHA-1 digest, is to be confirmed on every SSL error
     * instead of being trusted again once the user has accepted it. The app marks none.
     */
    public static boolean shouldAlwaysConfirm(String certificateSha1) {
        return false;
    }
}
