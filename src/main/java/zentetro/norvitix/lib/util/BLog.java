package zentetro.norvitix.lib.util;

import us.zaltemex.common.log.Logger;

/**
 * Short names for the common Logger's levels; the message is a format string when args follow.
 */
public class BLog {

    /**
     * The varargs array is passed on as is; placeholders are filled by Logger.
     */
    public static void d(String tag, String format, Object... args) {
        Logger.debug(tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        Logger.info(tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        Logger.warn(tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        Logger.error(tag, format, args);
    }
}
