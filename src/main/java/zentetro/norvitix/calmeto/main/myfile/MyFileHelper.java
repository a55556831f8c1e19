package zentetro.norvitix.calmeto.main.myfile;

import java.util.Locale;

/** Text helpers of the my-files lists. */
public final class MyFileHelper {

    private MyFileHelper() {
    }

    /**
     * The format shown after a finished file's size: the extension of its name in capitals
     * ("clip.mp4" gives "MP4"), or "" when the name has none.
     */
    public static String formatTitle(String title) {
        // A null name has no extension.
        if (title == null) {
            return "";
        }
        int dot = title.lastIndexOf('.');
        // "clip." (dot last) gives "", and ".mp4" gives "MP4".
        if (dot < 0 || dot == title.length() - 1) {
            return "";
        }
        // Locale.ROOT keeps "i" from becoming a dotted capital under a Turkish locale.
        return title.substring(dot + 1).toUpperCase(Locale.ROOT);
    }
}
