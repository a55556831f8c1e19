package com.google.android.exoplayer3;

/**
 * Time units of the compose code.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /** Microseconds to milliseconds, rounded down. */
    public static long toMillis(long timeUs) {
        return timeUs / 1000;
    }
}
