package zentetro.norvitix.video.logging;

import java.util.Locale;

/**
 * Byte counts as text, in steps of 1024: "512 B", "1.5 KB", "20.0 MB", "1.2 GB".
 */
public class SizeFormat {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + " B";
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }

    public static String formatBytes(long bytes) {
        return formatSize(bytes);
    }

    /** A byte count held as text; text that is not a number is returned as it is. */
    public static String formatBytesText(String bytes) {
        try {
            return formatSize(Long.parseLong(bytes.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return bytes;
        }
    }
}
