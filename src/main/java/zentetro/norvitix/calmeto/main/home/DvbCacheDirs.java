package zentetro.norvitix.calmeto.main.home;

import android.content.Context;

import co.android.lib.strongswan.R;

import com.common.unit.CacheDirectories;
import com.common.unit.util.ToastUtils;

import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.start.DvbApplication;

import java.io.File;

public class DvbCacheDirs {
    /**
     * Each path is resolved once when the class is first loaded, so the application context must
     * already exist then; a directory that is unavailable at that moment stays "" for the life of
     * the process.
     */
    public static String subDir = getCacheDirPath(DvbApplication.getContext(), "sub");
    public static String forYouDir = getCacheDirPath(DvbApplication.getContext(), "for_you");
    public static String trendingDir = getCacheDirPath(DvbApplication.getContext(), "trending");
    public static String musicDir = getCacheDirPath(DvbApplication.getContext(), "music");
    public static String newsDir = getCacheDirPath(DvbApplication.getContext(), "news");
    public static String movieDir = getCacheDirPath(DvbApplication.getContext(), "movie");
    public static String musicNewDir = getCacheDirPath(DvbApplication.getContext(), "music_new");
    public static String statusDir = getCacheDirPath(DvbApplication.getContext(), "status");
    public static String webJsDir = getCacheDirPath(DvbApplication.getContext(), "web_js");

    // Returns the directory path with a trailing separator, or "" (after a toast) when it is unavailable.
    public static String getCacheDirPath(Context context, String name) {
        // A null directory means the cache folder could not be provided, which is reported to the
        // user as a missing write permission.
        File dir = CacheDirectories.getDirectory(context, name);
        if (dir == null) {
            ToastUtils.showShortToast(context, ResourceStrings.getResourceString(R.string.permission_write));
            return "";
        }
        // The trailing separator lets callers append a file name directly, e.g. "/cache/sub/" +
        // "a.json".
        return dir.getAbsolutePath() + File.separator;
    }
}
