package zentetro.norvitix.video.logging;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import zentetro.norvitix.calmeto.main.language.TextFitUtil;

/**
 * Text helpers for setting rows and name inputs.
 */
public class CertUtils {

    /**
     * Shows the text in the view, shrunk to fit its width (TextFitUtil), and makes the view visible,
     * as CommonForwardItemView hides its value until it is fitted.
     */
    public static void fitText(TextView view, String text) {
        if (view == null || text == null) {
            return;
        }
        view.setText(text);
        // The width inside the padding; it is 0 before layout, and then the text is set without
        // fitting.
        int available = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (available > 0) {
            // TextFitUtil takes the width in dp, so pixels are divided by density: 540 px at
            // density 3 gives 180.
            TextFitUtil.shrinkTextToFit(view, text, (int) (available / view.getResources().getDisplayMetrics().density));
        }
        // Shown whether fitted or not, so a view that has not been measured still shows its text.
        view.setVisibility(View.VISIBLE);
    }

    /** The download folder, fitted into the tips line. */
    public static void setDownloadTipsText(TextView view, String folder) {
        fitText(view, folder == null ? "" : folder);
    }

    public static boolean isBlankName(String name) {
        // Names of whitespace only count as blank.
        return name == null || name.trim().isEmpty();
    }

    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits; signs and decimal points make the
            // text non-numeric.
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
