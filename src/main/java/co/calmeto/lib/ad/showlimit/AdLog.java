/*
 * Wraps android.util.Log so that each call is dropped unless its level reaches the class
 * threshold. Messages go through String.format only when arguments are given, so a plain message
 * containing '%' is logged as is.
 */
package co.calmeto.lib.ad.showlimit;

import android.util.Log;

public class AdLog {

    /**
     * Starts at Log.ASSERT and is not changed anywhere here, so isLoggable is true only for ASSERT
     * and every helper below writes nothing.
     */
    private static int level = Log.ASSERT;

    /**
     * The parameter shadows the field, which is why the threshold is read as AdLog.level.
     */
    public static boolean isLoggable(int level) {
        return level >= AdLog.level;
    }

    private static String format(String message, Object... args) {
        return (args == null || args.length <= 0) ? message : String.format(message, args);
    }

    public static void v(String tag, String message) {
        if (AdLog.isLoggable(Log.VERBOSE))
            Log.v(tag, message);
    }

    public static void d(String tag, String message, Object... args) {
        if (isLoggable(Log.DEBUG))
            Log.d(tag, format(message, args));
    }

    public static void i(String tag, String message, Object... args) {
        if (isLoggable(Log.INFO))
            Log.i(tag, format(message, args));
    }

    public static void warn(String tag, String message, Object... args) {
        warnWithThrowable(tag, null, message, args);
    }

    public static void warnWithThrowable(String tag, Throwable err, String message, Object... args) {
        if (isLoggable(Log.WARN))
            Log.w(tag, format(message, args), err);
    }

    public static void e(String tag, String message, Object... args) {
        if (isLoggable(Log.ERROR))
            Log.e(tag, format(message, args));
    }

}
