package zentetro.norvitix.calmeto.main.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrenor.videoplayer.exo.ExtraControls;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.CommonUtils;
import com.common.unit.SafeHandler;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.AppStateChecker;
import com.common.unit.util.DebugLog;
import com.google.android.exoplayer3.default_;
import zentetro.norvitix.calmeto.main.language.LanguageHelper;
import zentetro.norvitix.calmeto.main.VideoInfo;
import zentetro.norvitix.calmeto.main.model.VideoItem;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.start.MainData;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.calmeto.main.view.AffirmDialogF;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import java.util.HashMap;
import java.util.Map;

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, DetailsContent {

    private FrameLayout rootLayout;

    public static String from = "";
    private static String label = "";

    private CountDownTimer bufferTimer;
    private CountDownTimer autoPlayTimer;
    private long lastPlayTime;
    private long duration;
    private long playedSeconds;

    private default_ player;

    private String localTitle;
    private VideoInfo curVideoDetails;
    private VideoItem currentVideo;
    private String groupId;
    private String description;
    private String videoUrl;
    private String coverUrl3;
    private boolean isLocalPlayback;
    private String curDowningUri;
    private boolean downloading;
    private int curDowningProgress;

    private boolean hopeLandscape;

    private VideoListFragment recommendFragment;
    private VideoListFragment commentFragment;
    private VideoListFragment downloadListFragment;
    private VideoListFragment bottomListFragment;

    private AnalysisThread analysisThread2;
    private DefaultRequestCallback netReceiver;

    private boolean hasNoMoreData;
    private boolean isRetrying;
    private boolean resultReceived;

    private void applyNotchPadding() {
        // The notch result is cached process-wide in MainData. On an exception it stays null, so
        // the next call tries again.
        if (MainData.hasNotchInScreen == null) {
            try {
                MainData.hasNotchInScreen = CommonUtils.hasNotchInScreen(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a notched screen with a known positive status bar height changes the layout.
        if (MainData.hasNotchInScreen != null && MainData.hasNotchInScreen && MainData.statusBarHeight > 0) {
            rootLayout.setPadding(0, 0, 0, 0);
            rootLayout.setBackgroundColor(Color.WHITE);
        }
    }

    public static class NotchFrameLayout extends FrameLayout {

        public NotchFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Discards the requested values, so padding on this layout is always zero whatever callers
         * pass.
         */
        @Override
        public void setPadding(int left, int top, int right, int bottom) {
            super.setPadding(0, 0, 0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // The cast requires an Activity context. A failed cast is caught like any other
            // exception and leaves the flag null for the next measure pass.
            if (MainData.hasNotchInScreen == null) {
                try {
                    MainData.hasNotchInScreen = CommonUtils.hasNotchInScreen((Activity) getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (MainData.hasNotchInScreen != null && MainData.hasNotchInScreen && MainData.statusBarHeight > 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                int hRotation = CommonUtils.getScreenRotationAngle(getContext());
                AppLogger.info("VideoDetailsActiv-NotchFrameLayout-onLayout-width_will->" + width + "-height_will->" + height + "-hRotation->" + hRotation + "-MainActivity.StatusBarHeight->" + MainData.statusBarHeight + "-MainActivity.hasNotchInScreen->" + MainData.hasNotchInScreen);
                // Rotation values 1 and 3 get a black background; any other value restores white.
                if (1 == hRotation) {
                    setBackgroundColor(Color.BLACK);
                    setPadding(MainData.statusBarHeight, 0, 0, 0);
                } else if (3 == hRotation) {
                    setBackgroundColor(Color.BLACK);
                    setPadding(0, 0, MainData.statusBarHeight, 0);
                } else {
                    setPadding(0, 0, 0, 0);
                    setBackgroundColor(Color.WHITE);
                }

            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }
    }

    private PlayerView playerView;
    private ScreenShotFragment screenShotFragment;
    private EvaluateWebView webView;
    boolean allowBackground;

    private SafeHandler handler2;

    public void releaseResources() {
        if (player != null) {
            player.release();
            player = null;
        }

        // The old handler is marked abandoned and emptied so that messages queued for the previous
        // video are not delivered. A fresh handler replaces it so another video can be loaded, and
        // the web view is pointed at the new one.
        if (handler2 != null) {
            handler2.setAbandon(true);
            handler2.removeCallbacksAndMessages(null);
            handler2 = null;
        }
        handler2 = new SafeHandler();
        if (webView != null) {
            webView.setAbandonHandler(handler2);
        }

        hasNoMoreData = false;
        if (netReceiver != null) {
            netReceiver.abandon();
            netReceiver = null;
        }
        if (recommendFragment != null) {
            recommendFragment.clearItems();
        }
        if (commentFragment != null) {
            commentFragment.clearItems();
        }
        if (downloadListFragment != null) {
            downloadListFragment.clearItems();
        }
        if (bottomListFragment != null) {
            bottomListFragment.clearItems();
        }
        if (playerView != null) {
            playerView.releaseHdrComposer();
            playerView.dismissAllPickers();
        }

        // groupId resets to an empty string rather than null, unlike the other fields here.
        groupId = "";
        description = null;
        videoUrl = null;
        coverUrl3 = null;
        currentVideo = null;
        allowBackground = true;

        isRetrying = true;
        isRefresh = false;

        curVideoDetails = null;
        downloading = false;
        curDowningUri = "";
        curDowningProgress = -1;


    }


    public enum LoadState {
        ready, finish, loading, merging, init
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The end report must run before the player is released below, since reportPlayEnd returns
        // early once player is null.
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
            reportPlayEnd();
        }

        abandonAudioFocus();
        clearAsyncAnalysis();
        ScreenShotFragment.created = false;
        if (analysisThread2 != null) {
            try {
                analysisThread2.interrupt();
                analysisThread2 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopObservingDownloads();
        if (playerView != null) {
            playerView.stop();
            playerView.resetPlaybackState();
            playerView.recycle();
            playerView.updateDownloadState();
            playerView.releaseHdrComposer();
            playerView = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        // The timer field is not cleared above, so this block runs whenever the first one did. It
        // logs the accumulated seconds, e.g. "42s".
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
            Map<String, String> params = new HashMap<>();
            params.put("from", from);
            params.put("duration", playedSeconds + "s");
            AnalyticsLogger.logEventWithParams("dl_video_play_duration", params);
        }

        try {
            if (webView != null) {
                webView.setVisibility(View.GONE);
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseResources();
        super.onDestroy();
    }


    boolean isRefresh = false;

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        isLoading = true;
        registerOrientationListener();
        resumeViews();

        boolean isForeground = AppStateChecker.isProcessForeground(this, getPackageName());

        Log.d("mtest", "onResume " + " isForeground: " + isForeground + "  isOpen: " + ScreenShotFragment.created + "  screenShotFragment: " + screenShotFragment);
        // The player resumes only when the screenshot flag was set, no screenshot fragment is
        // held, and the process is in the foreground. The flag is cleared below in every case, so
        // it applies to one resume only.
        if (ScreenShotFragment.created) {
            if (screenShotFragment == null) {
                if (isForeground) {
                    resumePlayer();
                    ScreenShotFragment.created = false;
                }
            }
        }
        ScreenShotFragment.created = false;
        LanguageHelper.refreshLanguage(this);
    }

    @Override
    public void onCoverLoaded(ImageView coverView) {
    }

    private void pausePlayer() {
        try {
            if (player != null) {
                player.cg(false);
                player.afC();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void resumePlayer() {
        try {
            if (player != null) {
                player.cg(true);
                player.afC();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.debug("VideoDetailsActiv-onPause-01-time->" + System.currentTimeMillis());
        isResume = false;
        isLoading = false;
        unregisterOrientationListener();
        pausePlayer();
        AppLogger.debug("VideoDetailsActiv-onPause-99-time->" + System.currentTimeMillis());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.debug("VideoDetailsActiv-onConfigurationChanged-newConfig.orientation->" + newConfig.orientation);
        DebugLog.debug("mtest", "onConfigurationChanged");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug("200722w-VideoDetailsActiv-onActivityResult-requestCode->" + requestCode);
        resultReceived = true;
    }

    private OrientationEventListener orientationListener;
    private Boolean isLoggedIn2;

    private void registerOrientationListener() {
        AppLogger.info("201202c-VideoDetailsActiv-registerSensorlistening" + "-LocalVideoPlayMark:" + isLocalPlayback + "-HopeLandscapeMark:" + hopeLandscape);
        // Local videos get sensor rotation only when hopeLandscape is set.
        if (isLocalPlayback && !hopeLandscape) {
            return;
        }
        // Keeps repeated onResume calls from stacking listeners; onPause clears the field.
        if (orientationListener != null) {
            return;
        }
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                AppLogger.warn("201202c-VideoDetailsActiv-dealSensorlistening-Orientation changed to " + orientation);
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported for example when
                // the device lies flat.
                if (orientation == -1) {
                    return;
                }
                // A reading delivered after unregisterOrientationListener has nulled the field is
                // dropped.
                if (orientationListener == null) {
                    return;
                }
                // A reading snaps to a right angle only when it is less than 10 degrees away. For
                // example, 85 maps to 90, while 45 or exactly 80 is ignored. The dead zones keep
                // small tilts from flipping fullscreen back and forth.
                int degree = 0;
                if ((orientation > 350 || orientation < 10)) {
                    degree = 0;
                } else if ((orientation > 80 && orientation < 100)) {
                    degree = 90;
                } else if ((orientation > 170 && orientation < 190)) {
                    degree = 180;
                } else if ((orientation > 260 && orientation < 280)) {
                    degree = 270;
                } else {
                    return;
                }
                rotateByOrientation(degree);
                AppLogger.info("201202c-VideoDetailsActiv-dealSensorlistening-onOrientationChanged:" + degree);
            }
        };
        // When detection is unavailable, the listener stays disabled but the field is still set.
        // Further registrations then return early until onPause.
        if (orientationListener.canDetectOrientation()) {
            AppLogger.warn("201202c-VideoDetailsActiv-dealSensorlistening-Can detect orientation");
            orientationListener.enable();
        } else {
            AppLogger.warn("201202c-VideoDetailsActiv-dealSensorlistening-Cannot detect orientation");
            orientationListener.disable();
        }
    }

    private void unregisterOrientationListener() {
        try {
            // The field is null when registration was skipped. The resulting exception is caught,
            // and the field is cleared either way.
            orientationListener.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        orientationListener = null;
    }

    /**
     * Drives fullscreen from sensor readings. isLoggedIn2 holds the last bucket seen: true after
     * 90 or 270, false after 0 or 180, and null before the first reading. A switch fires only when
     * a reading crosses over from the other bucket, so the first reading after registration just
     * records state. Local playback toggles orientation only while full_mark is set. Streamed
     * playback enters fullscreen only when it is not already in it.
     */
    private void rotateByOrientation(int degree) {
        // Auto-rotation switched off in system settings counts as a lock.
        boolean lock = false;
        // Keeps -3 only when playerView is null, and is then used just in the log line.
        int ar = -3;
        if (playerView != null) {
            lock = playerView.isLocked();
            ar = Settings.System.getInt(playerView.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            if (ar == 0) {
                lock = true;
            }
        }
        switch (degree) {
            case 0:
            case 180:
                AppLogger.info("201202c-VideoDetailsActiv-dealSensorRotate-portrait" + "-LocalVideoPlayMark:" + isLocalPlayback + "-full_mark:" + full_mark + "-landscape_mark:" + isLoggedIn2 + "-lock:" + lock + "-ar:" + ar);
                if (!lock) {
                    if (isLocalPlayback) {
                        if (full_mark && isLoggedIn2 != null && isLoggedIn2) {
                            toggleOrientation(false);
                            AnalyticsLogger.logEvent("dl_gravity", "type", "vertical");
                        }
                    } else {
                        if (full_mark && isLoggedIn2 != null && isLoggedIn2) {
                            exitFullScreen();
                            AnalyticsLogger.logEvent("dl_gravity", "type", "vertical");
                        }
                    }
                }
                // Updated even while locked, so unlocking later does not act on a rotation that
                // happened during the lock.
                isLoggedIn2 = false;
                break;
            case 270:
            case 90:
                AppLogger.info("201202c-VideoDetailsActiv-dealSensorRotate-landscape" + "-LocalVideoPlayMark:" + isLocalPlayback + "-full_mark:" + full_mark + "-landscape_mark:" + isLoggedIn2 + "-lock:" + lock);
                if (!lock) {
                    if (isLocalPlayback) {
                        if (full_mark && isLoggedIn2 != null && !isLoggedIn2) {
                            toggleOrientation(true);
                            AnalyticsLogger.logEvent("dl_gravity", "type", "horizontal");
                        }
                    } else {
                        if (!full_mark && isLoggedIn2 != null && !isLoggedIn2) {
                            enterFullScreen(false);
                            AnalyticsLogger.logEvent("dl_gravity", "type", "horizontal");
                        }
                    }
                }
                isLoggedIn2 = true;
                break;
            default:
                AppLogger.error("201202c-VideoDetailsActiv-dealSensorRotate-error" + "-onOrientationChanged:" + degree);
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }



    private void handleBackKey() {
        // Back first closes an open screenshot fragment. Streamed video outside portrait leaves
        // fullscreen rather than finishing, and does nothing while the player is locked. Otherwise
        // the activity finishes.
        if (screenShotFragment != null && screenShotFragment.isRemoving() == false) {
            screenShotFragment.dismiss();
            return;
        }
        if (!isLocalPlayback && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (playerView != null && playerView.isLocked() == false) {
                exitFullScreen();
            }
        } else {
            AnalyticsLogger.logEvent("DL_FLOW_EXIT", "type", "system");
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void scrollToFinishActivity() {
        super.scrollToFinishActivity();
        AnalyticsLogger.logEvent("DL_FLOW_EXIT", "type", "slide");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down and handled once on key up, so the key never reaches the
        // default onBackPressed path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showResolutionErrorDialog() {
        AffirmDialogF dialog = new AffirmDialogF();
        dialog.setTitleText(CommonUtils.getString(DvbApplication.getContext(),
                co.android.lib.strongswan.R.string.video_resolution_error_title));
        dialog.setConfirmText(CommonUtils.getString(DvbApplication.getContext(), co.android.lib.strongswan.R.string.ensure));
        dialog.setContentText(CommonUtils.getString(DvbApplication.getContext(),
                co.android.lib.strongswan.R.string.video_resolution_error_hint));
        dialog.setOnConfirmListener(() -> onResolutionErrorConfirmed());
        dialog.showDialog(getSupportFragmentManager(), "MainActivity");
    }

    private void onResolutionErrorConfirmed() {
        reloadVideo();
    }

    @Override
    public boolean onScrollGesture(float distanceX, float distanceY, float percent, float velocity) {
        return false;
    }

    @Override
    public boolean isCastEnabled() {
        return false;
    }

    @Override
    public void onCastStart() {

    }

    @Override
    public ExtraControls getExtraControls() {
        return null;
    }

    @Override
    public boolean isSpeedEnabled() {
        return false;
    }

    @Override
    public boolean isSubtitleEnabled() {
        return false;
    }

    @Override
    public boolean isDanmakuEnabled() {
        return false;
    }


    private boolean isResume;
    private boolean isLoading;
    private boolean full_mark = false;

    public boolean isHorizontalLock() {
        return false;
    }

    // Formats a count as short text, e.g. 1.2K or 3M.
    private String formatCount(long count) {
        String result = "";
        if (0 <= count && count <= 999) {
            result = String.valueOf(count);
        } else if (count <= 9999) {
            // Four-digit counts keep one decimal taken from the hundreds digit, truncated. For
            // example, 1234 gives "12", which becomes "1.2K". 1050 gives "10", and its trailing 0
            // drops the decimal, giving "1K".
            String numString1 = String.valueOf(count / 100);
            String numString2 = numString1.substring(numString1.length() - 1);
            if (numString2.equals("0")) {
                result = count / 1000 + "K";
            } else {
                StringBuffer stringBuffer = new StringBuffer(numString1);
                stringBuffer.insert(numString1.length(), "K");
                stringBuffer.insert(numString1.length() - 1, ".");
                result = stringBuffer.toString();
            }
        } else if (count <= 999999) {
            // Five- and six-digit counts are truncated to whole thousands with no decimal; for
            // example, 25600 gives "25K".
            result = count / 1000 + "K";
        } else {
            // Same scheme at the million scale. 1234567 gives "12", shown as "1.2M". 12345678
            // gives "123", shown as "12.3M". 2000000 gives "2M".
            String numString1 = String.valueOf(count / 100000);
            String numString2 = numString1.substring(numString1.length() - 1);
            if (numString2.equals("0")) {
                result = count / 1000000 + "M";
            } else {
                StringBuffer stringBuffer = new StringBuffer(numString1);
                stringBuffer.insert(numString1.length(), "M");
                stringBuffer.insert(numString1.length() - 1, ".");
                result = stringBuffer.toString();
            }
        }
        return result;
    }

    private void startFinishTimer() {
        if (bufferTimer != null) {
            bufferTimer.cancel();
        }
        // lastPlayTime holds the remaining milliseconds. onTick writes the remainder back, so a
        // timer restarted later continues from where the previous one stopped instead of running
        // the full length. A value of zero or less starts nothing, and any running timer has
        // already been cancelled above.
        if (lastPlayTime <= 0) {
            return;
        }
        bufferTimer = new CountDownTimer(lastPlayTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                lastPlayTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                lastPlayTime = 0;
                // The label parameter is sent only when label is non-empty. Both from and label
                // are static and shared by all instances.
                if (TextUtils.isEmpty(label)) {
                    AnalyticsLogger.logEvent("dl_flow_video_play_finish", "type", from);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", from);
                    params.put("lable", label);
                    AnalyticsLogger.logEventWithParams("dl_flow_video_play_finish", params);
                }
            }
        }.start();
    }

    private void startDurationTimer() {
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
        }
        // playedSeconds rises by one per tick, about once a second. It is not reset here, so it
        // accumulates across restarts of this timer.
        autoPlayTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                playedSeconds++;
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    private void reportPlayStart() {
        try {
            if (player == null) {
                return;
            }
            // Durations are reported in whole seconds; for example, 125400 ms becomes 125.
            // Exceptions are swallowed so that reporting never interrupts playback.
            VideoEventTracker.INSTANCE.reportPlayStart(
                    "local",
                    "local",
                    player.getDuration() / 1000,
                    "video",
                    full_mark ? "landscape" : "portrait",
                    "1",
                    "",
                    String.valueOf(player.getDuration() / 1000),
                    CommonUtils.buildUniqueId(videoUrl),
                    "",
                    localTitle,
                    ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportPlayProgress(long progress) {
        try {
            if (player == null) {
                return;
            }
            VideoEventTracker.INSTANCE.reportPlayBuffer(
                    "local",
                    "local",
                    "video",
                    full_mark ? "landscape" : "portrait",
                    "1",
                    "",
                    String.valueOf(player.getDuration() / 1000),
                    progress,
                    player.getDuration() / 1000,
                    CommonUtils.buildUniqueId(videoUrl),
                    "",
                    localTitle,
                    ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportPlayEnd() {
        try {
            if (player == null) {
                return;
            }
            // playedSeconds comes from the duration timer's ticks, not from the player position.
            long progress = playedSeconds;
            // Percentage of the clip watched, computed in float so it is not truncated early. For
            // example, 54 s played of a 60000 ms clip gives 54 / 60.0 * 100 = 90, which counts as
            // finished ("1") at the 90 threshold.
            float playProgress = progress / (player.getDuration() / 1000.0f) * 100;
            VideoEventTracker.INSTANCE.reportPlayEnd(
                    "local",
                    "local",
                    "video",
                    full_mark ? "landscape" : "portrait",
                    "1",
                    "",
                    String.valueOf(player.getDuration() / 1000),
                    ((long) playProgress) >= 90 ? "1" : "0",
                    progress,
                    player.getDuration() / 1000,
                    CommonUtils.buildUniqueId(videoUrl),
                    "",
                    localTitle,
                    ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportPlayEvent(String value) {
        try {
            if (player == null) {
                return;
            }
            VideoEventTracker.INSTANCE.reportPlayFail(
                    "local",
                    "local",
                    "video",
                    full_mark ? "landscape" : "portrait",
                    "1",
                    "",
                    player.getDuration() / 1000,
                    value,
                    CommonUtils.buildUniqueId(videoUrl),
                    "",
                    localTitle,
                    ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateViews() {
    }

    private void resumeViews() {
    }

    private void showMessage(String message) {
    }

    private void handleMessage(String message) {
    }

    public void onEndRePlayClick(View view) {
    }

    @Override
    public void onPlayerError(Exception e) {
    }
}
