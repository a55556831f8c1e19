/*
 * Runs a video player in a movable overlay window as a foreground service, playing ExoPlayer media
 * sources built from intent URLs or looked up through an AnalysisThread. onStartCommand does its
 * work only once: it checks the start against FloatingWindowHelper.lastPopupTime, builds the
 * player and two overlay windows (a full-screen untouchable parent used only to read bounds, and
 * the floating container holding the PlayerView), then starts playback and posts the notification
 * that makes the service foreground. Player, cover and details item are handed in through static
 * fields of FloatingWindowHelper, which are cleared as they are taken. The full-screen control, or
 * a turn to landscape after portrait while the app is in front, passes the live player and
 * position on through startRelateViewDetails and stops the service, whose onDestroy releases what
 * it still owns.
 */
package zentetro.norvitix.calmeto.main.details.floating;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.app.NotificationCompat;

import com.syrenor.videoplayer.exo.ExtraControls;
import com.syrenor.videoplayer.exo.FloatingControls;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.syrenor.videoplayer.ui.PopupCallbacks;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.AnalyticsLogger;
import com.common.unit.SafeHandler;
import com.common.unit.util.DensityUtils;
import com.common.unit.util.EventBusUtils;
import com.events.player.PlayerEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import zentetro.norvitix.download.turbo.start.LoadingActivity;
import zentetro.norvitix.calmeto.main.details.DetailsContent;
import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.calmeto.main.floatwindow.OverlayHelper;
import zentetro.norvitix.calmeto.main.details.AnalysisThread;
import zentetro.norvitix.calmeto.main.language.YoutubeUrl;
import zentetro.norvitix.calmeto.main.model.VideoInfo;
import zentetro.norvitix.calmeto.main.model.VideoListHolder;
import zentetro.norvitix.calmeto.main.start.DvbApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the PlayerHelper the PlayerView queries for layout answers and the DetailsContent
 * that receives errors, gestures and prepared details items, so most callbacks below come from the
 * player view or the analysis thread rather than from Android.
 */
