/*
 * Writes debug, warning and error messages to the platform log under one tag through a single
 * shared instance. Each method returns the log call's result.
 */
package com.sysatro.cache2;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class Logger {
    /**
     * These values match the platform Log priorities, from VERBOSE 2 up to ASSERT 7.
     */
    private static final int ASSERT = 7;
    private static final int DEBUG = 3;
    private static final int ERROR = 6;
    /**
     * The private constructor means this is the only instance.
     */
    public static final Logger INSTANCE = new Logger();
    private static final int INFO = 4;
    private static String TAG = "cnDAO";
    private static final int VERBOSE = 2;
    private static final int WARN = 5;

    private Logger() {
    }

    /**
     * Log calls return the number of bytes written, and each method passes that count back
     * unchanged.
     */
    public final int debug(String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        return Log.d(TAG, msg);
    }

    public final int warn(String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        return Log.w(TAG, msg);
    }

    public final int warn(String msg, Throwable th) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(th, "th");
        return Log.w(TAG, msg, th);
    }

    public final int error(String msg, Throwable th) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(th, "th");
        return Log.e(TAG, msg, th);
    }
}
