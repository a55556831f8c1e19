package us.zaltemex.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats points in time (milliseconds since the epoch) for the account and VIP screens.
 */
public class TimeUtils {

    /** The day of the given time, as "yyyy-MM-dd". */
    public static String formatDate(long timeMillis) {
        return parseTime(timeMillis, "yyyy-MM-dd");
    }

    /** The given time in the given SimpleDateFormat pattern, in this device's time zone. */
    public static String parseTime(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
