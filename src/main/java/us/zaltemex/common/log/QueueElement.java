package us.zaltemex.common.log;

import android.util.Log;

/**
 * Names of the log levels as they appear in the log file.
 */
public class QueueElement {

    public static String levelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                // Levels outside VERBOSE to ASSERT are written as their number, so 9 gives "9".
                return String.valueOf(level);
        }
    }
}
