/*
 * Plays a playlist of audio items in an ExoPlayer built over a ConcatenatingMediaSource, and shows
 * the title, the cover, a blurred background, a seek bar and the transport controls. onCreate
 * reads the launch extras and fills playlistItems from PlaylistManager or from a single AudioBean.
 * It then runs initView, updateTitleAndCover and startPlaybackIfReady in that order, so the views
 * exist before startPlayback registers the listener that updates them. PlayerListener enables the
 * controls, sets the play/pause icon and playbackState, and reports state to MusicPlayerManager.
 * An 800 ms Timer posts progress updates to the main-thread handler. The player and seek bar are
 * static so MusicReceiver and the static helpers can reach them, and onDestroy releases the player
 * and resets the static strings and position.
 */
package zentetro.norvitix.calmeto.main.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.videoplayer.exo.PlayerControlView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;
import com.common.unit.AlphaTouchLottieAnimationView;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.ClickThrottle;
import com.common.unit.util.DensityUtils;
import com.evnotor.http.MediaUrlUtils;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.text.TextOutput;

import us.zaltemex.common.utils.NetworkUtils;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.calmeto.main.blur.BlurTransformation;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.DownloadFacade;
import zentetro.norvitix.video.downloader.download.ui.DownloadParam;
import zentetro.norvitix.video.downloader.music.AudioBean;
import zentetro.norvitix.video.downloader.music.MusicUtils;
import zentetro.norvitix.video.downloader.music.PlaylistManager;
import zentetro.norvitix.video.downloader.music.service.MusicPlayerService;
import zentetro.norvitix.video.downloader.permission.PermissionManager;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.SharedPrefsUtil;
import us.zaltemex.common.utils.TurboExecutor;

