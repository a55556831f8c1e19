/*
 * Wraps android.util.Log so that messages reach logcat only while AppStateChecker.isDebug()
 * returns true; d and e are short aliases forwarding to debug and error.
 */
package com.common.unit.util;

import android.util.Log;

import com.common.unit.AppStateChecker;

public class DebugLog {

    public static void debug(String tag, String msg) {
        if (AppStateChecker.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (AppStateChecker.isDebug()) {
            Log.d(tag, msg);
        }
    }

}
