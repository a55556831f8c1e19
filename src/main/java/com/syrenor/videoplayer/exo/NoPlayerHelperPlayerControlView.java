/*
 * Draws and drives playback controls for an ExoPlayer Player. These are play and pause buttons in
 * a normal and a full-screen bottom bar, two seek bars, position and duration text, and volume,
 * speed, back, orientation, photo and cut buttons. Player events reach the inner
 * ComponentListener, which calls updateAll, updateTimeline or updateProgress. Clicks and seek-bar
 * releases go back out through the ControlDispatcher or host callbacks. updateProgress and
 * hideAction are posted on this view, so progress refreshes during playback and the controller
 * hides after showTimeoutMs without a touch. Most refreshes need the view attached and visible,
 * and attaching runs them all again.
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
import com.syrenor.videoplayer.ui.PopupCallbacks;
import com.common.unit.AlphaTouchLottieAnimationView;
import com.common.unit.AppStateChecker;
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
 * Inflates exo_playback_control_view into itself, so every findViewById in the constructor looks
 * up children of that layout. The one exception is progressBar, which may come from the host
 * context instead.
 */
public class NoPlayerHelperPlayerControlView extends FrameLayout {

  static {
    // Runs once when the class loads and adds the UI module name to the modules
    // ExoPlayerLibraryInfo reports.
    ExoPlayerLibraryInfo.registerModule("goog.exo.ui");
  }

  /**
   * hasKnownWindowDurations refuses a multi-window time bar when the timeline has more than this
   * many windows.
   */
  private static final int MAX_WINDOWS_FOR_MULTI_WINDOW_TIME_BAR = 100;
  /**
   * Same value as ExoPlayer's C.TIME_UNSET. As a seek position it asks for the window's default
   * position, and in hideAtMs it means no hide is scheduled.
   */
  private static final long TIME_UNSET = -9223372036854775807L;
  private static final int INDEX_UNSET = -1;
  /**
   * STATE_IDLE and STATE_ENDED hold the values of Player.STATE_IDLE and Player.STATE_ENDED and are
   * compared with getPlaybackState().
   */
  private static final int STATE_IDLE = 1;
  private static final int STATE_ENDED = 4;
  /**
   * Within this many milliseconds of a window's start, seekToPreviousWindow goes to the previous
   * window instead of restarting the current one.
   */
  private static final long MAX_POSITION_FOR_SEEK_TO_PREVIOUS = 3000;

  private final float playAlpha;
  private final float dimmedAlpha;

  /**
   * One object serves as the player listener, as the click listener for most buttons and as the
   * change listener for both seek bars.
   */
  private final ComponentListener componentListener;

  private final View bottomLayout;
  private final View fullScreenBottomLayout;
  private final View fullScreenPlayButton;
  private final View fullScreenPauseButton;
  private final View playButton;
  private final View pauseButton;
  private final ImageView backButton;
  private final ImageView photoButton;
  private final ImageView videoCutButton;
  private final View fullScreenButton;
  private final View exitFullScreenButton;
  private final View orientationButton;
  private final View fullScreenOrientationButton;
  private final View prevButton;
  private final View nextButton;
  private final TextView titleView;
  private final TextView timeView;
  private final BatteryView batteryView;
  private final LinearLayout batteryTimeLayout;
  private final TextView durationView;
  private final TextView positionView;
  private final TextView portraitPositionView;
  private final TextView landscapePositionView;
  private final TextView portraitDurationView;
  private final TextView landscapeDurationView;
  /**
   * May be replaced by a SeekBar supplied by a PlayerHelper context, which is why setAlpha and
   * setVisibility copy this view's state onto it.
   */
  private SeekBar progressBar;
  private SeekBar fullScreenProgressBar;
  private ImageView downloadButton;

  /**
   * 24-hour clock text for the full-screen time view, refreshed each time show runs in full
   * screen.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
  private BatteryManager batteryManager;
  private ImageView volumeButton;
  /**
   * Holds beforeMuteVolume, the music-stream volume saved when the volume button mutes.
   */
  private SharedPreferences preferences = null;
  private ImageView speedButton;

  private Player player;
  private PlaybackPreparer playbackPreparer;
  private ProgressUpdateListener progressUpdateListener;
  private PopupCallbacks.ClickListener downloadListener;
  private PopupCallbacks.ActionCallbacks preNextListener;
  private PopupCallbacks.ValuesCallback dottingListener;
  private View.OnClickListener backClickListener;
  private View.OnClickListener fullScreenClickListener;
  private View.OnClickListener orientationClickListener;
  public OnPhotoClickListener photoListener;
  public OnVideoCutClickListener videoCutListener;
  private OnClickListener speedClickListener;

  /**
   * Set by onAttachedToWindow and cleared by onDetachedFromWindow. While false, updateProgress and
   * the button updates return early, and hideAfterTimeout does not post hideAction.
   */
  private boolean attachedToWindow;
  private int rewindIncrementMs;
  private int fastForwardIncrementMs;
  private int showTimeoutMs;
  private int repeatToggleModes;
  private boolean showShuffleButton;
  private boolean showMultiWindowTimeBar;
  private boolean multiWindowTimeBar;
  /**
   * True between onStartTrackingTouch and onStopTrackingTouch; updateProgress leaves the position
   * text alone while it is set.
   */
  private boolean scrubbing;
  private int timeBarMinUpdateIntervalMs;
  /**
   * SystemClock.uptimeMillis() time at which the controller should hide, or TIME_UNSET. It is kept
   * even while detached so onAttachedToWindow can post the remaining delay.
   */
  private long hideAtMs;
  /**
   * Filled by updateTimeline with one entry per ad group found. The arrays grow by doubling, so
   * their length can exceed the number of entries written.
   */
  private long[] adGroupTimesMs;
  private boolean[] playedAdGroups;
  private long[] extraAdGroupTimesMs;
  private boolean[] extraPlayedAdGroups;
  /**
   * Set by updateTimeline and added to the content and buffered positions in updateProgress.
   */
  private long windowStartOffsetUs;

  private final CopyOnWriteArrayList<VisibilityListener> visibilityListeners;
  /**
   * Scratch objects: window holds a Timeline.Period and period holds a Timeline.Window. Each
   * getPeriod or getWindow call overwrites them, so their fields are only meaningful right after
   * the call that filled them.
   */
  private final Timeline.Period window;
  private final Timeline.Window period;
  /**
   * Shared buffer for Util.getStringForTime, which reuses it for every formatted time. All callers
   * run on the main thread.
   */
  private final StringBuilder formatBuilder;
  private final Formatter formatter;

