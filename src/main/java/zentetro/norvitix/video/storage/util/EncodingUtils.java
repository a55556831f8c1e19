/*
 * Re-encodes strings through a byte round trip and guesses which charset text survives.
 * convertCharset picks one of four converters by a case-insensitive name match. Each converter
 * encodes the text with the given charset and decodes the bytes with its own fixed charset.
 * detectCharset tries CHARSETS in order through checkCharset, and failures come back as null
 * rather than as exceptions.
 */
package zentetro.norvitix.video.storage.util;

public class EncodingUtils {
    /**
     * Probe order for detectCharset; the first charset that round-trips the text wins.
     */
    private static String[] CHARSETS = {"UTF-8", "GBK", "GB2312", "ISO-8859-1"};

    /**
     * The matched name is also passed on as the encoding charset, so both steps use one charset:
     * "gbk" encodes with gbk and decodes with GBK. Any other name returns null.
     */
    public static String convertCharset(String content, String charset) {
        if (charset.equalsIgnoreCase("GB2312")) {
            return convertToGb2312(content, charset);
        }
        if (charset.equalsIgnoreCase("ISO-8859-1")) {
            return convertToIso88591(content, charset);
        }
        if (charset.equalsIgnoreCase("UTF-8")) {
            return convertToUtf8(content, charset);
        }
        if (charset.equalsIgnoreCase("GBK")) {
            return convertToGbk(content, charset);
        }
        return null;
    }

    public static String convertToGb2312(String content, String charset) {
        try {
            return new String(content.getBytes(charset), "GB2312");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String convertToIso88591(String content, String charset) {
        try {
            return new String(content.getBytes(charset), "ISO-8859-1");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String convertToUtf8(String content, String charset) {
        try {
            return new String(content.getBytes(charset), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String convertToGbk(String content, String charset) {
        try {
            return new String(content.getBytes(charset), "GBK");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns charset only when decoding the encoded bytes gives back equal text. An unsupported
     * name or null text ends in the catch and yields null.
     */
    private static String checkCharset(String webtext, String charset) {
        try {
            if (webtext.equals(new String(webtext.getBytes(charset), charset))) {
                return charset;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String detectCharset(String webtext) {
        String charset = null;
        for (String s : CHARSETS) {
            charset = checkCharset(webtext, s);
            if (charset != null) {
                return charset;
            }
        }
        return charset;
    }
}
