/*
 * Builds and posts the music playback notification under id 101, then keeps it current as playback
 * changes. showFloat, or buildNotification, which passes no state, must run first. It creates the
 * notification manager, custom views and notification that updatePlayState, setCurrentAudio and
 * refreshPlayButton later edit and repost, and until then those methods do nothing. playState
 * records which play button icon is shown, so a repeated update with the same state returns early.
 * release cancels the notification, resets the state and logs how long it was shown, timed from
 * the last showFloat call.
 */
package zentetro.norvitix.calmeto.main.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.unit.AnalyticsLogger;
import com.common.unit.report.StatReport;

import zentetro.norvitix.calmeto.main.floatwindow.OverlayHelper;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.music.AudioBean;
import zentetro.norvitix.video.downloader.music.service.PlaybackEvent.PlaybackState;
import zentetro.norvitix.video.downloader.music.service.MusicPlayerService;

/**
 * Process-wide holder of the single music notification (id 101). It keeps the RemoteViews, builder
 * and Notification from the last showFloat call, so later updates change those same views
 * and post them again.
 */
public class MusicPlayerManager {

    private static MusicPlayerManager instance;


    /**
     * Creates the shared instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static MusicPlayerManager getInstance(){
        if(instance == null){
            synchronized (MusicPlayerManager.class){
                if(instance == null){
                    instance = new MusicPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Time in milliseconds of the last showFloat call, or -1 when none has happened since the last
     * release. release reads it to log the shown duration.
     */
    private long startTime  = -1l;
    /**
     * Play button state: 0 unset, 1 playing with the pause icon shown, 2 not playing with the play
     * icon shown. updatePlayState can store other values, but they select no icon.
     */
    int playState = 0;

    /**
     * Passes a null state, so a tap opens MusicPlayerActivity and playState and the play button
     * icon are not touched.
     */
    public Notification buildNotification(Context context, final String url, final String title, final String singerName){
        return showFloat(context, url, title, singerName, null);
    }

    private RemoteViews remoteViews;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    private boolean skipNotification;
    private AudioBean audioBean;

