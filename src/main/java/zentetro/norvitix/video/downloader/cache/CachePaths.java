package zentetro.norvitix.video.downloader.cache;

import android.content.Context;

import com.common.unit.CacheDirectories;

import java.io.File;

import us.zaltemex.common.app.AppContextHolder;

public interface CachePaths {
	/**
	 * Both paths are resolved once, when the interface is first loaded, so the app context must
	 * already be set by then; a missing directory leaves the path as an empty string.
	 */
	String adBlockPath = getCachePath(AppContextHolder.getContext(),"adblock");
    String adConfigPath = getCachePath(AppContextHolder.getContext(),"adconfig");

    /** Returns the directory for the given name with a trailing separator, or an empty string if there is none. */
    static String getCachePath(Context context,String name) {
        File file= CacheDirectories.getResDir(context,name);
        if(file==null)
            return "";

        // The trailing separator lets callers append a file name directly.
        return file.getAbsolutePath()+File.separator;

    }
}
