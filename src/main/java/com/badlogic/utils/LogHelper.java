package com.badlogic.utils;

import android.util.Log;

/**
 * Logging statics behind AppLogger. Output goes to logcat only while debuggable is set, which
 * AppLogger.init takes from the application's debuggable flag.
 */
public class LogHelper {

    protected static final String TAG = "AppLogger";

    /** A log message that is built only when it is written. */
    public interface LogMessage {
        String log();
    }

    /**
     * Both fields are false until set. While debuggable is false, every method except runSafely
     * writes nothing.
     */
    public static boolean debuggable;
    /**
     * Not read in this class. DebugLog copies AppLogger.release after init.
     */
    public static boolean release;

    public static void v(String tag, String msg) {
        if (debuggable) Log.v(tag, msg);
    }

    public static void i(String msg) {
        if (debuggable) Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if (debuggable) Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debuggable) Log.d(tag, msg);
    }

    public static void e(String msg) {
        if (debuggable) Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void warn(String msg) {
        if (debuggable) Log.w(TAG, msg);
    }

    public static void error(String msg) {
        e(msg);
    }

    public static void trace(String msg) {
        if (debuggable) Log.v(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (debuggable) Log.i(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    /** The message is built only when it is written. */
    public static void run(LogMessage message) {
        // The flag is checked first, so message.log() never runs while logging is off.
        if (debuggable) Log.i(TAG, message.log());
    }

    public static void logTask(LogMessage message) {
        run(message);
    }

    /** Runs the block on the caller's thread; a throwable it raises is logged and swallowed. */
    public static void runSafely(Runnable block) {
        try {
            block.run();
        } catch (Throwable t) {
            // Catches Errors as well as Exceptions. It logs even when debuggable is false.
            Log.w(TAG, "runSafely", t);
        }
    }
}
