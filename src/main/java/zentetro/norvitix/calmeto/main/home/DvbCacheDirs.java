/*
 * Resolves a fixed set of named cache subdirectories once, during class initialization, and keeps
 * each as a static path string ending in a separator so a file name can be appended directly.
 * Every field goes through getCacheDirPath with the context from AppContextHolder. When
 * CacheDirectories returns no directory, a short write-permission toast is shown and that field
 * holds an empty string.
 */
package zentetro.norvitix.calmeto.main.home;

import us.zaltemex.common.app.AppContextHolder;
import android.content.Context;

import co.android.lib.strongswan.R;

import com.common.unit.CacheDirectories;
import com.common.unit.util.ToastUtils;

import zentetro.norvitix.calmeto.main.language.ResourceStrings;

import java.io.File;

public class DvbCacheDirs {
    /**
     * Field initializers run in declaration order when the class is first used, so a directory
     * that only becomes available later stays empty; the fields are not final and may be
     * reassigned.
     */
    public static String subDir = getCacheDirPath(AppContextHolder.getContext(), "sub");
    public static String forYouDir = getCacheDirPath(AppContextHolder.getContext(), "for_you");
    public static String trendingDir = getCacheDirPath(AppContextHolder.getContext(), "trending");
    public static String musicDir = getCacheDirPath(AppContextHolder.getContext(), "music");
    public static String newsDir = getCacheDirPath(AppContextHolder.getContext(), "news");
    public static String movieDir = getCacheDirPath(AppContextHolder.getContext(), "movie");
    public static String musicNewDir = getCacheDirPath(AppContextHolder.getContext(), "music_new");
    public static String statusDir = getCacheDirPath(AppContextHolder.getContext(), "status");
    public static String webJsDir = getCacheDirPath(AppContextHolder.getContext(), "web_js");

    // Returns the directory path with a trailing separator, or "" (after a toast) when it is unavailable.
    public static String getCacheDirPath(Context context, String name) {
        File dir = CacheDirectories.getResDir(context, name);
        if (dir == null) {
            ToastUtils.showShortToast(context, ResourceStrings.getResourceString(R.string.permission_write));
            return "";
        }
        // For a directory whose absolute path is a/sub, this yields a/sub/ on a platform whose
        // separator is a slash.
        return dir.getAbsolutePath() + File.separator;
    }
}
