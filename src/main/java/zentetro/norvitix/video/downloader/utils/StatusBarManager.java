/*
 * Caches the system status bar height and changes the status bar's look. init reads the height
 * once into static volatile fields, which stay zero until it runs. setStatusBarDarkMode flips icon
 * contrast through the platform visibility flag and, on two matching device brands, through vendor
 * window flags reached by reflection. hideStatusBar and showStatusBar toggle the fullscreen window
 * flag.
 */
package zentetro.norvitix.video.downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarManager {

    /**
     * Makes init run once per process; a later call returns at once, even with a different
     * context. Below API 19 the height is never read and stays 0.
     */
    private static volatile boolean isInited = false;

    public static volatile int statusBarHeight;

    public static volatile boolean isFloatModeBySystemAPi = false;

    public static void  init(Context context){
        if(isInited){
            return ;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            statusBarHeight = getStatusBarHeight(context);
        }
        isInited = true;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimen by name; an id of 0 means the resource is absent, and the
        // method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns true if at least one path applied the change, so false tells the caller that a pre-M
     * device with neither matching brand was left as it was.
     */
    public static boolean setStatusBarDarkMode(boolean dark, Activity activity) {
        boolean result = false;
        Window window = activity.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int vis = decorView.getSystemUiVisibility();
            if (dark) {
                // LIGHT_STATUS_BAR asks for dark icons on a light bar, so dark=true sets it and
                // false clears only that bit, leaving the other visibility flags untouched.
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
            result = true;
        }

        // The brand checks run even after the API 23 path succeeded, so both mechanisms can apply;
        // at most one of the two vendor branches runs.
        if (isXiaomi()) {
            Class<? extends Window> clazz = activity.getWindow().getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // A missing class, field or method throws into the catch, so result keeps whatever
                // the platform path set.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                //只需要将第一个参数改为0，即可恢复到亮色状态
                extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isMeizu()) {
            try {
                WindowManager.LayoutParams wl = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag bit is a static field, hence the null receiver. The per-window flags
                // field is read from and written back to this window's attributes and only takes
                // effect through setAttributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(wl);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(wl, value);
                window.setAttributes(wl);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isXiaomi() {
        return Build.BRAND.equalsIgnoreCase("Xiaomi");
    }

    public static boolean isMeizu() {
        return Build.BRAND.equalsIgnoreCase("MEIZU");
    }


    /**
     * hide status bar
     * @param activity
     */
    public static void hideStatusBar(Activity activity) {
        // Any failure, including a null activity, is swallowed, so the call then does nothing.
        try {
            Window window = activity.getWindow();
            if (window == null) {
                return;
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable e) {
        }
    }

    /**
     * show status bar
     * @param activity
     */
    public static void showStatusBar(Activity activity) {
        try {
            Window window = activity.getWindow();
            if (window == null) {
                return;
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable e) {
        }
    }

}
