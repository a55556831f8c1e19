/*
 * Fetches the window service from a Context and fills a DisplayMetrics for its default display;
 * both helpers swallow exceptions and return null instead, so callers must null-check.
 */
package com.common.unit.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * 获取WindowManager实例
     */
    public static WindowManager getWindowManager(Context context) {
        WindowManager mWindowManager = null;
        try {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception e) {

        }
        return mWindowManager;
    }


    /**
     * 获取DisplayMetrics实例
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = null;
        try {
            WindowManager windowManager = getWindowManager(context);
            if (windowManager != null) {
                displayMetrics = new DisplayMetrics();
                // getMetrics writes into the supplied object rather than returning a new one.
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }
        } catch (Exception e) {
        }
        return displayMetrics;
    }
}
