/*
 * Keeps a retry count on an okdownload DownloadTask as a tag under a fixed integer key, so the
 * count travels with the task object.
 */
package zentetro.norvitix.video.downloader.download.base;

import com.liulishuo.okdownload.DownloadTask;

/**
 * DESCRIPTION :用于存储自定义的tag
 */
public class TagUtil {

    private static final int KEY_STATUS = 0;
    private static final int KEY_OFFSET = 1;
    private static final int KEY_TOTAL = 2;
    private static final int KEY_FILE_NAME = 3;
    private static final int KEY_PRIORITY = 4;
    private static final int KEY_CONTENTID = 5;
    private static final int KEY_SPEED = 6;
    private static final int KEY_FILEPATH = 7;
    private static final int KEY_MIMETYPE = 8;
    private static final int KEY_RETRYCOUNT = 9;

    /**
     * Returns 0 when no count has been saved yet, for example on a task's first attempt; otherwise
     * the Integer stored by saveRetrycount is unboxed.
     */
    public static int getKeyRetrycount(DownloadTask task){
        Object objRetry = task.getTag(KEY_RETRYCOUNT);
        int retry = 0;
        if (objRetry!=null){
            retry = (int) objRetry;
        }

        return retry;
    }

    public static void saveRetrycount(DownloadTask task,int times){
        task.addTag(KEY_RETRYCOUNT,times);
    }
}
