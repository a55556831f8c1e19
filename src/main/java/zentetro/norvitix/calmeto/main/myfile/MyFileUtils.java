package zentetro.norvitix.calmeto.main.myfile;

import android.text.TextUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

import zentetro.norvitix.video.downloader.filebrowser.FileUtils;

/** File-name checks and parts for the my-files screens' rename and open. */
public final class MyFileUtils {

    /** The longest file name, in bytes, that the storage takes. */
    private static final int MAX_NAME_BYTES = 255;

    private MyFileUtils() {
    }

    /** The name without its extension ("clip.mp4" gives "clip"). */
    public static String stripExtension(String name) {
        return FileUtils.stripExtension(name);
    }

    /** The extension with its dot ("clip.mp4" gives ".mp4"), or "" when the name has none. */
    public static String getExtension(String name) {
        String extension = FileUtils.getExtension(name);
        // "clip" gives "" rather than a lone ".".
        return extension.isEmpty() ? "" : "." + extension;
    }

    public static boolean isEmptyName(String name) {
        // A name of spaces only counts as empty: "  " gives true.
        return name == null || TextUtils.isEmpty(name.trim());
    }

    /** False when the name holds a character that no file name may hold (\ / : * ? " < > |). */
    public static boolean isValidChars(String name) {
        return !zentetro.norvitix.video.storage.util.FileUtils.isContainsNotCreateDirChar(name);
    }

    public static boolean isValidLength(String name) {
        // Bytes, not characters: 100 CJK characters take 300 UTF-8 bytes and fail. A null name
        // throws, so isEmptyName comes first.
        return name.getBytes(StandardCharsets.UTF_8).length <= MAX_NAME_BYTES;
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static String getMimeType(String path) {
        return FileUtils.getMimeType(path);
    }
}
