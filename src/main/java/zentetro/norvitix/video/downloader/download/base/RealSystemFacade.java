/*
 * Passes broadcasts and notification posts or cancels from download code to the stored Context,
 * routing notifications through the DownloadNotificationManager singleton.
 */
package zentetro.norvitix.video.downloader.download.base;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/**
 * Acts as the layer between the rest of the code, and the real system.
 */
public class RealSystemFacade {

    private Context mContext;

    public RealSystemFacade(Context context) {
        mContext = context;
    }

    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    public void postNotification(long id, Notification notification) {
        // The long id is cast to int, keeping its low 32 bits; cancelNotification casts the same
        // way, so one id matches the same notification.
        DownloadNotificationManager.getInstance().notify(mContext, (int) id, notification);
    }

    public void cancelNotification(long id) {
        DownloadNotificationManager.getInstance().cancel(mContext, (int) id);
    }
}
