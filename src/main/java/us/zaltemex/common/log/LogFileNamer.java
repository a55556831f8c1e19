/*
 * Names a log file after the given time, formatted per thread in the default time zone, followed
 * by ".txt"; level is unused.
 */
package us.zaltemex.common.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LogFileNamer
{
    ThreadLocal<SimpleDateFormat> dateFormat;

    public String buildFileName(int level, long when)
    {
        SimpleDateFormat fmt = dateFormat.get();
        fmt.setTimeZone(TimeZone.getDefault());
        return fmt.format(new Date(when)) + ".txt";
    }
}
