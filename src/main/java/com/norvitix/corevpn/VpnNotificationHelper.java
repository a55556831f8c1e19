/*
 * Builds and refreshes one ongoing VPN status notification. It is published only through
 * startForeground with id 1, so nothing appears unless the context passed in is a Service.
 * showNotification lazily creates the shared builder and text style, and updateNotification only
 * edits that builder, so it does nothing until showNotification has run once. Icons are looked up
 * by resource name on first use and cached in a static map. The activity opened on tap is taken
 * from a static class that must be set before the notification is shown.
 */
package com.norvitix.corevpn;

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
import java.util.Objects;

public class VpnNotificationHelper {
    private static final int VPN_STATUS = 1000;
    private static final String ICON_KEY_CONNECTED = "connected";
    private static final String ICON_KEY_CONNECTING = "connecting";
    /**
     * Stays empty until at least one of the two drawables is found. If neither exists in the app,
     * the lookup is repeated on every showNotification call.
     */
    private static final Map<String, Integer> notificationIcons = new HashMap<String, Integer>();
    private NotificationCompat.Builder mnbuilder;
    private NotificationCompat.BigTextStyle mtextStyle;
    private static VpnNotificationHelper instance;
    private static Class sNotificationActivityClass;

    private VpnNotificationHelper() {

    }

    public static VpnNotificationHelper getInstance() {
        if (instance == null) {
            instance = new VpnNotificationHelper();
        }
        return instance;
    }

    public static void setNotificationActivityClass(Class clz) {
        sNotificationActivityClass = clz;
    }

    /**
     * rx and tx are per-second rates, and downloadBytes and uploadBytes are running totals. The
     * collapsed text shows upload rate then download rate. The expanded text shows each total next
     * to its rate. The notification is posted again through startForeground because that is the
     * only place this class publishes it.
     */
    public synchronized void updateNotification(Context context, long rx, long tx, long downloadBytes, long uploadBytes) {
        if (mnbuilder != null) {
            String speedText = String.format("%s/s↑\t%s/s↓",
                    Formatter.formatFileSize(context, tx),
                    Formatter.formatFileSize(context, rx));
            mnbuilder.setContentText(speedText);
            String result = String.format("Sent: \t\t\t\t\t%s\t↑\t%s\nReceived: \t%s\t↓\t%s",
                    Formatter.formatFileSize(context, uploadBytes),
                    Formatter.formatFileSize(context, tx),
                    Formatter.formatFileSize(context, downloadBytes),
                    Formatter.formatFileSize(context, rx));
            mtextStyle.bigText(result);
            try {
                Notification notification = mnbuilder.build();
                if (context instanceof Service) {
                    ((Service) context).startForeground(1, notification);
                }
            } catch (Throwable ignored) {

            }
        }

    }

