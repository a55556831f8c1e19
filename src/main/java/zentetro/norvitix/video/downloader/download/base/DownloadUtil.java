/*
 * Classifies downloaded files by file-name suffix, maps them to list icons and opens a finished
 * download from an Activity. Every check goes through endWith, which lowercases the name and
 * compares it with the extension tables declared below.
 */
package zentetro.norvitix.video.downloader.download.base;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.utils.FileManager;

import java.io.File;

public class DownloadUtil {

    public static boolean isVideo(String fileName) {
        return endWith(fileName, FILE_EXTENSION_MOVIE);
    }

    public static boolean isMusic(String fileName) {
        return endWith(fileName, FILE_EXTENSION_MUSIC);
    }

    public static boolean isImage(String fileName) {
        return endWith(fileName, FILE_EXTENSION_IMAGE);
    }

    /**
     * Returns false for null or empty names. Suffixes carry no dot, so any name ending in those
     * letters matches: both clip.MP4 and clipmp4 count as mp4.
     */
    public static boolean endWith(String fileName, String[] suffixs) {
        if (!TextUtils.isEmpty(fileName)) {
            String[] suffixArray = suffixs;
            int count = suffixs.length;

            for (int index = 0; index < count; ++index) {
                String suffix = suffixArray[index];
                if (fileName.toLowerCase().endsWith(suffix)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isM3U8(String fileName) {
        return endWith(fileName, FILE_EXTENSION_M3U8);
    }

    public static int getFileIcon(String fileName) {
        // Tests categories in a fixed order and returns the first match, so a name found in two
        // tables takes the earlier icon: .m3u8 and .flac are in the movie table and get the video
        // icon. Unmatched, null or empty names get the unknown icon.
        return isVideo(fileName) ? R.drawable.download_ic_video : (endWith(fileName, FILE_EXTENSION_PDF) ? R.drawable.download_ic_pdf : (endWith(fileName, FILE_EXTENSION_APK) ? R.drawable.download_ic_apk : (endWith(fileName, FILE_EXTENSION_PRESS) ? R.drawable.download_ic_zip : (endWith(fileName, FILE_EXTENSION_MUSIC) ? R.drawable.download_ic_music : (endWith(fileName, FILE_EXTENSION_PPT) ? R.drawable.download_ic_ppt : (endWith(fileName, FILE_EXTENSION_XLS) ? R.drawable.download_ic_xls : (endWith(fileName, FILE_EXTENSION_IMAGE) ? R.drawable.download_ic_jpg : (endWith(fileName, FILE_EXTENSION_DOC) ? R.drawable.download_ic_doc : R.drawable.download_ic_unknow))))))));
    }

    public static final String[] FILE_EXTENSION_IMAGE = new String[] { "jpg", "png", "jpeg", "bmp", "gif", "webp" };
    public static final String[] FILE_EXTENSION_APK = new String[] { "apk" };
    public static final String[] FILE_EXTENSION_PDF = new String[] { "pdf" };
    public static final String[] FILE_EXTENSION_PRESS = new String[] { "rar", "zip", "tar", "zip", "gzip", "gz", "cab", "7z", "iso" };
    public static final String[] FILE_EXTENSION_MUSIC = new String[] { "mp3", "wav", "wma", "m4a", "mp2", "ac3", "ape", "dts" };
    /**
     * Also holds m3u8, so a playlist name passes both isVideo and isM3U8.
     */
    public static final String[] FILE_EXTENSION_MOVIE = new String[] { "rmvb", "rmb", "avi", "wmv", "mp4", "3gp", "flv", "mkv", "flac", "m3u8" };
    public static final String[] FILE_EXTENSION_XLS = new String[] { "xls", "xlsx" };
    public static final String[] FILE_EXTENSION_PPT = new String[] { "ppt", "pptx" };
    public static final String[] FILE_EXTENSION_DOC = new String[] { "doc", "docx", "txt", "log", "log_n", "chm" };
    public static final String[] FILE_EXTENSION_M3U8 = new String[] { "m3u8" };

    /**
     * Returns silently for a null activity or an empty path, shows a cannot-open toast when the
     * file is missing, and otherwise hands the path to FileManager.doOpenFile; any exception is
     * printed rather than thrown.
     */
    public static void openDownloadItem(final Activity activity, String filePath) {
        try {
            if (activity == null || TextUtils.isEmpty(filePath)) {
                return;
            }

            if (TextUtils.isEmpty(filePath)) {
                Toast.makeText(activity, R.string.download_cannot_open, Toast.LENGTH_SHORT).show();
                return;
            }

            File file = new File(filePath);
            if (!file.exists()) {
                Toast.makeText(activity, R.string.download_cannot_open, Toast.LENGTH_SHORT).show();
                return;
            }

            FileManager.doOpenFile(activity, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
