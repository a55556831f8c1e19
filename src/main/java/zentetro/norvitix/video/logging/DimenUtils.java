/*
 * Converts dp and scaled-pixel sizes to pixels by handing each call straight to the logging
 * ScreenUtils, which does the arithmetic.
 */
package zentetro.norvitix.video.logging;

import android.content.Context;

/**
 * Dimension conversions.
 */
public class DimenUtils {

    /**
     * Gives the same result as dpToPx; both names forward to ScreenUtils.dpToPx.
     */
    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }

    public static int scaledPx(Context context, float scaledPx) {
        return ScreenUtils.scaledPx(context, scaledPx);
    }
}
