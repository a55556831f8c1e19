package com.common.unit;

import android.content.Context;

import com.badlogic.utils.LogHelper;

/**
 * The application's start-up log: AppLogger under the names the application class uses.
 */
public class DebugLog {

    /** Set by init: true for a build that is not debuggable. */
    public static boolean isRelease;

    public static void init(Context context) {
        // init must run first. Reading release before that gives the default false.
        AppLogger.init(context);
        isRelease = AppLogger.release;
    }

    public static void logDebug(String msg) {
        // Logged at info level under AppLogger's tag.
        AppLogger.i(msg);
    }

    /** The message is built only when it is written. */
    public static void logLazy(LogHelper.LogMessage message) {
        AppLogger.run(message);
    }

    public static void logDeferred(LogHelper.LogMessage message) {
        AppLogger.logTask(message);
    }
}