  private ControlDispatcher controlDispatcher;

  /**
   * Posted by updateProgress to itself, so progress keeps refreshing while playback continues. The
   * removeCallbacks before each post keeps at most one pending.
   */
  private final Runnable updateProgressAction = new Runnable() {
    @Override
    public void run() {
      updateProgress();
    }
  };
  /**
   * Posted by hideAfterTimeout, and removed on touch down, on hide or on detach.
   */
  private final Runnable hideAction = new Runnable() {
    @Override
    public void run() {
      hide();
    }
  };

  private VolumeChangeObserver volumeChangeObserver;
  private int beforeMuteVolume;
  private AudioManager audioManager;
  /**
   * -1 means no gesture is in progress. Any other value stops updateProgress from moving either
   * seek bar until it is set back to -1.
   */
  private int gesturePendingPosition = -1;

  /**
   * Fades used only in full screen. Showing fades in over 120 ms and calls makeVisible at the end;
   * hiding fades out over 320 ms and calls makeInvisible at the end.
   */
  private AlphaAnimation showAnimation;
  private AlphaAnimation hideAnimation;

  public NoPlayerHelperPlayerControlView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NoPlayerHelperPlayerControlView(
      Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, attrs);
  }

  /**
   * Sets the defaults first: 5 s rewind, 15 s fast forward, 3 s show timeout and a 200 ms minimum
   * progress interval. It then inflates the layout and wires every control to its listener.
   */
  public NoPlayerHelperPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr, AttributeSet playbackAttrs) {
    super(context, attrs, defStyleAttr);

    rewindIncrementMs = 5000;
    fastForwardIncrementMs = 15000;
    showTimeoutMs = 3000;
    repeatToggleModes = 0;
    timeBarMinUpdateIntervalMs = 200;
    hideAtMs = TIME_UNSET;
    showShuffleButton = false;
    visibilityListeners = new CopyOnWriteArrayList<>();
    window = new Timeline.Period();
    period = new Timeline.Window();
    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());
    adGroupTimesMs = new long[0];
    playedAdGroups = new boolean[0];
    extraAdGroupTimesMs = new long[0];
    extraPlayedAdGroups = new boolean[0];
    componentListener = new ComponentListener();
    controlDispatcher = new DefaultControlDispatcher();

    int controllerLayoutId = R.layout.exo_playback_control_view;

    LayoutInflater.from(context).inflate(controllerLayoutId, this);
    // When AppStateChecker reports enabled, the right margins of two views shrink by 40 dp
    // converted to pixels.
    if (AppStateChecker.isEnabled()){
      int marginValue = AppStateChecker.dpToPx(getContext(),40.0F);
      RelativeLayout.LayoutParams mq = (RelativeLayout.LayoutParams) findViewById(R.id.exo_audio_only_full).getLayoutParams();
      mq.rightMargin-=marginValue;
      RelativeLayout.LayoutParams mq2 = (RelativeLayout.LayoutParams) findViewById(R.id.tvRender).getLayoutParams();
      mq2.rightMargin-=marginValue;
    }
    setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

    durationView = findViewById(R.id.exo_duration);
    positionView = findViewById(R.id.exo_position);
    portraitPositionView = findViewById(R.id.full_screen_bottom_layout_portrait_position);
    landscapePositionView = findViewById(R.id.full_screen_bottom_layout_landscape_position);
    portraitDurationView = findViewById(R.id.full_screen_bottom_layout_portrait_duration);
    landscapeDurationView = findViewById(R.id.full_screen_bottom_layout_landscape_duration);
    // A context that implements PlayerHelper and returns a SeekBar takes over progress display.
    // The layout's own seek bar is hidden with GONE and alpha 0, and the supplied bar receives
    // both the listeners and the updates.
    if (this.getContext() instanceof PlayerHelper){
      PlayerHelper playerHelper = (PlayerHelper) this.getContext();
      SeekBar seekBar = playerHelper.getSeekBar();
      if (seekBar != null){
        findViewById(R.id.news_video_player_seek).setVisibility(View.GONE);
        findViewById(R.id.news_video_player_seek).setAlpha(0);
        progressBar = seekBar;
      }
    }
    if (progressBar == null) progressBar = findViewById(R.id.news_video_player_seek);
    progressBar.setOnSeekBarChangeListener(componentListener);
    // Stops parent views from intercepting the drag. It returns false so the SeekBar still handles
    // the touch itself.
    progressBar.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (progressBar != null && progressBar.getParent() != null){
          progressBar.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
      }
    });

    fullScreenProgressBar = findViewById(R.id.full_screen_news_video_player_seek);
    fullScreenProgressBar.setOnSeekBarChangeListener(componentListener);
    fullScreenProgressBar.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (fullScreenProgressBar != null && fullScreenProgressBar.getParent() != null){
          fullScreenProgressBar.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
      }
    });

    downloadButton = findViewById(R.id.full_screen_download);
    findViewById(R.id.full_screen_download_out).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          if (downloadButton.getVisibility() != VISIBLE || downloadButton.getAlpha() <= 0) return;
          if (((AlphaTouchLottieAnimationView) downloadButton).getLiveType()){
            return;
          }
          if (NoPlayerHelperPlayerControlView.this.getContext() == null) return;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    preferences = NoPlayerHelperPlayerControlView.this.getContext().getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE);
    audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    volumeButton = findViewById(R.id.full_screen_volume);
    // The icon starts from the current music-stream volume; later changes come from
    // volumeChangeObserver.
    volumeButton.setImageResource(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 ? R.drawable.web_video_mute : R.drawable.web_video_volume);
    volumeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Example: at volume 7 a click saves 7 and sets 0, and the next click finds 0 and restores
        // 7. With no saved value the default is the current volume, 0, so the restore uses 1
        // instead. Flag 0 asks for no system volume panel.
        beforeMuteVolume = preferences.getInt("beforeMuteVolume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        final int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (cur == 0) {
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, beforeMuteVolume == 0 ? 1 : beforeMuteVolume, 0);
        } else {
          SharedPreferences.Editor edit = preferences.edit();
          edit.putInt("beforeMuteVolume", cur);
          edit.apply();
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
      }
    });
    volumeChangeObserver = new VolumeChangeObserver(context);
    volumeChangeObserver.registerReceiver();
    // Switches the icon between mute and volume each time the observer reports a new volume, with
    // zero meaning mute.
    volumeChangeObserver.setVolumeListener(new VolumeChangeObserver.Companion.VolumeListener() {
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
    // Forwards only to speedClickListener; the icon changes separately through
    // setSpeedImageResource.
    speedButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (speedClickListener != null) {
          speedClickListener.onClick(v);
        }
      }
    });
    showAnimation = new AlphaAnimation(0.0f, 1.0f);
    showAnimation.setDuration(120L);
    showAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        makeVisible();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    hideAnimation = new AlphaAnimation(1.0f, 0.0f);
    hideAnimation.setDuration(320L);
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        makeInvisible();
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
    // Back, full-screen, exit, orientation, play, pause, previous and next clicks all go to
    // componentListener.onClick, which tells the views apart by identity.
    backButton.setOnClickListener(componentListener);
    playButton = findViewById(R.id.exo_play);
    // Play, pause, previous and next are null-checked before wiring, so the layout may leave them
    // out. The other buttons are used without a check.
    if (playButton != null) {
      playButton.setOnClickListener(componentListener);
    }
    fullScreenPlayButton = findViewById(R.id.full_screen_play);
    if (fullScreenPlayButton != null) {
      fullScreenPlayButton.setOnClickListener(componentListener);
    }
    pauseButton = findViewById(R.id.exo_pause);
    if (pauseButton != null) {
      pauseButton.setOnClickListener(componentListener);
    }
    fullScreenPauseButton = findViewById(R.id.full_screen_pause);
    if (fullScreenPauseButton != null) {
      fullScreenPauseButton.setOnClickListener(componentListener);
    }
    fullScreenBottomLayout = findViewById(R.id.full_screen_bottom_layout);
    fullScreenButton = findViewById(R.id.exo_fs);
    fullScreenButton.setOnClickListener(componentListener);
    exitFullScreenButton = findViewById(R.id.exit_full_screen);
    exitFullScreenButton.setOnClickListener(componentListener);
    orientationButton = findViewById(R.id.exo_orientation);
    orientationButton.setOnClickListener(componentListener);
    fullScreenOrientationButton = findViewById(R.id.full_screen_orientation);
    fullScreenOrientationButton.setOnClickListener(componentListener);
    bottomLayout = findViewById(R.id.exo_bottom_layout);
    prevButton = findViewById(R.id.exo_prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(componentListener);
    }
    nextButton = findViewById(R.id.exo_next);
    if (nextButton != null) {
      nextButton.setOnClickListener(componentListener);
    }
    // Read in show for the battery percentage passed to batteryView.
    batteryManager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
    photoButton = findViewById(R.id.ivPhoto);
    photoButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (photoListener == null) return;
        photoListener.onPhotoClick(v);
      }
    });
    videoCutButton = findViewById(R.id.ivVideoCut);
    videoCutButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (videoCutListener == null) return;
        videoCutListener.onVideoCutClick(v);
      }
    });
    setShowVrButton(false);
    context.getResources();
    playAlpha = 1f;
    dimmedAlpha = 0.3f;
  }

  /**
   * Shows or hides the photo and cut buttons together. Nothing happens if either one was not found
   * in the layout.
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

  public void setOnPhotoClickListener(OnPhotoClickListener photoClickListener) {
    this.photoListener = photoClickListener;
  }

  public void setOnVideoCutClickListener(OnVideoCutClickListener videoClickListener) {
    this.videoCutListener = videoClickListener;
  }

  /**
   * Passing -1 lets updateProgress move the seek bars again after a gesture.
   */
  public void setGesturePendingPosition(int progress) {
    gesturePendingPosition = progress;
  }

  /**
   * Hiding disables the exit button, makes it transparent and narrows it to 1 pixel, leaving it in
   * the layout.
   */
  public void setExitFullScreenVisible(boolean visible) {
    if (exitFullScreenButton != null && !visible) {
      exitFullScreenButton.setEnabled(false);
      exitFullScreenButton.setAlpha(0);
      RelativeLayout.LayoutParams mq = (RelativeLayout.LayoutParams) exitFullScreenButton.getLayoutParams();
      mq.width = 1;
      exitFullScreenButton.requestLayout();
    }
  }

  public void setTitleText(String text) {
    titleView.setText(text);
  }

  /**
   * Finishes a show: it sets VISIBLE and tells every visibility listener. It then refreshes
   * controls and focus, which need isVisible() to be true first.
   */
  private void makeVisible() {
    setVisibility(VISIBLE);
    for (VisibilityListener visibilityListener : visibilityListeners) {
      visibilityListener.onVisibilityChange(getVisibility());
    }
    updateAll();
    updateFocus();
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    // Only one view of each portrait/landscape pair of position and duration texts is visible,
    // chosen from the new orientation. updateTimeline and updateProgress write both views of each
    // pair.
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

  public Player getPlayer() {
    return player;
  }

  /**
   * The assertions throw when this is called off the main thread or given a player on another
   * looper. The same player returns early so the listener is not added twice; otherwise the
   * listener moves from the old player to the new one.
   */
  public void setPlayer(Player player) {
    Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
    Assertions.checkArgument(
        player == null || player.getApplicationLooper() == Looper.getMainLooper());
    if (this.player == player) {
      return;
    }
    if (this.player != null) {
      this.player.removeListener(componentListener);
    }
    this.player = player;
    if (player != null) {
      player.addListener(componentListener);
    }
    updateAll();
  }

  /**
   * Takes effect in updateTimeline, which also requires every window duration to be known.
   */
  public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
    this.showMultiWindowTimeBar = showMultiWindowTimeBar;
    updateTimeline();
  }

  public void addVisibilityListener(VisibilityListener listener) {
    visibilityListeners.add(listener);
  }

  public void removeVisibilityListener(VisibilityListener listener) {
    visibilityListeners.remove(listener);
  }

  public void setProgressUpdateListener(ProgressUpdateListener listener) {
    this.progressUpdateListener = listener;
  }

  public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
    this.playbackPreparer = playbackPreparer;
  }

  public void setControlDispatcher(ControlDispatcher controlDispatcher) {
    // Null falls back to a new DefaultControlDispatcher, so controlDispatcher is never null.
    this.controlDispatcher =
        controlDispatcher == null ? new DefaultControlDispatcher() : controlDispatcher;
  }

  /**
   * Read by rewind and fastForward on each matching media-key press.
   */
  public void setRewindIncrementMs(int rewindMs) {
    this.rewindIncrementMs = rewindMs;
    updateNavigation();
  }

  public void setFastForwardIncrementMs(int fastForwardMs) {
    this.fastForwardIncrementMs = fastForwardMs;
    updateNavigation();
  }

  public int getShowTimeoutMs() {
    return showTimeoutMs;
  }

  /**
   * When the controller is visible, reschedules the pending hide with the new timeout; zero or
   * less cancels auto-hide.
   */
  public void setShowTimeoutMs(int showTimeoutMs) {
    this.showTimeoutMs = showTimeoutMs;
    if (isVisible()) {
      hideAfterTimeout();
    }
  }

  public int getRepeatToggleModes() {
    return repeatToggleModes;
  }

  /**
   * Brings the player's current mode into the allowed set. With 0, any non-zero mode becomes 0;
   * with 1, mode 2 becomes 1; with 2, mode 1 becomes 2. Other combinations are left as they are.
   */
  public void setRepeatToggleModes(int repeatToggleModes) {
    this.repeatToggleModes = repeatToggleModes;
    if (player != null) {
      int currentMode = player.getRepeatMode();
      if (repeatToggleModes == 0 && currentMode != 0) {
        controlDispatcher.dispatchSetRepeatMode(player, 0);
      } else if (repeatToggleModes == 1
          && currentMode == 2) {
        controlDispatcher.dispatchSetRepeatMode(player, 1);
      } else if (repeatToggleModes == 2
          && currentMode == 1) {
        controlDispatcher.dispatchSetRepeatMode(player, 2);
      }
    }
    updateRepeatModeButton();
  }

  public boolean getShowShuffleButton() {
    return showShuffleButton;
  }

  public void setShowShuffleButton(boolean showShuffleButton) {
    this.showShuffleButton = showShuffleButton;
    updateShuffleButton();
  }

  /**
   * Clamped to 16..1000 ms, so 5 becomes 16 and 2000 becomes 1000.
   */
  public void setTimeBarMinUpdateInterval(int minUpdateIntervalMs) {
    this.timeBarMinUpdateIntervalMs =
        Util.constrainValue(minUpdateIntervalMs, 16, 1000);
  }

  /**
   * With no argument or true, full screen fades in; false shows at once. Outside full screen it
   * always shows at once and hides the back button and the clock/battery row. hideAfterTimeout
   * runs on every call, so showing an already visible controller restarts its countdown.
   */
  public void show(boolean... enableAnim) {
    if (!isVisible()) {
      if (isFullScreen()) {
        backButton.setVisibility(VISIBLE);
        // In full screen the clock and battery percentage are refreshed on each show, with the
        // time formatted as HH:mm, e.g. 14:05.
        Date dt = new Date(System.currentTimeMillis());
        timeView.setText(dateFormat.format(dt));
        int power = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        batteryView.setPower(power);
        if (enableAnim == null || enableAnim.length <= 0 || enableAnim[0]) {
          startAnimation(showAnimation);
        } else {
          makeVisible();
        }
      } else {
        backButton.setVisibility(GONE);
        batteryTimeLayout.setVisibility(GONE);
        setVisibility(VISIBLE);
        for (VisibilityListener visibilityListener : visibilityListeners) {
          visibilityListener.onVisibilityChange(getVisibility());
        }
        updateAll();
        updateFocus();
      }
    }
    hideAfterTimeout();
  }

  /**
   * Alpha is copied to progressBar because it may not be a child of this view.
   */
  @Override
  public void
  setAlpha(float alpha) {
    super.setAlpha(alpha);
    progressBar.setAlpha(alpha);
  }

  /**
   * Becoming visible shows the progress bar only when the window lacks FLAG_FULLSCREEN; any other
   * visibility hides it.
   */
  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility == View.VISIBLE) {
      if (!isFullScreenWindow()){
        progressBar.setVisibility(VISIBLE);
      }
    } else {
      progressBar.setVisibility(GONE);
    }

  }

  /**
   * Reads FLAG_FULLSCREEN from the Activity window, and any exception, such as a context that is
   * not an Activity, gives false. isFullScreen reads the full-screen button's selected state
   * instead.
   */
  public boolean isFullScreenWindow() {
    try {
      Activity activity = (Activity) getContext();
      WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
      boolean isFullScreen = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
      return isFullScreen ;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * In full screen it fades out unless false is passed, then makeInvisible finishes the hide;
   * otherwise the view goes GONE at once. Both paths remove the pending hideAction and reset
   * hideAtMs.
   */
  public void hide(boolean... enableAnim) {
    if (isVisible()) {
      if (isFullScreen()) {
        if (enableAnim == null || enableAnim.length <= 0 || enableAnim[0]) {
          startAnimation(hideAnimation);
        } else {
          makeInvisible();
        }
      } else {
        setVisibility(GONE);
        for (VisibilityListener visibilityListener : visibilityListeners) {
          visibilityListener.onVisibilityChange(getVisibility());
        }
        removeCallbacks(hideAction);
        hideAtMs = TIME_UNSET;
      }
    }
  }

  private void makeInvisible() {
    setVisibility(GONE);
    for (VisibilityListener visibilityListener : visibilityListeners) {
      visibilityListener.onVisibilityChange(getVisibility());
    }
    removeCallbacks(hideAction);
    hideAtMs = TIME_UNSET;
  }

  public boolean isVisible() {
    return getVisibility() == VISIBLE;
  }

  /**
   * Example: with showTimeoutMs 3000 at uptime 10000, hideAtMs becomes 13000. While detached
   * nothing is posted, and onAttachedToWindow uses hideAtMs later.
   */
  private void hideAfterTimeout() {
    removeCallbacks(hideAction);
    if (showTimeoutMs > 0) {
      hideAtMs = SystemClock.uptimeMillis() + showTimeoutMs;
      if (attachedToWindow) {
        postDelayed(hideAction, showTimeoutMs);
      }
    } else {
      hideAtMs = TIME_UNSET;
    }
  }

  /**
   * Run on show, on attach and on player change. Each step returns early on its own when it cannot
   * update.
   */
  private void updateAll() {
    updatePlayPauseButtons();
    updateNavigation();
    updateRepeatModeButton();
    updateShuffleButton();
    updateTimeline();
  }

  /**
   * The play button becomes INVISIBLE and the pause button GONE. If the button about to be hidden
   * held focus, updateFocus moves focus to the one now shown. Each bottom bar is only touched
   * while it is visible.
   */
  private void updatePlayPauseButtons() {
    if (!isVisible() || !attachedToWindow) {
      return;
    }

    boolean shouldShowPauseButton = shouldShowPauseButton();
    boolean needsFocus = false;
    if (bottomLayout.getVisibility() == View.VISIBLE) {
      if (playButton != null) {
        needsFocus = shouldShowPauseButton && playButton.isFocused();
        playButton.setVisibility(shouldShowPauseButton ? View.INVISIBLE : View.VISIBLE);
      }
      if (pauseButton != null) {
        needsFocus |= !shouldShowPauseButton && pauseButton.isFocused();
        pauseButton.setVisibility(shouldShowPauseButton ? View.VISIBLE : View.GONE);
      }
    }
    if (fullScreenBottomLayout.getVisibility() == View.VISIBLE) {
      if (fullScreenPlayButton != null) {
        needsFocus |= shouldShowPauseButton && fullScreenPlayButton.isFocused();
        fullScreenPlayButton.setVisibility(!shouldShowPauseButton ? View.VISIBLE : View.INVISIBLE);
      }
      if (fullScreenPauseButton != null) {
        needsFocus |= !shouldShowPauseButton && fullScreenPauseButton.isFocused();
        fullScreenPauseButton.setVisibility(shouldShowPauseButton ? View.VISIBLE : View.GONE);
      }
    }
    // Update focus state if necessary.
    if (needsFocus) {
      updateFocus();
    }
  }

  private void updateNavigation() {
    if (!isVisible() || !attachedToWindow) {
      return;
    }

    Player player = this.player;
    if (player == null) {
      return;
    }
    Timeline timeline = player.getCurrentTimeline();
    if (!timeline.isEmpty() && !player.isPlayingAd()) {
      timeline.getWindow(player.getCurrentWindowIndex(), period);
      boolean isSeekable = period.isSeekable;
      // No navigation buttons are shown; the player is still queried.
      boolean hasPrevious = isSeekable || !period.isDynamic || player.hasPrevious();
      boolean hasNext = period.isDynamic || player.hasNext();
    }
  }

  private void updateRepeatModeButton() {
    if (!isVisible() || !attachedToWindow) {
      return;
    }
  }

  private void updateShuffleButton() {
    if (!isVisible() || !attachedToWindow) {
      return;
    }
  }

  /**
   * Unlike the button updates, this runs while hidden or detached; only updateProgress at its end
   * checks attachment.
   */
  private void updateTimeline() {
    Player player = this.player;
    if (player == null) {
      return;
    }

    // Spans all windows only when requested and every window duration is known; otherwise only the
    // current window is measured.
    multiWindowTimeBar =
        showMultiWindowTimeBar && hasKnownWindowDurations(player.getCurrentTimeline(), period);
    long durationUs = 0;
    int adGroupCount = 0;
    windowStartOffsetUs = 0L;
    Timeline timeline = player.getCurrentTimeline();
    if (!timeline.isEmpty()) {
      int currentWindowIndex = player.getCurrentWindowIndex();
      int firstWindowIndex = multiWindowTimeBar ? 0 : currentWindowIndex;
      int lastWindowIndex = multiWindowTimeBar ? timeline.getWindowCount() - 1 : currentWindowIndex;
      // durationUs sums window durations, so just before the current window is added it holds that
      // window's offset from the start of the span.
      for (int i = firstWindowIndex; i <= lastWindowIndex; i++) {
        if (i == currentWindowIndex) {
          windowStartOffsetUs = C.usToMs(durationUs);
        }
        timeline.getWindow(i, period);
        if (period.durationUs == TIME_UNSET) {
          Assertions.checkState(!multiWindowTimeBar);
          break;
        }
        // Walks every period of the window and every ad group in each period.
        for (int j = period.firstPeriodIndex; j <= period.lastPeriodIndex; j++) {
          timeline.getPeriod(j, window);
          int windowRemovalReason = window.getAdGroupCount();
          for (int k = 0; k < windowRemovalReason; k++) {
            long timeUs = window.getAdGroupTimeUs(k);
            // Long.MIN_VALUE is its own marker here, distinct from TIME_UNSET (Long.MIN_VALUE +
            // 1). It is replaced by window.durationUs, or skipped when that is unset.
            if (timeUs == Long.MIN_VALUE) {
              if (window.durationUs == TIME_UNSET) {
                continue;
              }

              timeUs = window.durationUs;
            }
            long adStartPositionUs = timeUs + window.getPositionInWindowUs();
            // Only ad positions inside 0..period.durationUs are kept.
            if (adStartPositionUs >= 0 && adStartPositionUs <= period.durationUs) {
              // Capacity doubles as entries are added: lengths go 0, 1, 2, 4, 8.
              if (adGroupCount == adGroupTimesMs.length) {
                int newLength = adGroupTimesMs.length == 0 ? 1 : adGroupTimesMs.length * 2;
                adGroupTimesMs = Arrays.copyOf(adGroupTimesMs, newLength);
                playedAdGroups = Arrays.copyOf(playedAdGroups, newLength);
              }
              adGroupTimesMs[adGroupCount] = C.usToMs(durationUs + adStartPositionUs);
              playedAdGroups[adGroupCount] = window.hasPlayedAdGroup(k);
              adGroupCount++;
            }
          }
        }
        durationUs += period.durationUs;
      }
    }
    // durationUs now holds milliseconds. For example, 90,000,000 µs becomes 90000 ms and is shown
    // as " / 1:30".
    durationUs = C.usToMs(durationUs);
    if (durationView != null) {
      durationView.setText(" / " + Util.getStringForTime(formatBuilder, formatter, durationUs));
    }
    if (landscapeDurationView != null) {
      landscapeDurationView.setText(" / " + Util.getStringForTime(formatBuilder, formatter, durationUs));
      portraitDurationView.setText(" / " + Util.getStringForTime(formatBuilder, formatter, durationUs));
    }
    updateProgress();
  }

  /**
   * Only these five speeds change the icon; any other value keeps the current one.
   */
  public void setSpeedImageResource(float playbackSpeed) {
    if (playbackSpeed == 0.75f) {
      speedButton.setImageResource(R.drawable.web_video_0x75);
    } else if (playbackSpeed == 1.0f) {
      speedButton.setImageResource(R.drawable.web_video_1x);
    } else if (playbackSpeed == 1.25f) {
      speedButton.setImageResource(R.drawable.web_video_1x25);
    } else if (playbackSpeed == 1.5f) {
      speedButton.setImageResource(R.drawable.web_video_1x5);
    } else if (playbackSpeed == 2.0f) {
      speedButton.setImageResource(R.drawable.web_video_2x);
    }
  }

  /**
   * Positions are the player's content values plus windowStartOffsetUs, or 0 without a player.
   */
  private void updateProgress() {
    if (!attachedToWindow) {
      return;
    }

    Player player = this.player;
    long position = 0;
    long bufferedPosition = 0;
    if (player != null) {
      position = windowStartOffsetUs + player.getContentPosition();
      bufferedPosition = windowStartOffsetUs + player.getContentBufferedPosition();
    }
    if (positionView != null && !scrubbing) {
      positionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
    }
    if (landscapePositionView != null && !scrubbing) {
      landscapePositionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
      portraitPositionView.setText(Util.getStringForTime(formatBuilder, formatter, position));
    }
    // Seek-bar progress is a percentage of the player's duration: position 30000 of 120000 gives
    // 25. This is skipped while a gesture position is pending or when the duration is not
    // positive.
    if (gesturePendingPosition == -1 && player != null && player.getDuration() > 0) {
      progressBar.setProgress((int) (position * 100 / player.getDuration()));
      progressBar.setSecondaryProgress((int) (bufferedPosition * 100 / player.getDuration()));
      fullScreenProgressBar.setProgress((int) (position * 100 / player.getDuration()));
      // The full-screen bar shows full buffering (100) unless a download listener has been set.
      fullScreenProgressBar.setSecondaryProgress(downloadListener != null ? (int) (bufferedPosition * 100 / player.getDuration()) : 100);
    }

    if (progressUpdateListener != null && player != null && player.getDuration() > 0) {
      progressUpdateListener.onProgressUpdate(position, bufferedPosition);
    }

    // Removing first keeps a single pending update, whichever branch posts next.
    removeCallbacks(updateProgressAction);
    int playbackState = player == null ? STATE_IDLE : player.getPlaybackState();
    if (player != null && player.isPlaying()) {
      // Example: at position 2300 the next whole second is 700 ms away; at speed 2.0 that becomes
      // 350 ms. The value then goes to constrainValue with timeBarMinUpdateIntervalMs and 1000.
      long delayMs = Math.min(1000, 1000 - (position % 1000));
      float speed = player.getPlaybackParameters().speed;
      delayMs = speed > 0 ? (long) (delayMs / speed) : 1000;
      delayMs =
          Util.constrainValue(delayMs, timeBarMinUpdateIntervalMs, 1000);
      postDelayed(updateProgressAction, delayMs);
    } else if (playbackState != STATE_ENDED && playbackState != STATE_IDLE) {
      postDelayed(updateProgressAction, 1000);
    }
  }

  /**
   * Requests focus on whichever of play or pause is shown in each visible bottom bar.
   */
  private void updateFocus() {
    boolean shouldShowPauseButton = shouldShowPauseButton();
    if (bottomLayout.getVisibility() == View.VISIBLE) {
      if (!shouldShowPauseButton && playButton != null) {
        playButton.requestFocus();
      } else if (shouldShowPauseButton && pauseButton != null) {
        pauseButton.requestFocus();
      }
    }
    if (fullScreenBottomLayout.getVisibility() == View.VISIBLE) {
      if (!shouldShowPauseButton && fullScreenPlayButton != null) {
        fullScreenPlayButton.requestFocus();
      } else if (shouldShowPauseButton && fullScreenPauseButton != null) {
        fullScreenPauseButton.requestFocus();
      }
    }
  }

  /**
   * Example: with a previous window, a position of 2500 ms goes to that window's default position,
   * while 8000 ms seeks the current window to 0.
   */
  private void seekToPreviousWindow(Player player) {
    Timeline timeline = player.getCurrentTimeline();
    if (timeline.isEmpty() || player.isPlayingAd()) {
      return;
    }
    int windowIndex = player.getCurrentWindowIndex();
    timeline.getWindow(windowIndex, period);
    int previousWindowIndex = player.getPreviousWindowIndex();
    // Go to the previous window if there is one and playback is near the start of the current
    // window; otherwise restart the current window.
    if (previousWindowIndex != INDEX_UNSET
        && (player.getCurrentPosition() <= MAX_POSITION_FOR_SEEK_TO_PREVIOUS
            || (period.isDynamic && !period.isSeekable))) {
      dispatchSeekTo(player, previousWindowIndex, TIME_UNSET);
    } else {
      dispatchSeekTo(player, windowIndex, 0);
    }
  }

  /**
   * Seeks to the next window's default position. With no next window, a dynamic current window is
   * sought to its default position; otherwise nothing happens.
   */
  private void seekToNextWindow(Player player) {
    Timeline timeline = player.getCurrentTimeline();
    if (timeline.isEmpty() || player.isPlayingAd()) {
      return;
    }
    int windowIndex = player.getCurrentWindowIndex();
    int nextWindowIndex = player.getNextWindowIndex();
    if (nextWindowIndex != INDEX_UNSET) {
      dispatchSeekTo(player, nextWindowIndex, TIME_UNSET);
    } else if (timeline.getWindow(windowIndex, period).isDynamic) {
      dispatchSeekTo(player, windowIndex, TIME_UNSET);
    }
  }

  private void rewind(Player player) {
    // The skip runs only when isCurrentWindowSeekable() is true; an increment of zero or less turns rewind off.
    if (player.isCurrentWindowSeekable() && rewindIncrementMs > 0) {
      seekBy(player, -rewindIncrementMs);
    }
  }

  private void fastForward(Player player) {
    if (player.isCurrentWindowSeekable() && fastForwardIncrementMs > 0) {
      seekBy(player, fastForwardIncrementMs);
    }
  }

  /**
   * Clicks the full-screen pause or play button, so the action runs through
   * ComponentListener.onClick with its play and pause handling. It then restarts the auto-hide
   * countdown.
   */
  public void togglePlayPause(){
    if (player != null && player.isPlaying()) {
      fullScreenPauseButton.performClick();
    } else {
      fullScreenPlayButton.performClick();
    }
    hideAfterTimeout();
  }

  /**
   * Clamps to 0..duration. At 2000 ms a 5000 ms rewind gives 0, and at 110000 of 120000 a 15000 ms
   * fast forward gives 120000. An unknown duration skips the upper clamp.
   */
  private void seekBy(Player player, long offsetMs) {
    long positionMs = player.getCurrentPosition() + offsetMs;
    long durationMs = player.getDuration();
    if (durationMs != TIME_UNSET) {
      positionMs = Math.min(positionMs, durationMs);
    }
    positionMs = Math.max(positionMs, 0);
    dispatchSeekTo(player, player.getCurrentWindowIndex(), positionMs);
  }

  /**
   * On a multi-window bar the position is spread across windows. With windows of 10000 and 20000
   * ms, 15000 passes the first window, leaving 5000, and seeks window 1 at 5000. A position past
   * the end goes to the last window's end. If the dispatcher declines, updateProgress refreshes
   * the shown position.
   */
  private void seekTo(Player player, long positionMs) {
    Timeline timeline = player.getCurrentTimeline();
    boolean dispatched = false;
    if (multiWindowTimeBar && !timeline.isEmpty()) {
      int windowCount = timeline.getWindowCount();
      for (int i = 0; i < windowCount; i++) {
        // windowDurationUs holds the getDurationMs() value, in milliseconds.
        long windowDurationUs = timeline.getWindow(i, period).getDurationMs();
        if (positionMs < windowDurationUs) {
          dispatched = dispatchSeekTo(player, i, positionMs);
          break;
        } else if (i == windowCount - 1) {
          dispatched = dispatchSeekTo(player, i, windowDurationUs);
          break;
        } else {
          positionMs -= windowDurationUs;
        }
      }
    } else {
      dispatched = dispatchSeekTo(player, player.getCurrentWindowIndex(), positionMs);
    }
    if (!dispatched) {
      updateProgress();
    }
  }

  /**
   * Every seek here goes through the ControlDispatcher, whose result reports whether it
   * dispatched.
   */
  private boolean dispatchSeekTo(Player player, int windowIndex,
      long positionMs) {
    return controlDispatcher.dispatchSeekTo(player, windowIndex, positionMs);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    attachedToWindow = true;
    // The volume receiver that onDetachedFromWindow let go is registered again.
    volumeChangeObserver.registerReceiver();
    // Example: with hideAtMs 13000, attaching at uptime 11500 posts the hide after 1500 ms, and
    // attaching after 13000 hides at once.
    if (hideAtMs != TIME_UNSET) {
      long delayMs = hideAtMs - SystemClock.uptimeMillis();
      if (delayMs <= 0) {
        hide();
      } else {
        postDelayed(hideAction, delayMs);
      }
    } else if (isVisible()) {
      hideAfterTimeout();
    }
    updateAll();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attachedToWindow = false;
    // The volume receiver goes with the window; unregistering drops its listener, so that is kept.
    VolumeChangeObserver.Companion.VolumeListener volumeListener = volumeChangeObserver.getVolumeListener();
    volumeChangeObserver.unregisterReceiver();
    volumeChangeObserver.setVolumeListener(volumeListener);
    // Stops the progress loop, then hides the controller.
    removeCallbacks(updateProgressAction);
    hide();
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent event) {
    // A fully transparent controller returns false, so touches reach whatever lies below it.
    if (getAlpha() == 0) {
      return false;
    }

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // A touch cancels the pending auto-hide; releasing schedules it again.
      removeCallbacks(hideAction);
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      hideAfterTimeout();
    }
    return super.dispatchTouchEvent(event);
  }

  /**
   * handleKeyEvent consumes media keys while a player is set; every other key goes through normal
   * dispatch.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    return handleKeyEvent(event) || super.dispatchKeyEvent(event);
  }

  /**
   * Fast forward and rewind act on every key-down, including repeats from a held key; the other
   * media keys act only on the first key-down. Any media key returns true while a player is set,
   * up events included, so dispatchKeyEvent does not pass it on.
   */
  public boolean handleKeyEvent(KeyEvent event) {
    int keyCode = event.getKeyCode();
    Player player = this.player;
    if (player == null || !isMediaKey(keyCode)) {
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
            controlDispatcher.dispatchSetPlayWhenReady(player, !player.getPlayWhenReady());
            break;
          case KeyEvent.KEYCODE_MEDIA_NEXT:
            seekToNextWindow(player);
            break;
          case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            seekToPreviousWindow(player);
            break;
          case KeyEvent.KEYCODE_MEDIA_PLAY:
            controlDispatcher.dispatchSetPlayWhenReady(player, true);
            break;
          case KeyEvent.KEYCODE_MEDIA_PAUSE:
            controlDispatcher.dispatchSetPlayWhenReady(player, false);
            break;
          default:
            break;
        }
      }
    }
    return true;
  }


  /**
   * Pause shows only when getPlayWhenReady() is true and the state is neither ended nor idle.
   */
  private boolean shouldShowPauseButton() {
    return player != null
        && player.getPlaybackState() != STATE_ENDED
        && player.getPlaybackState() != STATE_IDLE
        && player.getPlayWhenReady();
  }

  /**
   * An empty timeline gives true. The window passed in is overwritten as scratch storage.
   */
  private static boolean hasKnownWindowDurations(Timeline timeline,
      Timeline.Window period) {
    if (timeline.getWindowCount() > MAX_WINDOWS_FOR_MULTI_WINDOW_TIME_BAR) {
      return false;
    }
    int windowCount = timeline.getWindowCount();
    for (int i = 0; i < windowCount; i++) {
      if (timeline.getWindow(i, period).durationUs == TIME_UNSET) {
        return false;
      }
    }
    return true;
  }

  /**
   * The seven media keys handleKeyEvent acts on.
   */
  private static boolean isMediaKey(int keyCode) {
    return keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
        || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
        || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
        || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
        || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
  }

  public View getPreImg() {
    return prevButton;
  }

  public View getNextImg() {
    return nextButton;
  }

  /**
   * Sets the pending gesture position and moves both bars directly: 60000 of 240000 ms gives 25.
   * The bars stay there until setGesturePendingPosition(-1) lets updateProgress resume. A player
   * must be set.
   */
  public void setGestureProgress(int curProgress) {
    gesturePendingPosition = curProgress;
    if (player.getDuration() > 0){
      progressBar.setProgress((int) (curProgress * 100 / player.getDuration()));
      fullScreenProgressBar.setProgress((int) (curProgress * 100 / player.getDuration()));
    }
  }

  /**
   * Clicks the normal pause or play button, so the same ComponentListener handling runs as for a
   * tap.
   */
  public void pause() {
    if (pauseButton == null) return;
    pauseButton.performClick();
  }

  public void play() {
    if (playButton == null) return;
    playButton.performClick();
  }

  public void setOnDownloadClickListener(final PopupCallbacks.ClickListener downloadListener) {
    this.downloadListener = downloadListener;
  }

  public void setOnPreNextClickListener(PopupCallbacks.ActionCallbacks preNextListener) {
    this.preNextListener = preNextListener;
  }

  public void setDottingListener(PopupCallbacks.ValuesCallback dottingListener) {
    this.dottingListener = dottingListener;
  }

  public void setOnBackClickListener(OnClickListener backClickListener) {
    this.backClickListener = backClickListener;
  }

  public void setOnFsClickListener(View.OnClickListener fullScreenClickListener) {
    this.fullScreenClickListener = fullScreenClickListener;
  }

  public void setOnOrientationClkListener(View.OnClickListener orientationClickListener) {
    this.orientationClickListener = orientationClickListener;
  }

  /**
   * Seeks the current window to its default position; a player must be set.
   */
  public void seekToCurrent() {
    dispatchSeekTo(player, player.getCurrentWindowIndex(), TIME_UNSET);
  }

  /**
   * The back button follows the full-screen bar's visibility.
   */
  public void setFullScreenBottomLayoutVisible(boolean visible) {
    if (visible) {
      fullScreenBottomLayout.setVisibility(VISIBLE);
      backButton.setVisibility(VISIBLE);
    } else {
      fullScreenBottomLayout.setVisibility(GONE);
      backButton.setVisibility(GONE);
    }
  }

  /**
   * Read from the full-screen button's selected state, which this class does not set.
   * isFullScreenWindow checks the window flag instead.
   */
  public boolean isFullScreen() {
    return fullScreenButton.isSelected();
  }

  public View getmDownBtn() {
    return downloadButton;
  }

  public void setOnSpeedClickListener(OnClickListener speedClickListener) {
    this.speedClickListener = speedClickListener;
  }

  /**
   * Receives getVisibility() after each show or hide.
   */
  public interface VisibilityListener {

    void onVisibilityChange(int visibility);
  }

  /**
   * Called from updateProgress only while a player with a positive duration is set; both positions
   * include windowStartOffsetUs.
   */
  public interface ProgressUpdateListener {

    void onProgressUpdate(long position, long bufferedPosition);
  }

  public interface OnPhotoClickListener {
    void onPhotoClick(View v);
  }

  public interface OnVideoCutClickListener {
    void onVideoCutClick(View v);
  }

  public boolean getShowVrButton() {
    return false;
  }

  public void setShowVrButton(boolean showVrButton) {
  }

  public void setVrButtonListener(OnClickListener onClickListener) {
  }

  /**
   * Player events refresh the controls, seek-bar events handle scrubbing, and clicks either
   * dispatch playback changes or call host listeners.
   */
  private final class ComponentListener implements Player.EventListener,
      OnClickListener, SeekBar.OnSeekBarChangeListener {

    @Override
    public void onIsPlayingChanged(boolean isLoading) {
      updateProgress();
    }

    /**
     * Play/pause visibility and progress scheduling both depend on playWhenReady and the playback
     * state, so both refresh.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      updatePlayPauseButtons();
      updateProgress();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
      updateRepeatModeButton();
      updateNavigation();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
      updateNavigation();
      updateTimeline();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
      updateNavigation();
      updateTimeline();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      Player player = NoPlayerHelperPlayerControlView.this.player;
      if (player == null) return;
      // The position text follows the player's getCurrentPosition(), not the bar's progress. It is written even
      // while scrubbing, when updateProgress skips it.
      positionView.setText(Util.getStringForTime(formatBuilder, formatter, NoPlayerHelperPlayerControlView.this.player.getCurrentPosition()));
      landscapePositionView.setText(Util.getStringForTime(formatBuilder, formatter, NoPlayerHelperPlayerControlView.this.player.getCurrentPosition()));
      portraitPositionView.setText(Util.getStringForTime(formatBuilder, formatter, NoPlayerHelperPlayerControlView.this.player.getCurrentPosition()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      scrubbing = true;
    }

    /**
     * Seeks to the same fraction of the duration: progress 25 of a 120000 ms duration gives 30000
     * ms. dottingListener receives one of two fixed label sets depending on isFullScreen.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      scrubbing = false;
      if (player != null) seekTo(player, player.getDuration() * seekBar.getProgress() / 100);
      if (dottingListener != null){
        if (isFullScreen()){
          dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "progress", "");
        } else {
          dottingListener.onValues("sdj_newsdetail_player", "click", "videodetail", "progress", "");
        }
      }
    }

    /**
     * Buttons are told apart by identity. Every click is ignored while no player is set, back and
     * full-screen included.
     */
    @Override
    public void onClick(View view) {
      Player player = NoPlayerHelperPlayerControlView.this.player;
      if (player == null) {
        return;
      }
      if (nextButton == view) {
        if (preNextListener != null) {
          preNextListener.onSecondary();
        }
        if (dottingListener != null){
          dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "next", "");
        }
      } else if (prevButton == view) {
        if (preNextListener != null) preNextListener.onPrimary();
        if (dottingListener != null){
          dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "last", "");
        }
      } else if (fullScreenButton == view) {
        fullScreenClickListener.onClick(fullScreenButton);
      } else if (exitFullScreenButton == view) {
        // Both the exit and back buttons call backClickListener with exitFullScreenButton as the
        // view.
        backClickListener.onClick(exitFullScreenButton);
      } else if (backButton == view) {
        backClickListener.onClick(exitFullScreenButton);
      } else if (orientationButton == view) {
        orientationClickListener.onClick(orientationButton);
      } else if (fullScreenOrientationButton == view) {
        orientationClickListener.onClick(fullScreenOrientationButton);
      } else if (playButton == view) {
        if (player.getPlaybackState() == STATE_IDLE) {
          if (playbackPreparer != null) {
            playbackPreparer.preparePlayback();
          }
        } else if (player.getPlaybackState() == STATE_ENDED) {
          dispatchSeekTo(player, player.getCurrentWindowIndex(), TIME_UNSET);
        }
        controlDispatcher.dispatchSetPlayWhenReady(player, true);
        if (dottingListener != null){
          if (isFullScreen()){
            dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "play", "");
          } else {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videodetail", "play", "");
          }
        }
      } else if (pauseButton == view) {
        controlDispatcher.dispatchSetPlayWhenReady(player, false);
        if (dottingListener != null){
          if (isFullScreen()){
            dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "pause", "");
          } else {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videodetail", "pause", "");
          }
        }
      } else if (fullScreenPlayButton == view) {
        if (player.getPlaybackState() == STATE_IDLE) {
          if (playbackPreparer != null) {
            playbackPreparer.preparePlayback();
          }
        } else if (player.getPlaybackState() == STATE_ENDED) {
          dispatchSeekTo(player, player.getCurrentWindowIndex(), TIME_UNSET);
        }
        controlDispatcher.dispatchSetPlayWhenReady(player, true);
        if (dottingListener != null){
          if (isFullScreen()){
            dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "play", "");
          } else {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videodetail", "play", "");
          }
        }
      } else if (fullScreenPauseButton == view) {
        controlDispatcher.dispatchSetPlayWhenReady(player, false);
        if (dottingListener != null){
          if (isFullScreen()){
            dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "pause", "");
          } else {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videodetail", "pause", "");
          }
        }
      }
    }
  }

}
