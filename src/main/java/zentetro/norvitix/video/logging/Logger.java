/*
 * Forwards tagged messages to the common Logger at debug, info, warn or error level. The message
 * always goes in as an argument to a "%s" format, never as the format itself, so a percent sign in
 * it is printed as it stands.
 */
package zentetro.norvitix.video.logging;

import android.util.Log;

/**
 * Tag-and-message logging over the common Logger, which decides what is written.
 */
public class Logger {

    public static void d(String tag, String msg) {
        us.zaltemex.common.log.Logger.debug(tag, "%s", msg);
    }

    public static void i(String tag, String msg) {
        us.zaltemex.common.log.Logger.info(tag, "%s", msg);
    }

    /**
     * Alias of i, so info and i log at the same level.
     */
    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        us.zaltemex.common.log.Logger.warn(tag, "%s", msg);
    }

    public static void e(String tag, String msg) {
        us.zaltemex.common.log.Logger.error(tag, "%s", msg);
    }

    /**
     * The stack trace text from Log.getStackTraceString goes on a new line after the message, in
     * the same error entry.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        us.zaltemex.common.log.Logger.error(tag, "%s\n%s", msg, Log.getStackTraceString(throwable));
    }

    /**
     * Alias of the two-argument e.
     */
    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
