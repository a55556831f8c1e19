/*
 * Builds and updates the ongoing foreground notification for the VPN service. showNotification
 * creates one builder and big-text style on first use and sets the title, icon, channel and tap
 * intent. updateSpeed then reuses that builder to write transfer rates and totals, so it does
 * nothing until showNotification has run. Both post through Service.startForeground under one
 * notification id, cancelNotification removes that same id, and the tap intent targets the class
 * given to setNotificationClass.
 */
package com.download.corevpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Formatter;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class VpnNotifier {
    private static VpnNotifier instance;

    /**
     * The Activity class that the tap intent launches, set through setNotificationClass.
     */
    private static Class notificationClass;

    private NotificationCompat.Style style;

    private NotificationCompat.Builder builder;

    private static final Map<String, Integer> intCache = new HashMap<String, Integer>();

    private static Random random = new Random(System.currentTimeMillis());

    // Foreground notification id, picked at random between 2000 and 4999
    private static final int NOTIFICATION_ID = random.nextInt(3000) + 2000;

    private VpnNotifier() {}

    public static VpnNotifier getInstance() {
        if (instance == null) {
            instance = new VpnNotifier();
        }

        return instance;
    }

    public static void setNotificationClass(Class clazz) {
        notificationClass = clazz;
    }

    /**
     * Speeds and totals are byte counts formatted with Formatter.formatFileSize. The content line
     * shows the upload rate with an up arrow, then a tab, then the download rate with a down
     * arrow.
     */
    public synchronized void updateSpeed(Context ctx, long downStream, long upStream, long downTotal, long upTotal) {
        if (builder == null) {
            return;
        }

        String summary = String.format("%s/s" + "\u2191" + "\t" + "%s/s" + "\u2193", Formatter.formatFileSize(ctx, upStream), Formatter.formatFileSize(ctx, downStream));
        builder.setContentText(summary);


        try {
            if (style instanceof NotificationCompat.BigTextStyle) {
                NotificationCompat.BigTextStyle bigTextStyle = (NotificationCompat.BigTextStyle) style;
                // The expanded text puts totals and per-second rates on two lines, sent first and
                // received second.
                final String msg = String.format("Sent: \t\t\t\t\t%s\t" + "\u2191" + "\t%s\nReceived: \t%s\t" + "\u2193" + "\t%s",
                        Formatter.formatFileSize(ctx, upTotal),
                        Formatter.formatFileSize(ctx, upStream),
                        Formatter.formatFileSize(ctx, downTotal),
                        Formatter.formatFileSize(ctx, downStream));
                bigTextStyle.bigText(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            Notification notification = builder.build();
            // Calling startForeground again with the same id replaces the notification on screen,
            // and that is how each update is published. With a context that is not a Service, only
            // the builder changes and nothing is posted.
            if (ctx instanceof Service) {
                ((Service) ctx).startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Throwable t) {
        }
    }

    public synchronized void showNotification(Context ctx, int statId) {
        final NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            return;
        }

        // The builder and style are created once and then reused, so later calls only change
        // fields on the same builder.
        if (builder == null || style == null) {
            builder = new NotificationCompat.Builder(ctx, "App-Name");
            style = new NotificationCompat.BigTextStyle();
        }

        applySmallIcon(ctx, builder, statId);
        final String title = getStatusText(ctx, statId);
        builder.setContentTitle(title);

        try {
            if (style instanceof NotificationCompat.BigTextStyle) {
                NotificationCompat.BigTextStyle bigTextStyle = (NotificationCompat.BigTextStyle) style;
                builder.setStyle(bigTextStyle.bigText(title));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        builder.setContentIntent(buildContentIntent(ctx));
        builder.setWhen(0);

        // -1 is NotificationCompat.PRIORITY_LOW. Before Android O this priority sets the ranking;
        // from O on, the channel's importance does.
        builder.setPriority(-1);

        // Android O and later require a channel. This one has lights, vibration and sound turned
        // off, is created again on each call under the same id, and is then attached to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("server_channel_id", "server_channel_name", importance);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{0L});
            mChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(mChannel);
            builder.setChannelId("server_channel_id");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
            builder.setLocalOnly(true);
        }

        try {
            Notification notification = builder.build();
            if (ctx instanceof Service) {
                ((Service) ctx).startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * The status is ignored, so every status gets the same connected icon.
     */
    private static void applySmallIcon(Context c, NotificationCompat.Builder builder, int status) {
        builder.setSmallIcon(ResourceIds.DrawableIds.icon_vpn_status_connected);
    }

    /**
     * Leaves the foreground state when the context is the Service, then cancels by the shared id,
     * which also removes the notification when the context is not a Service.
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        try {
            if (context instanceof Service) {
                ((Service) context).stopForeground(true);
            }
            notificationManager.cancel(NOTIFICATION_ID);
        } catch (Throwable t) {
        }
    }

    /**
     * Any exception while building the intent returns null, and the notification then has no tap
     * action.
     */
    private static PendingIntent buildContentIntent(Context context) {
        try {
            Intent intent = new Intent(context, notificationClass);
            intent.setAction("zentetro.norvitix.video.spn.vpn.VpnNotificationManager.ACTIN_VPN");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Uses request code 0 with the same intent, so repeated calls get a matching
            // PendingIntent. FLAG_IMMUTABLE exists from Android M onward and is only passed there.
            PendingIntent launchContentIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            return launchContentIntent;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps status codes to titles. 0 is an error; 2 to 7 and 10 mean connecting; 8 and 12 name the
     * selected server's city; any other code, such as 1, 9 or 11, shows "Starting".
     */
    private static String getStatusText(Context context, int status) {
        switch (status) {
            case 0:
                return "An Android system error has occurred";
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return "Connecting to Server";
            case 10:
                return "Connecting to Server";
            case 8:
            case 12:
                return "Connected to " + GeoLocator.getInstance(context).getSelectedServer().city;
            default:
                return "Starting";
        }
    }
}
