/*
 * Firebase messaging service that turns incoming messages carrying both a notification and a data
 * payload into local notifications. onCreate registers the "fcm_channel" channel that
 * notifications here are posted to. onMessageReceived passes the message through
 * handleRemoteMessage to handleDataPayload, which picks a target activity from the data "type". It
 * copies the data map into the intent extras and hands the intent to showNotification. That method
 * wraps the intent in a PendingIntent and either posts at once or first loads the notification
 * image with Glide on the main thread.
 */
package zentetro.norvitix.calmeto.main.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import co.android.lib.strongswan.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import zentetro.norvitix.download.turbo.start.LoadingActivity;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.video.downloader.MainActivity;

import java.util.HashMap;
import java.util.Map;

import us.zaltemex.common.utils.LogUtil;

/**
 * FCM服务，包括:
 * 1.通知弹出与否
 * 2.通知点击的响应
 */
public class YtbFCMService extends FirebaseMessagingService {

    /**
     * Static counter shared by all posts; postNotification uses and then increments it, so each
     * notification gets a new id instead of replacing the last one.
     */
    private static int notificationId = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering the channel before any message arrives means it exists when showNotification
        // builds with the "fcm_channel" id on Android 8 and later.
        createNotificationChannel();
    }

    /**
     * FCM码改变后回调
     *
     * @param s FCM码
     */
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Log.d("FCM", "onNewToken: token = " + s);
    }

    /**
     * FCM回调
     *
     * @param remoteMessage 需要进一步解析的信息
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.e("FCM", "onMessageReceived: " + remoteMessage);
        // Data-only messages, which have no notification block, stop here and show nothing.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        handleRemoteMessage(remoteMessage);
    }

    /**
     * 处理远方msg
     *
     * @param remoteMessage 需要进一步解析的信息
     */
    private void handleRemoteMessage(@NonNull RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        // Both parts are required: the notification supplies title, body and image, and the data
        // supplies the type that selects the target activity.
        if (notification == null || data.size() <= 0) {
            return;
        }
        Log.d("FCM", "Message data payload: " + remoteMessage.getData());
        handleDataPayload(notification, data);
    }

    /**
     * 处理远方msg的data载荷部分
     *
     * @param notification 通知内容
     * @param data         获得到的数据
     */
    private void handleDataPayload(
            @NonNull RemoteMessage.Notification notification,
            @NonNull Map<String, String> data
    ) {
        String type = data.get("type");
        // Messages without a type key are ignored; for both known types content is only checked
        // for being non-empty, and its value reaches the activity through the copied extras.
        if (type == null) {
            return;
        }
        String content = data.get("content");
        switch (type) {
            case "native_play":
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // native_play copies every data entry into the extras of an intent with a custom
                // action, aimed at MainActivity in the zentetro.norvitix.video.downloader package.
                Intent playIntent = new Intent();
                playIntent.setAction("zentetro.norvitix.calmeto.main.fcm.YtbFCMService.ACTION_FCM_NATIVE_PLAY");
                playIntent.setComponent(
                        new ComponentName(
                                "zentetro.norvitix.video.downloader",
                                MainActivity.class.getName()
                        )
                );
                Bundle extras = new Bundle();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                }
                playIntent.putExtras(extras);
                showNotification(
                        DvbApplication.getContext(),
                        notification,
                        playIntent
                );
                break;
            case "url":
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // url messages open LoadingActivity in the zentetro.norvitix.video.downloader
                // package with ACTION_MAIN, again carrying every data entry as a string extra.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.setComponent(
                        new ComponentName(
                                "zentetro.norvitix.video.downloader",
                                LoadingActivity.class.getName()
                        )
                );
                Bundle bundle = new Bundle();
                Map<String, String> map = new HashMap<>(1);
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                    map.put(entry.getKey(), entry.getValue());
                }
                intent.putExtras(bundle);
                showNotification(
                        DvbApplication.getContext(),
                        notification,
                        intent
                );
                break;
            // Unknown types are dropped without a notification.
            default:
                break;
        }
    }

    /**
     * 显示通知
     *
     * @param context      上下文
     * @param notification 通知内容
     * @param playIntent   Intent内容
     */
    private void showNotification(
            Context context,
            @NonNull RemoteMessage.Notification notification,
            @NonNull Intent playIntent
    ) {
        // The pending intent can be sent only once, and setAutoCancel removes the notification
        // when it is tapped. Android 12 and later refuse a pending intent without a mutability
        // flag.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        (int) System.currentTimeMillis(),
                        playIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
                );
        //摆放参数
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "fcm_channel")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
        //是否加载Icon
        Uri iconUri = notification.getImageUrl();
        // The image is loaded only when the URI is present and non-empty; otherwise the text-only
        // notification is posted right away.
        if (iconUri != null && !iconUri.toString().isEmpty()) {
            // onMessageReceived runs on a background thread, while Glide's into(target) must run
            // on the main thread, so the load is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(() -> loadIconAndNotify(context, iconUri, builder));
        } else {
            postNotification(context, builder);
        }
    }

    /**
     * 加载Icon并显示通知
     *
     * @param context 上下文
     * @param iconUri Icon地址
     * @param builder 通知构建器
     */
    private void loadIconAndNotify(
            Context context,
            Uri iconUri,
            NotificationCompat.Builder builder
    ) {
        RequestManager manager = Glide.with(context);
        // Both onResourceReady and onLoadFailed post the notification, so a failed image load still
        // gives a plain notification.
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Only a BitmapDrawable yields a bitmap for the large icon and big picture; any
                // other drawable type gets the text-only notification.
                if (!(resource instanceof BitmapDrawable)) {
                    postNotification(context, builder);
                    return;
                }
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                // The image serves as the large icon when collapsed; bigLargeIcon(null) hides that
                // icon when expanded, where the big picture already shows it.
                builder.setLargeIcon(bitmap)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .bigLargeIcon(null));
                postNotification(context, builder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                postNotification(context, builder);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        };
        manager.load(iconUri).into(target);
    }

    /**
     * 发送通知
     *
     * @param context 上下文
     * @param builder 通知构建器
     */
    private void postNotification(Context context, NotificationCompat.Builder builder) {
        NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the notification is dropped.
        if (m == null) {
            return;
        }
        Log.d("FCM", "createNotification: ");
        // Post-increment: the first notification uses id 0, the next 1, and so on; the counter
        // lives only in memory, so it restarts at 0 with each new process.
        m.notify(notificationId++, builder.build());
    }

    /**
     * 创建FCM通知渠道
     */
    private void createNotificationChannel() {
        // Notification channels exist only from Android 8 (API 26); before that NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        LogUtil.d("FCM", "createNotificationChannel: ");
        CharSequence name = "fcm_channel";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // The id matches the one in showNotification's builder; creating a channel whose id
        // already exists does not add a second one, so running this on every onCreate is harmless.
        NotificationChannel channel = new NotificationChannel("fcm_channel", name, importance);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
}
