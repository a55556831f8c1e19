/*
 * Shared download constants: a completion broadcast action, request status codes with distinct bit
 * values (1, 2, 4, 8, 16), a timeout, caller and action keys, and a lazily resolved app-specific
 * download directory.
 */
package zentetro.norvitix.video.downloader.download.base;

import us.zaltemex.common.app.AppContextHolder;

public class Constants {
    public static final String ACTION_DOWNLOAD_COMPLETED = "zentetro.norvitix.video.downloader.DOWNLOAD_COMPLETED";
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    public static final int TIME_OUT = 20000;
    public static final String DOWNLOAD_CALLER_KEY = "monster_caller";
    public static final String DOWNLOAD_CALLER_WEBPAGE = "webpage";
    public static final String DOWNLOAD_ACTION_DETECT = "detect";
    public static int mininterval = 1000;
    private static String DOWNLOAD_ABSOLUTE_DIR;

    /**
     * Resolves the app's external "downloads" files directory once and caches its absolute path;
     * while external storage is unavailable the lookup returns null, nothing is cached, and the
     * next call tries again.
     */
    public static String getDownloadAbsoluteDir() {
        if (DOWNLOAD_ABSOLUTE_DIR == null) {
            if (AppContextHolder.getContext().getExternalFilesDir("downloads") != null) {
                DOWNLOAD_ABSOLUTE_DIR = AppContextHolder.getContext().getExternalFilesDir("downloads").getAbsolutePath();
            }
        }
        return DOWNLOAD_ABSOLUTE_DIR;
    }
}
