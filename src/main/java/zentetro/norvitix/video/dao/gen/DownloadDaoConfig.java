package zentetro.norvitix.video.dao.gen;

import com.liulishuo.okdownload.DownloadTask;

/**
 * Process-wide static holders. The last setter wins, and getCallback returns null until
 * setItemCallback has run.
 */
public class DownloadDaoConfig {
    private static String name;

    public static DownloadItemCallback getCallback() {
        return callback;
    }

    public static void setItemCallback(DownloadItemCallback callback) {
        DownloadDaoConfig.callback = callback;
    }

    private static DownloadItemCallback callback;
    public static void setDownloadDir(String name){
        DownloadDaoConfig.name = name;
    }
    public interface DownloadItemCallback{
        DownloadTask createTask(DownloadItemData item);
        boolean matchesVideoItem(DownloadItemData item);
    }
}