public class FloatingWindowPlayer
        extends Service
        implements
        PlayerHelper,
        DetailsContent {

    /**
     * Channel id used both when creating the channel on API 26 and later and when building every
     * notification, so the two must stay equal.
     */
    public static String notificationChannelId = "FloatingWindow_channelId";

    public static String notificationChannelName = "FloatingWindow";

    /**
     * Holds the floating window position ("floating_x", "floating_y") and the mute choice
     * ("sound_mute"), so these survive between service starts.
     */
    private SharedPreferences prefs;

    /**
     * Created once in initPlayer; its size mode drives adjustFloatingSize and its close, resize,
     * full-screen and mute views share controlClickListener.
     */
    private FloatingControls playerControls;

    private WindowManager windowManager;
    /**
     * Position and size of the floating window; x and y are offsets from the top-left because
     * gravity is LEFT|TOP.
     */
    private WindowManager.LayoutParams floatingLayoutParams;

    private IBinder binder;


    private NotificationManager notificationManager;

    /**
     * After onCreate this is always the shorter screen side and screenHeight the longer one,
     * whatever the orientation at start.
     */
    private int screenWidth;
    private int screenHeight;

    private Drawable closeIcon;

    private PlayerView playerView;

    /**
     * Read by playEndListener to offer the first list entry as the next video.
     */
    private VideoListHolder videoInfo;


    /**
     * Details item taken over from FloatingWindowHelper.popupDetailsItem or set by onPreparePlay,
     * and passed on when switching to full screen.
     */
    private DetailsItem videoInfoTask;

    /**
     * Only the most recent analysis thread is kept; analyzeVideoUrl stops the previous one before
     * replacing it.
     */
    private AnalysisThread urlAnalyzer;

    /**
     * Either the player handed over through FloatingWindowHelper.popupPlayer or one built in
     * initPlayer; switchToFullScreen swaps it out before passing the old one on.
     */
    private SimpleExoPlayer exoPlayer;

    /**
     * Last URLs given to preparePlay, kept so switchToFullScreen can hand them to the details
     * screen.
     */
    private String videoUrl, audioUrl, subtitleUrl;

    private OrientationEventListener orientationListener;


    private String title;
    private String author;
    /**
     * Cover shown in the notification; it comes from the handed-over cover, a local bitmap load or
     * a Glide load.
     */
    private Bitmap coverBitmap;

    /**
     * Height is width divided by this, so the window keeps a 5:3 shape; the other two ratios are
     * fractions of screenWidth for the medium and small size modes.
     */
    private final float ratioWide = 5f / 3;
    private final float ratioMedium = 3f / 4;
    private final float ratioSmall = 4f / 9;

    /**
     * Abandoned and nulled in onDestroy, after which checkPermissionRunnable returns at once.
     */
    SafeHandler checkHandler = new SafeHandler();

    /**
     * Given to each AnalysisThread along with this service.
     */
    private SafeHandler analysisHandler= new SafeHandler();

    /**
     * parentContainer is a full-screen overlay whose on-screen bounds are used to clamp
     * floatingContainer, the window that holds the player.
     */
    FrameLayout parentContainer, floatingContainer;
    WindowManager.LayoutParams parentLayoutParams;

    private boolean planB = false;

    /**
     * False until the first showNotification, which calls startForeground; every later call only
     * replaces notification 100.
     */
    boolean notificationShown = false;

    /**
     * Stops the service when overlay permission is gone; with permission it calls
     * ensurePopupPermission, whose body is empty.
     */
    private Runnable checkPermissionRunnable = new Runnable() {

        @Override
        public void run() {

            try{

                // Returns once the handler has been abandoned or the service destroyed, so a run
                // queued before onDestroy does nothing.
                if(checkHandler.isAbandon() || destroyed){

                    return;

                }

                if (OverlayHelper.getInstance().hasOverlayPermission(FloatingWindowPlayer.this)) {

                    AppLogger.i("200819f-FloatingWindowPlayer-checkPopupPermissionRunable-yes");

                    ensurePopupPermission();

                } else {
                    AppLogger.i("200819f-FloatingWindowPlayer-checkPopupPermissionRunable-no");

                    stopSelf(-1);

                }
            }catch (Exception e){

                e.printStackTrace();

            }
        }
    };

    /**
     * Reads the display size, registers for EventBus events and starts listening to the
     * orientation sensor; windows and the player are created later, in onStartCommand.
     */
    @Override
    public void onCreate() {

        prefs = getSharedPreferences("video_player_shared_preference", MODE_PRIVATE);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;

        screenHeight = displayMetrics.heightPixels;

        // Swaps the sides in landscape: a 2400x1080 display gives screenWidth 1080 and
        // screenHeight 2400.
        if (screenWidth > screenHeight) {

            // keep the width as the shorter side

            screenWidth = screenHeight;

            screenHeight = displayMetrics.widthPixels;

        }

        closeIcon = AppStateChecker.getDrawable(this, zentetro.norvitix.video.downloader.R.drawable.svg_icon_close_b);

        // Needed for onEvent to receive PlayerEvent posts; onDestroy unregisters.
        EventBusUtils.register(this);

        startOrientationListening();

    }

    /**
     * Calls while a listener exists return at once, so at most one listener is ever registered.
     */
    private void startOrientationListening() {

        if (orientationListener != null) {

            return;

        }

        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override

            public void onOrientationChanged(int orientation) {

                AppLogger.trace("201202c-FloatingWindowPlayer-dealSensorlistening-Orientation changed to " + orientation);

                int newConfig;

                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies flat.
                if (orientation == -1)

                    return;

                // Only readings within about 10 degrees of a right angle count: 355 maps to 0, 95
                // to 90, 265 to 270, while 45 or 135 is ignored, so tilting between positions
                // never triggers a switch.
                if ((orientation > 350 || orientation < 10))

                    newConfig = 0;

                else if ((orientation > 80 && orientation < 100))

                    newConfig = 90;

                else if ((orientation > 170 && orientation < 190))

                    newConfig = 180;

                else if ((orientation > 260 && orientation < 280))

                    newConfig = 270;

                else

                    return;

                dealSensorRotate(newConfig);

                AppLogger.i("201202c-FloatingWindowPlayer-dealSensorlistening-onOrientationChanged:" + newConfig);

            }

        };

        // On devices without a usable sensor the listener stays disabled and the full-screen
        // switch can only come from the control.
        if (orientationListener.canDetectOrientation()) {

            AppLogger.trace("201202c-FloatingWindowPlayer-dealSensorlistening-Can detect orientation");

            orientationListener.enable();

        } else {

            AppLogger.trace("201202c-FloatingWindowPlayer-dealSensorlistening-Cannot detect orientation");

            orientationListener.disable();

        }

    }

    /**
     * Nulls the field so startOrientationListening could build a fresh listener; when the listener
     * is already null, disable throws a NullPointerException, which the catch absorbs, so this can
     * be called twice.
     */
    private void stopOrientationListening() {

        try {

            orientationListener.disable();

        } catch (Exception e) {

            e.printStackTrace();

        }

        orientationListener = null;

    }

    /**
     * Stays null until a portrait reading arrives and is then false; landscape triggers full
     * screen only after portrait has been seen, so starting the window while already held sideways
     * does not jump straight to full screen.
     */
    private Boolean landscapeMark = null;

    // orientation is one of 0, 90, 180 or 270 degrees
    private void dealSensorRotate(int orientation) {

        switch (orientation) {

            case 90:

            case 270:

                AppLogger.i("201202c-FloatingWindowPlayer-dealSensorRotate-landscape-LocalVideoPlayMark:"

                        + localVideoPlay + "-landscape_mark:" + landscapeMark);

                // Requires a prior portrait reading and the app in the foreground; the listener is
                // stopped first so further readings cannot start a second switch.
                if (landscapeMark != null && !landscapeMark) {

                    if (DensityUtils.isAppOnForeground(this, getPackageName())) {

                        stopOrientationListening();

                        // Tells the details screen that it was opened by turning the device.
                        landscapeHope = true;

                        switchToFullScreen();

                    }

                }

                break;

            case 0:

            case 180:

                landscapeMark = false;

                AppLogger.i("201202c-FloatingWindowPlayer-dealSensorRotate-portrait-LocalVideoPlayMark:"

                        + localVideoPlay + "-landscape_mark:" + landscapeMark);

                break;

            default:

                AppLogger.e("201202c-FloatingWindowPlayer-dealSensorRotate-error-onOrientationChanged:" + orientation);

                break;

        }

    }

    /**
     * Only the first start command does any work; later starts to a running service return
     * START_NOT_STICKY and change nothing.
     */
    private boolean firstStart = true;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (firstStart && !destroyed) {

            boolean load_cover = true;

            firstStart = false;

            // The time mark must match FloatingWindowHelper.lastPopupTime; a missing mark (-1) or
            // an older request stops the service before any window is added.
            long mark = intent.getLongExtra("time_mark", -1);

            if (mark != FloatingWindowHelper.lastPopupTime) {

                stopSelf(-1);

                return START_NOT_STICKY;

            }

            // Order matters: initPlayer creates playerView and playerControls, addParentView
            // creates parentContainer, and addFloatingView needs all three because
            // adjustFloatingSize reads the size mode and the parent's bounds.
            initPlayer();

            addParentView();

            addFloatingView();

            ensurePopupPermission();

            String url_video = intent.getStringExtra("uri_video");

            String url_audio = intent.getStringExtra("uri_audio");

            String url_subtitle = intent.getStringExtra("uri_subtitle");

            long seekToTime = intent.getLongExtra("seekToTime", -1);

            // Defaults apply only when the extra is absent; the field initialisers are overwritten
            // here on every first start.
            autoPlay = intent.getBooleanExtra("autoPlay_mark", false);

            localVideoPlay = intent.getBooleanExtra("LocalVideoPlayMark", false);

            nextVideoId = intent.getStringExtra("nextVideoId");

            nextCoverUrl = intent.getStringExtra("nextCoverUrl");

            curVideoId = intent.getStringExtra("curVideoId");

            curCoverUrl = intent.getStringExtra("curCoverUrl");

            title = intent.getStringExtra("title");

            author = intent.getStringExtra("author");

            // Defaults to true when the intent does not carry the mark.
            landscapeHope = intent.getBooleanExtra("HopeLandscapeMark", true);

            AppLogger.i("200819f-FloatingWindowPlayer-onStartCommand"

                    + "-uri_video->" + url_video

                    + "\n-uri_audio->" + url_audio

                    + "\n-uri_subtitle->" + url_subtitle

                    + "\n-seekToTime->" + seekToTime

                    + "-autoPlay_mark->" + autoPlay

                    + "-LocalVideoPlayMark->" + localVideoPlay

                    + "-curVideoId->" + curVideoId

                    + "-curCoverUrl->" + curCoverUrl

                    + "\n-nextVideoId->" + nextVideoId

                    + "-nextCoverUrl->" + nextCoverUrl

                    + "\n-HopeLandscapeMark->" + landscapeHope

                    + "-title->" + title

                    + "-author->" + author);

            // Local files play straight from the given URLs and clear any handed-over cover so it
            // cannot leak into a later popup.
            if (localVideoPlay) {

                FloatingWindowHelper.lastCover = null;

                coverBitmap = AppStateChecker.loadBitmap (curCoverUrl);

                preparePlay(url_video, url_audio, url_subtitle, seekToTime);

            } else {

                // Handed-over cover and details item are taken and their static fields cleared, so
                // each is used by one popup only.
                if (FloatingWindowHelper.lastCover != null) {

                    coverBitmap = FloatingWindowHelper.lastCover;

                    FloatingWindowHelper.lastCover = null;

                }

                if (FloatingWindowHelper.popupDetailsItem != null) {

                    videoInfoTask = FloatingWindowHelper.popupDetailsItem;

                    FloatingWindowHelper.popupDetailsItem = null;

                }

                // Without a video URL playback depends on what was handed over: a details item
                // only refreshes the notification through onPreparePlay, otherwise playVideo looks
                // the video up from curVideoId.
                if (url_video == null || url_video.equals("")) {

                    if (videoInfoTask != null) {

                        onPreparePlay(videoInfoTask, true);

                    } else {

                        playVideo(curVideoId, curCoverUrl);

                        // playVideo already loads the cover through loadShutterCover, which also
                        // updates the notification, so the separate cover load below is skipped.
                        load_cover = false;

                    }

                } else {

                    preparePlay(url_video, url_audio, url_subtitle, seekToTime);

                }

            }

            // A cover loaded here arrives later and replaces the notification posted just below.
            if (coverBitmap == null && load_cover) {

                loadCoverForNotification(curCoverUrl);

            }

            // Makes the service foreground through startForeground on this first call.
            showNotification();

        }

        return START_NOT_STICKY;

    }

    /**
     * Builds the black floating container with the PlayerView filling it, sizes and positions it,
     * and adds it as its own overlay window.
     */
    private void addFloatingView() {

        floatingContainer = new FrameLayout(this);

        floatingContainer.setBackgroundColor (

                Color.argb(255,0,0,0));

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams (

                FrameLayout.LayoutParams.MATCH_PARENT,

                FrameLayout.LayoutParams.MATCH_PARENT);

        frameParams.gravity  = Gravity.TOP | Gravity.LEFT;

        playerView.setLayoutParams(frameParams);

        floatingContainer.addView (playerView);

        // Not focusable, so key events and the input method stay with the app underneath;
        // keep-screen-on holds the display on while the window is shown.
        int FLAG = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM

                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // TYPE_PHONE before API 26 and TYPE_APPLICATION_OVERLAY from API 26 on, because the older
        // overlay types are refused for apps there.
        int TYPE_ = Build.VERSION.SDK_INT <Build.VERSION_CODES.O?

                WindowManager.LayoutParams.TYPE_PHONE: WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // The 720x720 size is replaced by adjustFloatingSize before the window is added.
        floatingLayoutParams = new WindowManager.LayoutParams (

                720, 720,

                TYPE_, FLAG, PixelFormat.TRANSLUCENT);

        floatingLayoutParams.gravity = Gravity.LEFT| Gravity.TOP;

        floatingLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

        floatingLayoutParams.x = 0;

        floatingLayoutParams.y = 0;

        // Stored coordinates come from endGesture. The -100 default is negative so that
        // adjustFloatingSize(true) places a first-time window at the bottom-right corner.
        floatingLayoutParams.x = prefs.getInt("floating_x", -100);

        floatingLayoutParams.y = prefs.getInt("floating_y", -100);

        // Called with initial true, so a negative stored position is moved to the bottom-right
        // corner instead of clamped to zero.
        adjustFloatingSize (true);

        windowManager.addView(floatingContainer, floatingLayoutParams);

    }

    /**
     * Starts empty and is overwritten from the intent or by playVideo; it is the id retried by the
     * error button and passed on to full screen.
     */
    private String curVideoId = "";

    private String curCoverUrl;

    private String nextVideoId;

    private String nextCoverUrl;

    /**
     * Chooses whether playEndListener offers a next video in its countdown.
     */
    private boolean autoPlay = true;

    private boolean localVideoPlay = true;

    private float touchLastX = -1e7f;

    private float touchDownX = -1e7f;

    private float touchDownY = -1e7f;

    /**
     * Set once in onDestroy; Glide callbacks, the permission runnable and repeat onDestroy calls
     * check it.
     */
    private boolean destroyed = false;

    /**
     * Tears down in a fixed order: focus and sensor first, then handler, view, player, both
     * windows, notification and EventBus.
     */
    @Override

    public void onDestroy() {

        AppLogger.i("200819f-FloatingWindowPlayer-onDestroy-01");

        // These two run before the destroyed check, so they also run on a repeated call;
        // stopOrientationListening tolerates an already-null listener.
        abandonAudioFocus();

        stopOrientationListening();

        if (destroyed) {

            return;

        }

        destroyed = true;

        // Removes pending runs and marks the handler abandoned so checkPermissionRunnable exits if
        // it still runs.
        if (checkHandler != null) {

            checkHandler.removeCallbacksAndMessages(null);

            checkHandler.setAbandon(true);

            checkHandler = null;

        }

        if(playerView!=null){

            playerView.stop();

            playerView.releaseHdrComposer();

            playerView.recycle();

            playerView = null;

        }

        // After switchToFullScreen this is the fresh player built there, so the player passed to
        // the details screen is not released here.
        if (exoPlayer != null) {

            exoPlayer.release();

            exoPlayer = null;

        }

        if (windowManager != null && floatingContainer != null) {

            try{

                windowManager.removeViewImmediate(floatingContainer);

            }catch (Exception e){

                e.printStackTrace();

            }

        }

        // parentLayoutParams is set only after parentContainer is built, so checking it guards the
        // removal of parentContainer.
        if (windowManager != null && parentLayoutParams != null) {

            try{

                windowManager.removeViewImmediate(parentContainer);

            }catch (Exception e){

                e.printStackTrace();

            }

        }

        try{

            if(notificationManager!=null){

                // Same id 100 used by startForeground and notify.
                notificationManager.cancel(100);

            }

        }catch (Exception e) {

            e.printStackTrace();

        }

        EventBusUtils.unregister(this);

    }

    AudioManager audioManager;

    /**
     * Builds the notification from title, author and cover; the first call makes the service
     * foreground and later calls replace it in place.
     */
    private void showNotification() {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent();

        notificationIntent.setComponent (

                new ComponentName("zentetro.norvitix.video.downloader",

                        LoadingActivity.class.getName()));

        notificationIntent.setFlags(

                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent pendingIntent = PendingIntent.getActivity (

                this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // Tapping the notification opens LoadingActivity as a launcher entry, bringing an existing
        // task forward instead of stacking a new copy.
        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.setClass(this, LoadingActivity.class);

        intent.setFlags(

                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent p_in = PendingIntent.getActivity(

                this, 0, intent, PendingIntent. FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        androidx.core.app.NotificationCompat.Builder mBuilder  =

                new NotificationCompat.Builder(this, notificationChannelId);

        // Channels exist only on API 26 and later; creating a channel whose id already exists does
        // not make a second one, so repeating this on each update is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(

                    notificationChannelId, notificationChannelName,

                    NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(notificationChannel);

            mBuilder.setChannelId(notificationChannelId);

        }

        // Missing title or author become empty strings so the notification never gets null text.
        String titleStr = title;

        String  authorStr = author;

        if (titleStr == null) {

            titleStr = "";

        }

        if (authorStr == null) {

            authorStr = "";

        }

        // When AppStateChecker reports debug mode, every update after the first gets a "22" prefix
        // on both texts.
        if (notificationShown && AppStateChecker.isDebugMode()) {

            titleStr = "22" + titleStr;

            authorStr = "22" + authorStr;

        }

        // Without a cover a plain notification with default sound, vibration and lights is used;
        // with one, a big-picture style shows the cover and hides the large icon when expanded.
        if(coverBitmap==null){

            AppLogger.i("FloatingWindowPlayer-notification-（cover_here == null）->");

            mBuilder.setAutoCancel(true)

                    .setDefaults(Notification.DEFAULT_ALL)

                    .setWhen(System.currentTimeMillis()) // 设置该通知发生时间

                    .setSmallIcon(co.android.lib.strongswan.R.mipmap.ic_launcher)

                    .setContentTitle(titleStr)

                    .setContentText(authorStr)

                    .setContentIntent(p_in);

        }else{

            AppLogger.i("FloatingWindowPlayer-notification-（cover_here != null）->");

            mBuilder.setAutoCancel(true)

                    .setWhen(System.currentTimeMillis()) // 设置该通知发生时间

                    .setSmallIcon(co.android.lib.strongswan.R.mipmap.ic_launcher)

                    .setLargeIcon(coverBitmap)

                    .setContentTitle(titleStr)

                    .setContentText(authorStr)

                    .setStyle(

                            new NotificationCompat.BigPictureStyle()

                                    .setSummaryText(authorStr)

                                    .bigPicture(coverBitmap)

                                    .bigLargeIcon(null)

                    )

                    .setContentIntent(p_in);

        }

        // The id stays 100 in both branches, so a later notify replaces the foreground
        // notification instead of adding one.
        if (notificationShown) {

            notificationManager.notify(100, mBuilder.build());

        } else {

            notificationShown = true;

            startForeground(100, mBuilder.build());

        }

        AppLogger.i("200819f-FloatingWindowPlayer-notification-99-notification_init->"

                +notificationShown);

    }

    /**
     * Safe to call repeatedly: controls and view are made once, the player is taken from
     * FloatingWindowHelper or built only when missing, and each call resets the view's playback
     * state and reattaches the current player.
     */
    private void initPlayer() {

        if (playerControls == null) {

            playerControls = new FloatingControls(this, prefs);

            playerControls.getCloseView().setOnClickListener(controlClickListener);

            playerControls.getResizeView().setOnClickListener(controlClickListener);

            playerControls.getFullScreenView().setOnClickListener(controlClickListener);

            playerControls.getMuteView().setOnClickListener(controlClickListener);

        }

        // Takes over a player handed in from elsewhere and clears the static field so only this
        // service holds it.
        if (FloatingWindowHelper.popupPlayer != null) {

            exoPlayer = FloatingWindowHelper.popupPlayer;

            FloatingWindowHelper.popupPlayer = null;

        }

        if (exoPlayer == null) {

            exoPlayer = new SimpleExoPlayer.Builder(DvbApplication.getContext(), new DefaultRenderersFactory(DvbApplication.getContext())).build();

            // 0 is Player.REPEAT_MODE_OFF, so a video plays once and then reaches the end state
            // that playEndListener handles.
            exoPlayer.setRepeatMode(0);

        }

        if (playerView == null) {

            playerView = new PlayerView(this);

            playerView.setPlayEndListener(playEndListener);

            playerView.setOnPlayerError(errorListener);

            playerView.setDottingListener(dottingListener);

            playerView.setNextStartPlay(nextStartListener);

            // First call with muted still null only loads the saved choice and applies it; it does
            // not flip it.
            toggleMute();

        }

        playerView.resetPlaybackState();

        playerView.setPlayer(exoPlayer);

        // Tells the view it is not full screen.
        playerView.onFullScreenChanged(false, false);

    }

    /**
     * Starts the video the PlayerView chose at the end of its next-play countdown.
     */
    private PlayerView.NextVideoListener nextStartListener = new PlayerView.NextVideoListener() {

        @Override

        public void onNextVideo(String videoId, String coverUrl) {

            playVideo(videoId, coverUrl);

        }

    };

    /**
     * Switches to another video: records it as current, reattaches the player, shows its cover
     * while buffering and, for online videos, starts resolving its watch URL on an AnalysisThread.
     */
    private void playVideo(String cur_vi, String coverUrl) {

        AppLogger.i("200819f-VideoDetailsActiv-PlayVideo-videoId->" + cur_vi

                + "-cover_url->" + coverUrl);

        // onEvent below returns early for type 2, so this post does not pause this service's own
        // player.
        EventBusUtils.post(new PlayerEvent(2));

        curVideoId = cur_vi;

        curCoverUrl = coverUrl;

        initPlayer();

        loadShutterCover(coverUrl);

        playerView.onBufferingStart();

        watchUrl = YoutubeUrl.watchUrl(cur_vi);

        // Local playback has nowhere to go back to, so the exit-full-screen control is hidden and
        // no lookup is started.
        if (localVideoPlay) {

            playerView.setExitFullScreenVisible(false);

        } else {

            analyzeVideoUrl(watchUrl);

        }

    }

    private final boolean autoHideControls = true;

    /**
     * Loads the cover only to put it in the notification, unlike loadShutterCover, which also
     * shows it on the player.
     */
    private void loadCoverForNotification(String coverUrl) {

        SimpleTarget simpleTarget =

                new SimpleTarget<Drawable>() {

                    @Override

                    public void onStart() {

                        super.onStart();

                        AppLogger.d("GlideActiv-SimpleTarget-onStart-01");

                    }

                    @Override

                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                        AppLogger.d("GlideActiv-SimpleTarget-onResourceReady-01");

                        try {

                            // The load can finish after the service has stopped; the check skips
                            // the update then.
                            if (playerView == null || destroyed) {

                                return;

                            }

                            // Only bitmap drawables work here; any other drawable throws
                            // ClassCastException, which the catch absorbs, leaving the old cover
                            // in place.
                            coverBitmap = ((BitmapDrawable) resource.getCurrent()).getBitmap();

                            showNotification();

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }

                };

        try{

            Glide.with(this).load(coverUrl).into(simpleTarget);

        }catch (Exception e){

            e.printStackTrace();

        }

    }

    /**
     * Shows the cover as the player's shutter image while the video loads, and reuses the same
     * bitmap for the notification.
     */
    private void loadShutterCover(String coverUrl) {

        curCoverUrl = coverUrl;

        SimpleTarget simpleTarget =

                new SimpleTarget<Drawable>() {

                    @Override

                    public void onStart() {

                        super.onStart();

                        AppLogger.d("GlideActiv-SimpleTarget-onStart-01");

                    }

                    @Override

                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                        AppLogger.d("GlideActiv-SimpleTarget-onResourceReady-01");

                        try {

                            if (playerView == null || destroyed) {

                                return;

                            }

                            playerView.setShutterAlpha(true);

                            playerView.setShutterDrawable(resource.getCurrent());

                            coverBitmap = ((BitmapDrawable) resource.getCurrent()).getBitmap();

                            showNotification();

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }

                };

        try{

            Glide.with(this).load(coverUrl).into(simpleTarget);

        }catch (Exception e){

            e.printStackTrace();

        }

    }

    /**
     * Starts a new AnalysisThread for the watch URL after stopping any earlier one, so results of
     * an abandoned video are not kept running.
     */
    private void analyzeVideoUrl(String url) {

        AppLogger.i("200819f-VideoDetailsActiv-asyncAnalysisVideoUrl-01-time->" + System.currentTimeMillis());

        // clear then interrupt the old thread; failures are logged and the new thread starts
        // anyway.
        if (urlAnalyzer != null) {

            try {

                urlAnalyzer.clear();

                urlAnalyzer.interrupt();

                urlAnalyzer = null;

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

        urlAnalyzer = new AnalysisThread(this, analysisHandler, url);

        urlAnalyzer.start();

    }

    /**
     * Runs when playback ends: resets the progress, shows the end view and starts the next-play
     * countdown, choosing what it offers; it returns true on every path, including after an
     * exception.
     */
    private PlayerView.PlayEndListener playEndListener = new PlayerView.PlayEndListener() {

        @Override

        public boolean onPlayEnd() {

            AppLogger.i("200819f-VideoDetailsActiv-PlayEndListener-autoPlay_mark->");

            try {

                playerView.resetProgress();

                playerView.hideControllerNow();

                playerView.showEndView();

                // Local files get a countdown with no next id or cover.
                if (localVideoPlay) {

                    playerView.showNextPlayCountdown(null, null,"");

                    return true;

                }

                // Without a video list the ids from the start intent are offered; with autoPlay
                // off only the current cover is shown, with no id to play.
                if (videoInfo == null||videoInfo.videoList==null) {

                    if (autoPlay) {

                        playerView.showNextPlayCountdown(nextVideoId, nextCoverUrl,"");

                    } else {

                        playerView.showNextPlayCountdown(null, curCoverUrl,"");

                    }

                    return true;

                }

                // Takes the first list entry and falls back from url_high to url_medium to
                // url_default, skipping null or empty ones: url_high "" with url_medium set gives
                // url_medium, passed as the countdown's second argument.
                VideoInfo v = videoInfo.videoList.get(0);

                String url_high = v.url_high;

                if (url_high == null || url_high.equals("")) {

                    url_high = v.url_medium;

                }

                if (url_high == null || url_high.equals("")) {

                    url_high = v.url_default;

                }

                if (autoPlay) {

                    playerView.showNextPlayCountdown(v.videoId, url_high, v.title);

                } else {

                    playerView.showNextPlayCountdown(null, url_high,"");

                }

            } catch (Exception e) {

                e.printStackTrace();

            }

            return true;

        }

    };

    /**
     * Shows the error text and picks a retry action; the message depends on whether the network is
     * connected at that moment.
     */
    private PlayerView.PlayerErrorListener errorListener = new PlayerView.PlayerErrorListener() {

        @Override

        public void onError(ExoPlaybackException e, int playbackState, String discription) {

            try {

                AppLogger.i("200819f-VideoDetailsActiv-resolutionClickListener-01" +

                        "-error.toString->" + e.toString() +

                        "-error.type->" + e.type);

            } catch (Exception e1) {

                e1.printStackTrace();

            }

            if (playerView == null) {

                return;

            }

            playerView.onBufferingEnd();

            // Controller input is off while the error view is up; playback from the retry buttons
            // goes through playVideo or exoPlayer.retry.
            playerView.setControllerEnabled(false);

            if (AppStateChecker.isNetworkConnected(

                    playerView.getContext())) {

                playerView.setPlayErrorText(

                        playerView.getResources().getText(co.android.lib.strongswan.R.string.load_fail) + "");

            } else {

                playerView.setPlayErrorText(

                        playerView.getResources().getText(co.android.lib.strongswan.R.string.network_failed) + "");

            }

            playerView.setPlayErrorVisible(true);

            // A null error means no player error occurred, so retry reloads the whole video.
            // Otherwise retry calls retry on the existing player.
            if (e == null) {

                playerView.setErrorButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {

                            playerView.setPlayErrorVisible(false);

                            playVideo(curVideoId, curCoverUrl);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }

                });

            } else {

                playerView.setRetryEnabled(true);

                playerView.setErrorButtonClickListener(new View.OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        // Only logs the type; types 0 to 4 are matched, anything else is not
                        // logged, and every type gets the same retry.
                        if (e.type == 0) {

                            AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_SOURCE");

                        } else if (e.type == 1) {

                            AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_RENDERER");

                        } else if (e.type == 2) {

                            AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_UNEXPECTED");

                        } else if (e.type == 3) {

                            AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_REMOTE");

                        } else if (e.type == 4) {

                            AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_OUT_OF_MEMORY");

                        }

                        playerView.setPlayErrorVisible(false);

                        // retry re-prepares the current media on the same player without
                        // rebuilding the sources.
                        exoPlayer.retry();

                    }

                });

            }

        }

    };

    private String lastVideoId = "";

    private String watchUrl = "";

    /**
     * Entry point for player errors raised through DetailsContent; all handling lives in
     * errorListener.
     */
    @Override

    public void onPlayerError(final ExoPlaybackException error, int dateType, String discription) {

        errorListener.onError(error, dateType, discription);

    }

    private String retryVideoId = "";

    private String videoPath = "";

    private String audioPath = "";

    private boolean firstPlay = true;

    /**
     * Builds the media source for the given URLs and prepares the player, unless a handed-over
     * player is still playing on the first call; a null video URL returns without change.
     */
    private void preparePlay(String uri_video, String uri_audio,

                             String uri_subtitle, long seekToTime) {

        AppLogger.i("200819f-VideoDetailsActiv-preparePlayDo" +

                "-url_video->" + uri_video +

                "\n-url_audio->" + uri_audio +

                "\n-url_subtitle->" + uri_subtitle);

        if (uri_video == null) {

            return;

        }

        // Stored before building the source so switchToFullScreen can hand these URLs on even if
        // preparing fails.
        videoUrl = uri_video;

        audioUrl = uri_audio;

        subtitleUrl = uri_subtitle;

        videoPath = videoUrl;

        audioPath = audioUrl;

        Uri uri_video_ = Uri.parse(videoUrl);

        String userAgent = Util.getUserAgent(this, "zentetro.norvitix.video.downloader");

        DefaultDataSourceFactory dataSourceFactory =

                new DefaultDataSourceFactory(

                        this,

                        userAgent);

        DefaultExtractorsFactory ex_aly = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);

        MediaSource mediaSource = null;

        // Only a URL ending in .m3u8, in any case, is treated as HLS and marked live; audio and
        // subtitle URLs are ignored for it.
        if (uri_video.toLowerCase().endsWith(".m3u8")) {

            setLiveStreaming(true);

            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)

                    .createMediaSource(uri_video_);

        } else {

            setLiveStreaming(false);

            // With no separate audio a single progressive source is used, wrapped in a
            // MergingMediaSource only when a subtitle needs to be added.
            if (uri_audio == null || uri_audio.equals("")) {

                List<MediaSource> mediaSourceAloneList = new ArrayList<>();

                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, ex_aly)

                        .createMediaSource(uri_video_);

                mediaSourceAloneList.add(mediaSource);

                // Subtitles are loaded as one TTML sample with unknown duration and the default
                // selection flag, so they show without the user picking a track.
                if (uri_subtitle != null && !uri_subtitle.equals("")) {

                    Format textFormat = new Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_TTML).setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build();

                    MediaSource mediaSourceSubtitle = new SingleSampleMediaSource.Factory(dataSourceFactory)

                            .createMediaSource(Uri.parse(uri_subtitle), textFormat, C.TIME_UNSET);

                    mediaSourceAloneList.add(mediaSourceSubtitle);

                    mediaSource = new MergingMediaSource(mediaSourceAloneList.toArray(new MediaSource[0]));

                }

            } else {

                // Separate video and audio files are merged so both play together, with the
                // subtitle added as a third source when present.
                List<MediaSource> mediaSourceAloneList = new ArrayList<MediaSource>();

                mediaSourceAloneList.add(new ProgressiveMediaSource.Factory(dataSourceFactory,

                        ex_aly).createMediaSource(uri_video_));

                mediaSourceAloneList.add(new ProgressiveMediaSource.Factory(dataSourceFactory,

                        ex_aly).createMediaSource(Uri.parse(uri_audio)));

                if (!(uri_subtitle == null || uri_subtitle.equals(""))) {

                    Format textFormat = new Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_TTML).setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build();

                    MediaSource mediaSourceSubtitle = new SingleSampleMediaSource.Factory(dataSourceFactory)

                            .createMediaSource(Uri.parse(uri_subtitle), textFormat, C.TIME_UNSET);

                    mediaSourceAloneList.add(mediaSourceSubtitle);

                }

                mediaSource = new MergingMediaSource(mediaSourceAloneList.toArray(new MediaSource[0]));

            }

            // Speed and keep-screen-on are applied only on the progressive path, not for HLS.
            playerView.applySpeed();

            playerView.setKeepScreenOn(true);

        }

        boolean first_prepare;

        // On the first call a player handed over from elsewhere that has no error and is not idle
        // is left alone, so playback continues from where it was instead of restarting; every
        // later call prepares the new source.
        if (firstPlay) {

            firstPlay = false;

            if (exoPlayer.getPlayerError() == null && exoPlayer.getPlaybackState() != Player.STATE_IDLE) {

                first_prepare = false;

            } else {

                first_prepare = true;

            }

        } else {

            first_prepare = true;

        }

        if (first_prepare) {

            exoPlayer.prepare(mediaSource);

            exoPlayer.setPlayWhenReady(true);

            // Only positive seek times are applied, so the -1 default from the intent starts at
            // the beginning.
            if (seekToTime > 0) {

                exoPlayer.seekTo(seekToTime);

            }

        }

        // Requested whether or not a prepare happened, so a continued handed-over player also
        // pauses when another app takes audio.
        requestAudioFocus();

        AppLogger.e("200819f-VideoDetailsActiv-preparePlayDo-99");

    }

    /**
     * Passes the flag on to the PlayerView; the string lookup before it has no effect on the
     * result.
     */
    public void setLiveStreaming(boolean isLiveStream) {

        getResources().getString(co.android.lib.strongswan.R.string.network_invalid);

        AppLogger.i("VideoDetailsActiv-setLiveStreaming-mark->" + isLiveStream);

        playerView.setLiveStreaming(isLiveStream);

    }

    /**
     * This and the next few overrides give the player's layout fixed answers for a floating
     * window: not full screen, always floating, never landscape, locked or showing an ad.
     */
    public boolean isFullScreen() {

        return false;

    }

    public boolean isFloatingWindow() {

        return true;

    }

    @Override

    public boolean isLocalFile() {

        return localVideoPlay;

    }

    @Override

    public SeekBar getSeekBar() {

        return null;

    }

    public boolean isLandscape() {

        return false;

    }

    public boolean isLocked() {

        return false;

    }

    public boolean isAdShowing() {

        return false;

    }

    @Override

    public IBinder onBind(Intent intent) {

        return binder;

    }

    /**
     * The service's base context becomes whatever AudioContextWrapper.wrapContext returns, so
     * system service and resource lookups in this class go through it.
     */
    @Override

    protected void attachBaseContext(Context base) {

        super.attachBaseContext(AudioContextWrapper.wrapContext(base));

    }

    private List<String> playlist = new ArrayList<String>();

    @Override
    public void onClickToFloatingW(final View v) {


    }

    /**
     * Every kind of focus loss, including the short duckable one, pauses playback; focus gain is
     * not handled, so playback does not resume by itself.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener =

            new AudioManager.OnAudioFocusChangeListener() {

                @Override

                public void onAudioFocusChange(int focusChange) {

                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK

                            || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT

                            || focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                        pausePlayback();

                    }

                }

            };

    /**
     * Creates the AudioManager on first use; abandonAudioFocus relies on it being non-null only
     * after a request was made.
     */
    private void requestAudioFocus() {

        if (audioManager == null) {

            audioManager = (AudioManager) getSystemService (

                    Context.AUDIO_SERVICE);

        }

        try {

            audioManager.requestAudioFocus(

                    audioFocusListener, AudioManager.STREAM_MUSIC,

                    AudioManager.AUDIOFOCUS_GAIN);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    private void abandonAudioFocus() {

        if (audioManager != null) {

            audioManager.abandonAudioFocus(audioFocusListener);

        }

    }

    /**
     * Pauses by clearing play-when-ready, which keeps the position and buffered data so play can
     * resume.
     */
    private void pausePlayback() {

        try{

            if (exoPlayer != null) {

                exoPlayer.setPlayWhenReady(false);

                exoPlayer.getPlaybackState();

            }

        }catch (Exception e){

            e.printStackTrace();

        }

    }

    /**
     * Attached to the back button handed in through registerBackButton; it closes the window like
     * the close control.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override

        public void onClick(View v) {

            closeWindow();

        }

    };

    /**
     * Views are matched by identity against the controls' views, so a click from any other view
     * does nothing.
     */
    private View.OnClickListener controlClickListener = new View.OnClickListener() {

        @Override

        public void onClick(View v) {

            if (v == playerControls.getCloseView()) {

                closeWindow();

            } else if (v == playerControls.getResizeView()) {

                // The size mode has to change before adjustFloatingSize reads it, and the layout
                // update has to follow so the new size reaches the window.
                playerControls.switchSize();

                adjustFloatingSize(false);
                updateFloatingLayout();

                playerControls.updateSizeIcon();

            } else if (v == playerControls.getFullScreenView()) {

                switchToFullScreen();

            } else if (v == playerControls.getMuteView()) {

                toggleMute();

            }

        }

    };

    /**
     * Logs an analytics event for double taps to skip back or forward, tagged with the details
     * screen's source; other actions are ignored.
     */
    private PopupCallbacks.ValuesCallback dottingListener = new PopupCallbacks.ValuesCallback() {

        @Override

        public void onValues(String d1, String d2, String str, String d3, String strExtra) {

            Map<String,String> contents= new HashMap();

            contents.put("from", VideoDetailsActiv.from);
            if("dblclick_back".equals(d3)){

                contents.put("type", "backword");

                AnalyticsLogger.logEventWithParams("dl_video_player_15s", contents);
            }else if("dblclick_forward".equals(d3)){

                contents.put("type", "forward");

                AnalyticsLogger.logEventWithParams("dl_video_player_15s", contents);
            }

        }

    };

    /**
     * Null until the first toggleMute call, which loads the saved choice instead of flipping it.
     */
    private Boolean muted = null;

    private void toggleMute() {

        AnalyticsLogger.logEvent("dl_video_player_mute_click");

        // Example: the saved value is false, so the first call leaves sound on; the next tap sets
        // true, saves it and mutes.
        if(muted==null){

            muted = prefs.getBoolean("sound_mute", false);

        }else{

            muted = !muted;

            SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean("sound_mute",muted);

            editor.apply();

        }

        if(muted){

            playerView.muteVolume();

        }else{

            playerView.unmuteVolume();

        }

        playerControls.setMuted(muted);

    }

    /**
     * Stopping the service leads to onDestroy, which removes both windows and releases the player.
     */
    private void closeWindow() {

        stopSelf(-1);

    }

    /**
     * Sets the window size from the size mode and keeps it inside the parent overlay; the initial
     * call also places a window without a saved position in the bottom-right corner.
     */
    private void adjustFloatingSize(boolean initial){

        float ratio;

        int width;

        // Example with screenWidth 1080: mode 2 gives width 810, height 486; mode 3 gives 1080 by
        // 648; any other mode gives 480 by 288.
        if(playerControls.getSizeMode()==2){

            ratio = ratioMedium;

            width = (int)(screenWidth*ratio);

        }else if(playerControls.getSizeMode()==3){

            width = screenWidth;

        }else{

            ratio = ratioSmall;

            width = (int) (screenWidth * ratio);

        }

        // The parent's width limits the window only once the parent has been laid out, tested as
        // wider than 10 pixels.
        if(width>parentContainer.getWidth() && parentContainer.getWidth()>10){

            width = parentContainer.getWidth();

        }

        int height = (int)(width/ ratioWide);

        int[] floatingRoot_loaction = new int[2];

        parentContainer.getLocationOnScreen(floatingRoot_loaction);

        int left = floatingRoot_loaction[0];

        int top = floatingRoot_loaction[1];

        int right =left+parentContainer.getWidth();

        int bottom =  top + parentContainer.getHeight();

        // Before the parent has been laid out, as on the first call from addFloatingView, its
        // bounds read as zero, so the screen size stands in for them.
        if(parentContainer.getWidth()<10){

            top = 0;

            right = screenWidth;

            bottom = screenHeight;

        }

        // The right and bottom edges are pulled in first; the vertical limit is the parent's
        // height, because y is measured from the parent's top.
        if((floatingLayoutParams.x+width)>right){

            floatingLayoutParams.x = right-width;

        }

        if((floatingLayoutParams.y+height)>(bottom-top)){

            floatingLayoutParams.y = (bottom-top)-height;

        }

        // Negative coordinates are clamped only after a resize; on the initial call a negative x
        // marks a window with no saved position.
        if(!initial){

            if(floatingLayoutParams.x<0){

                floatingLayoutParams.x = 0;

            }

            if(floatingLayoutParams.y<0){

                floatingLayoutParams.y = 0;

            }

        }

        floatingLayoutParams.width = width;

        floatingLayoutParams.height = height;

        // Example: stored x -100, width 480 and screenWidth 1080 give x 600, with y set to
        // screenHeight minus 288, placing the window in the bottom-right corner.
        if(initial){

            if(floatingLayoutParams.x<0){

                floatingLayoutParams.x = screenWidth-width;

                floatingLayoutParams.y = screenHeight-height;

                if(floatingLayoutParams.x<0){

                    floatingLayoutParams.x = 0;

                }

                if(floatingLayoutParams.y<0){

                    floatingLayoutParams.y = 0;

                }

            }

        }

    }

    /**
     * Must follow every change to floatingLayoutParams; changing the fields alone does not move or
     * resize the window.
     */
    private void updateFloatingLayout() {

        windowManager.updateViewLayout(floatingContainer, floatingLayoutParams);

    }

    /**
     * Adds a full-screen overlay that is neither touchable nor focusable, so touches pass through
     * it; it is created once and serves only to read the bounds used when clamping the floating
     * window.
     */
    private void addParentView() {

        if(parentContainer!=null){

            return;

        }

        parentContainer = new FrameLayout(this);

        int TYPE_ = Build.VERSION.SDK_INT <Build.VERSION_CODES.O?

                WindowManager.LayoutParams.TYPE_PHONE: WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        int FLAG = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE

                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        parentLayoutParams = new WindowManager.LayoutParams (

                WindowManager.LayoutParams.MATCH_PARENT,

                WindowManager.LayoutParams. MATCH_PARENT ,TYPE_, FLAG, PixelFormat.TRANSLUCENT);

        parentLayoutParams.gravity = Gravity.LEFT| Gravity.TOP;

        parentLayoutParams.x = 0;

        parentLayoutParams.y = 0;

        parentLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        windowManager.addView(parentContainer, parentLayoutParams);

    }

    private void ensurePopupPermission(){

    }

    /**
     * offset minus cur is added, so the window moves opposite to (cur - offset). The result is
     * clamped to the parent overlay's bounds, with top and left clamped before bottom and right.
     * With no window yet it does nothing.
     */
    @Override

    public void onGestureMove(float curX, float curY, float offsetX, float offsetY) {

        if(floatingLayoutParams==null)return;

        AnalyticsLogger.logEvent("dl_video_player_suspended_move");

        // Example: x 100, offsetX 50 and curX 80 give x 70, then the clamping below applies.
        floatingLayoutParams.x = (int) (floatingLayoutParams.x + (offsetX - curX));

        floatingLayoutParams.y = (int) (floatingLayoutParams.y + (offsetY - curY));

        int[] floatingRoot_loaction = new int[2];

        parentContainer.getLocationOnScreen(floatingRoot_loaction);

        int left = floatingRoot_loaction[0];

        int top = floatingRoot_loaction[1];

        int right =left+parentContainer.getWidth();

        int bottom =  top + parentContainer.getHeight();

        if(floatingLayoutParams.x<0){

            floatingLayoutParams.x = 0;

        }

        if((floatingLayoutParams.x+floatingContainer.getWidth()) >right){

            floatingLayoutParams.x = right-floatingContainer.getWidth();

        }

        if(floatingLayoutParams.y<0){

            floatingLayoutParams.y = 0;

        }

        if((floatingLayoutParams.y+floatingContainer.getHeight())> (bottom-top)){

            floatingLayoutParams.y = (bottom-top)-floatingContainer.getHeight();

        }

        updateFloatingLayout();

        floatingContainer.getLocationOnScreen(floatingRoot_loaction);

    }

    /**
     * Saves the position after a drag so addFloatingView puts the window back there on the next
     * start.
     */
    @Override
    public void endGesture() {

        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("floating_x", floatingLayoutParams.x);

        editor.putInt("floating_y", floatingLayoutParams.y);

        editor.apply();

    }

    /**
     * Hands playback to the details screen with the current URLs, position and ids, then stops
     * this service.
     */
    private void switchToFullScreen() {

        long seekToPosition = 0;

        if (exoPlayer != null) {

            seekToPosition = exoPlayer.getCurrentPosition();

        }

        // A fresh player is built and attached here, so the handed-over player is no longer
        // referenced by this service and onDestroy releases only the new one.
        SimpleExoPlayer currentPlayer = exoPlayer;

        exoPlayer = null;

        initPlayer();

        if (playerView != null) {

            playerView.setPlayer(exoPlayer);

        }

        FloatingWindowHelper.startRelateViewDetails(

                FloatingWindowPlayer.this, videoUrl,

                audioUrl, subtitleUrl, seekToPosition,

                autoPlay, localVideoPlay, curVideoId,

                curCoverUrl, nextVideoId, nextCoverUrl,

                landscapeHope, videoInfoTask,

                currentPlayer);

        // Stopping runs onDestroy, which removes both windows and cancels the notification after
        // the handoff.
        stopSelf(-1);

    }

    /**
     * Configuration changes are ignored; rotation is handled through the orientation listener
     * instead.
     */
    @Override

    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Taken from the start intent or set to true by a sensor-triggered switch, then passed on in
     * the handoff.
     */
    private boolean landscapeHope = false;

    @Override
    public ExtraControls getExtraControls() {

        return playerControls;

    }

    @Override
    public boolean hasExtraControls() {
        return true;
    }

    @Override
    public View getBackgroundView() {
        return null;
    }

    /**
     * True only once the position has moved past zero, so a player that is prepared but has not
     * started counts as not started.
     */
    @Override
    public boolean isPlaybackStarted() {
        return exoPlayer != null && exoPlayer.getCurrentPosition() > 0;
    }

    @Override
    public boolean isSwipeLayout() {
        return false;
    }

    @Override
    public boolean isNewLayout() {
        return false;
    }

    @Override
    public boolean shouldShowFirstEnterGuide() {
        return false;
    }

    @Override
    public SeekBar getFullScreenSeekBar() {
        return null;
    }

    /**
     * A null view is ignored; otherwise the back button closes the floating window.
     */
    @Override
    public void registerBackButton(ImageView iv) {
        if(iv!=null){
            iv.setOnClickListener(closeClickListener);
        }
    }

    @Override
    public void onCaptchaError(Exception e) {

    }

    @Override
    public void runWithDownloadCheck(Context context, Runnable runnable, String s) {

    }

    /**
     * Stores the details item and refreshes the notification; the second argument is not read.
     */
    @Override
    public void onPreparePlay(DetailsItem item, boolean contunue) {

        videoInfoTask = item;

        showNotification();

    }

    /**
     * Pauses this player when another PlayerEvent is posted on the main thread; type 2, posted by
     * this service's own playVideo, is ignored so starting a video here never pauses itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerEvent event) {

        if (event == null) return;

        if (event.getType()==2) return;

        if (exoPlayer == null) return;

        if (exoPlayer.isPlaying())

            exoPlayer.setPlayWhenReady(false);

    }

}
