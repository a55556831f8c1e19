/*
 * Draws and drives playback controls for an ExoPlayer Player inside a host Activity that must
 * implement PlayerHelper, switching between a compact bar and a full-screen bottom bar. The
 * constructor inflates a host-chosen layout, wires the buttons and both seek bars to one
 * ControlListener, and starts a volume receiver that stop() later unregisters. Player events and
 * clicks flow through ControlListener into updateAll, updateTimeline and updateProgress, and
 * updateProgress reschedules itself through updateProgressAction while attached. Visibility is
 * tied to a hide timer whose deadline hideAtMs survives detach and reattach. setPlayer must run on
 * the main thread before the controls act.
 */
package com.syrenor.videoplayer.exo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrenor.videoplayer.R;
import com.syrenor.videoplayer.VolumeChangeObserver;
import com.syrenor.videoplayer.ui.BatteryView;
import com.syrenor.videoplayer.ui.PopupCallbacks.ActionCallbacks;
import com.syrenor.videoplayer.ui.PopupCallbacks.ClickListener;
import com.syrenor.videoplayer.ui.PopupCallbacks.ValuesCallback;
import com.common.unit.util.DensityUtils;
import com.common.unit.AlphaTouchLottieAnimationView;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.util.EventBusUtils;
import com.app.event.MediaPlayEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Playback controls for a {@link Player}, with separate compact and full-screen layouts.
 */
public class PlayerControlView extends FrameLayout {

  /** Listener to be notified about changes of the visibility of the UI control. */
  public interface VisibilityListener {

    /**
     * Called when the visibility changes.
     *
     * @param visibility The new visibility. Either {@link View#VISIBLE} or {@link View#GONE}.
     */
    void onVisibilityChange(int visibility);
  }

  /** Listener to be notified about progress updates. */
  public interface ProgressUpdateListener {

    /**
     * Called when the progress is updated.
     *
     * @param position The current position of the media.
     * @param bufferedPosition The current buffered position of the media.
     */
    void onProgressUpdate(long position, long bufferedPosition);
  }

  /**
   * Caps the delay between progress refreshes and is the upper bound for
   * setTimeBarMinUpdateInterval; at normal speed a refresh lands on each whole second of media
   * time.
   */
  private static final int MAX_UPDATE_INTERVAL_MS = 1000;
  /**
   * seekToPrevious jumps to the previous window only while the current position is at or under
   * this many milliseconds; past it, the current window restarts from zero.
   */
  private static final long MAX_POSITION_FOR_SEEK_TO_PREVIOUS = 3000;
  /**
   * allWindowsHaveDuration refuses a multi-window time bar once the timeline holds more windows
   * than this, so updateTimeline never walks more windows than this in one pass.
   */
  private static final int MAX_WINDOWS_FOR_MULTI_WINDOW_TIME_BAR = 100;

  private ActionCallbacks preNextClickListener;
  private Player player;
  private PlaybackPreparer playbackPreparer;

  private boolean attachedToWindow;
  private boolean showMultiWindowTimeBar;
  private boolean multiWindowTimeBarActive;
  private boolean scrubbing;

  /**
   * Holds the volume read from preferences in the mute click handler; the persisted
   * "beforeMuteVolume" entry is what carries the value from one click to the next.
   */
  private int beforeMuteVolume;
  private OnClickListener fullScreenClickListener;
  private OnClickListener orientationClickListener;
  private OnClickListener speedClickListener;
  private ValuesCallback dottingListener;
  /**
   * Start of the current window within the concatenated multi-window timeline, in milliseconds;
   * updateTimeline resets it to zero and updateProgress adds it to the player's content and
   * buffered positions.
   */
  private long positionOffsetMs;
  private ClickListener downloadClickListener;
  private OnClickListener backClickListener;
  private ProgressUpdateListener progressUpdateListener;
  public PhotoClickListener photoClickListener;
  public VideoCutClickListener videoCutClickListener;
  /**
   * -1 means no gesture seek is pending and updateProgress moves both seek bars; any other value,
   * set by setGestureProgress, freezes the bars at the gesture target until the caller sets -1
   * again.
   */
  private int gesturePendingPosition = -1;
  /**
   * Formats the wall clock shown beside the battery as 24-hour hours and minutes in the default
   * locale.
   */
  private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
  private BatteryManager batteryManager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
  private boolean showBackButtonFullScreen = false;
  private boolean showFullScreenButton = true;

  private boolean lockHintEnabled = false;
  /**
   * Null until updateLockHint first reads preferences, then the cached flag, so the preference is
   * read at most once per view.
   */
  private Boolean lockHintShown = null;

  private int rewindIncrementMs = 5000;
  private int fastForwardIncrementMs = 15000;
  private int showTimeoutMs = 3000;
  private int repeatToggleModes = 0;
  private int timeBarMinUpdateIntervalMs = 200;
  /**
   * Absolute SystemClock.uptimeMillis deadline for auto-hide, or TIME_UNSET when none; kept so
   * onAttachedToWindow can post only the time that is left.
   */
  private long hideAtMs = C.TIME_UNSET;
  private boolean showShuffleButton = false;
  private PlayerHelper host;
  private final CopyOnWriteArrayList<VisibilityListener> visibilityListeners;
  private final Timeline.Period period;
  private final Timeline.Window window;
  private final StringBuilder formatBuilder;
  private final Formatter formatter;

  /**
   * Ad group marker times in milliseconds on the time-bar scale, and whether each group has been
   * played; updateTimeline fills them and grows both arrays together so their indexes stay paired.
   */
  private long[] segmentTimesMs;
  private boolean[] segmentPlayed;

  private long[] extraTimesMs;
  private boolean[] extraPlayed;

  private final ControlListener controlListener;
  private ControlDispatcher controlDispatcher;
  private final Runnable updateProgressAction;
  private final Runnable hideAction;

  private final TextView durationView;
  private final TextView positionView;
  private final TextView portraitPositionView;
  private final TextView landscapePositionView;
  private final TextView portraitDurationView;
  private final TextView landscapeDurationView;
  private SeekBar timeBar;
  private SeekBar fullScreenTimeBar;
  private ImageView downloadButton;
  private SharedPreferences preferences;
  private AudioManager audioManager;
  private ImageView volumeButton;
  private VolumeChangeObserver volumeObserver;
  private ImageView speedButton;
  private AlphaAnimation fadeInAnimation;
  private AlphaAnimation fadeOutAnimation;
  private TextView titleView;
  private TextView timeView;
  private BatteryView batteryView;
  private LinearLayout batteryTimeLayout;
  private ImageView backButton;
  private View playButton;
  private final View fullScreenPlayButton;
  private View pauseButton;
  private final View fullScreenPauseButton;
  private View fullScreenBottomLayout;
  private View fullScreenButton;
  private View exitFullScreenButton;
  private View orientationButton;
  private View fullScreenOrientationButton;
  private View bottomLayout;
  private final View previousButton;
  private final View nextButton;
  private ImageView photoButton;
  private ImageView videoCutButton;
  private final float normalAlpha;
  private final float dimmedAlpha;

