package zentetro.norvitix.video.dao.gen;

import com.ok.download.DownloadTask;

/**
 * Process-wide static holders. The last setter wins, and getCallback returns null until
 * setCallback has run.
 */
public class DownloadDaoConfig {
    private static String name;

    public static DownloadItemCallback getCallback() {
        return callback;
    }

    public static void setCallback(DownloadItemCallback callback) {
        DownloadDaoConfig.callback = callback;
    }

    private static DownloadItemCallback callback;
    public static void setName(String name){
        DownloadDaoConfig.name = name;
    }
    public interface DownloadItemCallback{
        DownloadTask getInfo(DownloadItemData item);
        Boolean isDownloaded(DownloadItemData item);
    }
}
