package zentetro.norvitix.video.downloader.check;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import zentetro.norvitix.video.downloader.filebrowser.FileUtils;

/**
 * File-name helpers of the download code: extension, base name and MIME type of a file name or
 * path, and the installer for a downloaded APK.
 */
public final class FileNames {

    private FileNames() {
    }

    /** The text after the last dot of the last path segment (a URL's query is left out). */
    public static String getExtension(String name) {
        // A null or empty name gives "" without calling FileUtils.
        if (TextUtils.isEmpty(name)) return "";
        String path = name;
        // A URL's query may hold dots and slashes, so it is cut off first: "v.mp4?t=1.5" is read
        // as "v.mp4".
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        return FileUtils.getExtension(new File(path).getName());
    }

    /** The file name without its folder and without its extension: "/a/b.mp4" gives "b". */
    public static String getBaseName(String name) {
        if (TextUtils.isEmpty(name)) return "";
        return FileUtils.stripExtension(new File(name).getName());
    }

    public static String removeExtension(String name) {
        return FileUtils.stripExtension(name);
    }

    public static String getMimeType(String name) {
        // A null name is looked up as "".
        return FileUtils.getMimeType(name == null ? "" : name);
    }

    /** The MIME type of a file whose type is not known yet, from its name. */
    public static String fixMimeType(String path) {
        return getMimeType(path);
    }

    /** Hands the APK at path to the system installer. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Without a new task, starting an activity from a context that is not an activity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = FileUriProvider.getInstance(context).getUriForPath(path, intent, false);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
