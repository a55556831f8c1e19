package zentetro.norvitix.video.storage.file;

import java.io.File;

/**
 * File and folder helpers.
 */
public final class FileSizeUtils {
    private FileSizeUtils() {
    }

    /** Deletes everything inside dir and keeps dir itself. */
    public static void clearDirectory(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDirectory(child);
            }
            child.delete();
        }
    }
}