public class MusicPlayerActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Position in ms, copied from the player on each progress tick and reset to 0 in onDestroy
     * when the player is released.
     */
    private static long lastPlayPosition;
    /**
     * Source tag taken from the from extra ("video", "online" or "file") and passed to
     * MusicPlayerService.playList. It is static, so an unmatched from value leaves whatever an
     * earlier instance set, until onDestroy clears it.
     */
    private static String action = "";
    /**
     * Last dot-separated part of the local path in onCreate, then of the title in
     * updateTitleAndCover. For example "Song.mp3" gives "mp3", and a title without a dot gives the
     * whole title.
     */
    private static String fileExtension = "";
    /**
     * Set to the launch URL in onCreate and to the item's file name when the playlist dialog
     * changes items. It is reset to empty in onDestroy.
     */
    private static String url = "";
    private static String host = "";
    /**
     * Static so that play() can test for an ended track without an activity. onIsPlayingChanged
     * sets its max to the duration in ms, so progress and position share one unit.
     */
    private static SeekBar playbackSeekBar;
    private String title;
    private String author;
    private String coverUrl;
    private String audioUrl;
    private boolean isLocal;
    private String from;
    /**
     * Cleared by the first onLoadingChanged(true), which also stamps loadStartTime. Later loading
     * rounds do not restamp it.
     */
    private boolean isFirstLoading = true;
    /**
     * Extension of a local file URL and empty otherwise. It is only added to analytics parameters.
     */
    private String format = "";
    // 播放状态常量
    private static final int STATE_IDLE = 2;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_ERROR = 3;
    private ImageView backgroundView;
    private TextView titleView;
    private ImageView coverView;
    private FrameLayout playerContainer;
    private ProgressBar loadingProgress;
    private ImageView seekBackButton;
    private ImageView playPauseButton;
    private ImageView seekForwardButton;
    private ImageView repeatModeButton;
    private ImageView playlistButton;
    private static SimpleExoPlayer player;
    private LinearLayout musicBarLayout;
    private RelativeLayout playControlsLayout;
    private FrameLayout thumbLayout;
    private int screenWidth;
    private int screenHeight;
    private ImageView nextButton;
    private ImageView previousButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Created lazily by initPlaylistDialog, then dismissed and set to null in onStop. The progress
     * task syncs PlaylistManager only while this is non-null.
     */
    private PlayListDialog playlistDialog;
    private NotificationPermissionDialog notificationDialog;
    /**
     * Its order defines the window indices of playlistSource, because startPlayback numbers each
     * item with setIndex as it adds the item's media source. The same list is given to
     * PlayListDialog and MusicPlayerService.
     */
    private ArrayList<AudioBean> playlistItems = new ArrayList<>();
    private RotateAnimation coverRotation;

    private TextView loadingStateText;
    private LinearLayout loadFailLayout;

    /**
     * Set by onPlayerStateChanged for a buffering state after the first successful play, and read
     * by onIsPlayingChanged(false).
     */
    private boolean isBuffering;
    /**
     * Holds 0 until a callback or the error handler sets one of the STATE constants. The
     * play/pause click does nothing in state 0 unless the fail layout is visible.
     */
    private int playbackState;
    /**
     * Start position in ms from the launch extra. It is used when a restart finds the seek bar at
     * 0, and retryPlaybackOnError sets it to 0 so the next track starts from the top.
     */
    private long seekTime;
    /**
     * Starts as a non-empty marker so that the first call without a cover still loads the blurred
     * default background. Setting it to "" afterwards makes later calls without a cover return
     * early instead of reloading that background.
     */
    private String lastCoverUrl = "NULL";
    /**
     * One-item playlist used when PlaylistManager has no items and the source is not the music
     * list.
     */
    private AudioBean singleAudio = new AudioBean();
    /**
     * Item that the download button acts on. It is replaced when the playlist dialog reports an
     * item change.
     */
    private AudioBean currentAudio = new AudioBean();
    // 播放进度轮询
    private Timer progressTimer;
    private TimerTask progressTimerTask;
    /**
     * Runs on the main looper, so the timer task and background lookups post through it to touch
     * views. STATE_ERROR shows the fail layout and the play icon and re-enables most controls.
     * Returning false still lets Handler.handleMessage run.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == STATE_ERROR) {
                playbackState = STATE_ERROR;
                MusicPlayerActivity.this.loadFailLayout.setVisibility(View.VISIBLE);
                MusicPlayerActivity.this.loadingProgress.setVisibility(View.GONE);
                MusicPlayerActivity.this.playPauseButton.setVisibility(View.VISIBLE);
                MusicPlayerActivity.this.playPauseButton.setImageResource(co.android.lib.strongswan.R.drawable.svg_icon_play_arrow);
                MusicPlayerActivity.this.playPauseButton.setEnabled(true);
                MusicPlayerActivity.this.seekBackButton.setEnabled(true);
                MusicPlayerActivity.this.seekForwardButton.setEnabled(true);
                MusicPlayerActivity.this.previousButton.setEnabled(true);
                MusicPlayerActivity.this.repeatModeButton.setEnabled(true);
                MusicPlayerActivity.this.playlistButton.setEnabled(true);
            }
            return false;
        }
    });
    /**
     * Duration in ms, stored each time playback starts.
     */
    private long seg_times = 0;
    private AlphaTouchLottieAnimationView downloadImageView;
    private TextView downloadedHintView;
    /**
     * Audio whose download animation was last started. finishDownloadAnimation refreshes the
     * button only if this is still the current audio.
     */
    private AudioBean animatingAudio = new AudioBean();
    //下载列表中是否存在非运行中的任务
    private boolean hasPendingDownload;
    //是否下载的音乐
    private boolean isDownload;
    /**
     * A plain DefaultDataSourceFactory with a user agent built from the application context. It
     * resolves file, content and http URIs for every playlist item.
     */
    DefaultDataSourceFactory cacheDataSourceFactory = new DefaultDataSourceFactory(AppContextHolder.getContext(),
            Util.getUserAgent(AppContextHolder.getContext(), "zentetro.norvitix.video.downloader"));
    /**
     * Constant-bitrate seeking lets ExoPlayer seek in files that carry no seek index by assuming a
     * fixed bitrate.
     */
    DefaultExtractorsFactory extractorFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
    /**
     * Cleared and refilled on every startPlayback call, so window i always corresponds to
     * playlistItems.get(i).
     */
    ConcatenatingMediaSource playlistSource = new ConcatenatingMediaSource();
    ToastView loadingToast;

    /**
     * Stays true until the first onIsPlayingChanged(true). That event logs the success analytics
     * once, and only after it can buffering be flagged.
     */
    private boolean isFirstPlayReady = true;

    /**
     * Wall-clock ms of the first loading. The time until the first play is logged in whole
     * seconds, so 2500 ms is logged as "2".
     */
    private long loadStartTime = 0;

    private boolean isReady = false;
    private boolean isPrepared = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set to true for this screen's lifetime. onDestroy sets it back to false.
        MusicPlayerManager.getInstance().setSkipNotification(true);
        if (getIntent() != null) {
            seekTime = getIntent().getLongExtra("DATA_MUSIC_PLAY_SEEKTIME", 0);
            title = getIntent().getStringExtra("DATA_MUSIC_PLAY_TITLE");
            author = getIntent().getStringExtra("DATA_MUSIC_PLAY_AUTHOR");
            audioUrl = getIntent().getStringExtra("DATA_MUSIC_PLAY_AUDIOURL");
            coverUrl = getIntent().getStringExtra("DATA_MUSIC_PLAY_COVERURL");
            isLocal = getIntent().getBooleanExtra("DATA_MUSIC_ISLOCAL", false);
            from = getIntent().getStringExtra("DATA_MUSIC_FROM");
            isDownload = getIntent().getBooleanExtra("DATA_MUSIC_IS_DOWNLOAD", false);

            // A missing or empty URL ends onCreate here, before the layout is set, the views are
            // found or playback starts.
            if(audioUrl == null || audioUrl.equals("")) {
                return;
            }

            singleAudio.setTitle(title);
            // State 1 marks the item as current, as startPlayback does for the item whose title
            // matches.
            singleAudio.setState(1);
            singleAudio.setContentUri(Uri.parse(audioUrl));
            playlistItems.clear();
            // 如果 from 是 musicList，直接使用 PlaylistManager 中的播放列表
            if ("musicList".equals(from) || PlaylistManager.INSTANCE.getPlaylist().size() > 0) {
                playlistItems.addAll(PlaylistManager.INSTANCE.getPlaylist());
            } else {
                playlistItems.add(singleAudio);
            }
            url = audioUrl;
        }

        if (isLocal) {
            try {
                // Takes the text after the last dot, so "/music/a.b.flac" gives "flac".
                format = audioUrl.split("\\.")[audioUrl.split("\\.").length - 1];
                fileExtension = format;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any other from value is logged but leaves action unchanged.
        if (from != null && !from.isEmpty()) {
            AnalyticsLogger.logEventWithParam("dl_music_player_enter", "from", from);
            //from分别为videoPlayer（视频详情页）、musicList（音乐本地列表页）、music_channel（在线音频页）
            if ("videoPlayer".equals(from)) {
                action = "video";
            } else if ("music_channel".equals(from)) {
                action = "online";
            } else if ("musicList".equals(from)) {
                action = "file";
            }
        }
        setContentView(R.layout.activity_music_player);
        setStatusBarTransparent();
        musicBarLayout = findViewById(R.id.music_bar_layout);
        // The layout draws under the transparent status bar, so the top bar is pushed down by
        // exactly the status bar height.
        RelativeLayout.LayoutParams mainLp = (RelativeLayout.LayoutParams) musicBarLayout.getLayoutParams();
        int statusBarHeight = DensityUtils.getStatusBarHeight(AppContextHolder.getInstance());
        mainLp.setMargins(0, statusBarHeight, 0, 0);
        musicBarLayout.setLayoutParams(mainLp);
        // Screen size must be known before initView, because resizeControls and the cover sizing
        // divide it.
        screenHeight = DensityUtils.getScreenHeight(this);
        screenWidth = DensityUtils.getScreenWidth(this);
        initView();
        updateTitleAndCover();
        startPlaybackIfReady();
        // Creating the dialog here lets the progress task's PlaylistManager sync, which requires a
        // non-null dialog, run from the first tick.
        initPlaylistDialog();//初始化播放列表

        // When offline, playback has already been attempted. The long toast and the STATE_ERROR
        // message then put the screen in its fail layout.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastManager.INSTANCE.showLongToast(
                    ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.loading_failed),
                    R.drawable.icon_perm_scan_wifi);
            handler.sendEmptyMessage(STATE_ERROR);
        }
        if (format != null && !format.isEmpty()) {
            AnalyticsLogger.logEventWithParam("dl_music_player_format", "format", format);
        }
        //请求焦点
        AudioFocusManager.getInstance().requestOrAbandonFocus(true);
        // Each time AudioFocusManager invokes this callback, playback is toggled through
        // playOrStop.
        AudioFocusManager.getInstance().setCallback(()->{
            playOrStop();
        });

    }

    /**
     * On M and above, clears translucency and asks for a layout-fullscreen, stable layout, so
     * content draws behind a transparent status bar. Below M the window is left as it is.
     */
    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 显示播放列表对话框
     */
    private void showPlaylistDialog() {
        initPlaylistDialog();
        playlistDialog.show();
    }

    /**
     * Builds the dialog only once per lifetime of the field. A click seeks the player to the
     * item's window, and an item change updates the screen and hands the whole list and position
     * to MusicPlayerService. replayCurrent(false) runs only when the dialog is created.
     */
    private void initPlaylistDialog() {
        if(playlistDialog == null) {
            playlistDialog = new PlayListDialog(this, playlistItems);
            playlistDialog.setClickListener(new PlayListDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position, AudioBean audioBean) {
                    if(player != null) {
                        // getIndex is the window index written in startPlayback, so seekTo(window,
                        // 0) starts that item from its beginning.
                        player.seekTo(audioBean.getIndex(), 0);
                    }
                }
            });
            playlistDialog.setItemChangeListener(new PlayListDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position, AudioBean audioBean) {
                    // The fields are updated before updateTitleAndCover, because that method reads
                    // title and coverUrl.
                    title = audioBean.getTitle();
                    coverUrl = audioBean.getCover();
                    currentAudio = audioBean;
                    url = audioBean.getFileAbsName();
                    updateTitleAndCover();
                    updateDownloadButton(audioBean);
                    MusicPlayerService.playList(getApplicationContext(), playlistItems, position, action);
                }
            });
            PlaylistManager.INSTANCE.replayCurrent(false);
        }
    }
    /**
     * Called from onStop, which also pauses the progress task's PlaylistManager sync until the
     * dialog is built again.
     */
    private void releasePlaylistDialog() {
        if(playlistDialog != null) {
            playlistDialog.dismiss();
            playlistDialog = null;
        }
    }

    /**
     * Advances through PlaylistManager.playNext, passing true only when the repeat mode is
     * REPEAT_MODE_OFF, the shuffle icon. Does nothing without a player.
     */
    private static void syncShuffleMode() {
        if (player != null) {
            boolean shuffleEnabled = player.getRepeatMode() == Player.REPEAT_MODE_OFF;
            PlaylistManager.INSTANCE.playNext(shuffleEnabled);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePlaylistDialog();
    }

    /**
     * Static so MusicReceiver can step back without an activity instance. Track selection itself
     * is left to PlaylistManager.
     */
    private static void playPreviousTrack() {
        PlaylistManager.INSTANCE.playPrevious();
    }

    /**
     * Cycles ALL → ONE → OFF → ALL and saves the result under the key startPlayback reads. Per
     * updateRepeatModeIcon, ALL shows repeat-all, ONE shows repeat-one and OFF shows shuffle.
     */
    private void cycleRepeatMode() {
        if (player != null) {
            if (player.getRepeatMode() == Player.REPEAT_MODE_ALL) {
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
            } else if (player.getRepeatMode() == Player.REPEAT_MODE_ONE) {
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
            } else if (player.getRepeatMode() == Player.REPEAT_MODE_OFF) {
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
            }
            AppPrefs.putInt("music_player_repeat_model", player.getRepeatMode());
            updateRepeatModeIcon();
        }
    }

    /**
     * Needs a non-null player. It is called only after startPlayback creates the player or after
     * cycleRepeatMode changes the mode.
     */
    private void updateRepeatModeIcon() {
        if (player.getRepeatMode() == Player.REPEAT_MODE_ALL) {
            repeatModeButton.setImageResource(R.drawable.playmode_repeat_white);
        } else if (player.getRepeatMode() == Player.REPEAT_MODE_ONE) {
            repeatModeButton.setImageResource(R.drawable.playmodel_repeat_one_white);
        } else if (player.getRepeatMode() == Player.REPEAT_MODE_OFF) {
            repeatModeButton.setImageResource(R.drawable.playmode_shuffle_white);
        }
    }

    /**
     * Each repeat mode has its own message and a non-white icon. An unknown mode shows nothing.
     */
    private void showRepeatModeToast() {
        if (player == null) {
            return;
        }
        if (player.getRepeatMode() == Player.REPEAT_MODE_ALL) {
            ToastManager.INSTANCE.showShortToast(co.android.lib.strongswan.R.string.player_repeat_all, R.drawable.playmode_repeat);
        } else if (player.getRepeatMode() == Player.REPEAT_MODE_ONE) {
            ToastManager.INSTANCE.showShortToast(co.android.lib.strongswan.R.string.player_repeat_one, R.drawable.playmodel_repeat_one);
        } else if (player.getRepeatMode() == Player.REPEAT_MODE_OFF) {
            ToastManager.INSTANCE.showShortToast(co.android.lib.strongswan.R.string.player_repeat_shuffle, R.drawable.playmode_shuffle);
        }
    }

    /**
     * A valid URL starts playback at seekTime and then either asks for notification permission or
     * builds the playback notification right away.
     */
    private void startPlaybackIfReady() {
        if(audioUrl == null || audioUrl.isEmpty()) {
            handler.sendEmptyMessage(STATE_ERROR);
        } else {
            startPlayback((int)seekTime);
            boolean isNotificationEnable = MusicPlayerManager.getInstance().areNotificationsEnabled();
            if (!isNotificationEnable) {
                // The stored flag defaults to true, so the dialog keeps appearing while
                // notifications are off and that key does not hold false.
                boolean isShown = (boolean) SharedPrefsUtil.getDownData(this, "KEY_ASKFOR_NOTIFICATION_NEW", true);
                if (isShown) {
                    showNotificationPermissionDialog();
                }
            } else {
                MusicPlayerManager.getInstance().buildNotification(this, coverUrl, title, author);
            }
        }
    }

    /**
     * Every transport control starts disabled except the playlist button. onLoadingChanged,
     * onIsPlayingChanged or the error handler enables them later.
     */
    private void initView() {

        backgroundView = (ImageView) findViewById(R.id.music_bg);

        titleView = (TextView) findViewById(R.id.music_title);

        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        coverView = (ImageView) findViewById(R.id.music_thumb);

        // Placeholder art until updateTitleAndCover loads the real cover.
        Glide.with(MusicPlayerActivity.this).load(BitmapFactory.decodeResource(getResources(),
                R.drawable.default_cover)).into(coverView);

        playerContainer = (FrameLayout) findViewById(R.id.container_player);

        loadingProgress = (ProgressBar) findViewById(R.id.progress_loading);

        seekBackButton = (ImageView) findViewById(R.id.last_15s);
        seekBackButton.setOnClickListener(this);
        seekBackButton.setEnabled(false);

        playPauseButton = (ImageView) findViewById(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(this);
        playPauseButton.setEnabled(false);

        seekForwardButton = (ImageView) findViewById(R.id.next_15s);
        seekForwardButton.setOnClickListener(this);
        seekForwardButton.setEnabled(false);

        repeatModeButton = findViewById(R.id.bt_repeat_model);
        // throttleFirst passes the first click of each 800 ms window and drops the rest. For
        // example, clicks at 0, 300 and 900 ms let through the ones at 0 and 900.
        RxView.clicks(repeatModeButton)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit clickEvent) throws Throwable {
                        cycleRepeatMode();
                        showRepeatModeToast();
                    }
                });
        repeatModeButton.setEnabled(false);

        playlistButton = findViewById(R.id.bt_playlist);
        playlistButton.setOnClickListener(this);

        previousButton = (ImageView) findViewById(R.id.bt_play_previous);
        // Moves PlaylistManager back one track, then runs seekToCurrentWindow, which restarts
        // playback after an error or resumes when idle. Clicks are throttled to one per 500 ms.
        RxView.clicks(previousButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit clickEvent) throws Throwable {
                        playPreviousTrack();
                        seekToCurrentWindow();
                    }
                });
        previousButton.setEnabled(false);

        nextButton = (ImageView) findViewById(R.id.bt_play_next);
        // Advances through syncShuffleMode (shuffle when repeat is off), then applies the same
        // error and idle handling as the previous button.
        RxView.clicks(nextButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit clickEvent) throws Throwable {
                syncShuffleMode();
                seekToCurrentWindow();
            }
        });
        nextButton.setEnabled(false);

        playControlsLayout = (RelativeLayout) findViewById(R.id.container_play_controls);

        // Uses screenWidth, which onCreate has already set.
        resizeControls();

        thumbLayout = findViewById(R.id.music_thumb_layout);
        //改变专辑图的尺寸
        RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) thumbLayout.getLayoutParams();
        // Scales the cover from a 360×740 reference layout, multiplying before dividing so integer
        // division loses little. For example, a 720×1480 screen gives a top margin of 1480*122/740
        // = 244 and a square side of 720*288/360 = 576 px.
        coverLayoutParams.topMargin = screenHeight * 122 / 740;
        coverLayoutParams.width = screenWidth * 288 / 360;
        coverLayoutParams.height = coverLayoutParams.width;
        thumbLayout.setLayoutParams(coverLayoutParams);
        //loading弹框
        loadingToast = findViewById(R.id.toastview_loading_state_tv);
        // Hands the loading toast view to ToastManager. onDestroy clears it with clearToastView.
        ToastManager.INSTANCE.setPendingShow(loadingToast);

        loadingStateText = findViewById(R.id.loading_state_tv);
        loadFailLayout = findViewById(R.id.load_fail_layout);

        playbackSeekBar = (SeekBar) findViewById(R.id.progress);
        playbackSeekBar.setOnSeekBarChangeListener(this);

        currentTimeView = (TextView) findViewById(R.id.current_time);

        totalTimeView = (TextView) findViewById(R.id.total_time);

        downloadImageView = findViewById(R.id.download_image);
        downloadedHintView = findViewById(R.id.downloaded_hint);
        downloadImageView.setOnClickListener(this::onDownloadClick);
        // Observes only when the launch intent set the download flag.
        observeDownloadState();
    }

    /**
     * The current audio's downing flag blocks a second start for the same item. The flag is set
     * only after permission is granted and the click throttle passes.
     */
    private void onDownloadClick(View view) {
        if(currentAudio.downing) {
            return;
        }
        PermissionManager.getInstance()
                .requestStoragePermission(view.getContext(), new PermissionManager.PermissionListener() {
                    @Override
                    public void onGranted() {
                        //点击限制
                        if (ClickThrottle.getInstance().tryAcquireClick() == false) return;
                        HashMap<String, String> networkCheckParams = new HashMap<>();
                        networkCheckParams.put("sourcepage", "detail_pagel");
                        AnalyticsLogger.logEventWithParams("music_cilck_download", networkCheckParams);
                        currentAudio.downing = true;
                        // Items without a url use their content URI string, for both the file name
                        // extension and the request.
                        if (currentAudio.url == null) {
                            currentAudio.url = currentAudio.getContentUri().toString();
                        }
                        String extension = MediaUrlUtils.getFileExtension(currentAudio.url);
                        // Only the file name swaps mp4 for m4a; the MIME type is built from the
                        // raw extension. For example, a URL ending in "track.mp4" with title
                        // "Song" gives "Song.m4a" and "audio/mp4".
                        if ("mp4".equals(extension)) {
                            extension = "m4a";
                        }
                        String fileName = String.format("%s.%s", currentAudio.getTitle(), extension);
                        String cover = "1";
                        if (!TextUtils.isEmpty(currentAudio.getCover())) {
                            cover = currentAudio.getCover();
                        }
                        // The URL is also the referer, and caching is turned on for the request.
                        DownloadParam downloadParam = new DownloadParam().setUrl(currentAudio.url).setCover(cover).setFileName(fileName).setUseCache(true)
                                .setSource("music_downall").setMimeType("audio/" + MediaUrlUtils.getFileExtension(currentAudio.url));
                        downloadParam.setReferer(currentAudio.url);

                        String durationInSeconds = String.valueOf(currentAudio.getDuration());
                        if (!TextUtils.isEmpty(durationInSeconds)) {
                            downloadParam.setDurationStr(durationInSeconds);
                        }
                        DownloadFacade.Companion.getInstance().startDownload(downloadParam, 0);
                    }

                    @Override
                    public void onDenied() {
                    }
                }, "download files");
    }

    /**
     * The observer is bound to this activity's lifecycle and is also removed explicitly in
     * onDestroy.
     */
    private void observeDownloadState() {
        if(isDownload) {
            DownloadFacade.Companion.getInstance().getAllDownloadingLiveData().observe(this, downloadingData -> {
                onDownloadItemsChanged(downloadingData);
            });
        }
    }

    /**
     * The loop stops at the first running task. For example, statuses [paused, running] set the
     * flag true, then false, start the animation if needed and break, so nothing is stopped.
     * [paused] ends with the flag true and the animation stopped, and an empty list stops it
     * through the size check.
     */
    private void onDownloadItemsChanged(List<DownloadItemData> downloadingData) {
        //有运行中的下载任务时播放下载动画，否则停止
        for (DownloadItemData item : downloadingData) {
            if (item.getStatus().getId() != DownloadItemData.TaskStatus.RunningStatus.INSTANCE.getId()) {
                hasPendingDownload = true;
            } else {
                hasPendingDownload = false;
                if(!downloadImageView.isAnimating()) {
                    playDownloadAnimation(downloadImageView);
                }
                break;
            }
        }
        if (hasPendingDownload || (downloadingData != null && downloadingData.size() == 0)) {
            stopDownloadAnimation(downloadImageView);
        }
    }

    /**
     * Shows the title as HTML and loads the cover into both the round view and a blurred
     * background. It then refreshes the total time if a player exists.
     */
    private void updateTitleAndCover() {
        if (title != null && !title.isEmpty()) {
            titleView.setText(Html.fromHtml(title != null ? title : ""));
            fileExtension = title.split("\\.")[title.split("\\.").length - 1];
        }

        if (coverUrl != null && !coverUrl.isEmpty()) {

            lastCoverUrl = coverUrl;

            // Only BitmapDrawable results are blurred. Any other drawable type leaves the
            // background unchanged.
            SimpleTarget<Drawable> backgroundTarget = new SimpleTarget<Drawable>() {

                @Override
                public void onResourceReady(Drawable b, Transition<? super Drawable> transition) {
                    if (b instanceof BitmapDrawable) {
                        // The blur runs on TurboExecutor, off the main thread. The result goes
                        // back to the view through backgroundView.post.
                        TurboExecutor.execute(() -> blurCover(b));
                    }
                }

                private void blurCover(Drawable b) {
                    Bitmap bitmap = ((BitmapDrawable) b).getBitmap();
                    if (bitmap != null) {
                        // Applies MusicUtils.blur with radius 20 six times in a row, each pass
                        // working on the previous output.
                        for (int i = 0; i < 6; ++i) {
                            if (bitmap != null) {
                                bitmap = MusicUtils.blur(bitmap, 20);
                            }
                        }

                        if (backgroundView != null) {
                            final Bitmap bitmapFinal = bitmap;
                            backgroundView.post(() -> setBlurredCover(bitmapFinal));
                        }
                    }
                }

                private void setBlurredCover(Bitmap bitmapFinal) {
                    backgroundView.setImageBitmap(bitmapFinal);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }
            };
            // Loading through the application context ties this request to the application
            // lifecycle, not to this activity.
            Glide.with(AppContextHolder.getContext()).load(coverUrl).into(backgroundTarget);

            Glide.with(this).load(coverUrl)
                    .into(coverView);

        } else {
            // Two calls in a row without a cover show the default blurred art once: the first sets
            // lastCoverUrl to "" and the second returns here.
            if (TextUtils.isEmpty(lastCoverUrl)) {
                return;
            }

            lastCoverUrl = "";
            Glide.with(this).load(BitmapFactory.decodeResource(getResources(),
                    R.drawable.default_cover)).transform(new BlurTransformation(this, 25))
                    .into(backgroundView);
        }

        if (player != null) {
            // Before preparation the duration may still be unknown. onIsPlayingChanged and the
            // progress task write the real value later.
            totalTimeView.setText(MusicUtils.formatDuration((int) player.getDuration()));
        }
    }

    /**
     * Fits three equal square controls into the width left after a 114 dp margin. For example,
     * 1080 px wide at 3 px per dp leaves (1080 - 342) / 3 = 246 px per side, which is also the
     * height of the controls row.
     */
    private void resizeControls() {
        int margin = DensityUtils.dp2px(AppContextHolder.getContext(), 114);
        seekBackButton.getLayoutParams().width = (screenWidth - margin) / 3;
        seekBackButton.getLayoutParams().height = (screenWidth - margin) / 3;
        seekForwardButton.getLayoutParams().width = (screenWidth - margin) / 3;
        seekForwardButton.getLayoutParams().height = (screenWidth - margin) / 3;
        playPauseButton.getLayoutParams().width = (screenWidth - margin) / 3;
        playPauseButton.getLayoutParams().height = (screenWidth - margin) / 3;
        playerContainer.getLayoutParams().width = (screenWidth - margin) / 3;
        playerContainer.getLayoutParams().height = (screenWidth - margin) / 3;
        playControlsLayout.getLayoutParams().height = (screenWidth - margin) / 3;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.last_15s) {
            seekBackward15s();
        } else if (view.getId() == R.id.next_15s) {
            seekForward15s();
        } else if (view.getId() == R.id.btn_play_pause) {
            // A visible fail layout overrides the stored state, so a tap after any error restarts
            // rather than toggles.
            if (loadFailLayout.getVisibility() == View.VISIBLE) {
                playbackState = STATE_ERROR;
            }
            if (playbackState == STATE_IDLE) {
                play();
            } else if (playbackState == STATE_PLAYING) {
                HashMap<String, String> musicMap = new HashMap<>();
                musicMap.put("type", "detail");
                AnalyticsLogger.logEventWithParams("music_stop_play", musicMap);
                play();
            } else if (playbackState == STATE_ERROR) {
                loadingStateText.setText(ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.now_loading));
                loadFailLayout.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
                // Restarts at the bar position, so progress 42000 calls startPlayback(42000). A
                // bar at 0 falls back to seekTime.
                if (playbackSeekBar.getProgress() != 0) {
                    startPlayback(playbackSeekBar.getProgress());
                } else {
                    startPlayback((int)seekTime);
                }

            }
        } else if (view.getId() ==  R.id.bt_repeat_model) {
            cycleRepeatMode();
            showRepeatModeToast();
        } else if (view.getId() == R.id.bt_playlist) {
            showPlaylistDialog();
        }
    }

    /**
     * Used after next, previous or an error skip. It restarts after an error and resumes when
     * idle, and in the playing state it does nothing beyond the isCurrentError call.
     */
    private void seekToCurrentWindow() {
        PlaylistManager.INSTANCE.isCurrentError();
        if (loadFailLayout.getVisibility() == View.VISIBLE) {
            playbackState = STATE_ERROR;
        }
        if (playbackState == STATE_IDLE) {
            play();
        } else if (playbackState == STATE_ERROR) {
            loadingStateText.setText(ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.now_loading));
            loadFailLayout.setVisibility(View.INVISIBLE);
            playPauseButton.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            if (playbackSeekBar.getProgress() != 0) {
                startPlayback(playbackSeekBar.getProgress());
            } else {
                startPlayback((int)seekTime);
            }

        }
    }

    private void startCoverRotation() {
        if (coverRotation == null) {
            // One full turn around the view's centre (RELATIVE_TO_SELF, pivot 0.5) every 6967 ms,
            // restarting indefinitely.
            coverRotation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            coverRotation.setInterpolator(new LinearInterpolator());
            coverRotation.setDuration(6967L);
            coverRotation.setRepeatCount(Animation.INFINITE);
            coverRotation.setRepeatMode(Animation.RESTART);
        }
        coverView.startAnimation(coverRotation);
    }

    /**
     * Only clears when the animation was ever created. clearAnimation returns the cover to its
     * unrotated angle.
     */
    private void stopCoverRotation() {
        if (coverRotation != null) {
            coverView.clearAnimation();
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    /**
     * The player seeks once, when the finger lifts; dragging only moves the bar, because
     * onProgressChanged does nothing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        currentTimeView.setText(MusicUtils.formatDuration(seekBar.getProgress()));
        // Progress is in ms within the current window, because the bar's max is the track
        // duration.
        seekTo(seekBar.getProgress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicPlayerManager.getInstance().setSkipNotification(false);
        // Position and playing state are read and passed to MusicPlayerService before the player
        // is released, because they cannot be read after release.
        MusicPlayerService.seekTo(getApplicationContext(),player == null ? 0 : player.getCurrentPosition(), player != null && player.isPlaying());
        if (player != null) {
            player.release();
            player = null;
            action = "";
            fileExtension = "";
            url = "";
            host = "";
            lastPlayPosition = 0;
        }
        //取消消息栏显示
        MusicPlayerManager.getInstance().release();
        // The timer is stopped and handler messages are removed, so queued progress updates, the
        // delayed next-track call and the error message do not run on a destroyed screen.
        stopProgressTimer();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        //释放焦点
        AudioFocusManager.getInstance().requestOrAbandonFocus(false);
        currentTimeView = null;

        ToastManager.INSTANCE.clearToastView();
        if(isDownload) {
            DownloadFacade.Companion.getInstance().getAllDownloadingLiveData().removeObservers(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on key release finishes the screen and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Seeks within the current window. Without a player it does nothing.
     */
    private void seekTo(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    private void seekBackward15s() {
        if (player != null) {
            // Clamped at 0. For example, getCurrentPosition() at 9000 gives max(−6000, 0) = 0.
            long newPosition = Math.max(player.getCurrentPosition() - 15000L, 0L);
            player.seekTo(newPosition);
            playbackSeekBar.setProgress((int) player.getCurrentPosition());
            currentTimeView.setText(MusicUtils.formatDuration((int)player.getCurrentPosition()));
        }
        AnalyticsLogger.logEventWithParam("dl_music_player_15s", "type", "backward");
    }

    /**
     * Clamped at the duration. For example, position 170000 of 180000 gives min(185000, 180000) =
     * 180000.
     */
    private void seekForward15s() {
        if (player != null) {
            long newPosition = Math.min(player.getCurrentPosition() + 15000L, player.getDuration());
            player.seekTo(newPosition);
            // The bar and the label read the position back from the player, so they show the
            // clamped value.
            playbackSeekBar.setProgress((int) player.getCurrentPosition());
            currentTimeView.setText(MusicUtils.formatDuration((int)player.getCurrentPosition()));
        }
        AnalyticsLogger.logEventWithParam("dl_music_player_15s", "type", "forward");
    }

    /**
     * Static so MusicReceiver can toggle playback without an activity reference. It toggles on
     * isPlaying(): setPlayWhenReady(false) when playing, setPlayWhenReady(true) otherwise.
     */
    private static void play() {
        // A bar pinned at its max means the track ended, because onPlayerStateChanged sets it there
        // on STATE_ENDED. Playback then restarts from 0 before the toggle.
        if (playbackSeekBar != null && playbackSeekBar.getProgress() == playbackSeekBar.getMax()) {
            player.seekTo(0L);
        }

        if (player != null) {
            if (player.isPlaying()) {
                player.setPlayWhenReady(false);
            } else {
                player.setPlayWhenReady(true);
                //请求焦点
                AudioFocusManager.getInstance().requestOrAbandonFocus(true);
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Registered once, when startPlayback creates the player. Only the loading, is-playing,
     * player-state and error callbacks do any work.
     */
    private final class PlayerListener implements PlayerControlView.VisibilityListener, Player.EventListener, TextOutput,
            com.google.android.exoplayer2.video.VideoListener {

        private PlayerListener() {
        }

        @Override
        public void onVisibilityChange(int visibility) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            if (isLoading) {
                if (MusicPlayerActivity.this.isFirstLoading) {
                    MusicPlayerActivity.this.isFirstLoading = false;
                    // Stamped only on the first load of this screen, so the logged loading time
                    // covers the first play only.
                    loadStartTime = System.currentTimeMillis();
                }
                loadingStateText.setText(ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.now_loading));
                loadingStateText.setVisibility(View.VISIBLE);
                // Controls stay disabled while loading. They come back when loading ends or when
                // onIsPlayingChanged reports a play state.
                playPauseButton.setEnabled(false);
                seekBackButton.setEnabled(false);
                seekForwardButton.setEnabled(false);
                nextButton.setEnabled(false);
                previousButton.setEnabled(false);
                repeatModeButton.setEnabled(false);
                playlistButton.setEnabled(false);
            } else {
                loadingStateText.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);
                playPauseButton.setEnabled(true);
                seekBackButton.setEnabled(true);
                seekForwardButton.setEnabled(true);
                nextButton.setEnabled(true);
                previousButton.setEnabled(true);
                repeatModeButton.setEnabled(true);
                playlistButton.setEnabled(true);
            }

        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            //记录第一次播放成功
            if (isPlaying) {
                // Logs once per screen. For example, loadStartTime 10000 and a first play at 13700
                // log a duration of "3".
                if (isFirstPlayReady) {
                    isFirstPlayReady = false;
                    AnalyticsLogger.logEvent("dl_music_player_play_suc");
                    AnalyticsLogger.logEventWithParam("dl_music_player_loading_duration", "duration", (System.currentTimeMillis() - loadStartTime) / 1000 + "");
                }

                // The timer and the rotation run only while audio plays. The else branch stops
                // both.
                startProgressTimer();
                startCoverRotation();
                loadingProgress.setVisibility(View.GONE);
                loadingStateText.setVisibility(View.INVISIBLE);
                loadFailLayout.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(co.android.lib.strongswan.R.drawable.svg_icon_pause);
                // The seek bar max, the total label and seg_times all take the player's duration,
                // so each track switch that plays rescales the bar.
                totalTimeView.setText(MusicUtils.formatDuration((int) player.getDuration()));
                seg_times = player.getDuration();
                playbackSeekBar.setMax((int) player.getDuration());
                playPauseButton.setEnabled(true);
                seekBackButton.setEnabled(true);
                seekBackButton.setAlpha(1.0F);
                seekForwardButton.setEnabled(true);
                seekForwardButton.setAlpha(1.0F);
                nextButton.setEnabled(true);
                previousButton.setEnabled(true);
                repeatModeButton.setEnabled(true);
                playlistButton.setEnabled(true);
                MusicPlayerManager.getInstance().updatePlayState(STATE_PLAYING,coverUrl);
                playbackState = STATE_PLAYING;
            } else {
                stopProgressTimer();
                stopCoverRotation();
                // Playing followed by buffering means a stall in the middle of a track, so the
                // spinner replaces the button. Any other pause shows the play button.
                if (playbackState == STATE_PLAYING && isBuffering) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.GONE);
                } else {
                    loadingProgress.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.VISIBLE);
                }

                playPauseButton.setImageResource(co.android.lib.strongswan.R.drawable.svg_icon_play_arrow);
                playPauseButton.setEnabled(true);
                seekBackButton.setEnabled(true);
                seekForwardButton.setEnabled(true);
                nextButton.setEnabled(true);
                previousButton.setEnabled(true);
                repeatModeButton.setEnabled(true);
                playlistButton.setEnabled(true);
                MusicPlayerManager.getInstance().updatePlayState(STATE_IDLE,coverUrl);
                playbackState = STATE_IDLE;
            }

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            // Cleared on every state change and set again only for STATE_BUFFERING after the first
            // successful play. onIsPlayingChanged(false) reads it to show the spinner instead of the play button.
            isBuffering = false;
            if (state == Player.STATE_ENDED) {
                playbackSeekBar.setProgress(playbackSeekBar.getMax());
            } else if (!isFirstPlayReady && state == Player.STATE_BUFFERING) {
                isBuffering = true;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onPositionDiscontinuity(int state) {
        }

        @Override
        public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException e) {
            // Every branch ends with the STATE_ERROR message and a STATE_ERROR update to
            // MusicPlayerManager. Only local files with TYPE_SOURCE also skip ahead through
            // retryPlaybackOnError.
            if (e.type == com.google.android.exoplayer2.ExoPlaybackException.TYPE_SOURCE) {
                if (isLocal) {
                    // The longer message is chosen when the cause's message mentions
                    // FileNotFoundException. Any other source error on a local file gets the short
                    // one.
                    if(e.getCause() != null && e.getCause().getMessage() != null && e.getCause().getMessage().contains("java.io.FileNotFoundException")) {
                        ToastManager.INSTANCE.showLongToast(getString(co.android.lib.strongswan.R.string.music_load_fail_message5),
                                R.drawable.icon_report_problem);
                    } else {
                        ToastManager.INSTANCE.showShortToast(co.android.lib.strongswan.R.string.music_load_fail_message2,
                                R.drawable.icon_report_problem);
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("reason","format");
                    if (format != null && !format.isEmpty() ) {
                        map.put("format", format);
                    }
                    AnalyticsLogger.logEventWithParams("dl_music_player_play_fail", map);
                    retryPlaybackOnError();
                } else {
                    //网络错误
                    ToastManager.INSTANCE.showShortToast(co.android.lib.strongswan.R.string.music_load_fail_message1,
                            R.drawable.icon_report_problem);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("reason","internet");
                    if (format != null && !format.isEmpty() ) {
                        map.put("format", format);
                    }
                    AnalyticsLogger.logEventWithParams("dl_music_player_play_fail", map);
                }
            } else if (e.type == 4) {
                ToastManager.INSTANCE.showShortToast(co.android.lib.strongswan.R.string.music_load_fail_message3,
                        R.drawable.icon_report_problem);
                HashMap<String, String> map = new HashMap<>();
                map.put("reason","storage");
                if (format != null && !format.isEmpty() ) {
                    map.put("format", format);
                }
                AnalyticsLogger.logEventWithParams("dl_music_player_play_fail", map);
            } else {
                ToastManager.INSTANCE.showShortToast(co.android.lib.strongswan.R.string.music_load_fail_message4,
                        R.drawable.icon_report_problem);
                HashMap<String, String> map = new HashMap<>();
                map.put("reason","other");
                if (format != null && !format.isEmpty() ) {
                    map.put("format", format);
                }
                AnalyticsLogger.logEventWithParams("dl_music_player_play_fail", map);
            }

            // The message is handled later on the main looper. By then retryPlaybackOnError, for
            // local files, has already scheduled its one-second delayed restart.
            handler.sendEmptyMessage(STATE_ERROR);
            MusicPlayerManager.getInstance().updatePlayState(STATE_ERROR,coverUrl);
        }

        @Override
        public void onCues(List<com.google.android.exoplayer2.text.Cue> cues) {

        }

        @Override
        public void onRenderedFirstFrame() {

        }
    }

    /**
     * Public entry point for the audio-focus callback. It toggles only after initView has set the
     * seek bar.
     */
    public void playOrStop() {
        if(playbackSeekBar != null) {
            MusicPlayerActivity.play();
        }
    };

    /**
     * The Timer thread ticks every 800 ms with no initial delay. Each tick posts to the main
     * handler, because views and the player are used there.
     */
    private void startProgressTimer() {
        progressTimer = new Timer("music_player");
        progressTimerTask = new TimerTask() {
            // The first five ticks after start, about 4 s, also refresh the total time and the
            // title from PlaylistManager.currentAudio. Any tick where PlaylistManager reports a
            // switch resets the count, so the new track's duration and title are picked up.
            volatile int retryTicks = 5;
            @Override
            public void run() {
                handler.post(() -> {
                    updateProgress();
                });
            }
            private void updateProgress() {
                // 检查播放器是否为空或Activity是否已销毁
                if (player == null || isFinishing() || totalTimeView == null) {
                    return;
                }
                if (retryTicks-- > 0) {
                    if (totalTimeView != null) {
                        totalTimeView.setText(MusicUtils.formatDuration((int) player.getDuration()));
                        if (PlaylistManager.currentAudio != null) {
                            titleView.setText(Html.fromHtml(PlaylistManager.currentAudio.getTitle() != null ? PlaylistManager.currentAudio.getTitle() : ""));
                        }
                    }
                }
                playbackSeekBar.setProgress((int) player.getCurrentPosition());
                currentTimeView.setText(MusicUtils.formatDuration((int) player.getCurrentPosition()));

                lastPlayPosition = player.getCurrentPosition();
                long pos = player.getCurrentPosition();
                long dur = player.getDuration();
                // The sync runs only between initPlaylistDialog and onStop, while the dialog field
                // is set.
                if (playlistDialog != null) {
                    // 随机模式下播放到最后1s时，自动切换到下一首音乐
                    if (PlaylistManager.INSTANCE.isLastItem() &&
                            player.getRepeatMode() == Player.REPEAT_MODE_OFF &&
                            player.getCurrentPosition() + 1000 >= player.getDuration()) {
                        // On the last item in shuffle mode, a position of 179200 of 180000 ms
                        // gives 180200 ≥ 180000, so playNext(true) is asked for another track
                        // before the end.
                        if (PlaylistManager.INSTANCE.playNext(player.getRepeatMode() == Player.REPEAT_MODE_OFF)) {
                            retryTicks = 5;
                        }
                    } else if (player != null && PlaylistManager.INSTANCE.playAt(player.getCurrentWindowIndex(), false)) {
                        retryTicks = 5;
                    }
                }
            }
        };
        progressTimer.schedule(progressTimerTask, 0, 800);
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so both references are set to null
     * and the next start builds a new Timer and task.
     */
    private void stopProgressTimer() {
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * Creates the static player once, with the saved repeat mode, auto-play and the listener. It
     * then rebuilds the media sources from playlistItems and seeks to the optional position in ms
     * within the chosen window.
     */
    private void startPlayback(int... position) {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(AppContextHolder.getContext()).build();
            // Default REPEAT_MODE_ALL matches the first value in cycleRepeatMode's cycle, and the key is the one
            // cycleRepeatMode writes.
            int repeat = AppPrefs.getInt("music_player_repeat_model", Player.REPEAT_MODE_ALL);
            player.setRepeatMode(repeat);
            updateRepeatModeIcon();
            // With play-when-ready set, the player starts by itself once prepare has buffered
            // enough.
            player.setPlayWhenReady(true);
            PlayerListener playerListener = new PlayerListener();
            player.addListener(playerListener);
        }

        if (audioUrl != null && !audioUrl.isEmpty()) {

            // Rebuilding from scratch keeps window i matched to the item numbered i just below.
            playlistSource.clear();
            int currentIndex = 0;
            int index = 0;
            for (AudioBean item : playlistItems) {
                item.setIndex(index++);
                // Items without a usable content URI, either null or the "uri_empty" marker, are
                // played from their file name instead.
                if (item.getContentUri() == null || item.getContentUri().toString().equalsIgnoreCase("uri_empty")) {
                    item.setContentUri(Uri.parse(item.getFileAbsName()));
                }

                AppLogger.d("yhd", "music item.getContentUri() " + item.getContentUri());

                ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory, extractorFactory).createMediaSource(item.getContentUri());
                playlistSource.addMediaSource(audioSource);
                // The current item is chosen by exact title match, and each match also calls
                // MusicPlayerService.playList. If two items share the title, the later one wins:
                // titles [A, B, A] with title A give currentIndex 2.
                if (item.getTitle().equals(title)) {
                    currentIndex = item.getIndex();
                    item.setState(1);
                    PlaylistManager.currentAudio = item;
                    MusicPlayerService.playList(getApplicationContext(), playlistItems, item.getIndex(), action);
                } else {
                    item.setState(0);
                }
            }
            player.prepare(playlistSource);
            // Selects the chosen window from its start. A later position argument then seeks
            // inside that same window, so startPlayback(30000) with currentIndex 2 plays item 2
            // from 30 s.
            player.seekTo(currentIndex, 0L);
        }

        if (position != null && position.length > 0) {
            if (player != null) {
                player.seekTo(position[0]);
            }
        }

    }

    private boolean retryPlaybackOnError() {
        // Zeroing the bar and seekTime makes the delayed seekToCurrentWindow call
        // startPlayback(0), so the next track starts from its beginning.
        if (playbackSeekBar != null) {
            playbackSeekBar.setProgress(0);
            seekTime = 0;
        }
        // The failed item is marked first, so hasPlayableItems and playNext can account for it.
        // The return value reports whether a next item was scheduled.
        PlaylistManager.INSTANCE.markCurrentError();
        if (PlaylistManager.INSTANCE.hasPlayableItems() && PlaylistManager.INSTANCE.playNext(player.getRepeatMode() == Player.REPEAT_MODE_OFF)) {
            // The one-second delay lets the STATE_ERROR message, sent right after this method
            // returns inside onPlayerError, show the fail layout first. seekToCurrentWindow then sees that
            // layout and restarts through startPlayback instead of toggling play().
            handler.postDelayed(this::playNextTrackDelayed, 1000);
            return true;
        }
        return false;
    }

    private void playNextTrackDelayed() {
        seekToCurrentWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 273) {
            boolean isNotificationEnable = MusicPlayerManager.getInstance().areNotificationsEnabled();
            if (!isNotificationEnable) {
                boolean isShown = (boolean) SharedPrefsUtil.getDownData(this, "KEY_ASKFOR_NOTIFICATION_NEW", true);
                if (isShown) {
                    showNotificationPermissionDialog();
                }
            } else {
                MusicPlayerManager.getInstance().buildNotification(this, coverUrl, title, author);
                MusicPlayerManager.getInstance().refreshPlayButton();
            }
        }
    }

    /**
     * The dialog is built once and reused. Its confirm button opens the system notification
     * settings.
     */
    public void showNotificationPermissionDialog() {
        if (notificationDialog == null) {
            notificationDialog = new NotificationPermissionDialog(this);
            notificationDialog.setSureClickListener(view -> openNotificationSettings(view));
        }
        notificationDialog.showDialog();
    }

    /**
     * On O and above, the intent opens the app's notification settings with the package extra.
     * From 5.0 to 7.1 it carries the app_package and app_uid extras. Any exception falls back to
     * the app details screen, with the same request code 273.
     */
    private void openNotificationSettings(View v) {
        try {
            notificationDialog.dismissDialog();
            Intent settingsIntent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                settingsIntent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {

                settingsIntent.putExtra("app_package", getPackageName());
                settingsIntent.putExtra("app_uid", getApplicationInfo().uid);
            }
            this.startActivityForResult(settingsIntent, 273);
        } catch (Exception e) {
            e.printStackTrace();
            Intent detailsIntent = new Intent();
            detailsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            detailsIntent.setData(Uri.fromParts("package", getPackageName(), null));
            this.startActivityForResult(detailsIntent, 273);
        }
    }

    /**
     * Not a download session: both views hidden. A local file or one under the default download
     * folder shows the downloaded hint. Anything else hides both views while a background lookup
     * decides.
     */
    private void updateDownloadButton(AudioBean currentAudio) {
        if(isDownload == false) {
            downloadImageView.setVisibility(View.GONE);
            downloadedHintView.setVisibility(View.GONE);
            return;
        }
        if(currentAudio == null) {
            return;
        }
        if (isLocal || (currentAudio.getParentFolder() != null && currentAudio.getParentFolder().contains(BrowserSettings.instance.getDefaultDownloadDir()))) {
            downloadImageView.setVisibility(View.GONE);
            downloadedHintView.setVisibility(View.VISIBLE);
        } else {
            downloadImageView.setVisibility(View.GONE);
            downloadedHintView.setVisibility(View.GONE);
            TurboExecutor.execute(() -> {
                checkDownloadStatus(currentAudio);
            });
        }
    }

    /**
     * Runs on TurboExecutor. The lookup by URL happens off the main thread, and the result is
     * posted back through the handler.
     */
    private void checkDownloadStatus(AudioBean audioBean) {
        if(audioBean.url == null) {
            audioBean.url = audioBean.getContentUri().toString();
        }
        List<DownloadItemData> downloadItems = DownloadFacade.Companion.getInstance().findByUrl(audioBean.url);
        if (handler != null) {
            handler.post(()->{
                refreshDownloadButton(audioBean, downloadItems);
            });
        }
    }

    private void refreshDownloadButton(AudioBean bean, List<DownloadItemData> downloadItems) {
        // The download button shows unless the first record found has exactly the same URL as the
        // bean, in which case the downloaded hint shows.
        if (bean == null || downloadItems == null || downloadItems.size() <= 0 || TextUtils.isEmpty(downloadItems.get(0).getUrl()) || !downloadItems.get(0).getUrl().equals(bean.url)) {
            downloadImageView.setVisibility(View.VISIBLE);
            downloadedHintView.setVisibility(View.GONE);
        } else {
            downloadImageView.setVisibility(View.GONE);
            downloadedHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts after 100 ms. startDownloadAnimation records the audio current at that moment.
     */
    public void playDownloadAnimation(LottieAnimationView view) {
        view.postDelayed(()-> {
            startDownloadAnimation(view);
        },100);
    }

    private void startDownloadAnimation(LottieAnimationView view) {
        animatingAudio = currentAudio;
        view.setAnimation("download_icon_orange.json");
        view.playAnimation();
    }

    public void stopDownloadAnimation(LottieAnimationView view) {
        view.post(()->{
            finishDownloadAnimation(view);
        });
    }

    /**
     * Acts only if an animation is running. It swaps in a static 56 dp circle icon and re-checks
     * the download state only when the animated audio is still the current one.
     */
    private void finishDownloadAnimation(LottieAnimationView view) {
        if (view != null && view.isAnimating()) {
            view.cancelAnimation();

            Drawable drawable = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.bg_details_circle_yellow);
            drawable.setBounds(0, 0, AppStateChecker.dp2px(this,56), AppStateChecker.dp2px(this,56));
            view.setImageDrawable(drawable);

            if (animatingAudio != null && animatingAudio.equals(currentAudio)) {
                updateDownloadButton(currentAudio);
            }
        }
    }

    /**
     * Static, so it works without an activity reference. The "notification" extra picks next (3),
     * previous (2) or play/pause (4) on this screen's player, and when this screen has no player
     * the command goes to MusicPlayerService.
     */
    public static class MusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int Type = intent.getIntExtra("notification", 0);
                switch (Type) {
                    case 3:
                        // Check if player exists in MusicPlayerActivity
                        if (MusicPlayerActivity.player != null) {
                            syncShuffleMode();
                        } else {
                            // No player here, send to service
                            MusicPlayerService.sendNext(context);
                        }
                        break;
                    case 2:
                        // Check if player exists in MusicPlayerActivity
                        if (MusicPlayerActivity.player != null) {
                            playPreviousTrack();
                        } else {
                            // No player here, send to service
                            MusicPlayerService.sendPrevious(context);
                        }
                        break;
                    case 4:
                        // Check if player exists in MusicPlayerActivity
                        if (MusicPlayerActivity.player != null) {
                            // The stop event is logged only when audio is playing, that is, when
                            // the toggle below will pause.
                            if (MusicPlayerActivity.player != null && MusicPlayerActivity.player.isPlaying()) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("type", "notification");
                                AnalyticsLogger.logEventWithParams("music_stop_play", params);
                            }
                            play();
                        } else {
                            // No player here, send to service
                            MusicPlayerService.sendToggleFloat(context);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
