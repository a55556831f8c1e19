package com.common.unit;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import com.common.unit.util.DensityUtils;

import us.zaltemex.common.utils.AppPrefs;

/**
 * Device statics that the main screen reads: status bar height three ways, the screen size, the
 * debug switch and the volume-key shortcut setting.
 */
public final class DeviceUtils {

    /** Debug builds keep the app open where a release build would close it. */
    public static boolean debugMode = AppStateChecker.isDebug;

    /**
     * This class has statics only and is never instantiated.
     */
    private DeviceUtils() {
    }

    /** From the system's status_bar_height resource; -1 when it cannot be read. */
    public static int getStatusBarHeight(Activity activity) {
        return DensityUtils.getStatusBarHeight(activity);
    }

    /** From the top of the window's visible frame; 0 before the window is laid out. */
    public static int getStatusBarHeightCompat(Activity activity) {
        Rect frame = new Rect();
        // The top of the visible frame is where the status bar ends. It is 0 while the bar is
        // hidden or before layout.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The value is never negative.
        return Math.max(frame.top, 0);
    }

    /** From the decor view's window insets; 0 while the view is not attached. */
    public static int getStatusBarHeightByView(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        // Stable insets count the status bar even while it is temporarily hidden.
        return insets == null ? 0 : insets.getStableInsetTop();
    }

    /** {width, height} of the display in pixels. */
    public static int[] getScreenInfo(Activity activity) {
        return AppStateChecker.getScreenSize(activity);
    }

    /** The volume-key shortcut setting; off unless the user turned it on. */
    public static boolean isVolumeKeyEnabled() {
        // The key must match the one the settings screen writes; a missing key reads as off.
        return AppPrefs.getBoolean("volume_key_enabled", false);
    }
}
