/*
 * Converts dp and design sizes to pixels from display metrics cached in static fields on first
 * use. Density and scale use -1 for "not yet read" and the screen size uses 0, so each is fetched
 * once from the WindowManager. getScreenScale fills the size through getShortSideForOrientation,
 * and scaledPx builds on that scale.
 */
package zentetro.norvitix.video.storage.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    private static int widthPixels;
    private static int heightPixels;
    private static float screenScale = -1;
    private static float density = -1;
    private static int statusBarHeight = -1;

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, giving 28.
        return (int) ((dp * getDensity(context)) + 0.5f);
    }

    public static int scaledPx(Context context, float scaledPx) {
        // The scale is the short screen side over 720, then doubled: on a 1080-pixel-wide screen
        // 10 becomes round(1.5 × 10 × 2) = 30.
        return Math.round(getScreenScale(context) * scaledPx * 2.0f);
    }

    public static int getLongSideForOrientation(Context context) {
        if (widthPixels == 0 || heightPixels == 0) {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getMetrics(dm);


                widthPixels = dm.widthPixels;
                heightPixels = dm.heightPixels;
            } catch (Exception e) {
            }
        }
        // The size is cached once, so the orientation test picks the larger side in portrait and
        // the smaller otherwise, whatever the orientation was when the size was cached.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return widthPixels > heightPixels ? widthPixels : heightPixels;
        else
            return widthPixels < heightPixels ? widthPixels : heightPixels;
    }

    public static int getShortSideForOrientation(Context context) {
        if (widthPixels == 0 || heightPixels == 0) {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getMetrics(dm);
                widthPixels = dm.widthPixels;
                heightPixels = dm.heightPixels;
            } catch (Exception e) {
            }
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            return widthPixels < heightPixels ? widthPixels : heightPixels;
        else
            return widthPixels > heightPixels ? widthPixels : heightPixels;

    }

    public static float getDensity(Context context) {
        if (density >= 0) {
            return density;
        }
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(dm);

            density = dm.density;
            return density;
        } catch (Exception e) {
        }
        // Fallback when the metrics cannot be read. It is not cached, so the next call tries
        // again.
        return 2.0f;
    }

    public static float getScreenScale(Context context) {
        if (screenScale < 0) {
            // Fills the cached screen size
            getShortSideForOrientation(context);
            int w = widthPixels;
            int h = heightPixels;
            // If the size could not be read, both values are 0 and the cached scale becomes 0.
            screenScale = (float) (w > h ? h : w) / 720f;
        }
        return screenScale;
    }

    public static int getStatusBarHeight(Context context) {
        // Stays -1 and is retried on the next call when context is null or the resource id is not
        // found.
        if (statusBarHeight < 0 && context != null) {
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resId);
            }
        }
        return statusBarHeight;
    }
}
