/*
 * Turns text containing backslash-u escapes into the characters they encode. It scans left to
 * right and copies every other character unchanged. A backslash-u that is followed by fewer than
 * four hex digits, or that sits too near the end, is copied as plain text.
 */
package zentetro.norvitix.calmeto.main.search;

import java.util.regex.Pattern;

public class UnicodeUnescaper {
    private static String decodeUnicodeChar(String str) {
        // The four hex digits after the prefix become one UTF-16 code unit: an escape ending in
        // 0041 yields "A".
        return String.valueOf((char) Integer.decode("0x" + str.substring(2, 6)).intValue());
    }

    private static boolean isUnicodeEscape(String str) {
        if (str == null || str.length() == 0 || !str.startsWith("\\u") || str.length() < 6) {
            return false;
        }
        return Pattern.matches("[0-9a-fA-F][0-9a-fA-F][0-9a-fA-F][0-9a-fA-F]", str.substring(2, 6));
    }

    // Replaces backslash-u escape sequences (four hex digits) with the characters they encode.
    public static String unescape(String str) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            // The check sees everything from i onward, so it only matches an escape starting
            // exactly at i.
            String substring = str.substring(i);
            if (isUnicodeEscape(substring)) {
                sb.append(decodeUnicodeChar(substring));
                i += 6;
            } else {
                sb.append(str.substring(i, i + 1));
                i += 1;
            }
        }
        return sb.toString();
    }
}
