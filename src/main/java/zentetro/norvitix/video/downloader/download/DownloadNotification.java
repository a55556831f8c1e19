/*
 * Posts or cancels one progress notification per download through RealSystemFacade.
 * updateNotification posts for status 1 or 2 and cancels for every other status. A single builder,
 * set up once in the constructor, is reused for every download, and the notification id is the
 * item id plus one. mFirstShown remembers when each id was first posted so that its timestamp
 * stays fixed across updates. Tapping the notification opens MyFileActivity by class name.
 */
package zentetro.norvitix.video.downloader.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.base.DownloadUtil;
import zentetro.norvitix.video.downloader.download.base.RealSystemFacade;
import zentetro.norvitix.video.downloader.utils.FileManager;

public class DownloadNotification {

    /**
     * Returns the same drawable whatever context it is given.
     */
    private static class NotificationIconHelper {

        public NotificationIconHelper(Context context) {
        }

        public int getDownloadNotificationIcon() {
            return R.drawable.ic_download;
        }
    }

    Context mContext;
    private RealSystemFacade mSystemFacade;
    String statusText;
    /**
     * Keyed by notification id. Entries are added here but never removed, so a download that is
     * posted again keeps its first timestamp.
     */
    private SparseArray<Long> mFirstShown = new SparseArray<Long>();
    /**
     * Shared across all downloads, so each post must set every per-item field again: title, text,
     * icons, progress and intent.
     */
    private NotificationCompat.Builder downloadbuilder;

    NotificationIconHelper mNotificationIconHelper;

    public DownloadNotification(Context context, RealSystemFacade systemFacade) {
        this.mContext = context;
        mSystemFacade = systemFacade;
        mNotificationIconHelper = new NotificationIconHelper(mContext);
        // On API 26 and later the builder is tied to the "DOWNLOAD" channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            downloadbuilder=new NotificationCompat.Builder(mContext,"DOWNLOAD");
        }else {
            downloadbuilder = new NotificationCompat.Builder(mContext);
        }
        downloadbuilder.setVibrate(new long[]{0});
        downloadbuilder.setOngoing(true).setPriority(Notification.PRIORITY_HIGH);
        downloadbuilder.setSmallIcon(mNotificationIconHelper.getDownloadNotificationIcon());
        downloadbuilder.setSound(null);
        downloadbuilder.setDefaults(Notification.FLAG_ONLY_ALERT_ONCE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            downloadbuilder.setGroupSummary(false).setGroup("group");
        }
        statusText = mContext.getResources().getString(R.string.download_running);
    }

    public void updateNotification(DownloadItem item) {
        if (item == null) {
            return;
        }
        // Holding the item's monitor keeps the status and fields steady against any thread that
        // also synchronizes on this item.
        synchronized (item) {
            switch (item.status) {
                case 2:
                case 1:
                    postRunningDownloadNotification(item);
                    break;
                default:
                    hideNotification(item);
                    break;
            }
        }
    }

    public void hideNotification(DownloadItem item) {

        // An item id of 0 maps to notification 1. An id of -1 maps to 0, which the id > 0 check
        // skips.
        long id=item.id+1;
        if (id > 0 && mSystemFacade != null) {
            mSystemFacade.cancelNotification(id);
        }
    }

    private void postRunningDownloadNotification(DownloadItem item) {
        try {
            long id=item.id+1;
            // The cast to int truncates ids outside the int range.
            int notificationId = (int) id;
            Long timeStamp = mFirstShown.get(notificationId);
            if (timeStamp == null) {
                timeStamp = System.currentTimeMillis();
                mFirstShown.put(notificationId, timeStamp);
            }
            long currentBytes = item.currentBytes;
            long totalBytes = item.totalBytes;
            Intent intent=new Intent();
            intent.setClassName(mContext, "zentetro.norvitix.calmeto.main.myfile.MyFileActivity");
            String speed=item.speed;
            String title = item.title;
            if (TextUtils.isEmpty(title)) {
                return;
            }
            // m3u8 items get only the plain running text; others get the sizes and speed as well.
            String statusText= item.m3u8 ?this.statusText : getStatusText(currentBytes, totalBytes,speed);
            int idStr = DownloadUtil.getFileIcon(FileManager.getExtensionName(title));

            // Nothing is posted until the total size is known (totalBytes > 0). Titles longer than
            // 80 characters are cut to 80 and followed by "...".
            if (totalBytes > 0 && !TextUtils.isEmpty(title)) {
                downloadbuilder.setWhen(timeStamp);
                downloadbuilder.setContentText(statusText);
                if (title.length() > 80) {
                    downloadbuilder.setContentTitle(title.substring(0, 80) + "...");
                } else {
                    downloadbuilder.setContentTitle(title);
                }
                downloadbuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), idStr));
                downloadbuilder.setSmallIcon(mNotificationIconHelper.getDownloadNotificationIcon());
                downloadbuilder.setProgress(100, item.getDownloadProgress(), false);
                // FLAG_IMMUTABLE is used from API 23 onwards. Request code 0 is the same for every
                // download.
                downloadbuilder.setContentIntent(PendingIntent.getActivity(mContext, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
                Notification notification = downloadbuilder.build();
                mSystemFacade.postNotification(notificationId, notification);
            }
        } catch (Exception e) {
            // Any failure while building or posting is logged and swallowed.
            BLog.e("kestrel", e.getMessage());
        }
    }

    /**
     * Builds the running text, two spaces, current size, "/", total size, five spaces, then the
     * speed string as given.
     */
    private String getStatusText(long currentBytes, long totalBytes,String speed) {
        String statusDes =
                new StringBuffer(statusText)
                        .append("  " + FileManager.getSimpleSizeText(currentBytes))
                        .append("/")
                        .append(FileManager.getSimpleSizeText(totalBytes))
                        .append("     ")
                        .append(speed)
                        .toString();
        return statusDes;
    }

}
