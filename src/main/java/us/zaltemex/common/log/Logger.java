/*
 * Static logging entry point. Each level method may echo to Logcat when isLoggable allows it, then
 * passes the message to writeLog, which sends it to the file writer only when enabled is set and a
 * writer exists. Messages are formatted with String.format, and a throwable's stack frames are
 * appended one per line.
 */
package us.zaltemex.common.log;

import android.util.Log;

public class Logger
{
    private static int minLevel;
    private static FileLogWriter writer;
    public static boolean enabled;

    public static boolean isLoggable(int level)
    {
        return false;
    }

    /**
     * Formats only when arguments are given, so "50%" with no arguments is passed through
     * unchanged instead of reaching String.format.
     */
    private static String formatMessage(String format, Object... args)
    {
        String result = format;
        if ((args != null) && (args.length > 0)) {
            result = String.format(format, args);
        }
        return result;
    }

    public static void writeLog(int level, String tag, String format, Throwable throwable, Object... args)
    {
        if (!enabled) {
            return;
        }
        if (writer == null) {
            return;
        }

        String msg = formatMessage(format, args);
        if (throwable != null)
        {
            // Only the frames are appended, each as "class.method(line)" indented by six spaces;
            // the throwable's message and cause are not written.
            StringBuilder builder = new StringBuilder(msg);
            StackTraceElement[] elements = throwable.getStackTrace();
            for (StackTraceElement element : elements)
            {
                builder.append("\n      ").append(element.getClassName()).append(".").append(element.getMethodName())
                       .append("(").append(element.getLineNumber()).append(")");
            }
            writer.log(level, tag, builder.toString());
        }
        else
        {
            writer.log(level, tag, msg);
        }
    }

    public static void debug(String tag, String format, Object... args)
    {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, formatMessage(format, args));
        }
        writeLog(Log.DEBUG, tag, format, null, args);
    }

    public static void info(String tag, String format, Object... args)
    {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, formatMessage(format, args));
        }
        writeLog(Log.INFO, tag, format, null, args);
    }

    public static void warn(String tag, String format, Object... args)
    {
        // Delegates with no throwable, so warn and warnWithThrowable share one path.
        warnWithThrowable(tag, null, format, args);
    }

    public static void warnWithThrowable(String tag, Throwable throwable, String format, Object... args)
    {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, formatMessage(format, args), throwable);
        }
        writeLog(Log.WARN, tag, format, throwable, args);
    }

    public static void error(String tag, String format, Object... args)
    {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, formatMessage(format, args));
        }
        writeLog(Log.WARN, tag, format, null, args);
    }
}
