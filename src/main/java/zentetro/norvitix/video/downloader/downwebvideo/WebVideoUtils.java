/*
 * Screen-size lookups cached in static fields, plus a check that an activity is still alive.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class WebVideoUtils {
    private static int width;
    private static int height;
    private static float density;
    private static int dialogWidth;
    private static int dialogHeight;

    /**
     * Returns false for a null, destroyed or finishing activity.
     */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }

        return !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Zero means not read yet, so the display size is fetched once and reused; later display
     * changes are not picked up.
     */
    public static int getScreenWidth(Context context) {
        if (width == 0) {
            width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay()
                    .getWidth();
        }
        return width;
    }

    public static int getScreenHeight(Context context) {
        if (height == 0) {
            // Same caching rule as the width, reading the default display's height.
            height = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay()
                    .getHeight();
        }
        return height;
    }
}