    /**
     * Each call builds new views, a new builder and a new notification, overwriting the fields the
     * update methods use. It posts under the fixed id 101, so an earlier notification is replaced
     * rather than joined by a second one.
     */
    public Notification showFloat(Context context,
                                         final String url,
                                         final String title,
                                         final String singerName,
                                         PlaybackState state) {
        // Restarts the duration timer even if a notification was already showing, so release
        // measures from the most recent call.
        startTime = System.currentTimeMillis();
        AnalyticsLogger.logEvent("dl_music_player_notify_play");

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_music_notification);
         // Ongoing keeps the notification from being swiped away. Alert-only-once, no sound and a
         // zero vibration pattern keep the reposts from the update methods silent.
         notificationBuilder = new NotificationCompat.Builder(context, OverlayHelper.musicChannelId)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(co.android.lib.strongswan.R.mipmap.ic_launcher)
                .setContentTitle(ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.name))
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.FLAG_ONLY_ALERT_ONCE)
                .setVibrate(new long[]{0})
                .setSound(null)
                .setOnlyAlertOnce(true)
                .setContent(remoteViews);

        // Channels exist only from Android O. Creating a channel id that already exists leaves its
        // sound and vibration settings as they were first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel =
                    new NotificationChannel(OverlayHelper.musicChannelId, OverlayHelper.musicChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{ 0 });
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(OverlayHelper.musicChannelId);
        }

        // A null state makes a tap open MusicPlayerActivity in a new task; a non-null state sends
        // the tap to the service instead. Both use request code 1 and no update flag, so a matching
        // existing PendingIntent is reused as it is.
        PendingIntent pendingIntent = state == null ?
                PendingIntent.getActivity(
                        AppContextHolder.getContext(),
                        1,
                        new Intent(AppContextHolder.getContext(), MusicPlayerActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_IMMUTABLE)
        :
                PendingIntent.getService(
                        AppContextHolder.getContext(),
                        1,
                        MusicPlayerService.buildShowPlayerIntent(context),
                        PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.root_view, pendingIntent);
        try {
            // A null url throws here and is caught below, so it acts like an empty one apart from
            // the printed trace. The thumbnail loads asynchronously and is set on remoteViews
            // after this method has posted. Only bitmap drawables are used; other drawable types
            // are ignored.
            if (!url.isEmpty()) {
                Glide.with(AppContextHolder.getContext())
                        .load(url)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                if (resource instanceof BitmapDrawable) {
                                    remoteViews.setImageViewBitmap(R.id.music_thumb, ((BitmapDrawable) resource).getBitmap());
                                }
                            }
                        });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Title and artist are parsed as HTML, so tags and entities are rendered rather than shown
        // literally. A null value becomes an empty string.
        remoteViews.setTextViewText(R.id.music_title, Html.fromHtml(title == null ? "" : title));
        remoteViews.setTextViewText(R.id.music_author, Html.fromHtml(singerName == null ? "" : singerName));

        // A null state leaves playState and the icon as they were. PLAYING maps to 1 and the pause
        // icon; any other state maps to 2 and the play arrow.
        if (state != null) {
            if (state == PlaybackState.PLAYING) {
                playState = 1;
                remoteViews.setImageViewResource(R.id.play_btn, co.android.lib.strongswan.R.drawable.svg_icon_pause);
            } else {
                playState =2;
                remoteViews.setImageViewResource(R.id.play_btn, co.android.lib.strongswan.R.drawable.svg_icon_play_arrow);
            }
        }
         notification = notificationBuilder.build();

        // 后退15秒事件监听
        Intent previous = new Intent().setClass(AppContextHolder.getContext(), MusicPlayerActivity.MusicReceiver.class);
        // Request codes 2, 3 and 4 differ so that the three broadcast PendingIntents stay separate
        // instead of matching one another. The extra with the same number tells MusicReceiver
        // which button was pressed, and FLAG_UPDATE_CURRENT rewrites that extra on an existing
        // match.
        previous.putExtra("notification", 2);
        PendingIntent pi_previous = PendingIntent.getBroadcast(AppContextHolder.getContext(), 2, previous, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.last_15s, pi_previous);
        // 前进15秒事件监听
        Intent next = new Intent().setClass(AppContextHolder.getContext(), MusicPlayerActivity.MusicReceiver.class);
        next.putExtra("notification", 3);
        PendingIntent pi_next = PendingIntent.getBroadcast(AppContextHolder.getContext(), 3, next, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.next_15s, pi_next);

        // 播放和暂停事件监听
        Intent play = new Intent().setClass(AppContextHolder.getContext(), MusicPlayerActivity.MusicReceiver.class);
        play.putExtra("notification", 4);
        PendingIntent pi_play = PendingIntent.getBroadcast(AppContextHolder.getContext(), 4, play, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.play_btn, pi_play);
        // Id 101 is the one every other method here reposts or cancels.
        notificationManager.notify(101, notification);

        return notification;
    }

    /**
     * state uses playState's codes. The method returns at once when state equals the stored value,
     * so two calls with 1 post only once. Otherwise it stores the value even when nothing is
     * showing. If showFloat has run, it also sets the matching icon, starts another thumbnail load
     * from url and reposts.
     */
    public void updatePlayState(int state, String url) {
        Log.d("MusicNotificationUtils","state:1" + state);
        if(playState == state){
            return;
        }
        Log.d("MusicNotificationUtils","state:2" + state);
        playState = state;
        // Both are null until showFloat runs, and release clears the manager
        // again. Updates after a cancel are therefore not posted.
        if ((remoteViews != null) && (notificationManager != null)) {
            Log.d("MusicNotificationUtils","state:3" + state);
            if (playState == 1) {
                remoteViews.setImageViewResource(R.id.play_btn, co.android.lib.strongswan.R.drawable.svg_icon_pause);
            } else if (playState == 2) {
                remoteViews.setImageViewResource(R.id.play_btn, co.android.lib.strongswan.R.drawable.svg_icon_play_arrow);
            }
            try {
                if (!url.isEmpty()) {
                    Glide.with(AppContextHolder.getContext())
                            .load(url)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    if (resource instanceof BitmapDrawable) {
                                        remoteViews.setImageViewBitmap(R.id.music_thumb, ((BitmapDrawable) resource).getBitmap());
                                    }
                                }
                            });
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            notificationManager.notify(101, notification);
        }
    }


    /**
     * Compares beans by reference, so an equal but distinct bean still updates. Only the title
     * view changes; the artist text stays as showFloat set it. A null bean is stored but causes no
     * repost.
     */
    public void setCurrentAudio(AudioBean bean) {
        Log.d("MusicNotificationUtils","updateCurrentTitle:" + this.audioBean);
        if(this.audioBean == bean){
            return;
        }
        this.audioBean = bean;
        if ((remoteViews != null) && (notificationManager != null) && (this.audioBean!=null)) {
            Log.d("MusicNotificationUtils","state:3" + this.audioBean);
            remoteViews.setTextViewText(R.id.music_title, Html.fromHtml(audioBean.getTitle() == null ? "" : audioBean.getTitle()));
            notificationManager.notify(101, notification);
        }
    }

    /**
     * Reapplies the icon for the stored playState and reposts, with no early return. With
     * playState 0 the icon is left as it is, but the notification is still posted again.
     */
    public void refreshPlayButton() {
        if ((remoteViews != null) && (notificationManager != null) ) {
            if (playState == 1) {
                remoteViews.setImageViewResource(R.id.play_btn, co.android.lib.strongswan.R.drawable.svg_icon_pause);
            } else if (playState == 2) {
                remoteViews.setImageViewResource(R.id.play_btn, co.android.lib.strongswan.R.drawable.svg_icon_play_arrow);
            }
            notificationManager.notify(101, notification);
        }
    }

    /**
     * A second call with no showFloat in between cancels nothing and logs nothing, because
     * notificationManager is then null and startTime is back at -1. remoteViews is kept, but the
     * update methods also need notificationManager, so they stay idle until showFloat runs again.
     */
    public void release() {
        if (notificationManager != null) {
            notificationManager.cancel(101);
            this.notificationManager = null;
        }
        this.notification = null;
        this.playState = 0;
        if(startTime != -1l){
            // Whole seconds, truncated: showing for 95,400 ms gives 95 and logs "95s".
            long duration = (System.currentTimeMillis() - startTime)/1000;

            AnalyticsLogger.logEventWithParam("dl_music_play_notify_play_duration", "duration", duration + "s");
           new StatReport.ReportEvent.SegBean().setSegTimes(duration);
           startTime = -1l;
        }
    }

    /**
     * Checks the app-wide notification switch, not the music channel's own setting.
     */
    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(AppContextHolder.getContext()).areNotificationsEnabled();
    }

    /**
     *  设置跳过通知栏逻辑
     */
    public void setSkipNotification(boolean skipNotification) {
        // Resetting playState to 0 means the next updatePlayState with 1 or 2 is never skipped by
        // its equal-state check.
        this.playState = 0;
        this.skipNotification = skipNotification;
    }

    /** The music notification last shown, or null once released. */
    public Notification getNotification() {
        return notification;
    }

    public boolean isSkipNotification() {
        return skipNotification;
    }

    /** The float notification is shown only while the music player screen is not open. */
    public boolean isFloatEnabled() {
        return !skipNotification;
    }

    /** Whether the notification last showed the playing state. */
    public boolean isPlaying() {
        return playState == 1;
    }
}
