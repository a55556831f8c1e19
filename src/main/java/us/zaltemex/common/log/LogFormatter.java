/*
 * Formats a log line as the time, the level name in brackets, three spaces, the tag and a colon,
 * then the message. Tags under 20 characters are space-padded to 20, so "Net" gets 17 spaces
 * before its colon.
 */
package us.zaltemex.common.log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogFormatter
{
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-HH:mm:ss", Locale.US);

    public CharSequence format(long millis, int level, String tag, String msg)
    {
        String finalTag;
        if (tag.length() < 20)
        {
            StringBuilder result = new StringBuilder(tag);
            for (int i = result.length(); i < 20; i++) {
                result.append(" ");
            }
            result.append(":");
            finalTag = result.toString();
        }
        else
        {
            finalTag = tag + ":";
        }
        return dateFormat.format(Long.valueOf(millis)) + "[" + QueueElement.levelName(level) + "]   " + finalTag + msg;
    }
}
