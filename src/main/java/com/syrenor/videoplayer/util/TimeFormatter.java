/*
 * Formats a duration in milliseconds as zero-padded hours:minutes:seconds.
 */
package com.syrenor.videoplayer.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TimeFormatter {

    private static int secondsPerHour = 60 * 60;

    public static String formatTime(int totalMS) {
        // Anything under 1000ms, including zero and negatives, becomes one second. Example:
        // 3725000ms is 3725s, which formats as 01:02:05.
        int totalSecond = totalMS < 1000 ? 1000 : totalMS;
        totalSecond = (int) (totalSecond / 1000);

        // English symbols keep the digits ASCII; hours of 100 or more print all their digits.
        final DecimalFormat sFormatter = new DecimalFormat("00",
                DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String strTime = sFormatter.format(totalSecond / secondsPerHour) + ":";
        strTime += sFormatter.format((totalSecond % secondsPerHour) / 60) + ":";
        strTime += sFormatter.format((totalSecond % secondsPerHour) % 60);
        return strTime;
    }

}
