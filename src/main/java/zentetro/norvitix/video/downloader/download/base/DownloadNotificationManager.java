/*
 * Wraps the system NotificationManager for download notifications and remembers the ids posted
 * through it, so cancelAll can clear them together. A lazily created singleton holds the id set
 * under a private lock. On first use it fetches the system manager, creating a silent,
 * non-vibrating channel on API 26 and later. notify records the id before posting, and cancel
 * forgets the id even if the system call throws.
 */
package zentetro.norvitix.video.downloader.download.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.HashSet;

public class DownloadNotificationManager {
    public static final String CHANNEL_ID = "DOWNLOAD";
    private static final String CHANNEL_NAME = "Download reminder";
    private static DownloadNotificationManager mInstance;
    private HashSet<Integer> mNotificationIds = new HashSet<>();
    private final Object mlocker = new Object();
    private NotificationManager mNotifManager;

    public static synchronized DownloadNotificationManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadNotificationManager();
        }
        return mInstance;
    }

    private void registerNotificationId(int notificationId) {
        synchronized (mlocker) {
            mNotificationIds.add(notificationId);
        }
    }

    /**
     * Cancels each recorded id and empties the set under the lock; notifications posted straight
     * to the system manager rather than through notify are left alone.
     */
    public void cancelAll(Context context) {
        synchronized (mlocker) {
            for (Integer notificationId : mNotificationIds) {
                int id = notificationId;
                getNotificationManager(context).cancel(id);
            }
            mNotificationIds.clear();
        }
    }

    public void notify(Context ctx, int notificationId, Notification notification) {
        try {
            registerNotificationId(notificationId);
            getNotificationManager(ctx).notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel(final Context ctx, final int notificationId) {
        try {
            getNotificationManager(ctx).cancel(notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (mlocker) {
            mNotificationIds.remove((Integer) notificationId);
        }
    }

    public void createNotificationChannel(Context context) {
        mNotifManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on older versions this call just caches the system
        // manager.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            // Disabled vibration, a single zero-length pattern and a null sound together keep the
            // channel silent.
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            if (mNotifManager != null) {
                mNotifManager.createNotificationChannel(channel);
            }
        }
    }

    public NotificationManager getNotificationManager(Context context) {
        if (mNotifManager == null) {
            createNotificationChannel(context);
        }
        return mNotifManager;
    }
}