    public synchronized void showNotification(Context context, int state) {
        checkNotificationIcons(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // Created once and reused, so updateNotification later edits the same builder that
        // showNotification configured.
        if (mnbuilder == null || mtextStyle == null) {
            mnbuilder = new NotificationCompat.Builder(context, "App-Name");
            mtextStyle = new NotificationCompat.BigTextStyle();
        }
        setNotificationContent(context, mnbuilder, state);

        // Replaces the short title set by setNotificationContent just above, so only this message
        // is shown as the title.
        String contentMsg = getContentMsg(context, state);
        mnbuilder.setContentTitle(contentMsg);
        NotificationCompat.BigTextStyle textStyle = mtextStyle.bigText(contentMsg);
        mnbuilder.setStyle(textStyle);
        // With only-alert-once, a low priority and a silent channel, the frequent rate updates do
        // not make repeated sounds or vibrations.
        mnbuilder.setOnlyAlertOnce(true);
        mnbuilder.setOngoing(true);
        mnbuilder.setContentIntent(getLogPendingIntent(context));
        mnbuilder.setWhen(0);
        mnbuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        // The builder's constructor channel is replaced here by a channel created on each call.
        // Creating a channel whose id already exists leaves the existing channel in place.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "server_channel_id";
            String NOTIFICATION_CHANNEL_NAME1 = "server_channel_name";
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_NAME,
                    NOTIFICATION_CHANNEL_NAME1, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0L});
            channel.setSound(null,null);
            notificationManager.createNotificationChannel(channel);
            mnbuilder.setChannelId(NOTIFICATION_CHANNEL_NAME);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mnbuilder.setCategory(Notification.CATEGORY_SERVICE);
            mnbuilder.setLocalOnly(true);
        }
        try {
            Notification notification = mnbuilder.build();
            if (context instanceof Service) {
                ((Service) context).startForeground(1, notification);
            }
        } catch (Throwable ignored) {

        }
    }


    /**
     * State 8 uses the connected icon and state 0 the connecting icon. Any other state uses the
     * connecting icon, or the connected one if only that was found. If neither drawable exists, no
     * small icon is set.
     */
    private static void setNotificationContent(Context context, NotificationCompat.Builder mnbuilder, int state) {
        switch (state) {
            case 8:
                mnbuilder.setContentTitle("connected");
                if (notificationIcons.containsKey(ICON_KEY_CONNECTED)) {
                    mnbuilder.setSmallIcon(Objects.requireNonNull(notificationIcons.get(ICON_KEY_CONNECTED)));
                }
                break;
            case 0:
                mnbuilder.setContentTitle("disconnected");
                if (notificationIcons.containsKey(ICON_KEY_CONNECTING)) {
                    mnbuilder.setSmallIcon(Objects.requireNonNull(notificationIcons.get(ICON_KEY_CONNECTING)));
                }
                break;
            default:
                mnbuilder.setContentTitle("connecting");
                if (notificationIcons.containsKey(ICON_KEY_CONNECTING)) {
                    mnbuilder.setSmallIcon(Objects.requireNonNull(notificationIcons.get(ICON_KEY_CONNECTING)));
                } else if (notificationIcons.containsKey(ICON_KEY_CONNECTED)) {
                    mnbuilder.setSmallIcon(Objects.requireNonNull(notificationIcons.get(ICON_KEY_CONNECTED)));
                }
                break;
        }
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, so missing icons are simply left out
     * of the map.
     */
    private static void checkNotificationIcons(Context context) {
        if (!notificationIcons.isEmpty()) {
            return;
        }
        int connectedRes = context.getResources().getIdentifier("icon_vpn_status_connected", "drawable", context.getPackageName());
        if (connectedRes != 0) {
            notificationIcons.put(ICON_KEY_CONNECTED, connectedRes);
        }
        int connectingRes = context.getResources().getIdentifier("icon_vpn_status_connecting", "drawable", context.getPackageName());
        if (connectingRes != 0) {
            notificationIcons.put(ICON_KEY_CONNECTING, connectingRes);
        }
    }

    /**
     * stopForeground(true) removes the notification posted by a service, and cancel(1) covers the
     * same id otherwise. Any failure is ignored.
     */
    public static void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        try {
            if (context instanceof Service) {
                ((Service) context).stopForeground(true);
            }
            notificationManager.cancel(1);
        } catch (Throwable ignored) {

        }

    }


    /**
     * FLAG_IMMUTABLE is set from Android M. Request code 0 means that each call returns the same
     * PendingIntent for this activity. On any exception null is returned, and the notification
     * then has no tap action.
     */
    private static PendingIntent getLogPendingIntent(Context context) {
        try {
            Intent intent = new Intent(context, sNotificationActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            return pIntent;
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * States 2 to 7 and 10 read as connecting, 0 as a system error, and 8 as connected to the
     * selected server's city. Every other state, such as 1, 9 or 11, keeps "Starting". State 8
     * needs a selected server, because the city is read without a null check and outside the try
     * block in showNotification.
     */
    private static String getContentMsg(Context context, int state) {
        String ret = "Starting";
        switch (state) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
                ret = "Connecting to Server";
                break;
            case 0:
                ret = "An Android system error has occurred";
                break;
            case 8:
                ret = "Connected to " + VpnAgent.getInstance(context).getSelectedServer().city;
                break;
        }
        return ret;
    }

}
