/*
 * Adjusts an activity window's status bar: setStatusBarColor paints it a given color, optionally
 * letting content draw underneath, and switches to dark icons for pure white, while
 * setTransparentStatusBar makes it see-through according to API level.
 */
package com.common.unit.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity act, int color, boolean needFullScreen) {
        if (act == null || act.isDestroyed()) {
            return;
        }
        Window window = act.getWindow();
        if (needFullScreen) {
            //全屏布局，内容延伸到状态栏下
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The window must draw the system bar backgrounds itself for setStatusBarColor to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(color);//状态栏颜色

        // Each setSystemUiVisibility call replaces all flags, so the fullscreen flag set above
        // is repeated alongside the light or stable flag here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0起可以改变状态栏前景色为深色
            if (Color.WHITE == color) {
                //亮色模式 状态栏前景色为黑色
                window.getDecorView().setSystemUiVisibility((needFullScreen ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0) | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                //调整状态栏字体颜色为黑色
                DensityUtils.setStatusBarDarkFont(window, true);
                //调整底部导航栏字体颜色为黑色
                DensityUtils.setNavigationBarDarkFont(window, true);
            } else {
                // Any color other than exactly opaque white, even a near-white such as #FEFEFE,
                // takes this branch and keeps light status icons.
                window.getDecorView().setSystemUiVisibility((needFullScreen ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0) | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else if (Color.WHITE == color && !needFullScreen) {
            // Before API 23 the dark-icon flag is unavailable, so white would hide the default
            // white icons; a gray is used instead, unless content draws under the bar.
            window.setStatusBarColor(Color.parseColor("#A3A3A3"));
        }

    }

    /**
     * 设置状态栏透明 (5.0及以上透明，4.4半透明)
     */
    public static void setTransparentStatusBar(Activity activity) {
        // Below API 19 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21
                Window window = activity.getWindow();
                //全屏布局，内容延伸到状态栏下
                //在FLAG_LAYOUT_STABLE模式下，View会有一个稳定的布局，即使系统状态栏会显示或者隐藏，但是可以让你的UI不随之调整大小。
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                // From API 21 the window paints the bar itself, in a transparent color, over
                // content already laid out beneath it.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);// 状态栏颜色
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // API 19 and 20 have no status bar color, so the translucent status flag gives a
                // semi-transparent bar instead.
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }
        }
    }
}
