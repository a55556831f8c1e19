/*
 * Gives screen measures to the logging helpers such as DimenUtils. Dp and scaled-pixel conversion,
 * the long and short sides, and density all come from the storage util ScreenUtils of the same
 * name. Screen width comes from DensityUtils instead.
 */
package zentetro.norvitix.video.logging;

import android.content.Context;

import com.common.unit.util.DensityUtils;

/**
 * Screen measures; each one is worked out by the storage and density utilities.
 */
public class ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        return zentetro.norvitix.video.storage.util.ScreenUtils.dpToPx(context, dp);
    }

    public static int scaledPx(Context context, float scaledPx) {
        return zentetro.norvitix.video.storage.util.ScreenUtils.scaledPx(context, scaledPx);
    }

    /**
     * Passes the storage ScreenUtils result through unchanged; this class adds no orientation
     * logic of its own.
     */
    public static int getLongSideForOrientation(Context context) {
        return zentetro.norvitix.video.storage.util.ScreenUtils.getLongSideForOrientation(context);
    }

    public static int getShortSideForOrientation(Context context) {
        return zentetro.norvitix.video.storage.util.ScreenUtils.getShortSideForOrientation(context);
    }

    public static float getDensity(Context context) {
        return zentetro.norvitix.video.storage.util.ScreenUtils.getDensity(context);
    }

    /**
     * Screen width is the only measure here taken from DensityUtils rather than the storage
     * ScreenUtils.
     */
    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }
}