  /**
   * Shows or hides the one-time lock hint overlay, and does nothing unless
   * setAgainEnterInTwoSecond_toFull enabled it. Once the hint has been hidden once, the stored
   * flag becomes false and later calls only make sure the overlay stays gone.
   */
  private void updateLockHint(boolean show) {
    if (!lockHintEnabled) {
      return;
    }
    if (lockHintShown == null) {
      // Reads the stored flag once, defaulting to true so the hint appears on first use.
      lockHintShown = getContext()
              .getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE)
              .getBoolean("lockHintMark201203", true);
    }
    if (lockHintShown) {
      if (show) {
        findViewById(R.id.lock_hint).setVisibility(View.VISIBLE);
        AnalyticsLogger.logEventWithParam("dl_video_player_lock_guide", "type", "lock");
      } else {
        findViewById(R.id.lock_hint).setVisibility(View.GONE);
        // Hiding a shown hint persists false with a synchronous commit, so the hint appears only
        // until it is first dismissed, in this session and later ones.
        SharedPreferences.Editor editor = getContext()
            .getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE)
            .edit();
        editor.putBoolean("lockHintMark201203", false);
        editor.commit();
        lockHintShown = false;
      }
    } else {
      // Already dismissed: only clears the overlay if it is still visible.
      if (findViewById(R.id.lock_hint).getVisibility() == View.VISIBLE) {
        findViewById(R.id.lock_hint).setVisibility(View.GONE);
      }
    }
  }

  static {
    // Registers this UI module's name with ExoPlayerLibraryInfo once, when the class is first
    // loaded.
    ExoPlayerLibraryInfo.registerModule("goog.exo.ui");
  }

  public PlayerControlView(Context context,  AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PlayerControlView(Context context,  AttributeSet attrs,
      int defStyleAttr) {
    // Reuses the layout attributes as playback attributes; the four-argument constructor does not
    // read playbackAttrs.
    this(context, attrs, defStyleAttr, attrs);
  }
  
  @SuppressWarnings("ConstantConditions")
  public PlayerControlView(Context context,  AttributeSet attrs,
                           int defStyleAttr,  AttributeSet playbackAttrs) {
    super(context, attrs, defStyleAttr);
    // The context must implement PlayerHelper; a failed cast becomes a RuntimeException, so the
    // view cannot be built without a host.
    try {
      host = (PlayerHelper) context;
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("context must is PlayerHelper");
    }
    visibilityListeners = new CopyOnWriteArrayList<>();
    period = new Timeline.Period();
    window = new Timeline.Window();
    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.ENGLISH);
    segmentTimesMs = new long[0];
    segmentPlayed = new boolean[0];
    extraTimesMs = new long[0];
    extraPlayed = new boolean[0];
    controlListener = new ControlListener();
    controlDispatcher = new DefaultControlDispatcher();
    // Self-rescheduling refresh loop: updateProgress runs, then posts this Runnable again with a
    // delay that depends on the play state.
    updateProgressAction = new Runnable() {
      @Override
      public void run() {
        updateProgress();
      }
    };
    // Posted by postHideAction after showTimeoutMs; hide() with no argument takes the fade-out
    // path.
    hideAction = new Runnable() {
      @Override
      public void run() {
        hide();
      }
    };
    // The host chooses the layout: swipe wins over new, which wins over the default. Ids used
    // below without a null check must exist in each of the three layouts.
    int playerControlViewLayoutId = host.isSwipeLayout() ? R.layout.exo_playback_control_view_swipe : host.isNewLayout() ? R.layout.exo_playback_control_view_new : R.layout.exo_playback_control_view;
    LayoutInflater.from(context).inflate(playerControlViewLayoutId, this);

    // When AppStateChecker is enabled, the right margins of the audio-only button and the tvRender
    // view shrink by 40dp converted to pixels; the layout params are edited in place.
    if (AppStateChecker.isEnabled()) {
      int marginRightToChangeDp = 40;
      int marginRightToChange = AppStateChecker.dpToPx(getContext(), marginRightToChangeDp);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.exo_audio_only_full).getLayoutParams();
      params.rightMargin -= marginRightToChange;

      RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) findViewById(R.id.tvRender).getLayoutParams();
      tvParams.rightMargin -= marginRightToChange;
    }

    // FOCUS_AFTER_DESCENDANTS lets this FrameLayout take focus only when none of its buttons wants
    // it, which keeps requestButtonFocus effective.
    setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

    durationView = findViewById(R.id.exo_duration);
    positionView = findViewById(R.id.exo_position);

    // There are two copies of the full-screen position and duration texts; onConfigurationChanged
    // shows the portrait or landscape pair, and every update writes both.
    portraitPositionView = findViewById(R.id.full_screen_bottom_layout_portrait_position);
    landscapePositionView = findViewById(R.id.full_screen_bottom_layout_landscape_position);
    portraitDurationView = findViewById(R.id.full_screen_bottom_layout_portrait_duration);
    landscapeDurationView = findViewById(R.id.full_screen_bottom_layout_landscape_duration);

    timeBar = findViewById(R.id.news_video_player_seek);
    // If the host supplies its own seek bar, the inflated one is hidden and made transparent and
    // the field is repointed, so later progress, alpha and visibility changes all go to the host's
    // bar.
    if (getContext() instanceof PlayerHelper) {
      SeekBar fullHeightScreenVideoSeekbar = ((PlayerHelper) getContext()).getFullScreenSeekBar();
      if (fullHeightScreenVideoSeekbar != null) {
        timeBar.setVisibility(GONE);
        timeBar.setAlpha(0);
        timeBar = fullHeightScreenVideoSeekbar;
      }
    }
    timeBar.setOnSeekBarChangeListener(controlListener);
    // Stops ancestors from intercepting the drag, so a scrolling parent does not take it;
    // returning false still lets the SeekBar handle the touch.
    timeBar.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (timeBar != null && timeBar.getParent() != null) {
          timeBar.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
      }
    });

    fullScreenTimeBar = findViewById(R.id.full_screen_news_video_player_seek);
    fullScreenTimeBar.setOnSeekBarChangeListener(controlListener);
    fullScreenTimeBar.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (fullScreenTimeBar != null && fullScreenTimeBar.getParent() != null) {
          fullScreenTimeBar.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
      }
    });

    downloadButton = findViewById(R.id.full_screen_download);
    View fullScreenDownloadOut = findViewById(R.id.full_screen_download_out);
    // Clicks land on a larger outer view. The handler bails out unless the inner download icon is
    // visible with positive alpha and its AlphaTouchLottieAnimationView is not in live type; any
    // exception, such as the cast failing, also drops the click.
    fullScreenDownloadOut.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View view) {
        Context context = getContext();
        try {
          if (downloadButton.getVisibility() != View.VISIBLE || downloadButton.getAlpha() <= 0) {
            return;
          }
          boolean isLiveingType = ((AlphaTouchLottieAnimationView) downloadButton).getLiveType();
          if (isLiveingType) {
            return;
          }
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }
        if (context != null && host != null) {
          // The listener runs only once host.runWithDownloadCheck runs the Runnable; the
          // download_request string is passed to the host.
          host.runWithDownloadCheck(context, new Runnable() {
            @Override
            public void run() {
              if (downloadClickListener != null) {
                downloadClickListener.onClick(view);
              }
            }
          }, AppStateChecker.resolveString(context, R.string.download_request));
        }
      }
    });

    // Same preferences file that updateLockHint uses; here it stores the volume to restore after
    // unmuting.
    preferences = getContext().getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE);
    audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

    volumeButton = findViewById(R.id.full_screen_volume);
    // The icon starts from the current music stream volume; after that the VolumeChangeObserver
    // callback keeps it in step.
    volumeButton.setImageResource(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 ? R.drawable.web_video_mute : R.drawable.web_video_volume);
    volumeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Toggles mute on the music stream. Example: at volume 7 the click saves 7 and sets 0, and
        // the next click restores 7. If the saved value is 0, or nothing was saved while already
        // muted, it restores 1 so the click still unmutes.
        beforeMuteVolume = preferences.getInt("beforeMuteVolume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume == 0) {
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, beforeMuteVolume == 0 ? 1 : beforeMuteVolume, 0);
        } else {
          SharedPreferences.Editor editor = preferences.edit();
          editor.putInt("beforeMuteVolume", volume);
          editor.apply();
          // Passing 0 as flags sets no AudioManager flags, so no system volume panel is requested.
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
      }
    });

    // Registered here and only unregistered by stop(), so the owner must call stop() when the view
    // is discarded.
    volumeObserver = new VolumeChangeObserver(context);
    volumeObserver.registerReceiver();
    volumeObserver.setVolumeListener(new VolumeChangeObserver.Companion.VolumeListener() {
      @Override
      public void onVolumeChanged(int volume) {
        if (volume == 0) {
          volumeButton.setImageResource(R.drawable.web_video_mute);
        } else {
          volumeButton.setImageResource(R.drawable.web_video_volume);
        }
      }
    });

    speedButton = findViewById(R.id.full_screen_speed);
    speedButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (speedClickListener != null) {
          speedClickListener.onClick(v);
        }
      }
    });

    // 120ms fade-in; the view becomes VISIBLE, notifies listeners and refreshes only in
    // onAnimationEnd, through showControllerNow.
    fadeInAnimation = new AlphaAnimation(0, 1);
    fadeInAnimation.setDuration(120);
    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        showControllerNow();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    // 320ms fade-out ending in hideControllerNow, which sets GONE and clears the pending hide.
    fadeOutAnimation = new AlphaAnimation(1, 0);
    fadeOutAnimation.setDuration(320);
    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        hideControllerNow();

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    titleView = findViewById(R.id.exo_title);
    timeView = findViewById(R.id.exo_time);
    batteryView = findViewById(R.id.exo_battery);
    batteryTimeLayout = findViewById(R.id.exo_battery_time_layout);

    backButton = findViewById(R.id.exo_back);
    backButton.setOnClickListener(controlListener);

    // The host's extra controls, when present, replace the inflated play and pause buttons, so
    // play(), pause() and the click dispatch act on the host's views.
    playButton = findViewById(R.id.exo_play);

    if (host.hasExtraControls() && host.getExtraControls() != null) {
      playButton = host.getExtraControls().getPlayButton();
    }

    if (playButton != null) {
      playButton.setOnClickListener(controlListener);
    }

    // The full-screen buttons are null-checked here; ControlListener.onClick tells them apart from
    // the compact ones by identity.
    fullScreenPlayButton = findViewById(R.id.full_screen_play);
    if (fullScreenPlayButton != null) {
      fullScreenPlayButton.setOnClickListener(controlListener);
    }

    pauseButton = findViewById(R.id.exo_pause);

    if (host.hasExtraControls() && host.getExtraControls() != null) {
      pauseButton = host.getExtraControls().getPauseButton();
    }

    if (pauseButton != null) {
      pauseButton.setOnClickListener(controlListener);
    }

    fullScreenPauseButton = findViewById(R.id.full_screen_pause);
    if (fullScreenPauseButton != null) {
      fullScreenPauseButton.setOnClickListener(controlListener);
    }
    fullScreenBottomLayout = findViewById(R.id.full_screen_bottom_layout);

    fullScreenButton = findViewById(R.id.exo_fs);
    fullScreenButton.setOnClickListener(controlListener);


    exitFullScreenButton  = findViewById(R.id.exit_full_screen);
    exitFullScreenButton.setOnClickListener(controlListener);


    orientationButton = findViewById(R.id.exo_orientation);
    orientationButton.setOnClickListener(controlListener);
    fullScreenOrientationButton = findViewById(R.id.full_screen_orientation);
    fullScreenOrientationButton.setOnClickListener(controlListener);

    bottomLayout = findViewById(R.id.exo_bottom_layout);
    previousButton = findViewById(R.id.exo_prev);
    if (previousButton != null) {
      previousButton.setOnClickListener(controlListener);
    }
    nextButton = findViewById(R.id.exo_next);
    if (nextButton != null) {
      nextButton.setOnClickListener(controlListener);
    }

    // Photo and cut clicks go to public listener fields that may be null; a null listener drops
    // the click.
    photoButton = findViewById(R.id.ivPhoto);
    photoButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (photoClickListener == null) {
          return;
        }
        photoClickListener.onPhotoClick(v);
      }
    });
    videoCutButton = findViewById(R.id.ivVideoCut);
    videoCutButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (videoCutClickListener == null) {
          return;
        }
        videoCutClickListener.onVideoCutClick(v);
      }
    });

    setShowVrButton(false);

    context.getResources();
    normalAlpha = 1.0f;
    dimmedAlpha = 0.3f;
  }

  /**
   * Shows or hides the photo and cut buttons together, and does nothing if either is missing.
   */
  public void setIvPhotoVideoCutVisible(boolean visible) {
    if (photoButton != null && videoCutButton != null) {
      if (visible) {
        photoButton.setVisibility(VISIBLE);
        videoCutButton.setVisibility(VISIBLE);
      } else {
        photoButton.setVisibility(GONE);
        videoCutButton.setVisibility(GONE);
      }
    }
  }

  public void setOnPhotoClickListener(PhotoClickListener photoListener) {
    photoClickListener = photoListener;
  }

  public void setOnVideoCutClickListener(VideoCutClickListener videoCutClickListener) {
    this.videoCutClickListener = videoCutClickListener;
  }

  /**
   * Pass -1 to release the seek bars after a gesture, so updateProgress moves them again.
   */
  public void setGesturePendingPosition(int hopeTogoPosition) {
    gesturePendingPosition = hopeTogoPosition;
  }

  /**
   * Disables and hides the exit-full-screen button; passing {@code true} leaves it unchanged.
   */
  public void setExitFullScreenVisible(boolean isVisble) {
    // Only false has an effect: the button is disabled, transparent and shrunk to 1 pixel wide
    // rather than set GONE, so it stays in the layout.
    if (exitFullScreenButton != null && isVisble == false) {
      exitFullScreenButton.setEnabled(false);
      exitFullScreenButton.setAlpha(0);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) exitFullScreenButton.getLayoutParams();
      params.width = 1;
      exitFullScreenButton.requestLayout();
    }
  }

  /**
   * Unregisters the volume receiver started in the constructor; after this the volume icon no
   * longer tracks volume changes.
   */
  public void stop() {
    if (volumeObserver != null) {
      volumeObserver.unregisterReceiver();
    }
  }

  public void setTitleText(String text) {
    titleView.setText(text);
  }


  /**
   * Final step of the animated show: makes the view visible, tells each listener, refreshes all
   * controls and moves focus to play or pause.
   */
  private void showControllerNow() {
    setVisibility(VISIBLE);

    for (VisibilityListener compl : visibilityListeners) {
      compl.onVisibilityChange(getVisibility());
    }

    updateAll();
    requestButtonFocus();
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    // Swaps which copy of the full-screen position and duration texts is visible; both copies are
    // always kept current, so switching needs no refresh.
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      landscapeDurationView.setVisibility(GONE);
      portraitDurationView.setVisibility(VISIBLE);
      landscapePositionView.setVisibility(GONE);
      portraitPositionView.setVisibility(VISIBLE);
    } else {
      landscapeDurationView.setVisibility(VISIBLE);
      portraitDurationView.setVisibility(GONE);
      landscapePositionView.setVisibility(VISIBLE);
      portraitPositionView.setVisibility(GONE);
    }
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Returns the player currently being controlled by this view, or null if no player is set.
   */

  public Player getPlayer() {
    return player;
  }

  /**
   * Sets the {@link Player} to control.
   *
   * @param player The {@link Player} to control, or {@code null} to detach the current player. Only
   *     players which are accessed on the main thread are supported ({@code
   *     player.getApplicationLooper() == Looper.getMainLooper()}).
   */
  @SuppressWarnings("ConstantConditions")
  public void setPlayer( Player player) {
    // Both checks throw if called off the main thread or given a player whose application looper
    // is not the main one.
    Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
    Assertions.checkArgument(
        player == null || player.getApplicationLooper() == Looper.getMainLooper());
    Player previousPlayer = this.player;
    // Setting the same player again is a no-op; otherwise the listener moves from the old player
    // to the new one, so only one player drives this view.
    if (previousPlayer == player) {
      return;
    }
    if (previousPlayer != null) {
      previousPlayer.removeListener(controlListener);
    }
    this.player = player;
    if (player != null) {
      player.addListener(controlListener);
    }
    updateAll();
  }

  /**
   * Sets whether the time bar should show all windows, as opposed to just the current one. If the
   * timeline has a window with unknown duration or more than {@link #MAX_WINDOWS_FOR_MULTI_WINDOW_TIME_BAR}
   * windows the time bar will fall back to showing a single window.
   *
   * @param showMultiWindowTimeBar Whether the time bar should show all windows.
   */
  public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
    // Takes effect only if allWindowsHaveDuration also passes in updateTimeline.
    this.showMultiWindowTimeBar = showMultiWindowTimeBar;
    updateTimeline();
  }

  /**
   * Adds a {@link VisibilityListener}.
   *
   * @param listener The listener to be notified about visibility changes.
   */
  public void addVisibilityListener(VisibilityListener listener) {
    visibilityListeners.add(listener);
  }

  /**
   * Removes a {@link VisibilityListener}.
   *
   * @param listener The listener to be removed.
   */
  public void removeVisibilityListener(VisibilityListener listener) {
    visibilityListeners.remove(listener);
  }

  /**
   * Sets the {@link ProgressUpdateListener}.
   *
   * @param listener The listener to be notified about when progress is updated.
   */
  public void setProgressUpdateListener(ProgressUpdateListener listener) {
    this.progressUpdateListener = listener;
  }

  /**
   * Sets the {@link PlaybackPreparer} used when play is pressed while the player is idle.
   *
   * @param playbackPreparer The preparer to use.
   */
  public void setPlaybackPreparer( PlaybackPreparer playbackPreparer) {
    this.playbackPreparer = playbackPreparer;
  }

  /**
   * Sets the {@link ControlDispatcher}.
   *
   * @param controlDispatcher The {@link ControlDispatcher}, or null to use {@link
   *     DefaultControlDispatcher}.
   */
  public void setControlDispatcher(ControlDispatcher controlDispatcher) {
    this.controlDispatcher =
        controlDispatcher == null ? new DefaultControlDispatcher() : controlDispatcher;
  }

  /**
   * Sets the rewind increment in milliseconds.
   *
   * @param rewindMs The rewind increment in milliseconds. A non-positive value disables rewinding.
   */
  public void setRewindIncrementMs(int rewindMs) {
    this.rewindIncrementMs = rewindMs;
    updateNavigation();
  }

  /**
   * Sets the fast forward increment in milliseconds.
   *
   * @param fastForwardMs The fast forward increment in milliseconds. A non-positive value disables
   *     fast forwarding.
   */
  public void setFastForwardIncrementMs(int fastForwardMs) {
    this.fastForwardIncrementMs = fastForwardMs;
    updateNavigation();
  }

  /**
   * Returns the playback controls timeout. The playback controls are automatically hidden after
   * this duration of time has elapsed without user input.
   *
   * @return The duration in milliseconds. A non-positive value indicates that the controls will
   *     remain visible indefinitely.
   */
  public int getShowTimeoutMs() {
    return showTimeoutMs;
  }

  /**
   * Sets the playback controls timeout. The playback controls are automatically hidden after this
   * duration of time has elapsed without user input.
   *
   * @param showTimeoutMs The duration in milliseconds. A non-positive value will cause the controls
   *     to remain visible indefinitely.
   */
  public void setShowTimeoutMs(int showTimeoutMs) {
    this.showTimeoutMs = showTimeoutMs;
    if (isVisible()) {
      // Reset the timeout.
      postHideAction();
    }
  }

  /**
   * Returns which repeat toggle modes are enabled.
   *
   * @return The currently enabled repeat toggle modes.
   */
  public int getRepeatToggleModes() {
    return repeatToggleModes;
  }

  /**
   * Sets which repeat toggle modes are enabled.
   *
   * @param repeatToggleModes 0 for none, 1 for one, 2 for all.
   */
  public void setRepeatToggleModes(int repeatToggleModes) {
    // Adjusts the player's mode only when it falls outside the allowed set. Example: allowing 1
    // while the player repeats ALL switches it to ONE; allowing 2 while it repeats ONE switches it
    // to ALL; other combinations leave it unchanged.
    this.repeatToggleModes = repeatToggleModes;
    Player player = this.player;
    if (player != null) {
      int currentMode = player.getRepeatMode();
      if (repeatToggleModes == 0
          && currentMode != Player.REPEAT_MODE_OFF) {
        controlDispatcher.dispatchSetRepeatMode(this.player, Player.REPEAT_MODE_OFF);
      } else if (repeatToggleModes == 1
          && currentMode == Player.REPEAT_MODE_ALL) {
        controlDispatcher.dispatchSetRepeatMode(this.player, Player.REPEAT_MODE_ONE);
      } else if (repeatToggleModes == 2
          && currentMode == Player.REPEAT_MODE_ONE) {
        controlDispatcher.dispatchSetRepeatMode(this.player, Player.REPEAT_MODE_ALL);
      }
    }
    updateRepeatToggleButton();
  }

  /** Returns whether the shuffle button should be shown. */
  public boolean getShowShuffleButton() {
    return showShuffleButton;
  }

  /**
   * Sets whether the shuffle button should be shown.
   *
   * @param showShuffleButton Whether the shuffle button should be shown.
   */
  public void setShowShuffleButton(boolean showShuffleButton) {
    this.showShuffleButton = showShuffleButton;
    updateShuffleButtonState();
  }

  /**
   * Sets the minimum interval between progress updates.
   *
   * @param timeBarMinUpdateIntervalMs The minimum interval between progress updates, in milliseconds.
   */
  public void setTimeBarMinUpdateInterval(int timeBarMinUpdateIntervalMs) {
    // Do not accept values below 16ms (60fps) and larger than the maximum update interval.
    this.timeBarMinUpdateIntervalMs =
        Util.constrainValue(timeBarMinUpdateIntervalMs, 16, MAX_UPDATE_INTERVAL_MS);
  }

  /** Shows the playback controls. */
  public void show(boolean ...useAnimation) {
    // When already visible, only the hide timer is reset. Otherwise the clock and battery level
    // are refreshed before showing; passing false skips the fade, while no argument or true fades
    // in over 120ms.
    if (!isVisible()) {
      if (isFullScreen()) {
        backButton.setVisibility(showBackButtonFullScreen ? VISIBLE : GONE);
        Date date = new Date(System.currentTimeMillis());
        timeView.setText(timeFormat.format(date));
        int currentPower = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        batteryView.setPower(currentPower);
        if (useAnimation != null && useAnimation.length > 0 && !useAnimation[0]) {
          showControllerNow();
        } else {
          startAnimation(fadeInAnimation);
        }
      } else {
        // Compact path: becomes visible at once with no fade, with the back button and the clock
        // and battery hidden.
        backButton.setVisibility(GONE);
        batteryTimeLayout.setVisibility(View.GONE);
        setVisibility(VISIBLE);

        for (VisibilityListener compl : visibilityListeners) {
          compl.onVisibilityChange(getVisibility());
        }

        updateAll();
        requestButtonFocus();
      }
    }

    // Reset the hide timeout even if already visible.
    postHideAction();
  }

  /**
   * Sets both back views at once; show and applyFullScreenLayout read the stored flag later for
   * exo_back.
   */
  public void setShowBackButtonFullScreen(boolean isShow) {
    showBackButtonFullScreen = isShow;
    findViewById(R.id.exo_back_a).setVisibility(isShow ? VISIBLE : GONE);
    findViewById(R.id.exo_back).setVisibility(isShow ? VISIBLE : GONE);
  }

  public void setShowFullScreen(boolean isShow) {
    showFullScreenButton = isShow;
  }

  @Override
  public void setAlpha(float alpha) {
    // Keeps the seek bar's alpha matching this view, which matters when the bar is the host's own
    // and sits outside this view.
    super.setAlpha(alpha);
    timeBar.setAlpha(alpha);
  }

  @Override
  public void setVisibility(int visibility) {
    // The seek bar follows this view's visibility, except that it is left as it is when this view
    // becomes visible while the window is in full-screen mode.
    super.setVisibility(visibility);
    if (visibility == VISIBLE) {
      if (!isFullScreenWindow()) {
        timeBar.setVisibility(VISIBLE);
      }
    } else {
      timeBar.setVisibility(GONE);
    }
  }

  public boolean isFullScreenWindow() {
    try {
      // Reads FLAG_FULLSCREEN from the Activity window; a non-Activity context throws on the cast
      // and yields false.
      return (((Activity) getContext()).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /** Hides the controller. */
  public void hide(boolean ... useAnimation) {
    // Mirrors show: an already hidden view is left alone, and false skips the 320ms fade.
    if (isVisible()) {
      if (isFullScreen()) {
        if (useAnimation != null && useAnimation.length > 0 && !useAnimation[0]) {
          hideControllerNow();
        } else {
          startAnimation(fadeOutAnimation);
        }
      } else {

        setVisibility(GONE);

        for (VisibilityListener compl : visibilityListeners) {
          compl.onVisibilityChange(getVisibility());
        }


        removeCallbacks(hideAction);
        hideAtMs = C.TIME_UNSET;
      }
    }
  }

  /**
   * Final step of the fade-out, and the immediate path when hide(false) is called.
   */
  private void hideControllerNow() {
    setVisibility(GONE);

    for (VisibilityListener compl : visibilityListeners) {
      compl.onVisibilityChange(getVisibility());
    }

    removeCallbacks(hideAction);
    hideAtMs = C.TIME_UNSET;
  }

  /**
   * Returns whether the controller is currently visible.
   */
  public boolean isVisible() {
    return getVisibility() == VISIBLE;
  }

  /**
   * Replaces any pending hide. Example: a 3000ms timeout at uptime 10,000 sets hideAtMs to 13,000;
   * while detached only the deadline is recorded and onAttachedToWindow posts the rest. A timeout
   * of zero or less clears the deadline so the controls stay up.
   */
  private void postHideAction() {
    removeCallbacks(hideAction);
    if (showTimeoutMs > 0) {
      hideAtMs = SystemClock.uptimeMillis() + showTimeoutMs;
      if (attachedToWindow) {
        postDelayed(hideAction, showTimeoutMs);
      }
    } else {
      hideAtMs = C.TIME_UNSET;
    }
  }

  /**
   * Refreshes play/pause, navigation, repeat, shuffle and timeline state in that order;
   * updateTimeline ends by calling updateProgress, which restarts the refresh loop.
   */
  private void updateAll() {
    updatePlayPauseButtons();
    updateNavigation();
    updateRepeatToggleButton();
    updateShuffleButtonState();
    updateTimeline();
  }

  private void updatePlayPauseButtons() {
    // Skips work while hidden or detached; showControllerNow and onAttachedToWindow call updateAll
    // again, so the buttons catch up then.
    if (!isVisible() || !attachedToWindow) {
      return;
    }
    boolean requestPlayPauseFocus = false;
    boolean playing = isPlayingState();
    // Only buttons in a visible bar change. Playing hides play with INVISIBLE and shows pause;
    // paused shows play and removes pause with GONE.
    if (bottomLayout.getVisibility() == View.VISIBLE) {
      if (playButton != null) {
        // If the button about to disappear holds focus, focus is moved to its counterpart below so
        // it is not lost.
        requestPlayPauseFocus |= playing && playButton.isFocused();
        playButton.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
      }
      if (pauseButton != null) {
        requestPlayPauseFocus |= !playing && pauseButton.isFocused();
        pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
      }
    }
    if (fullScreenBottomLayout.getVisibility() == View.VISIBLE) {
      if (fullScreenPlayButton != null) {
        requestPlayPauseFocus |= playing && fullScreenPlayButton.isFocused();
        fullScreenPlayButton.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
      }
      if (fullScreenPauseButton != null) {
        requestPlayPauseFocus |= !playing && fullScreenPauseButton.isFocused();
        fullScreenPauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
      }
    }
    if (requestPlayPauseFocus) {
      requestButtonFocus();
    }
  }

  /**
   * Reads the current window's seekable and dynamic flags and the rewind and fast-forward
   * increments; returns early for an empty timeline or during an ad.
   */
  private void updateNavigation() {
    if (!isVisible() || !attachedToWindow) {
      return;
    }
    Player player = this.player;
    if (player != null) {
      Timeline timeline = player.getCurrentTimeline();
      if (!timeline.isEmpty() && !player.isPlayingAd()) {
        timeline.getWindow(player.getCurrentWindowIndex(), window);
        // The computed states are not applied to any button.
        boolean enableSeeking = window.isSeekable;
        boolean enablePrevious = enableSeeking || !window.isDynamic || player.hasPrevious();
        boolean enableRewind = enableSeeking && rewindIncrementMs > 0;
        boolean enableFastForward = enableSeeking && fastForwardIncrementMs > 0;
        boolean enableNext = window.isDynamic || player.hasNext();
      }
    }
  }

  private void updateRepeatToggleButton() {
  }

  private void updateShuffleButtonState() {
  }

  /**
   * Matches only the exact speeds 0.75, 1, 1.25, 1.5 and 2; any other value leaves the current
   * icon in place.
   */
  public  void setSpeedImageResource(float speed) {
    if(speed == 0.75f) {
      speedButton.setImageResource(R.drawable.web_video_0x75);
    } else if(speed == 1f) {
      speedButton.setImageResource(R.drawable.web_video_1x);
    } else if(speed == 1.25f) {
      speedButton.setImageResource(R.drawable.web_video_1x25);
    }else if(speed == 1.5f) {
      speedButton.setImageResource(R.drawable.web_video_1x5);
    } else if(speed == 2f) {
      speedButton.setImageResource(R.drawable.web_video_2x);
    }
  }

  /**
   * Builds the time-bar range from the current window, or from all windows when the multi-window
   * bar is active. Example: windows of 60s and 90s with the second one current give
   * positionOffsetMs 60,000 and a duration label of 2:30.
   */
  private void updateTimeline() {
    Player player = this.player;
    if (player == null) {
      return;
    }
    multiWindowTimeBarActive =
        showMultiWindowTimeBar && allWindowsHaveDuration(player.getCurrentTimeline(), window);
    long windowStartOffsetUs = 0;
    int adGroupCount = 0;
    positionOffsetMs = 0;
    Timeline timeline = player.getCurrentTimeline();
    if (!timeline.isEmpty()) {
      int currentWindowIndex = player.getCurrentWindowIndex();
      // Single-window mode loops once over the current window, so its start offset stays 0.
      int firstWindowIndex = multiWindowTimeBarActive ? 0 : currentWindowIndex;
      int lastWindowIndex = multiWindowTimeBarActive ? timeline.getWindowCount() - 1 : currentWindowIndex;
      for (int i = firstWindowIndex; i <= lastWindowIndex; i++) {
        if (i == currentWindowIndex) {
          positionOffsetMs = C.usToMs(windowStartOffsetUs);
        }
        timeline.getWindow(i, window);
        // An unknown duration stops the sum; that can only happen in single-window mode, because
        // allWindowsHaveDuration vetted every window otherwise, which the assertion checks.
        if (window.durationUs == C.TIME_UNSET) {
          Assertions.checkState(!multiWindowTimeBarActive);
          break;
        }
        for (int j = window.firstPeriodIndex; j <= window.lastPeriodIndex; j++) {
          timeline.getPeriod(j, period);
          int periodAdGroupCount = period.getAdGroupCount();
          for (int adGroupIndex = 0; adGroupIndex < periodAdGroupCount; adGroupIndex++) {
            long adGroupTimeUs = period.getAdGroupTimeUs(adGroupIndex);
            // A postroll is marked at the end of its period; a period of unknown duration gets no
            // postroll marker.
            if (adGroupTimeUs == C.TIME_END_OF_SOURCE) {
              if (period.durationUs == C.TIME_UNSET) {
                // Don't show ad markers for postrolls in windows with unknown duration.
                continue;
              }
              adGroupTimeUs = period.durationUs;
            }
            // Converts from period time to window time and drops markers that fall outside the
            // window.
            long adGroupTimeInWindowUs = adGroupTimeUs + period.getPositionInWindowUs();
            if (adGroupTimeInWindowUs >= 0 && adGroupTimeInWindowUs <= window.durationUs) {
              // Grows both arrays in step by doubling, 0, 1, 2, 4, 8 slots, so appending stays
              // cheap.
              if (adGroupCount == segmentTimesMs.length) {
                int newLength = segmentTimesMs.length == 0 ? 1 : segmentTimesMs.length * 2;
                segmentTimesMs = Arrays.copyOf(segmentTimesMs, newLength);
                segmentPlayed = Arrays.copyOf(segmentPlayed, newLength);
              }
              segmentTimesMs[adGroupCount] =
                  C.usToMs(windowStartOffsetUs + adGroupTimeInWindowUs);
              segmentPlayed[adGroupCount] = period.hasPlayedAdGroup(adGroupIndex);
              adGroupCount++;
            }
          }
        }
        // Accumulates window durations; after the loop this is the total duration shown in the
        // labels.
        windowStartOffsetUs += window.durationUs;
      }
    }

    long durationMs = C.usToMs(windowStartOffsetUs);
    if (durationView != null) {
      // The new layout without swipe shows the duration alone; every other layout prefixes " / "
      // so it reads after the position text.
      durationView.setText(((host.isNewLayout() && !host.isSwipeLayout()) ? "" : " / ") + Util.getStringForTime(formatBuilder, formatter, durationMs));
    }
    if (landscapeDurationView != null) {
      landscapeDurationView.setText(" / " + Util.getStringForTime(formatBuilder, formatter, durationMs));
      portraitDurationView.setText(" / " + Util.getStringForTime(formatBuilder, formatter, durationMs));
    }
    // The position must be refreshed after positionOffsetMs changes.
    updateProgress();
  }

  private void updateProgress() {
    // Detached views neither update nor reschedule, which ends the refresh loop until
    // onAttachedToWindow calls updateAll.
    if (!attachedToWindow) {
      return;
    }
    long position = 0;
    long bufferedPosition = 0;
    Player player = this.player;
    if (player != null) {
      // Content position, which leaves out ad playback time, shifted into the multi-window time
      // frame.
      position = positionOffsetMs + player.getContentPosition();
      bufferedPosition = positionOffsetMs + player.getContentBufferedPosition();
    }


    // While the user drags a seek bar, these texts are left to onProgressChanged.
    if (positionView != null && !scrubbing) {
      positionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
    }
    if (landscapePositionView != null && !scrubbing) {
      landscapePositionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
      portraitPositionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
    }
    // Bars hold a 0 to 100 percentage of the player's duration. Example: position 30,000 of
    // 120,000 sets progress 25. Without a download listener the full-screen bar's secondary
    // progress is shown full at 100.
    if (gesturePendingPosition == -1 && player != null && player.getDuration() > 0) {
      timeBar.setProgress((int) (position * 100 / player.getDuration()));
      timeBar.setSecondaryProgress((int) (bufferedPosition * 100 / player.getDuration()));
      fullScreenTimeBar.setProgress((int) (position * 100 / player.getDuration()));
      fullScreenTimeBar.setSecondaryProgress(downloadClickListener != null ? (int) (bufferedPosition * 100 / player.getDuration()) : 100);
    }
    // The listener hears progress only when a player is set and its duration is positive.
    if (progressUpdateListener != null && player != null && player.getDuration() > 0) {
      progressUpdateListener.onProgressUpdate(position, bufferedPosition);
    }

    // Cancel any pending updates and schedule a new one if necessary.
    removeCallbacks(updateProgressAction);
    int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
    // Playing: wait until the next whole media second, scaled by speed. Example: at 12,345ms and
    // speed 1.5, 655ms of media time becomes 436ms, inside the 200 to 1000ms range; at speed 0.5
    // it would be 1310ms and clamps to 1000.
    if (player != null && player.isPlaying()) {
      // Limit delay to the start of the next full second.
      long mediaTimeDelayMs = Math.min(MAX_UPDATE_INTERVAL_MS, 1000 - (position % 1000));

      // Scale the delay by the playback speed and keep it within the allowed update interval.
      float playbackSpeed = player.getPlaybackParameters().speed;
      long delayMs =
          playbackSpeed > 0 ? (long) (mediaTimeDelayMs / playbackSpeed) : MAX_UPDATE_INTERVAL_MS;
      delayMs = Util.constrainValue(delayMs, timeBarMinUpdateIntervalMs, MAX_UPDATE_INTERVAL_MS);
      postDelayed(updateProgressAction, delayMs);
    } else if (playbackState != Player.STATE_ENDED && playbackState != Player.STATE_IDLE) {
      postDelayed(updateProgressAction, 1000);
    }
  }

  /**
   * Gives focus to whichever of play or pause is shown in each visible bar; both bars may request
   * it, and the full-screen bar requests last.
   */
  private void requestButtonFocus() {
    boolean playing = isPlayingState();
    if (bottomLayout.getVisibility() == View.VISIBLE) {
      if (!playing && playButton != null) {
        playButton.requestFocus();
      } else if (playing && pauseButton != null){
        pauseButton.requestFocus();
      }
    }
    if (fullScreenBottomLayout.getVisibility() == View.VISIBLE) {
      if (!playing && fullScreenPlayButton != null) {
        fullScreenPlayButton.requestFocus();
      } else if (playing && fullScreenPauseButton != null) {
        fullScreenPauseButton.requestFocus();
      }
    }
  }

  /**
   * Within the first 3000ms, or in a dynamic window that cannot be seeked, goes to the previous
   * window's default position; otherwise restarts the current window at 0. Example: at 2,500ms
   * with a previous window it moves back, at 10,000ms it restarts. Does nothing on an empty
   * timeline or during an ad.
   */
  private void seekToPrevious(Player player) {
    Timeline timeline = player.getCurrentTimeline();
    if (timeline.isEmpty() || player.isPlayingAd()) {
      return;
    }
    int windowIndex = player.getCurrentWindowIndex();
    timeline.getWindow(windowIndex, window);
    int previousWindowIndex = player.getPreviousWindowIndex();
    if (previousWindowIndex != C.INDEX_UNSET
        && (player.getCurrentPosition() <= MAX_POSITION_FOR_SEEK_TO_PREVIOUS
            || (window.isDynamic && !window.isSeekable))) {
      seekToWindow(player, previousWindowIndex, C.TIME_UNSET);
    } else {
      seekToWindow(player, windowIndex, 0);
    }
  }

  /**
   * Moves to the next window's default position; on the last window, a dynamic one is sought to
   * its own default position and a static one is left alone.
   */
  private void seekToNext(Player player) {
    Timeline timeline = player.getCurrentTimeline();
    if (timeline.isEmpty() || player.isPlayingAd()) {
      return;
    }
    int windowIndex = player.getCurrentWindowIndex();
    int nextWindowIndex = player.getNextWindowIndex();
    if (nextWindowIndex != C.INDEX_UNSET) {
      seekToWindow(player, nextWindowIndex, C.TIME_UNSET);
    } else if (timeline.getWindow(windowIndex, window).isDynamic) {
      seekToWindow(player, windowIndex, C.TIME_UNSET);
    }
  }

  /**
   * A non-positive increment or an unseekable window turns rewind and fast-forward into no-ops.
   */
  private void rewind(Player player) {
    if (player.isCurrentWindowSeekable() && rewindIncrementMs > 0) {
      seekByOffset(player, -rewindIncrementMs);
    }
  }

  private void fastForward(Player player) {
    if (player.isCurrentWindowSeekable() && fastForwardIncrementMs > 0) {
      seekByOffset(player, fastForwardIncrementMs);
    }
  }

  /**
   * Acts through the full-screen buttons' performClick, so the same ControlListener path runs,
   * analytics included, then restarts the hide timer.
   */
  public void playOrPause() {
    if (player != null && player.isPlaying()) {
      fullScreenPauseButton.performClick();
    } else {
      fullScreenPlayButton.performClick();
    }
    postHideAction();
  }

  /**
   * Clamps to between 0 and the duration when the duration is known. Example: rewinding 5,000ms
   * from 2,000 gives -3,000, clamped to 0.
   */
  private void seekByOffset(Player player, long offsetMs) {
    long positionMs = player.getCurrentPosition() + offsetMs;
    long durationMs = player.getDuration();
    if (durationMs != C.TIME_UNSET) {
      positionMs = Math.min(positionMs, durationMs);
    }
    positionMs = Math.max(positionMs, 0);
    seekToWindow(player, player.getCurrentWindowIndex(), positionMs);
  }

  /**
   * In multi-window mode, maps a timeline position to a window and an offset in it. Example:
   * windows of 10,000 and 20,000ms and position 15,000 seek window 1 at 5,000; a position past the
   * end of the last window lands at its end.
   */
  private void seekToPosition(Player player, long positionMs) {
    Timeline timeline = player.getCurrentTimeline();
    int windowIndex;
    if (multiWindowTimeBarActive && !timeline.isEmpty()) {
      int windowCount = timeline.getWindowCount();
      windowIndex = 0;
      while (true) {
        long windowDurationMs = timeline.getWindow(windowIndex, window).getDurationMs();
        if (positionMs < windowDurationMs) {
          break;
        } else if (windowIndex == windowCount - 1) {
          // Seeking past the end of the last window should seek to the end of the timeline.
          positionMs = windowDurationMs;
          break;
        }
        positionMs -= windowDurationMs;
        windowIndex++;
      }
    } else {
      windowIndex = player.getCurrentWindowIndex();
    }
    boolean dispatched = seekToWindow(player, windowIndex, positionMs);
    if (!dispatched) {
      // The seek wasn't dispatched, so snap the progress bar back to the current position.
      updateProgress();
    }
  }

  /**
   * Every seek goes through the dispatcher; its boolean reports whether the seek was dispatched.
   */
  private boolean seekToWindow(Player player, int windowIndex, long positionMs) {
    return controlDispatcher.dispatchSeekTo(player, windowIndex, positionMs);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The flag is set before the calls below, because postHideAction and the update methods skip
    // their work while it is false.
    attachedToWindow = true;
    // Resumes a hide timer that ran while detached: an expired deadline hides at once, otherwise
    // only the remaining time is posted.
    if (hideAtMs != C.TIME_UNSET) {
      long delayMs = hideAtMs - SystemClock.uptimeMillis();
      if (delayMs <= 0) {
        hide();
      } else {
        postDelayed(hideAction, delayMs);
      }
    } else if (isVisible()) {
      postHideAction();
    }
    updateAll();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attachedToWindow = false;
    // Stops the refresh loop, then hides the controls.
    removeCallbacks(updateProgressAction);
    hide();
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent ev) {
    // At zero alpha the event is not consumed here, so the touch can go to whatever is behind this
    // view.
    if (getAlpha() == 0f) {
      return false;
    }
    // Holding a finger down cancels auto-hide; lifting it starts a fresh timeout.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      removeCallbacks(hideAction);
    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
      postHideAction();
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Media keys are handled before normal dispatch.
    return handleKeyEvent(event) || super.dispatchKeyEvent(event);
  }

  /**
   * Returns true for every key in isHandledKey once a player is set, even on key-up and repeats,
   * so those events are consumed. Fast-forward and rewind act on each key-down including repeats;
   * the others act only on the first press.
   */
  public boolean handleKeyEvent(KeyEvent event) {
    int keyCode = event.getKeyCode();
    Player player = this.player;
    if (player == null || !isHandledKey(keyCode)) {
      return false;
    }
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
        fastForward(player);
      } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
        rewind(player);
      } else if (event.getRepeatCount() == 0) {
        switch (keyCode) {
          case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // Toggles playWhenReady rather than reading isPlaying, so a buffering player is paused
            // as well.
            controlDispatcher.dispatchSetPlayWhenReady(player, !player.getPlayWhenReady());
            break;
          case KeyEvent.KEYCODE_MEDIA_PLAY:
            controlDispatcher.dispatchSetPlayWhenReady(player, true);
            break;
          case KeyEvent.KEYCODE_MEDIA_PAUSE:
            controlDispatcher.dispatchSetPlayWhenReady(player, false);
            break;
          case KeyEvent.KEYCODE_MEDIA_NEXT:
            seekToNext(player);
            break;
          case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            seekToPrevious(player);
            break;
          default:
            break;
        }
      }
    }
    return true;
  }

  /**
   * Counts as playing when the player wants to play and is neither idle nor ended, even while
   * buffering; this drives the button swap and focus.
   */
  private boolean isPlayingState() {
    return player != null
        && player.getPlaybackState() != Player.STATE_ENDED
        && player.getPlaybackState() != Player.STATE_IDLE
        && player.getPlayWhenReady();
  }

  /**
   * True only for at most 100 windows that all have a known duration; an empty timeline returns
   * true.
   */
  private static boolean allWindowsHaveDuration(Timeline timeline, Timeline.Window window) {
    if (timeline.getWindowCount() > MAX_WINDOWS_FOR_MULTI_WINDOW_TIME_BAR) {
      return false;
    }
    int windowCount = timeline.getWindowCount();
    for (int i = 0; i < windowCount; i++) {
      if (timeline.getWindow(i, window).durationUs == C.TIME_UNSET) {
        return false;
      }
    }
    return true;
  }

  /**
   * Clicks the compact pause button, which may be the host's, so the click runs ControlListener's
   * pause path; play() does the same for play.
   */
  public void pause() {
    if(pauseButton==null){
      return;
    }
    pauseButton.performClick();
  }

  public void play() {
    if(playButton==null){
      return;
    }
    playButton.performClick();
  }

  public void setOnDownloadClickListener(ClickListener listener) {
    downloadClickListener = listener;
  }

  public void setOnBackClickListener(OnClickListener receiver) {
    backClickListener = receiver;
  }

  public void setOnFsClickListener(OnClickListener orienClick) {
    fullScreenClickListener = orienClick;
  }

  public void setOnOrientationClkListener(OnClickListener orienClick) {
    orientationClickListener = orienClick;
  }

  /**
   * Seeks to the current window's default position; a null player throws.
   */
  public void seekToCurrentWindow() {
    seekToWindow(player, player.getCurrentWindowIndex(), C.TIME_UNSET);
  }

  /**
   * Switches between layouts and needs a player, since button states come from player.isPlaying.
   * In full screen the compact bar and seek bar hide, the full-screen bar, clock and battery show,
   * and the title moves to 48/14/51dp margins at 16sp; the download icon appears only with a
   * listener and isDownVersion true.
   */
  public void applyFullScreenLayout(boolean isFullScreen, boolean isDownVersion) {
    fullScreenButton.setSelected(isFullScreen);
    if (isFullScreen) {
      setSpeedImageResource(player.getPlaybackParameters().speed);
      playButton.setVisibility(View.GONE);
      pauseButton.setVisibility(View.GONE);
      fullScreenPlayButton.setVisibility(player.isPlaying() ? View.GONE : View.VISIBLE);
      fullScreenPauseButton.setVisibility(player.isPlaying() ? View.VISIBLE : View.GONE);
      downloadButton.setVisibility(downloadClickListener != null && isDownVersion ? VISIBLE : GONE);
      fullScreenBottomLayout.setVisibility(View.VISIBLE);
      updateLockHint(true);
      bottomLayout.setVisibility(View.GONE);
      timeBar.setVisibility(View.GONE);
      fullScreenButton.setVisibility(View.INVISIBLE);
      orientationButton.setVisibility(View.VISIBLE);
      // In full screen, previous and next are hidden only when preNextClickListener is set; in
      // compact mode they are always hidden.
      if (this.preNextClickListener != null) {
        previousButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
      }
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)titleView.getLayoutParams();
      params.leftMargin = DensityUtils.dp2px(getContext(), 48);
      params.topMargin = DensityUtils.dp2px(getContext(), 14);
      params.rightMargin = DensityUtils.dp2px(getContext(), 51);
      titleView.setLayoutParams(params);
      titleView.setTextSize(16);
      backButton.setVisibility(showBackButtonFullScreen ? View.VISIBLE : View.GONE);
      batteryTimeLayout.setVisibility(View.VISIBLE);
      Date date = new Date(System.currentTimeMillis());
      timeView.setText(timeFormat.format(date));
      int currentPower = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
      batteryView.setPower(currentPower);
    } else {
      // Compact: the title moves to 12/6/12dp margins at 14sp, and the full-screen button shows
      // only if setShowFullScreen allowed it, otherwise INVISIBLE so it keeps its space.
      playButton.setVisibility(player.isPlaying() ? View.GONE : View.VISIBLE);
      pauseButton.setVisibility(player.isPlaying() ? View.VISIBLE : View.GONE);
      downloadButton.setVisibility(View.GONE);
      fullScreenBottomLayout.setVisibility(View.GONE);
      updateLockHint(false);
      fullScreenButton.setVisibility(showFullScreenButton ? View.VISIBLE : View.INVISIBLE);
      orientationButton.setVisibility(View.GONE);
      bottomLayout.setVisibility(View.VISIBLE);
      timeBar.setVisibility(View.VISIBLE);
      previousButton.setVisibility(View.GONE);
      nextButton.setVisibility(View.GONE);
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)titleView.getLayoutParams();
      params.leftMargin = DensityUtils.dp2px(getContext(), 12);
      params.topMargin = DensityUtils.dp2px(getContext(), 6);
      params.rightMargin = DensityUtils.dp2px(getContext(), 12);
      titleView.setLayoutParams(params);
      titleView.setTextSize(14);
      backButton.setVisibility(View.GONE);
      batteryTimeLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Toggling the bar also shows or dismisses the lock hint and the back button.
   */
  public void setFullScreenBottomLayoutVisible(boolean isVisible) {
    if (isVisible) {
      fullScreenBottomLayout.setVisibility(View.VISIBLE);
      updateLockHint(true);
      backButton.setVisibility(showBackButtonFullScreen ? View.VISIBLE : View.GONE);
    } else {
      fullScreenBottomLayout.setVisibility(View.GONE);
      backButton.setVisibility(View.GONE);
      updateLockHint(false);
    }
  }

  /**
   * Enables updateLockHint; until this is called with true the hint never shows.
   */
  public void setAgainEnterInTwoSecond_toFull(boolean isAgain) {
    lockHintEnabled = isAgain;
  }

  public View getPreImg() {
    return previousButton;
  }

  public View getNextImg() {
    return nextButton;
  }

  /**
   * Moves both bars to a gesture target and freezes them there until
   * setGesturePendingPosition(-1). Example: target 45,000 of a 180,000 duration sets progress 25.
   * A null player throws.
   */
  public void setGestureProgress(int goToPosition) {
    gesturePendingPosition = goToPosition;
    if (player.getDuration() > 0) {
      timeBar.setProgress((int) (gesturePendingPosition * 100 / player.getDuration()));
      fullScreenTimeBar.setProgress((int) (gesturePendingPosition * 100 / player.getDuration()));
    }
  }

  public void setOnPreNextClickListener(ActionCallbacks preNextClick) {
    preNextClickListener = preNextClick;

  }

  public void setDottingListener(ValuesCallback dottingListener) {
    this.dottingListener = dottingListener;
  }

  public void setOnSpeedClickListener(OnClickListener ospeedClkLsn) {
    speedClickListener = ospeedClkLsn;
  }

  /**
   * Stops any running animation, clears the foreground drawable and puts back the static icon as
   * the background.
   */
  public void resetDownloadIcon() {
    if (downloadButton != null) {
      downloadButton.clearAnimation();
      downloadButton.setImageDrawable(null);
      downloadButton.setBackgroundResource(R.drawable.ic_icon_get_app_white);
    }
  }

  public View getmDownBtn() {
    return downloadButton;
  }

  /**
   * The keys handleKeyEvent consumes; other keys fall through to normal dispatch.
   */
  private static boolean isHandledKey(int keyCode) {
    return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
        || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
        || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
        || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
        || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
  }

  public boolean getShowVrButton() {
    return false;
  }

  /**
   * Returns true unconditionally, so show, hide and the analytics labels below always take their
   * full-screen branch.
   */
  public boolean isFullScreen() {
    return true;
  }

  public void setShowVrButton(boolean value) {
  }

  public void setVrButtonListener(OnClickListener listener) {
  }

  /**
   * One listener for player events, control clicks and both seek bars; each callback reads the
   * enclosing view's current player field.
   */
  private final class ControlListener
      implements Player.EventListener, OnClickListener, SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (player == null) {
        return;
      }
      positionView.setText(Util.getStringForTime(formatBuilder, formatter, player.getCurrentPosition()));
      landscapePositionView.setText(Util.getStringForTime(formatBuilder, formatter, player.getCurrentPosition()));
      portraitPositionView.setText(Util.getStringForTime(formatBuilder, formatter, player.getCurrentPosition()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      // Stops updateProgress from overwriting the position texts during a drag.
      scrubbing = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      scrubbing = false;
      if (player != null) {
        // Converts the 0 to 100 bar back to milliseconds. Example: progress 25 of a 120,000ms
        // duration seeks to 30,000.
        seekToPosition(player, player.getDuration() * seekBar.getProgress() / 100);
      }
      // Reports the seek through the analytics callback, labelled for full-screen or detail view.
      if (dottingListener != null) {
        if (isFullScreen()) {
          dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "progress", "");
        } else {
          dottingListener.onValues("sdj_newsdetail_player", "click", "videodetail", "progress", "");
        }
      }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // State changes swap play and pause and restart the refresh loop, since the loop stops in
      // idle or ended states.
      updatePlayPauseButtons();
      updateProgress();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
      updateProgress();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
      updateRepeatToggleButton();
      updateNavigation();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
      // Window changes move positionOffsetMs and the ad markers, so navigation and the timeline
      // are rebuilt.
      updateNavigation();
      updateTimeline();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
      updateNavigation();
      updateTimeline();
    }

    @Override
    public void onClick(View view) {
      // Clicks are ignored until a player is set.
      Player player = PlayerControlView.this.player;
      if (player == null) {
        return;
      }
      // Buttons are matched by identity, in order, and the first match handles the click. Next and
      // previous only call the callbacks; they do not seek.
      if (nextButton == view){
        if (preNextClickListener != null) {
          preNextClickListener.onSecondary();
        }
        if (dottingListener != null) {
          dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "next", "");
        }
      } else if (previousButton == view){
        // The full-screen, orientation and back buttons require their listeners to have been set
        // before they are clicked.
        if (preNextClickListener != null) {
          preNextClickListener.onPrimary();
        }
        if (dottingListener != null) {
          dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "last", "");
        }
      } else if (fullScreenButton == view) {
        fullScreenClickListener.onClick(fullScreenButton);
      } else if (exitFullScreenButton == view) {
        // The exit and back buttons both call backClickListener, each passing the exit button as
        // the view.
        backClickListener.onClick(exitFullScreenButton);
      } else if (backButton == view) {
        backClickListener.onClick(exitFullScreenButton);
      } else if (orientationButton == view){
        orientationClickListener.onClick(orientationButton);
      } else if (fullScreenOrientationButton == view) {
        orientationClickListener.onClick(fullScreenOrientationButton);
      } else if (playButton == view ) {
        // Idle asks the preparer to prepare; ended restarts the current window at its default
        // position; then playWhenReady is set. Only the compact play button also posts a
        // MediaPlayEvent(2) on the event bus.
        if (player.getPlaybackState() == Player.STATE_IDLE) {
          if (playbackPreparer != null) {
            playbackPreparer.preparePlayback();
          }
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
          seekToWindow(player, player.getCurrentWindowIndex(), C.TIME_UNSET);
        }
        EventBusUtils.post(new MediaPlayEvent(2));
        controlDispatcher.dispatchSetPlayWhenReady(player, true);
        if (dottingListener != null) {
          if (isFullScreen()) {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "play", "");
          } else {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videodetail", "play", "");
          }
        }
      } else if (pauseButton == view ) {
        // Pause only clears playWhenReady; the button swap follows when the player reports the
        // change to onPlayerStateChanged.
        controlDispatcher.dispatchSetPlayWhenReady(player, false);
        if (dottingListener != null) {
          if (isFullScreen()) {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "pause", "");
          } else {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videodetail", "pause", "");
          }
        }
      }
      else if (fullScreenPlayButton == view ) {
        // Same steps as the compact play button, without the event bus post.
        if (player.getPlaybackState() == Player.STATE_IDLE) {
          if (playbackPreparer != null) {
            playbackPreparer.preparePlayback();
          }
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
          seekToWindow(player, player.getCurrentWindowIndex(), C.TIME_UNSET);
        }
        controlDispatcher.dispatchSetPlayWhenReady(player, true);
        if (dottingListener != null) {
          if (isFullScreen()) {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "play", "");
          } else {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videodetail", "play", "");
          }
        }
      } else if (fullScreenPauseButton == view ) {
        controlDispatcher.dispatchSetPlayWhenReady(player, false);
        if (dottingListener != null) {
          if (isFullScreen()) {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "pause", "");
          } else {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videodetail", "pause", "");
          }
        }
      }
    }
  }

  /**
   * Callback for the video-cut button, set through setOnVideoCutClickListener.
   */
  public interface VideoCutClickListener{
    public void onVideoCutClick(View v);
  }

  /**
   * Callback for the photo button, set through setOnPhotoClickListener.
   */
  public interface PhotoClickListener{
    public void onPhotoClick(View v);
  }
}
