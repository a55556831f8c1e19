/*
 * Posts and cancels notifications through NotificationHelper, using the given version as the
 * notification id.
 */
package zentetro.norvitix.video.downloader.download;

import android.app.Notification;
import android.content.Context;

class NotificationPoster {
    private Context mContext;
    public NotificationPoster(Context context){
        mContext = context;
    }

    public void showNotification(long version, Notification notification){
        // The int cast keeps only the low 32 bits, so versions that differ by 2^32 share one id.
        NotificationHelper.getInstance().notify2(mContext, (int)version, notification);
    }

    public void cancelNotification(long version){
        NotificationHelper.getInstance().cancel2(mContext, (int)version);
    }
}
