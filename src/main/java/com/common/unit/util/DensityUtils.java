/*
 * Converts between dp, sp and pixels, measures the screen, status bar and navigation bar, and
 * switches bar icons between dark and light. Measuring and converting methods return -1, or 0 for
 * the navigation bar height, instead of throwing when a lookup fails. setStatusBarDarkFont applies
 * the platform light-status-bar flag and two vendor-specific reflective variants, each silently
 * doing nothing where its fields or methods are absent. getNavigationBarHeight looks up a height
 * only after hasNavigationBar, which weighs a framework config against a system property, answers
 * true.
 */
package com.common.unit.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * <p>像素转换工具</p>
 */


public final class DensityUtils {
    /**
     * 获取屏幕的宽度 px
     */
    public static int getScreenWidth(Context context) {
        // Tries display metrics first and the default display only when those are null; any
        // exception, or neither source being available, gives -1.
        try {
            DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(context);

            if (metrics != null) {
                return metrics.widthPixels;
            }

            WindowManager wm = ScreenUtils.getWindowManager(context);
            if (wm != null) {
                return wm.getDefaultDisplay().getWidth();
            }
        } catch (Exception e) {
        }

        return -1;

    }

    /**
     * 获取屏幕高度 px
     */
    public static int getScreenHeight(Context context) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (metrics != null) {
                return metrics.heightPixels;
            }

            WindowManager wm = ScreenUtils.getWindowManager(context);
            if (wm != null) {
                return wm.getDefaultDisplay().getHeight();
            }
        } catch (Exception e) {
        }

        return -1;
    }


    // 返回屏幕的真实高度
    public static int getRealScreenHeight(Context context) {
        // getRealMetrics reports the full display size including system decorations, so this can
        // exceed getScreenHeight; no window manager gives -1.
        DisplayMetrics metric = new DisplayMetrics();

        WindowManager windowManager = ScreenUtils.getWindowManager(context);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metric);
            int width = metric.widthPixels;  // 宽度（PX）
            return metric.heightPixels;  // 高度（PX）
        }

        return -1;
    }


    /**
     * dp --> pix
     */
    public static int dp2px(Context context, float dpValue) {
        // A missing context or resources throws here and is reported as -1 instead of a converted
        // value.
        float density = -1;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
        } catch (Exception e) {
            return -1;
        }

        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 10 dp is
        // 27.5 + 0.5 = 28.0, giving 28.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * px --> dp
     */
    public static int dpToPx(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int px2dp(Context context, float pxValue) {
        float density = -1;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
        } catch (Exception e) {
            return -1;
        }

        // Divides by density and rounds: at density 2.75, 100 px is 36.36 + 0.5 = 36.86, cast to
        // 36 dp.
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * sp --> px
     */
    public static int sp2px(Context context, float spValue) {
        float scaleDensity = -1;

        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            scaleDensity = metrics.scaledDensity;
        } catch (Exception e) {
            return -1;
        }

        // scaledDensity includes the user's font size setting, so sp values grow with it: at 3.3,
        // 14 sp is 46.2 + 0.5 = 46.7, cast to 46 px.
        return (int) (spValue * scaleDensity + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = -1;
        try {
            // Reads the framework's internal status_bar_height resource id by reflection, then
            // resolves it to pixels; any failure along the way leaves -1.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
        }

        return statusBarHeight;
    }


    public static boolean isAppOnForeground(Context context, String packageName) {
        boolean result = false;
        try {
            ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Only a process whose name equals packageName and whose importance is
            // IMPORTANCE_FOREGROUND counts; a null or empty process list, or any exception, gives
            // false.
            List<ActivityManager.RunningAppProcessInfo> details = am.getRunningAppProcesses();

            if (details == null || details.size() == 0) {
                return false;
            }

            for (ActivityManager.RunningAppProcessInfo info : details) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }


    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为 Flyme 用户
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回 true
     */
    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                // The flag constant and flags field exist only on some vendor builds; where either
                // is missing, getDeclaredField throws and false is returned without touching the
                // window.
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }

        return result;
    }


    /**
     * Dark status bar text and icons on a light bar: the platform flag, plus the MIUI and Flyme
     * flags on those systems.
     */
    public static void setStatusBarDarkFont(Window window, boolean dark) {
        // The three calls are independent: one that does not apply on the device leaves the window
        // unchanged, and the vendor methods' results are ignored.
        setSystemUiFlag(window, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, dark);
        setMiuiStatusBarDarkMode(window, dark);
        setMeizuStatusBarDarkIcon(window, dark);
    }

    /**
     * Dark navigation bar buttons on a light bar; the platform offers this from API 26.
     */
    public static void setNavigationBarDarkFont(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setSystemUiFlag(window, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, dark);
        }
    }

    private static void setSystemUiFlag(Window window, int flag, boolean on) {
        // Light bar flags need API 23, so below that, or with a null window, nothing changes.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the given bit changes: with LAYOUT_STABLE already set, turning the light status bar
        // on leaves both set.
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }

    /**
     * 设置 MIUI 状态栏使用暗色风格 包含设置 状态栏字体颜色和图标颜色
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回 true
     */
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                // The vendor LayoutParams class and the window's setExtraFlags method are looked
                // up by reflection; on builds without them an exception is caught and false is
                // returned.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field dmField = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = dmField.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // Dark passes the flag in both arguments and light passes 0 with the flag second;
                // true means only that the reflective call did not throw.
                if (dark) {
                    //黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    //清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;

                return result;
            } catch (Exception e) {
            }
        }

        return result;
    }

    private static String getQemuMainKeys() {
        String mainKeys = null;
        // The system property is read only from API 19 on, through the non-public SystemProperties
        // class; older versions, or any reflection failure, give null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class clazz = Class.forName("android.os.SystemProperties");
                Method method = clazz.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                mainKeys = (String) method.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {

            }
        }
        return mainKeys;
    }

    /**
     * 判断当前手机是否有底部导航栏
     */
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int nav = -1;
        // An id of 0 means the framework config is not defined, so the answer falls back to the
        // absence of a permanent menu key.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean havaNav = rs.getBoolean(id);
            String qemu = getQemuMainKeys();
            // A property value of "1" forces false and "0" forces true, overriding the config; any
            // other value, including null, leaves the config's answer.
            if ("1".equals(qemu)) {
                nav = 0;
            } else if ("0".equals(qemu)) {
                nav = 1;
            } else {
                nav = havaNav ? 1 : 0;
            }
        } else {
            nav = !ViewConfiguration.get(context).hasPermanentMenuKey() ? 1 : 0; // 返回的1，说明有，返回的是0没有
        }

        return nav == 1;
    }


    /**
     * 获取虚拟功能键高度
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        if (hasNavigationBar(context)) {
            Resources rs = context.getResources();
            // Returns 0 when there is no navigation bar or the framework dimension is not found;
            // otherwise the dimension in pixels.
            int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                result = rs.getDimensionPixelSize(id);
            }
        }

        return result;
    }
}
