/*
 * Singleton helper for the floating-window feature. It checks and requests the overlay permission,
 * starts FloatWindowService with a video URL, and supplies the foreground notification that
 * service needs. showFloatWindow either opens the overlay settings screen or, when permission is
 * present, starts the service. The public static strings are shared keys: notification channel ids
 * and names, and the SharedPrefsUtil keys FloatWindowService uses to keep the window's position
 * and width.
 */
package zentetro.norvitix.calmeto.main.floatwindow;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import co.android.lib.strongswan.R;

import com.common.unit.AppStateChecker;

import java.lang.reflect.Method;

public class OverlayHelper {
    public static String musicChannelId = "music_channelId";
    public static String musicChannelName = "music_channelName";
    public static String downChannelId = "down_channelId";
    /**
     * Read once when the class is loaded.
     */
    public static String appId= AppStateChecker.getAppId();
    public static String downChannelName="down_channelName";
    public static String keyParamsX="KEY_WINDOW_LAYOUT_PARAMS_X";
    public static String keyParamsY="KEY_WINDOW_LAYOUT_PARAMS_Y";
    public static String keyParamsWidth="KEY_WINDOW_LAYOUT_PARAMS_WIDTH";

    private static OverlayHelper instance;

    /**
     * Lazily creates the single instance; the null check is repeated inside the lock so two
     * threads that both pass the first check still create only one.
     */
    public static OverlayHelper getInstance() {
        if (instance == null) {
            synchronized (OverlayHelper.class) {
                if (instance == null) {
                    instance = new OverlayHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Calls AppOpsManager.checkOp by reflection for the calling uid and this package, returning
     * true only for MODE_ALLOWED; any failure in lookup or invocation leaves the result false, so
     * permission is reported as missing.
     */
    public boolean hasOverlayPermission(Context context) {
        boolean result = false;
        try {
            Object appOpsObject = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsObject == null) return false;
            Method method = appOpsObject.getClass().getMethod("checkOp", int.class, int.class, String.class);
            if (method == null) return false;
            // 24: OP_SYSTEM_ALERT_WINDOW
            result = (Integer) method.invoke(appOpsObject, 24, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ignore) {
        }

        return result;
    }

    /**
     * From Android 8 the settings screen opens without a package URI; on 6 and 7 the package: URI
     * points it at this app; below 6 nothing is started. The outcome returns to the activity's
     * onActivityResult under the given code.
     */
    public void requestOverlayPermission(Activity activity, int code) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), code);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL travels as the VIDEO_URL extra read in FloatWindowService.onStartCommand; starts
     * that fail are logged, and without permission nothing is started.
     */
    private void startFloatService(Activity activity,String url) {
        Intent intent = new Intent(activity, FloatWindowService.class);
        intent.putExtra("VIDEO_URL", url);
        if(OverlayHelper.getInstance().hasOverlayPermission(activity)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // startForegroundService obliges the service to call startForeground soon
                    // after, which FloatWindowService.onCreate does through
                    // startForegroundNotification.
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showFloatWindow(Activity activity, String url) {
        if (!OverlayHelper.getInstance().hasOverlayPermission(activity)) {
            // The activity receives the settings result under this request code; nothing in this
            // class starts the service once permission is granted.
            OverlayHelper.getInstance().requestOverlayPermission(activity, 0x111);
        } else {
            startFloatService(activity,url);
        }
    }

    /**
     * Below Android 8 nothing happens, so there the service runs as a plain started service; from
     * 8 it creates the high-importance down channel and promotes the service with the fixed
     * notification id 100.
     */
    public void startForegroundNotification(Context context, Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(downChannelId, downChannelName, importance);
            notificationChannel.setDescription("description");
            notificationManager.createNotificationChannel(notificationChannel);

            // A later builder call replaces an earlier one, so the title ends up empty while the
            // text stays "down"; setOnlyAlertOnce keeps updates of this notification from alerting
            // again.
            Notification.Builder builder = new Notification.Builder(context, downChannelId)
                    .setContentTitle("down")
                    .setContentText("down")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true)
                    .setContentTitle("")
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(8)
                    .setVibrate(new long[]{0L})
                    .setSound(null)
                    .setOnlyAlertOnce(true);

            Notification notification = builder.build();
            service.startForeground(100, notification);
        }
    }
}
