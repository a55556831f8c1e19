package zentetro.norvitix.video.storage.file;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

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

    /** Writes text (UTF-8) to a file of that name in the app's files folder; false on failure. */
    public static boolean writeFile(Context context, String name, String content) {
        if (context == null || content == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
