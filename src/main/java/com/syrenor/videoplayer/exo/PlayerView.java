/*
 * Wraps an ExoPlayer Player in a FrameLayout that inflates the player layout, renders video into a
 * TextureView placed inside the aspect-ratio content frame, and adds overlays for lock, error, end
 * screen, next-video countdown, first-use guide, HDR hint and the resolution, speed and subtitle
 * pickers. setPlayer links the player's event, video and text outputs to one shared
 * PlayerEventListener. That listener drives buffering views, the shutter image, aspect ratio,
 * rotation and controller visibility. Touch handling runs through onTouchEvent,
 * handleTouchGesture, handleDoubleTap and the seek, volume and brightness helpers, which share the
 * drag start fields and seekStepCount and pendingSeekPosition. The hosting Context must implement
 * PlayerHelper, and setPlayer has to be called on the main thread before any gesture or controller
 * toggle does anything.
 */
package com.syrenor.videoplayer.exo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.videoplayer.R;
import com.syrenor.videoplayer.VolumeChangeObserver;
import com.syrenor.videoplayer.ui.CircleLoadingView;
import com.syrenor.videoplayer.ui.CommonGestureProgressView;
import com.syrenor.videoplayer.ui.CommonGestureVolumeView;
import com.syrenor.videoplayer.ui.DismissListener;
import com.syrenor.videoplayer.ui.PlaySpeedChoosePopupMenu;
import com.syrenor.videoplayer.ui.PopupCallbacks;
import com.common.unit.util.DensityUtils;
import com.common.unit.AlphaTouchBgTextView;
import com.common.unit.AlphaTouchImageView;
import com.common.unit.AlphaTouchProgressBar;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.CancellableAnimator;
import com.common.unit.ClickThrottle;
import com.common.unit.DonutProgressView;
import com.common.unit.LiveTypeListener;
import com.common.unit.Tab;
import com.common.unit.report.StatReport;
import us.zaltemex.common.utils.ThreadUtils;
import com.common.unit.util.DebugLog;
import com.common.unit.util.ResourceUtils;
import com.common.unit.util.ShakeAnimator;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.video.VideoDecoderGLSurfaceView;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Children added after inflation, such as the extra controls and the gesture overlays created on
 * demand, are appended with addView, so they draw above the inflated layout.
 */
public class PlayerView extends FrameLayout {
    /**
     * Chains to the three-argument constructor with no attributes and default style 0.
     */
    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every final view field has to be assigned on each path, which is why the edit-mode branch
     * sets them to null before its early return.
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //class variable initialize
        seekGestureActive = false;
        // -1 means no drag seek is pending. onProgressUpdate leaves the thin bar alone while a
        // target is set, and ACTION_UP only seeks when the value differs from -1.
        pendingSeekPosition = -1;
        // Two taps whose ACTION_UP times are at most 200 ms apart count as a double tap in
        // handleDoubleTap.
        doubleTapIntervalMs = 200;
        seekStepCount = 0;
        hdrEnabled = false;
        floatingHintShown = false;
        liveStreaming = false;
        // The order of this list is the index space that getIndexSpeed and the speed picker use.
        // 1.0 sits at index 3, which getIndexSpeed also returns when no entry matches.
        speedOptions.add(0.25F);
        speedOptions.add(0.5F);
        speedOptions.add(0.75F);
        speedOptions.add(1.0F);
        speedOptions.add(1.25F);
        speedOptions.add(1.5F);
        speedOptions.add(1.75F);
        speedOptions.add(2.0F);

        context_= context;
        // The context itself must implement PlayerHelper. A failed cast is caught and rethrown as
        // a RuntimeException, so the view cannot be created from a plain Context.
        try {
            playerHelper = (PlayerHelper) context_;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("context must is PlayerHelper");
        }
        eventListener = new PlayerEventListener();

        // In the layout editor nothing is inflated and a bare ImageView is shown instead; no
        // listeners or observers are set up.
        if (isInEditMode()) {
            aspectRatioLayout = null;
            shutterView = null;
            videoSurface = null;
            loadingIndicator = null;
            controllerView = null;
            ImageView logo = new ImageView(context);
            addView(logo);
            return;
        }

        int playerLayoutId = R.layout.exo_simple_player_view;
        LayoutInflater.from(context).inflate(playerLayoutId, this);
        // With extra controls, the helper's root view is inserted directly above exo_controller
        // and the four back buttons are handed to the helper. Otherwise each back button forwards
        // to backClickListener, which is read at click time, so it can be set later through
        // setOnBackClickListener.
        boolean hasCustomExtra = playerHelper.hasExtraControls();
        if (hasCustomExtra) {
            extraControls = playerHelper.getExtraControls();
            final int index = indexOfChild(findViewById(R.id.exo_controller));
            addView(extraControls.getRootView(), index + 1);
            playerHelper.registerBackButton(this.<ImageView>findViewById(R.id.exo_back_a));
            playerHelper.registerBackButton(this.<ImageView>findViewById(R.id.exo_back_b));
            playerHelper.registerBackButton(this.<ImageView>findViewById(R.id.exo_back_c));
            playerHelper.registerBackButton(this.<ImageView>findViewById(R.id.exo_back_d));
            AlphaTouchImageView hideImageImg = (AlphaTouchImageView) this
                    .<ImageView>findViewById(R.id.exo_back_d);
            hideImageImg.hide();
            // The extra controls' previous and next buttons reuse the 15-second rewind and forward
            // listeners, so they seek within the current video.
            extraControls.getPrevButton().setOnClickListener(fastRewindClickListener);
            extraControls.getNextButton().setOnClickListener(fastForwardClickListener);
            // Without the local library, the thin progress bar is hidden through
            // AlphaTouchProgressBar.hide.
            if (!AppStateChecker.hasLocalLib()) {
                AlphaTouchProgressBar liteBar = (AlphaTouchProgressBar) findViewById(R.id.news_video_player_lite_progress);
                liteBar.hide();
            }
        } else {
            View.OnClickListener backClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(backClickListener == null) return;
                    backClickListener.onClick(v);
                }
            };
            findViewById(R.id.exo_back_a).setOnClickListener(backClick);
            findViewById(R.id.exo_back_b).setOnClickListener(backClick);
            findViewById(R.id.exo_back_c).setOnClickListener(backClick);
            findViewById(R.id.exo_back_d).setOnClickListener(backClick);
        }
        // A tap anywhere on the lock overlay toggles the unlock icon through onUnlockClick. The
        // icon itself unlocks.
        lockOverlay = findViewById(R.id.lockOutRLayout);
        lockOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnlockClick();
            }
        });
        unlockImage = findViewById(R.id.unlock_image);
        unlockImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });
        View lockImageFull = findViewById(R.id.lock_image_full);
        lockImageFull.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lockScreen();
                AnalyticsLogger.logEvent("dl_video_player_lock");
            }
        });

        // 播放失败布局
        errorLayout = findViewById(R.id.errorOutRLayout);
        // Setting a listener makes the error layout clickable, so taps on it are consumed there
        // and do not reach the player views underneath.
        errorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        // drawableSize (6 dp) serves as both the icon gap and the corner radius of the error
        // button. drawableTextSize (24 dp) is the square bound of the refresh icon.
        int drawableSize = AppStateChecker.dpToPx(getContext(), 6);
        int drawableTextSize = AppStateChecker.dpToPx(getContext(), 24);
        errorButton = findViewById(R.id.errorTv);
        errorHintText = findViewById(R.id.errorHintTv);
        Drawable dr = ContextCompat.getDrawable(getContext(), R.drawable.svg_icon_refresh);
        errorButton.setCompoundDrawablePadding(drawableSize);
        dr.setBounds(0, 0, drawableTextSize, drawableTextSize);

        errorButton.setCompoundDrawables(dr, null, null, null);
        Drawable errorButtonBg = AppStateChecker.createCornerDrawable(0xFFFF6D00, drawableSize);
        errorButton.setBackground(errorButtonBg);
        CharSequence text = errorButton.getText();
        int textSize = AppStateChecker.measureTextWidth(text.toString(), errorButton.getPaint());
        final int errorBtnW = AppStateChecker.dpToPx(getContext(), 105);
        // Centres the icon and text inside a 105 dp button: half of what remains after the text
        // width, the icon width and two gaps. Example at density 1 with a 45 px label: (105 - 45 -
        // 24 - 12) / 2 = 12 px of left padding.
        int errorPadLeft = (errorBtnW - textSize - drawableTextSize - drawableSize * 2) / 2;
        errorButton.setPadding(errorPadLeft, 0, 0, 0);

        // Both audio-only buttons, small and full-screen, forward to the same audioClickListener,
        // which may stay null. In that case the taps do nothing.
        findViewById(R.id.exo_audio_only).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioClickListener != null) {
                    audioClickListener.onClick(v);
                }
            }
        });
        findViewById(R.id.exo_audio_only_full).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioClickListener != null) {
                    audioClickListener.onClick(v);
                }
            }
        });
        findViewById(R.id.exo_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onClick(v);
                }
            }
        });
        // The small and full-screen 15-second buttons share the two listeners that set
        // seekStepCount to 1 before seeking.
        findViewById(R.id.exo_prev15_sec).setOnClickListener(fastRewindClickListener);
        findViewById(R.id.exo_full_prev15_sec).setOnClickListener(fastRewindClickListener);
        findViewById(R.id.exo_next15_sec).setOnClickListener(fastForwardClickListener);
        findViewById(R.id.exo_full_next15_sec).setOnClickListener(fastForwardClickListener);
        resolutionText = findViewById(R.id.exo_resolution);
        Drawable drBorder = AppStateChecker.createBorderDrawable(0,
                AppStateChecker.dpToPx(context, 1),
                AppStateChecker.dpToPx(context, 2),
                0xFFFFFFFF);
        ((AlphaTouchBgTextView) resolutionText).setSelfBackground(drBorder);
        // The small resolution label only forwards to resolutionClickListener.
        // showResolutionPicker also falls back to this click when the activity is not locked to
        // sensor landscape.
        resolutionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resolutionClickListener != null) {
                    resolutionClickListener.onClick(v);
                }
            }
        });

        floatingWindowIcon = findViewById(R.id.exit_full_floatingW);
        // Both floating-window entry points call the helper's onClickToFloatingW with the tapped
        // view.
        OnClickListener floatingWClick=new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playerHelper !=null){
                    playerHelper.onClickToFloatingW(v);
                }
            }
        };
        View floatingW=findViewById(R.id.exit_floatingW);
        floatingW.setOnClickListener(floatingWClick);
        floatingWindowIcon.setOnClickListener(floatingWClick);
        this.fullSpeedText = findViewById(R.id.full_screen_speed_text);
        this.speedText = findViewById(R.id.screen_speed_text);

        // The small speed label delegates to speedClickListener. The full-screen label opens
        // showSpeedPicker, which picks its own path by orientation.
        this.speedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speedClickListener != null) {
                    speedClickListener.onClick(v);
                }
            }
        });
        this.fullSpeedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedPicker();
            }
        });


        fullResolutionText = findViewById(R.id.full_screen_resolution);
        fullResolutionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showResolutionPicker();
                // The analytics parameter is "file" for local files and "flowFull" otherwise. The
                // same pattern is used for the subtitle button below.
                AnalyticsLogger.logEventWithParam("dl_video_player_quality", "from", playerHelper.isLocalFile() ? "file" : "flowFull");
            }
        });

        subtitleIcon = findViewById(R.id.full_screen_subtitle);
        subtitleIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubtitlePicker();
                AnalyticsLogger.logEventWithParam("dl_video_player_cc", "from", playerHelper.isLocalFile() ? "file" : "flowFull");
            }
        });
        endLayout = findViewById(R.id.exo_end_layouyt);
        nextPlayLayout = findViewById(R.id.exo_nextPlay_out);
        nextVideoTitle = findViewById(R.id.next_video_title);
        replayButton = findViewById(R.id.exo_rePlay);
        nextPlayProgress = findViewById(R.id.exo_nextPlay_progress);

        // Consumes every touch so the end screen blocks the player beneath it. ACTION_DOWN has no
        // break, so it continues into the MOVE case. With extra controls, the first event records
        // the raw position and later ones forward deltas to onGestureMove. Any action other than
        // DOWN, MOVE or UP returns at once.
        endLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        gestureActive = false;
                        playerHelper.hasExtraControls();
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (playerHelper.hasExtraControls()) {
                            //视频播放画面上滑动操作
                            if (gestureActive) {
                                playerHelper.onGestureMove(lastRawX, lastRawY, event.getRawX(), event.getRawY());
                                lastRawX = event.getRawX();
                                lastRawY = event.getRawY();
                            } else {
                                gestureActive = true;
                                lastRawX = event.getRawX();
                                lastRawY = event.getRawY();
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                // Runs after each DOWN, MOVE and UP. While gestureActive is set and extra controls
                // exist, endGesture is therefore called after every one of these events, not only
                // on UP.
                if (gestureActive) {
                    if (playerHelper.hasExtraControls()) {
                        playerHelper.endGesture();
                    }
                }
                return true;
            }
        });

        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onReplayClick();
            }
        });
        // Tapping the countdown ring starts the next video at once instead of waiting for the
        // countdown to end.
        nextPlayProgress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextPlayFinished();
            }
        });

        // For local files the subtitle and full-screen resolution buttons are faded to 0 and
        // removed from layout. The full-screen audio-only button and the floating-window icon get
        // right margins of 14 dp and 4 dp.
        if(playerHelper.isLocalFile()){
            View aloView = findViewById(R.id.exo_audio_only_full);
            RelativeLayout.LayoutParams audioOnlyParams = (RelativeLayout.LayoutParams) aloView.getLayoutParams();
            audioOnlyParams.rightMargin= AppStateChecker.dpToPx(getContext(), 14);

            subtitleIcon.setAlpha(0);
            subtitleIcon.setVisibility(View.GONE);
            fullResolutionText.setAlpha(0.0f);
            fullResolutionText.setVisibility(View.GONE);

            FrameLayout.LayoutParams floatingParams = (FrameLayout.LayoutParams) floatingWindowIcon.getLayoutParams();
            floatingParams.rightMargin= AppStateChecker.dpToPx(getContext(), 4);

        }

        //直播
        liveMark=this.findViewById(R.id.live_mark);
        liveMarkFull=this.findViewById(R.id.live_mark_full);

        // Both live marks share one rounded leading drawable bounded to drawableSize square, and
        // one rounded background with a 2 dp radius.
        int r2 = AppStateChecker.dpToPx(getContext(), 2);
        Drawable bg = AppStateChecker.createCornerDrawable(0x61000000, r2);
        int r=AppStateChecker.dpToPx(getContext(), 3);
        Drawable d = AppStateChecker.createCornerDrawable(0xFFF44436, r);
        d.setBounds(0,0,drawableSize,drawableSize);

        liveMark.setCompoundDrawablePadding(drawableSize);
        liveMark.setCompoundDrawables(d,null,null,null);
        liveMark.setBackground(bg);
        liveMarkFull.setCompoundDrawables(d,null,null,null);
        liveMarkFull.setCompoundDrawablePadding(drawableSize);
        liveMarkFull.setBackground(bg);


        // Focusable children get focus before this view. Key events still pass through
        // dispatchKeyEvent below.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        // The starting brightness comes from the system setting on its 0..255 scale, or 125 when
        // the setting is missing. adjustBrightness later keeps its own value here.
        curBrightness=getCurSystemBrightnessValue();

        aspectRatioLayout = findViewById(R.id.exo_content_frame);
        if (aspectRatioLayout != null) {
            // Resize mode 0 is applied to the content frame before the video surface is added to
            // it.
            applyResizeMode(aspectRatioLayout, 0);
        }
        subtitleView = findViewById(R.id.exo_subtitles);
        if (subtitleView != null) {
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }
        shutterView = findViewById(R.id.exo_shutter);

        if (aspectRatioLayout != null) {
            ViewGroup.LayoutParams defaultParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // A TextureView is used because the photo, video-cut, captureShutter and HDR paths all
            // read frames from it or bind to it. Index 0 places it behind the frame's other
            // children.
            videoSurface = new TextureView(context);
            videoSurface.setLayoutParams(defaultParams);
            aspectRatioLayout.addView(videoSurface, 0);
        } else {
            videoSurface = null;
        }

        loadingIndicator = null;
        // exo_buffering is the spinner that onBufferingStart and onBufferingEnd show and hide.
        bufferingIndicator = findViewById(R.id.exo_buffering);
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(GONE);
            loadingIndicator.stop();
        }
        showBufferingMode=1;

        liteProgressBar = findViewById(R.id.news_video_player_lite_progress);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // touchSlop is the platform's scaled distance in pixels a finger must travel before a
        // touch counts as a drag. It is used both to start a drag and to pick a gesture.
        touchSlop = configuration.getScaledTouchSlop();

        //音量变化监听--start
        //动态注册广播
        volumeObserver = new VolumeChangeObserver(context);
        volumeObserver.registerReceiver();
        volumeObserver.setVolumeListener(new VolumeChangeObserver.Companion.VolumeListener() {
            @Override
            public void onVolumeChanged(int volume) {
                currentVolume = volume;
            }
        });
        //音量变化监听--end
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // maxVolume and currentVolume both refer to STREAM_MUSIC, the stream that adjustVolume
        // changes.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        controllerView = findViewById(R.id.exo_controller);
        // With extra controls the built-in controller starts transparent and disabled.
        // setControllerEnabled(true) refuses to re-enable it in that mode.
        if (playerHelper.hasExtraControls()) {
            setControllerEnabled(false);
        }
        // While a drag seek is pending, the thin bar keeps the target set by seekByGesture.
        // Otherwise both bars show percentages: position 30 000 of duration 120 000 gives 25. The
        // callback is then passed to any external progress listener.
        controllerView.setProgressUpdateListener(new PlayerControlView.ProgressUpdateListener() {
            @Override
            public void onProgressUpdate(long position, long bufferedPosition) {
                if (pendingSeekPosition != -1) {
                    return;
                }
                liteProgressBar.setProgress((int) (position * 100 / player.getDuration()));
                liteProgressBar.setSecondaryProgress((int) (bufferedPosition * 100 / player.getDuration()));
                if (progressListener != null) {
                    progressListener.onProgressUpdate(position, bufferedPosition);
                }
            }
        });
        // The thin bar shows only outside full screen and only while the controller is hidden, so
        // the two never overlap.
        controllerView.addVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (controllerView.isFullScreen()) {
                    liteProgressBar.setVisibility(INVISIBLE);
                } else {
                    liteProgressBar.setVisibility(!controllerView.isVisible() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        controllerView.setOnPhotoClickListener(new PlayerControlView.PhotoClickListener() {
            @Override
            public void onPhotoClick(View v) {
                // Throttled clicks are dropped. The bitmap is taken inside a ThreadUtils.runAsync task.
                // The callback then runs through ThreadUtils.runOnUiThread after playback is paused,
                // with an empty string as the path.
                if (!ClickThrottle.getInstance().tryAcquireClick()) return;
                ThreadUtils.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        // Only a TextureView can return a frame through getBitmap. With no
                        // surface, or a null bitmap, the tap is dropped.
                        if (videoSurface == null || !(videoSurface instanceof TextureView)) {
                            return;
                        }
                        TextureView textureView = (TextureView) videoSurface;
                        final Bitmap bitmap = textureView.getBitmap();
                        if (bitmap == null) {
                            return;
                        }
                        if (photoCallback != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    controllerView.pause();
                                    photoCallback.onPhotoCallbackListener("", bitmap);
                                }
                            });
                        }
                    }
                });
            }
        });
        // Follows the same path as the photo button: a throttled tap, a frame grabbed off the main
        // thread, then a pause and videoCutCallback on the UI thread with an empty path.
        controllerView.setOnVideoCutClickListener(new PlayerControlView.VideoCutClickListener() {
            @Override
            public void onVideoCutClick(View view) {
                if (!ClickThrottle.getInstance().tryAcquireClick()) return;
                //视频截取
                ThreadUtils.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        if (videoSurface == null || !(videoSurface instanceof TextureView)) {
                            return;
                        }
                        TextureView textureView = (TextureView) videoSurface;
                        final Bitmap bitmap = textureView.getBitmap();
                        if (bitmap == null) {
                            return;
                        }
                        if (videoCutCallback != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    controllerView.pause();
                                    videoCutCallback.onVideoCutCallbackListener("", bitmap);
                                }
                            });
                        }
                    }
                });
            }
        });
        hdrLottie = findViewById(R.id.lottieHdr);
        hdrLine = findViewById(R.id.vHdrLine);
        hdrButton = findViewById(R.id.tvRender);
        fakeVideoView = findViewById(R.id.viewPlayerFake);
        // The HDR button is always visible. showHdrHintAnimation decides from stored state whether
        // it shakes.
        hdrButton.setVisibility(View.VISIBLE);
        showHdrHintAnimation();
        hdrButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles hdrEnabled and creates or updates the composer with animation enabled.
                switchHdr(true);
                new StatReport.ReportEvent.SegBean().setAction(hdrEnabled ? "on" : "off");
            }
        });

        // Each size change of the content frame is passed to onVideoSizeChanged, which rebinds the
        // HDR composer to the new size.
        aspectRatioLayout.setOnSizeChangedInf(new AspectRatioFrameLayout.SizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                onVideoSizeChanged(width, height);
            }
        });
        firstEnterGuide = findViewById(R.id.first_enter_full_screen_layout);
        //setup for speeding
        setupSpeedMenu();
        // The guide's confirm button hides the guide and resumes playback, which
        // showFirstEnterGuide paused.
        findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFirstEnterGuide();
                if (controllerView != null) {
                    controllerView.play();
                }
            }
        });
        // The controller auto-hides after 3000 ms of no input. A value of 0 would keep it up until
        // hidden.
        controllerTimeoutMs = controllerView != null ? 3000 : 0;
        controllerHideOnTouch = true;
        controllerAutoShow = true;
        controllerHideDuringAds = true;
        useController = controllerView != null;
        updateContentDescription();

        if (controllerView != null) {
            // The shared listener only refreshes the content description when the controller's
            // visibility changes.
            controllerView.addVisibilityListener(eventListener);
        }

    }

    private View getSurfaceView() {
        return videoSurface;
    }

    /**
     * Shakes the HDR button only while the stored "hdr-lottie" count is 0 or 1. Each run adds one,
     * so it plays on the first two calls across launches and then stops. It is called from the
     * constructor and on every switch to full screen.
     */
    private void showHdrHintAnimation() {
        if(hdrButton==null){
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                context_ == null ? hdrButton.getContext() : context_);
        if(sharedPreferences!=null && sharedPreferences.getInt("hdr-lottie",0)>1){
            return;
        }
        //hdr提示动画
        ObjectAnimator anim = ShakeAnimator.createShakeAnimator(hdrButton, 1.5f, 5f);
        anim.setDuration(2000);
        anim.setRepeatCount(0);
        anim.setStartDelay(600);
        anim.start();
        SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(
                context_ == null ? hdrButton.getContext() : context_);
        int cnt=sharedPreferences1.getInt("hdr-lottie",0);
        SharedPreferences.Editor editor = sharedPreferences1.edit();
        editor.putInt("hdr-lottie", cnt + 1);
        editor.apply();
        editor.commit();
    }

    /**
     * Shakes the fl_exit_floatingW view once per PlayerView instance. floatingHintShown is not
     * persisted, so a new view shows it again.
     */
    public void showFloatingHint(){
        if(floatingHintShown){
            return;
        }
        View floatingView=findViewById(R.id.fl_exit_floatingW);
        if(floatingView==null){
            return;
        }

        //floating w动画
        ObjectAnimator anim = ShakeAnimator.createShakeAnimator(findViewById(R.id.fl_exit_floatingW), 1f, 5f);
        anim.setDuration(2000);
        anim.start();
        floatingHintShown=true;
    }

    /**
     * Shows or removes both the small and the full-screen rd_exit_floatingW views together.
     */
    public void setRdExitFloatingVisible(boolean enable){
        if(enable){
            this.findViewById(R.id.rd_exit_floatingW).setVisibility(View.VISIBLE);
            this.findViewById(R.id.rd_exit_full_floatingW).setVisibility(View.VISIBLE);
        }else{
            this.findViewById(R.id.rd_exit_floatingW).setVisibility(View.GONE);
            this.findViewById(R.id.rd_exit_full_floatingW).setVisibility(View.GONE);
        }
    }

    /**
     * Shows or removes both the small and the full-screen fl_exit_floatingW views together.
     */
    public void setFlExitFloatingVisible(boolean enable){
        if(enable){
            this.findViewById(R.id.fl_exit_floatingW).setVisibility(View.VISIBLE);
            this.findViewById(R.id.fl_exit_full_floatingW).setVisibility(View.VISIBLE);
        }else{
            this.findViewById(R.id.fl_exit_floatingW).setVisibility(View.GONE);
            this.findViewById(R.id.fl_exit_full_floatingW).setVisibility(View.GONE);
        }
    }

    public void setMoreVisible(boolean moreVisible){
        if(moreVisible){
            View moreView = this.findViewById(R.id.exo_more);
            moreView.setVisibility(VISIBLE);
        }else{
            View moreView = this.findViewById(R.id.exo_more);
            moreView.setVisibility(GONE);
        }
    }

    /**
     * The small and full-screen audio-only buttons follow one flag. isAudioPlayEnabled reads back
     * only the small one.
     */
    public void setAudioOnlyVisible(boolean aoVisible){
        if(aoVisible){
            View aoView = this.findViewById(R.id.exo_audio_only);
            aoView.setVisibility(VISIBLE);
            aoView = this.findViewById(R.id.exo_audio_only_full);
            aoView.setVisibility(VISIBLE);
        }else{
            View aoView = this.findViewById(R.id.exo_audio_only);
            aoView.setVisibility(GONE);
            aoView = this.findViewById(R.id.exo_audio_only_full);
            aoView.setVisibility(GONE);
        }
    }

    /** Whether the audio-only button is offered (setAudioOnlyVisible). */
    public boolean isAudioPlayEnabled() {
        return this.findViewById(R.id.exo_audio_only).getVisibility() == VISIBLE;
    }

    /**
     * INVISIBLE rather than GONE keeps the full-screen button's space in the layout, so
     * neighbouring views do not shift. The resolution and speed setters below do the same.
     */
    public void setFullScreenControlsVisible(boolean visible){
        int fsVisible = visible ? View.VISIBLE : View.INVISIBLE;
        this.findViewById(R.id.exo_fs).setVisibility(fsVisible);
    }

    public void setResolutionVisible(boolean visible){
        this.<TextView>findViewById(R.id.exo_resolution).setVisibility(visible?VISIBLE:INVISIBLE);
    }

    public void setScreenSpeedVisible(boolean visible){
        this.<TextView>findViewById(R.id.screen_speed_text).setVisibility(visible?VISIBLE:INVISIBLE);
    }

    private boolean backButtonVisible;
    /**
     * The flag is kept because setControllerEnabled(false) reapplies it to exo_back_d later.
     */
    public void setBackBtnVisible(boolean back_btn_visible){
        backButtonVisible=back_btn_visible;
        this.<ImageView>findViewById(R.id.exo_back_a).setVisibility(back_btn_visible?VISIBLE:GONE);
        this.<ImageView>findViewById(R.id.exo_back_b).setVisibility(back_btn_visible?VISIBLE:GONE);
        this.<ImageView>findViewById(R.id.exo_back_c).setVisibility(back_btn_visible?VISIBLE:GONE);
        this.<ImageView>findViewById(R.id.exo_back_d).setVisibility(back_btn_visible?VISIBLE:GONE);
    }

    public ProgressBar getLiteProgressBar() {
        if (liteProgressBar == null) {
            return null;
        }
        return liteProgressBar;
    }

    public PlayerControlView getControllerView() {
        return controllerView;
    }

    public void setOnPhotoCallbackListener(PhotoCallback callback) {
        photoCallback = callback;
    }

    /**
     * Read by the photo task on each capture, so replacing it affects the next capture only.
     */
    public PhotoCallback photoCallback;

    public interface PhotoCallback {

         void onPhotoCallbackListener(String filepath, Bitmap bitmap);
    }

    public void setOnVideoCutCallbackListener(VideoCutCallback callback) {
        videoCutCallback = callback;
    }

    public VideoCutCallback videoCutCallback;

    public interface VideoCutCallback {

        void onVideoCutCallbackListener(String filepath, Bitmap bitmap);
    }

    /**
     * Unregisters the volume receiver registered in the constructor and stops the controller.
     * After this, currentVolume no longer follows volume changes made elsewhere.
     */
    public void stop() {
        if (volumeObserver != null) {
            volumeObserver.unregisterReceiver();
        }
        if (controllerView != null) {
            controllerView.stop();
        }
    }

    public void setExitFullScreenVisible(boolean visible) {
        if (controllerView != null) {
            controllerView.setExitFullScreenVisible(visible);
        }
    }

    /**
     * Returns the player currently set on this view, or null if no player is set.
     */

    public Player getPlayer() {
        return player;
    }

    /**
     * Set the {@link Player} to use.
     * <p>
     * This method must be called from the application's main thread.
     *
     * @param player The {@link Player} to use, or {@code null} to detach the current player. Only
     *     players which are accessed on the main thread are supported.
     */
    public void setPlayer(Player player) {
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        Assertions.checkArgument(
                player == null || player.getApplicationLooper() == Looper.getMainLooper());
        // Passing the same player again does nothing, which avoids adding the shared listener
        // twice.
        if (this.player == player) {
            return;
        }
        // The old player loses every listener and releases this surface before the new one is
        // stored, so it stops rendering into the TextureView.
        if (this.player != null) {
            this.player.removeListener(eventListener);
            ExoPlayer.VideoComponent oldVideoComponent = videoComponentOf(this.player);
            if (oldVideoComponent != null) {
                oldVideoComponent.removeVideoListener(eventListener);
                if (videoSurface instanceof TextureView) {
                    oldVideoComponent.clearVideoTextureView((TextureView) videoSurface);
                } else if (videoSurface instanceof VideoDecoderGLSurfaceView) {
                    oldVideoComponent.clearVideoSurfaceView((SurfaceView) videoSurface);
                } else if (videoSurface instanceof SurfaceView) {
                    oldVideoComponent.clearVideoSurfaceView((SurfaceView) videoSurface);
                }
            }
            ExoPlayer.TextComponent textComponent = textComponentOf(this.player);
            if (textComponent != null) {
                textComponent.removeTextOutput(eventListener);
            }
        }
        // The new player is stored first because the controller, buffering and shutter updates
        // below all read this.player.
        this.player = player;

        if (isControllerEnabled()) {
            controllerView.setPlayer(player);
        }
        if (subtitleView != null) {
            subtitleView.setCues(null);
        }
        updateBuffering("setPlayer");
        refreshPlayerState();
        updateShutterVisibility(/* showImmediately= */ true);
        // The new player receives the surface, the video listener, the text output and the event
        // listener. A null player instead hides the controller at once.
        if (player != null) {
            ExoPlayer.VideoComponent newVideoComponent = videoComponentOf(player);
            if (newVideoComponent != null) {
                if (videoSurface instanceof TextureView) {
                    newVideoComponent.setVideoTextureView((TextureView) videoSurface);
                } else if (videoSurface instanceof VideoDecoderGLSurfaceView) {
                    newVideoComponent.setVideoSurfaceView((SurfaceView) videoSurface);
                } else if (videoSurface instanceof SurfaceView) {
                    newVideoComponent.setVideoSurfaceView((SurfaceView) videoSurface);
                }
                newVideoComponent.addVideoListener(eventListener);
            }
            ExoPlayer.TextComponent textComponent = textComponentOf(player);
            if (textComponent != null) {
                textComponent.addTextOutput(eventListener);
            }
            player.addListener(eventListener);
        } else {
            hideControllerNow();
        }
    }

    /**
     * 重新绑定视频渲染Surface到当前播放器。
     *
     * @return 视图存在且尚未绑定到播放器时返回 true
     */
    public boolean reattachVideoSurface() {
        // Returns true whenever a surface exists. A null player, or one that is not an ExoPlayer,
        // leaves nothing bound but still returns true.
        if (videoSurface == null) {
            return false;
        }
        // The calls below need a player to be set.
        ExoPlayer.VideoComponent videoComponent = videoComponentOf(player);
        if (videoComponent != null) {
            if (videoSurface instanceof TextureView) {
                videoComponent.setVideoTextureView((TextureView) videoSurface);
            } else if (videoSurface instanceof VideoDecoderGLSurfaceView) {
                videoComponent.setVideoSurfaceView((SurfaceView) videoSurface);
            } else if (videoSurface instanceof SurfaceView) {
                videoComponent.setVideoSurfaceView((SurfaceView) videoSurface);
            }
            videoComponent.addVideoListener(eventListener);
        }
        return true;
    }

    /**
     * Gets whether HDR composer rendering is enabled.
     */
    public boolean isHdrEnabled() {
        return hdrEnabled;
    }

    /**
     * Gets whether HDR composer has been created.
     */
    public boolean hasHdrComposer() {
        return hdrComposer != null;
    }

    /**
     * Always animates. onRenderedFirstFrame calls it with false to reapply the current state
     * without toggling.
     */
    public void switchHdr(boolean switchType) {
        applyHdr(switchType, true);
    }

    /**
     * Toggles hdrEnabled when switchType is true, then creates or updates the composer. The first
     * call builds it with the size from getVideoFormat() and binds it to the surface. That needs getPlayer()
     * to be a SimpleExoPlayer and videoSurface a TextureView. Any exception is caught and only logged,
     * and hdrEnabled keeps its toggled value. With animated false, the composer progress is set
     * straight to 1.
     */
    public void applyHdr(boolean switchType, boolean animated) {
        try {
            if (switchType) {
                if (hdrEnabled) {
                    hdrEnabled = false;
                } else {
                    hdrEnabled = true;
                }
            }
            // These sizes are read before the composer exists. The texture view size is what
            // bindSurface and the hint layout receive.
            int widthContentFrame = aspectRatioLayout.getWidth();
            int widthTextureView = videoSurface.getWidth();
            int heightTextureView = videoSurface.getHeight();
            DebugLog.d("mtest","initVideoComposer videoComposer: " + hdrComposer
                    + "  widthContentFrame: " + widthContentFrame);

            boolean showHint = false;
            // The first call builds the composer from the player's video format width and height.
            // A non-SimpleExoPlayer, or a missing format, throws here and is caught below.
            if (hdrComposer == null) {
                int videoWidth = ((SimpleExoPlayer) getPlayer()).getVideoFormat().width;
                int videoHeight = ((SimpleExoPlayer) getPlayer()).getVideoFormat().height;

                hdrComposer = new VideoExporter();

                hdrComposer.prepare(context_, (SimpleExoPlayer) getPlayer(), videoWidth, videoHeight, videoWidth, videoHeight);
                hdrComposer.attachToPlayer();

                hdrComposer.bindSurface(true, (TextureView) videoSurface, widthTextureView, heightTextureView);
                hdrComposer.applyImageQuality(videoWidth, videoHeight);
                if (!animated) {
                    hdrComposer.setProgress(1);
                }
                if (!switchType) {
                    showHint = false;
                } else {
                    hdrButton.setImageResource(R.drawable.ic_icon_hdr_on);
                    showHint = true;
                }
            } else {
                // Once a composer exists, later calls only pass hdrEnabled to setMuted, and only
                // after getCurrentFrame is above 0. The button icon follows the new state only
                // when switchType is true.
                if (hdrComposer.getCurrentFrame() > 0) {
                    hdrComposer.setMuted(hdrEnabled);
                }
                if (!switchType) {
                    showHint = false;
                } else if (!hdrEnabled) {
                    hdrButton.setImageResource(R.drawable.ic_icon_hdr);
                    showHint = false;
                } else {
                    hdrButton.setImageResource(R.drawable.ic_icon_hdr_on);
                    showHint = true;
                }
            }
            // Logged on every call, including the non-toggling calls made after the first rendered
            // frame.
            AnalyticsLogger.logEventWithParam("dl_video_player_hdr", "type", hdrEnabled ? "open" : "close");
            // The hint only plays after a user toggle that turned HDR on. While it plays, the
            // full-screen bottom layout is hidden. When it finishes, the controller is hidden and
            // the layout is restored 300 ms later.
            if (showHint && switchType) {
                boolean isLandscape = false;

                int orientation = getResources().getConfiguration().orientation;
                if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    isLandscape = true;
                    DebugLog.d("mtest"," landscape");
                } else {
                    isLandscape = false;
                    DebugLog.d("mtest"," portrait");
                }

                boolean showing = hdrComposer.showHdrHint(hdrLottie, hdrLine, widthTextureView, isLandscape, new VideoExporter.HdrHintListener() {
                    @Override
                    public void onFinished() {
                        getControllerView().hide(false);
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getControllerView().setFullScreenBottomLayoutVisible(true);
                            }
                        }, 300);
                    }
                });
                if (showing) {
                    getControllerView().setFullScreenBottomLayoutVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.d("mtest","initVideoComposer error: " + e.getMessage());
        }
    }

    public void pauseHdrComposer() {
        if (hdrComposer != null) {
            hdrComposer.pause();
        }
    }

    /**
     * Unrelated to PlayerEventListener.onVideoSizeChanged, which takes four arguments. This one
     * ignores non-positive sizes and does nothing before an HDR composer exists.
     */
    public void onVideoSizeChanged(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        VideoExporter videoComposer = hdrComposer;
        if (videoComposer == null) {
            return;
        }
        videoComposer.bindSurface(true, (TextureView) videoSurface, width, height);
    }

    /**
     * Clearing the field after release makes the next applyHdr build a fresh composer.
     */
    public void releaseHdrComposer() {
        VideoExporter videoComposer = hdrComposer;
        if (videoComposer == null) {
            return;
        }
        videoComposer.release();
        hdrComposer = null;
    }

    @Override
    public void setVisibility(int visibility) {
        // A SurfaceView has to be hidden explicitly to stop showing its content, while a
        // TextureView follows its parent's visibility.
        super.setVisibility(visibility);
        if (videoSurface instanceof SurfaceView) {
            videoSurface.setVisibility(visibility);
        }
    }

    /**
     * Sets the resize mode.
     *
     * @param resizeMode The resize mode.
     */
    public void setResizeMode(int resizeMode) {
        Assertions.checkNotNull(aspectRatioLayout);
        aspectRatioLayout.setResizeMode(resizeMode);
    }

    /**
     * Returns the resize mode.
     */
    public int getResizeMode() {
        Assertions.checkNotNull(aspectRatioLayout);
        return aspectRatioLayout.getResizeMode();
    }

    /**
     * Returns whether the playback controls are enabled.
     *
     * @see #setUseController(boolean)
     */
    public boolean getUseController() {
        return useController;
    }

    /**
     * Sets whether playback controls are enabled. If set to {@code false} the playback controls are
     * never visible and are disconnected from the player.
     *
     * @param useController Whether playback controls should be enabled.
     */
    public void setUseController(boolean useController) {
        // Enabling needs a controller view. Disabling hides the controller and detaches it from
        // the player so it no longer updates.
        Assertions.checkState(!useController || controllerView != null);
        if (this.useController == useController) {
            return;
        }
        this.useController = useController;
        if (isControllerEnabled()) {
            controllerView.setPlayer(player);
        } else if (controllerView != null) {
            controllerView.hide();
            controllerView.setPlayer(null);
        }
        updateContentDescription();
    }

    /**
     * Sets the bitmap that will be displayed behind the player.
     *
     * @param bitmap The bitmap to be displayed behind the player view. Null may be passed to clear
     * any previous bitmap.
     */
    public void setShutterBitmap(Bitmap bitmap) {
        if (shutterView != null) {
            shutterView.setImageBitmap(bitmap);
        }
    }

    /**
     * 设置遮挡图片并播放缩放动画
     *
     * @param drawable
     */
    public void setShutterDrawable(Drawable drawable) {
        // The scale animation restarts on every call, even when the same drawable is set again.
        if (shutterView != null) {
            shutterView.setImageDrawable(drawable);
            Animation animation = AnimationUtils.loadAnimation(shutterView.getContext(), R.anim.scale);
            shutterView.startAnimation(animation);
        }
    }

    /**
     * 取视频当前画面作为遮挡画面
     */
    public void captureShutter() {
        // With no surface, getBitmap throws. The catch then clears the shutter image and any
        // running animation.
        try {
            TextureView textureView = (TextureView) videoSurface;
            Bitmap bitmap = textureView.getBitmap();
            if (shutterView != null) {
                shutterView.clearAnimation();
                shutterView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (shutterView != null) {
                shutterView.clearAnimation();
                shutterView.setImageBitmap(null);
            }
        }
    }

    /**
     * Sets whether the currently displayed video frame is kept visible when the player is reset.
     *
     * @param keepContentOnPlayerReset Whether the currently displayed video frame
     *     is kept visible when the player is reset.
     */
    public void setKeepContentOnPlayerReset(boolean keepContentOnPlayerReset) {
        // Only a real change triggers a shutter update, and that update does not force the shutter
        // away.
        if (this.keepContentOnReset != keepContentOnPlayerReset) {
            this.keepContentOnReset = keepContentOnPlayerReset;
            updateShutterVisibility(/* showImmediately= */false);
        }
    }

    /**
     * Sets when a buffering spinner is displayed.
     *
     * @param showBuffering 2 to always show it while buffering, 1 to show it only while buffering
     *     with play-when-ready set.
     */
    public void setShowBuffering(int showBuffering) {
        if (this.showBufferingMode != showBuffering) {
            this.showBufferingMode = showBuffering;
            updateBuffering("setShowBuffering");
        }
    }

    /**
     * @param event A key event.
     * @return Whether the key event was handled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While isPlayingAd() is true, keys go straight to the default handling and the controller is not
        // shown.
        if (player != null && player.isPlayingAd()) {
            return super.dispatchKeyEvent(event);
        }
        // A D-pad press while the controller is hidden only reveals it and is consumed; it is not
        // passed on to child views.
        boolean isDpadKey = isNavigationKey(event.getKeyCode());
        if (isDpadKey && isControllerEnabled() && !controllerView.isVisible()) {
            // Handle the key event by showing the controller.
            showControllerIfNeeded(true);
        } else if (handleKeyEvent(event) || super.dispatchKeyEvent(event)) {
            // The key event was handled as a media key or by the super class. We should also show the
            // controller, or extend its show timeout if already visible.
            showControllerIfNeeded(true);
        } else {
            if (isDpadKey && isControllerEnabled()) {
                // The key event wasn't handled, but we should extend the controller's timeout if the event
                // was a DPAD key.
                showControllerIfNeeded(true);
            }
            return false;
        }
        return true;
    }

    /**
     * Called to process media key events. Any {@link KeyEvent} can be passed but only media key
     * events will be handled.
     *
     * @param event A key event.
     * @return Whether the key event was handled.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return isControllerEnabled() && controllerView.handleKeyEvent(event);
    }

    /**
     * Shows the controller again with a timeout chosen from the current playback state.
     */
    public void resetControllerTimeout() {
        // Idle or ended playback with auto-show on gives a timeout of 0. Otherwise
        // controllerTimeoutMs is used.
        applyControllerTimeout(isPlaybackIdle());
    }

    /**
     * Hides the controller immediately.
     */
    public void hideControllerNow(boolean...gotoAnimation) {
        if (controllerView != null) {
            controllerView.hide(gotoAnimation);
        }

    }

    /**
     * Returns the playback controls timeout. The playback controls are automatically hidden after
     * this duration of time has elapsed without user input.
     *
     * @return The timeout in milliseconds. A non-positive value will cause the controller to remain
     *     visible indefinitely.
     */
    public int getControllerShowTimeoutMs() {
        return controllerTimeoutMs;
    }

    /**
     * Sets the playback controls timeout. The playback controls are automatically hidden after this
     * duration of time has elapsed without user input.
     *
     * @param controllerShowTimeoutMs The timeout in milliseconds. A non-positive value will cause
     *     the controller to remain visible indefinitely.
     */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        Assertions.checkNotNull(controllerView);
        this.controllerTimeoutMs = controllerShowTimeoutMs;
        if (controllerView.isVisible()) {
            // Update the controller's timeout if necessary.
            resetControllerTimeout();
        }
    }

    /**
     * Returns whether playback controls are hidden by touch events.
     */
    public boolean getControllerHideOnTouch() {
        return controllerHideOnTouch;
    }

    /**
     * Sets whether playback controls are hidden by touch events.
     *
     * @param controllerHideOnTouch Whether playback controls are hidden by touch events.
     */
    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        Assertions.checkNotNull(controllerView);
        this.controllerHideOnTouch = controllerHideOnTouch;
        updateContentDescription();
    }

    /**
     * Returns whether the playback controls can be shown automatically when the user interacts with
     * the player.
     */
    public boolean getControllerAutoShow() {
        return controllerAutoShow;
    }

    /**
     * Sets whether the playback controls can be shown automatically when the user interacts with the
     * player.
     *
     * @param controllerAutoShow Whether the playback controls can be shown automatically when the
     *     user interacts with the player.
     */
    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    /**
     * Sets whether the playback controls are hidden when ads are playing.
     *
     * @param controllerHideDuringAds Whether the playback controls are hidden when ads are playing.
     */
    public void setControllerHideDuringAds(boolean controllerHideDuringAds) {
        this.controllerHideDuringAds = controllerHideDuringAds;
    }

    /**
     * Sets the {@link PlayerControlView.VisibilityListener}.
     *
     * @param listener The listener to be notified about visibility changes.
     */
    public void setControllerVisibilityListener(
            PlayerControlView.VisibilityListener listener) {
        // Only one external visibility listener is tracked. The shared eventListener added in the
        // constructor stays attached when this one is replaced.
        Assertions.checkNotNull(controllerView);
        if (visibilityListener == listener) {
            return;
        }
        if (visibilityListener != null) {
            controllerView.removeVisibilityListener(visibilityListener);
        }
        this.visibilityListener = listener;
        if (listener != null) {
            controllerView.addVisibilityListener(listener);
        }
    }

    /**
     * Sets the {@link PlaybackPreparer}.
     *
     * @param playbackPreparer The {@link PlaybackPreparer}.
     */
    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        Assertions.checkNotNull(controllerView);
        controllerView.setPlaybackPreparer(playbackPreparer);
    }

    /**
     * Sets the {@link ControlDispatcher}.
     *
     * @param controlDispatcher The {@link ControlDispatcher}.
     */
    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        Assertions.checkNotNull(controllerView);
        controllerView.setControlDispatcher(controlDispatcher);
    }

    /**
     * Sets the rewind increment in milliseconds.
     *
     * @param rewindMs The rewind increment in milliseconds.
     */
    public void setRewindIncrementMs(int rewindMs) {
        Assertions.checkNotNull(controllerView);
        controllerView.setRewindIncrementMs(rewindMs);
    }

    /**
     * Sets the fast forward increment in milliseconds.
     *
     * @param fastForwardMs The fast forward increment in milliseconds.
     */
    public void setFastForwardIncrementMs(int fastForwardMs) {
        Assertions.checkNotNull(controllerView);
        controllerView.setFastForwardIncrementMs(fastForwardMs);
    }

    /**
     * Sets which repeat toggle modes are enabled.
     *
     * @param repeatToggleModes A set of repeat toggle modes.
     */
    public void setRepeatToggleModes(int repeatToggleModes) {
        Assertions.checkNotNull(controllerView);
        controllerView.setRepeatToggleModes(repeatToggleModes);
    }

    /**
     * Sets whether the shuffle button is shown.
     *
     * @param showShuffleButton Whether the shuffle button is shown.
     */
    public void setShowShuffleButton(boolean showShuffleButton) {
        Assertions.checkNotNull(controllerView);
        controllerView.setShowShuffleButton(showShuffleButton);
    }

    /**
     * Sets whether the time bar should show all windows, as opposed to just the current one.
     *
     * @param showMultiWindowTimeBar Whether the time bar should show all windows.
     */
    public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
        Assertions.checkNotNull(controllerView);
        controllerView.setShowMultiWindowTimeBar(showMultiWindowTimeBar);
    }

    /**
     * Sets the aspect ratio listener.
     *
     * @param listener The aspect ratio listener.
     */
    public void setAspectRatioListener(AspectRatioFrameLayout.AspectRatioListener listener) {
        Assertions.checkNotNull(aspectRatioLayout);
        aspectRatioLayout.setAspectRatioListener(listener);
    }

    /**
     * Gets the view onto which video is rendered: a {@link TextureView}, or {@code null} when
     * there is no content frame.
     */
    public View getVideoSurfaceView() {
        return videoSurface;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Locked touches are all consumed. Without an enabled controller or a player, nothing is
     * handled and the touch goes to the parent. Otherwise a tap toggles the controller after a
     * short delay, and a drag past touchSlop in full screen seeks or changes volume or brightness.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return true;
        }
        if (isControllerEnabled() && player != null && !locked) {
            // Any touch on the player closes an open speed menu. Its dismiss listener then applies
            // the speed it holds.
            if (speedMenu != null && speedMenu.getVisibility() == View.VISIBLE) {
                speedMenu.setVisibility(View.GONE);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    gestureActive = false;
                    pendingTap = true;
                    // A touch that lands more than 90 px away horizontally from the previous one
                    // resets the double-tap count, so switching sides starts a fresh count.
                    if (Math.abs(event.getRawX() - touchDownX) > 90) {
                        seekStepCount = 0;
                    }
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    // Records the start state of a drag: the progress percent from getCurrentPosition() over the
                    // duration, the stream volume and the brightness last applied. Later MOVE
                    // events apply their deltas to these values, not to the running ones. Example:
                    // 30 000 of 120 000 gives 25.
                    startProgressPercent = (int) (player.getCurrentPosition() * 100 / player.getDuration());
                    startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    startBrightness = curBrightness;
                    playerHelper.hasExtraControls();
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Once a drag is active it goes either to the helper's onGestureMove or, for
                    // non-live video with the guide hidden, to handleTouchGesture. The parent is
                    // first told not to intercept, so scrolling containers cannot take the drag.
                    if (gestureActive) {
                        if (playerHelper.hasExtraControls()) {
                            playerHelper.onGestureMove(lastRawX, lastRawY, event.getRawX(), event.getRawY());
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                        } else if (!liveStreaming && firstEnterGuide.getVisibility() != View.VISIBLE) {
                            getParent().requestDisallowInterceptTouchEvent(true);

                            handleTouchGesture(event.getRawX(), event.getRawY());
                        }
                    } else {
                        final double dx = event.getRawX() - touchDownX;
                        final double dy = event.getRawY() - touchDownY;

                        // The first move beyond the slop only marks the drag as active and records
                        // the position. Its distance is applied on the next MOVE.
                        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            gestureActive = true;
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                        }
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    if (firstEnterGuide.getVisibility() != View.VISIBLE) {
                        // Three outcomes: a gesture overlay that was shown commits any pending
                        // drag seek and hides; an active drag with extra controls ends through
                        // endGesture; a plain tap becomes a double tap or a delayed click.
                        if (!playerHelper.hasExtraControls() && isGestureShowing() && seekStepCount == 0) {
                            // The seek is only committed when the progress overlay is what was
                            // shown. A volume or brightness drag just clears the target.
                            if (pendingSeekPosition != -1) { // is seeking
                                if (progressGestureView != null && progressGestureView.getVisibility() == View.VISIBLE) {
                                    player.seekTo(pendingSeekPosition);
                                    controllerView.setGestureProgress(pendingSeekPosition);
                                    controllerView.setGesturePendingPosition(-1);
                                }
                                pendingSeekPosition = -1;
                            }
                            hideGestureViews();
                        } else if (gestureActive) {
                            if (playerHelper.hasExtraControls()) {
                                playerHelper.endGesture();
                            }
                        } else if (pendingTap) {
                            pendingTap = false;
                            // The click waits 250 ms so that a second tap in time can raise
                            // seekStepCount first. The delayed task then skips performClick, and
                            // the double tap does not also toggle the controller.
                            if (!handleDoubleTap()) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (seekStepCount == 0) {
                                            performClick();
                                        }
                                    }
                                }, 250);
                            }
                            return true;
                        }
                    }
                    // Every UP that is not a plain tap lets the parent intercept again and returns
                    // false.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                default: {
                    return false;
                }
            }
        }
        return false;
    }
    private int getCurSystemBrightnessValue(){
        return Settings.System.getInt(getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 125);
    }
    private long lastTapTime;
    /**
     * Works only in full screen and not for live video. Taps more than 200 ms apart reset the
     * count and return false, so the caller treats them as a single tap. Example: three quick taps
     * on the right give counts 0, 1, 2 and a 30-second forward seek.
     */
    private boolean handleDoubleTap() {
        if (liveStreaming) {
            return false;
        }
        if (!controllerView.isFullScreen()) {
            return false;
        }
        long lastTime = lastTapTime;
        long curTime = System.currentTimeMillis();
        lastTapTime = curTime;
        if (curTime - lastTime > doubleTapIntervalMs) {
            seekStepCount = 0;
            return false;
        }
        seekStepCount++;
        // The middle third toggles play and pause and uses no seek overlay. The outer thirds build
        // up a seek.
        if (touchDownX > getWidth() / 3 && touchDownX < (getWidth() * 2 / 3)) {
            controllerView.playOrPause();
        } else {
            if (progressGestureView == null) {
                progressGestureView = new CommonGestureProgressView(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER;
                addView(progressGestureView, params);
            }
            // Removing and reposting the runnable restarts the 600 ms wait on every extra tap, so
            // the seek only happens once tapping stops.
            removeCallbacks(hideGestureRunnable);
            progressGestureView.setVisibility(View.VISIBLE);
            // The flag is true right of the left third. The middle third never reaches here, so in
            // practice it means the right third.
            progressGestureView.showSeekOffset(touchDownX > getWidth() / 3, seekStepCount * 15);
            pendingSeekPosition = -1;
            postDelayed(hideGestureRunnable, 600);
        }
        return true;
    }


    /**
     * Returns whether the tap was used to toggle the controller rather than the value from the
     * base class.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return toggleController();
    }

    /**
     * Applies the built-up double-tap seek on the side of the last touch, then clears the count
     * and hides the controller.
     */
    private Runnable hideGestureRunnable = new Runnable() {
        @Override
        public void run() {
            progressGestureView.setVisibility(View.GONE);
            if (touchDownX < getWidth() / 3) {
                seekBackward();
            } else {
                seekForward();
            }
            seekStepCount = 0;
            removeCallbacks(hideGestureRunnable);
            controllerView.hide();
        }
    };

    /**
     * A single button press always moves exactly one 15-second step.
     */
    private OnClickListener fastRewindClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            seekStepCount = 1;
            seekBackward();
        }
    };

    private OnClickListener fastForwardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            seekStepCount = 1;
            seekForward();
        }
    };

    /**
     * Seeks back by seekStepCount steps of 15 000 ms, never below 0, then clears the count.
     * Example: a value of 40 000 from getCurrentPosition() with 3 steps gives max(40 000 - 45 000, 0) = 0. The
     * count must be set before the call; with 0 the seek lands on the current value.
     */
    private void seekBackward() {
        long step = 15 * 1000;
        long progress = player.getCurrentPosition();
        progress = progress - seekStepCount * step;
        player.seekTo(Math.max(progress, 0));
        if (dottingListener != null) {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "dblclick_back", "");
        }
        seekStepCount = 0;
    }

    /**
     * Moves forward by seekStepCount steps of 15 000 ms, capped at getDuration(), then clears the
     * count. Example: position 100 000, duration 110 000 and one step give min(115 000, 110 000) =
     * 110 000.
     */
    private void seekForward() {
        long progress = player.getCurrentPosition();
        long step = 15 * 1000;
        progress = progress + seekStepCount * step;
        player.seekTo(Math.min(progress, player.getDuration()));
        if (dottingListener != null) {
            dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "dblclick_forward", "");
        }
        seekStepCount = 0;
    }

    /**
     * Runs only in full screen. An overlay that is already visible keeps the drag for the rest of
     * the touch, checked as progress, volume, brightness. Otherwise the larger axis decides:
     * horizontal seeks unless double-tap steps are pending, vertical changes brightness in the
     * left third or volume in the right third. dy is negated, so an upward drag increases the
     * value.
     */
    private void handleTouchGesture(final float rawX, float rawY) {
        final double dx = rawX - touchDownX;
        final double dy = rawY - touchDownY;
        if (controllerView.isFullScreen()) {
            if (progressGestureView != null && progressGestureView.getVisibility() == VISIBLE && seekStepCount == 0) {
                seekByGesture(dx);
            } else if (volumeGestureView != null && volumeGestureView.getVisibility() == VISIBLE) {
                adjustVolume(-dy);
            } else if (brightnessGestureView != null && brightnessGestureView.getVisibility() == VISIBLE) {
                adjustBrightness(-dy);
            } else {
                // Measured from the touch-down point, so small wobbles before a direction is clear
                // do not pick a gesture.
                if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return;
                }
                // 横向滑动调进度；左侧1/3竖向滑动调亮度，右侧1/3竖向滑动调音量
                if (Math.abs(dx) > Math.abs(dy) && seekStepCount == 0) {
                    seekByGesture(dx);
                    if (dottingListener != null) {
                        dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "ssprogress", "");
                    }
                } else if (touchDownX < getWidth() / 3) {
                    adjustBrightness(-dy);
                    if (dottingListener != null) {
                        dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "sslight", "");
                    }
                } else if (touchDownX > (getWidth() * 2 / 3)) {
                    adjustVolume(-dy);
                    if (dottingListener != null) {
                        dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "sssound", "");
                    }
                }
            }
        }
    }

    /**
     * Adds the drag, as a percent of view height, to the brightness captured at touch down on the
     * 0..255 scale. Example: height 1000, drag up 200 px gives 20 percent; start 100 gives 100 +
     * 51 = 151, shown with the light_3 icon.
     */
    private void adjustBrightness(double diff) {
        if(!controllerView.isFullScreen()) return;
        PlayerControlView controllerView = this.controllerView;
        if (controllerView != null) {
            controllerView.hide(false);
        }

        if (brightnessGestureView == null) {
            brightnessGestureView = new CommonGestureVolumeView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER;
            addView(brightnessGestureView, params);
            brightnessGestureView.setIcon(R.drawable.abc_player_light);
        }
        brightnessGestureView.setVisibility(View.VISIBLE);
        // The (int) cast truncates toward zero, so drags shorter than 1 percent of the height
        // leave the value unchanged.
        int diffPercent = (int) (diff * 100.0 / getHeight());
        int startBrightnessPercent = startBrightness * 100 / 255;
        int targetBrightness = (int) (startBrightness + 255 * diffPercent * 0.01);
        if (targetBrightness > 255) {
            targetBrightness = 255;
        } else if (targetBrightness < 0) {
            targetBrightness = 0;
        }
        int iconId = 0;
        if (targetBrightness < 63) {
            iconId = R.drawable.abc_player_light_1;
        } else if (targetBrightness < 126) {
            iconId = R.drawable.abc_player_light_2;
        } else if (targetBrightness < 189) {
            iconId = R.drawable.abc_player_light_3;
        } else {
            iconId = R.drawable.abc_player_light;
        }
        brightnessGestureView.setIcon(iconId);
        // curBrightness keeps the value applied here, so the next drag starts from it instead of
        // the system setting.
        curBrightness=targetBrightness;
        brightnessGestureView.setVolume(startBrightnessPercent + diffPercent, 100);

        // Only this window's screenBrightness changes, on a 0..1 scale. The system brightness
        // setting is not written.
        Window localWindow = findActivity(getContext()).getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.screenBrightness = targetBrightness  / 255.0F;
        localWindow.setAttributes(localLayoutParams);
    }

    /**
     * Returns the context when it is an Activity. Otherwise it walks up the parent chain, checking
     * each ancestor view's context, and returns null when none belongs to an Activity.
     */
    protected Activity findActivity(Context context) {
        if(context instanceof Activity){
            return (Activity)context;
        }
        View view=this;
        while(view!=null){
            ViewParent p=view.getParent();
            if(p!=null && (p instanceof View)){
                view=((View) p);
                Context parentContext=view.getContext();
                if(parentContext!=null && (parentContext instanceof Activity)){
                    return (Activity) parentContext;
                }
            }else{
                view=null;
            }
        }
        return null;
    }

    /**
     * Adds the drag, as a percent of view height, to the volume captured at touch down. Example:
     * max 15, start 6, drag up 300 px on height 1000 gives round(6 + 4.5) = 11 with the
     * full-volume icon.
     */
    private void adjustVolume(double diff) {
        if(!controllerView.isFullScreen()) return;
        PlayerControlView controllerView = this.controllerView;
        if (controllerView != null) {
            controllerView.hide(false);
        }

        if (volumeGestureView == null) {
            volumeGestureView = new CommonGestureVolumeView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER;
            addView(volumeGestureView, params);
        }
        volumeGestureView.setVisibility(View.VISIBLE);
        int diffPercent = (int) (diff * 100.0 / getHeight());
        int startVolumePercent = startVolume * 100 / maxVolume;
        int targetVolume = (int) Math.round(startVolume + maxVolume * diffPercent * 0.01);
        if (targetVolume > maxVolume) {
            targetVolume = maxVolume;
        } else if (targetVolume < 0) {
            targetVolume = 0;
        }
        // At target 0 the overlay is forced to show 0. Otherwise it shows the starting percent
        // plus the drag percent.
        if (targetVolume==0){
            volumeGestureView.setVolume(0, maxVolume);
        }else {
            volumeGestureView.setVolume(startVolumePercent + diffPercent, maxVolume);
        }
        int iconId = 0;
        if (targetVolume == 0) {
            iconId = R.drawable.web_video_full_mute;
        } else if (targetVolume > 0 && targetVolume < (maxVolume / 2)) {
            iconId = R.drawable.web_video_half_vol;
        } else {
            iconId = R.drawable.web_video_full_vol;
        }
        volumeGestureView.setIcon(iconId);
        // The stream is only written when the target differs from the tracked volume. Flags 0
        // means no system volume panel is shown.
        if (currentVolume != targetVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
            currentVolume = targetVolume;
        }
    }

    /**
     * 设置静音
     */
    public void muteVolume() {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC,true);
    }
    public void unmuteVolume() {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC,false);
    }
    /**
     * Horizontal travel is scaled by half the view height: diff * 50 / height. Example: height
     * 1000, drag right 400 px gives 20 percent; start 25 gives 45, so 54 000 ms of 120 000.
     * Right-to-left layouts reverse the direction.
     */
    private void seekByGesture(double diff) {
        if(!controllerView.isFullScreen()) return;

        if(AppStateChecker.isRtl(context_)){
            diff=-diff;
        }
        PlayerControlView controllerView = this.controllerView;
        if (controllerView != null) {
            controllerView.hide(false);
        }

        if (progressGestureView == null) {
            progressGestureView = new CommonGestureProgressView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER;
            addView(progressGestureView, params);
        }
        progressGestureView.setVisibility(View.VISIBLE);
        int duration = (int) player.getDuration();
        int diffPercent = (int) (diff * 50.0 / getHeight());
        int targetProgressPercent = startProgressPercent + diffPercent;
        int targetProgress = (int) (duration * targetProgressPercent * 0.01);
        if (targetProgress > duration) {
            targetProgress = duration;
            targetProgressPercent = 100;
        } else if (targetProgress < 0) {
            targetProgress = 0;
            targetProgressPercent = 0;
        }
        progressGestureView.updateProgress(targetProgressPercent, duration, (int) diff);
        // No seek happens during the drag. The target is held here and ACTION_UP seeks to it,
        // which keeps the player from seeking on every move.
        pendingSeekPosition = targetProgress;
        this.controllerView.setGestureProgress(targetProgress);
        liteProgressBar.setProgress((int) (pendingSeekPosition * 100 / player.getDuration()));
    }

    /**
     * True when any of the three gesture overlays is visible. ACTION_UP uses this to tell a
     * finished drag from a tap.
     */
    private boolean isGestureShowing() {
        boolean res = false;
        if (volumeGestureView != null && volumeGestureView.getVisibility() == VISIBLE) {
            res = true;
        } else if (progressGestureView != null && progressGestureView.getVisibility() == VISIBLE) {
            res = true;
        } else if (brightnessGestureView != null && brightnessGestureView.getVisibility() == VISIBLE) {
            res = true;
        }
        return res;
    }

    private void hideGestureViews() {
        if (volumeGestureView != null) {
            volumeGestureView.setVisibility(GONE);
        }
        if (progressGestureView != null) {
            progressGestureView.setVisibility(GONE);
        }
        if (brightnessGestureView != null) {
            brightnessGestureView.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (isControllerEnabled() && player != null) {
            showControllerIfNeeded(true);
            return true;
        }
        return false;
    }

    /**
     * Passes the ratio to the content frame, which sizes itself to it. Subclasses may override
     * this to use the surface as well.
     */
    protected void applyAspectRatio(float aspectRatio, AspectRatioFrameLayout layout, View surface) {
        if (layout != null) {
            layout.setAspectRatio(aspectRatio);
        }
    }

    private static void applyResizeMode(AspectRatioFrameLayout layout, int resizeMode) {
        layout.setResizeMode(resizeMode);
    }

    /**
     * Applies a texture rotation to a {@link TextureView}.
     */
    private static void applyRotation(TextureView textureView, int rotationDegrees) {
        // Rotates about the view centre, then scales so the rotated bounds map back onto the view.
        // Example: a 1000x500 view turned 90 degrees maps to 500x1000, so it is scaled by 2 and
        // 0.5. A zero size or zero degrees sets an identity matrix, which clears any earlier
        // rotation.
        Matrix transformMatrix = new Matrix();
        float textureViewWidth = textureView.getWidth();
        float textureViewHeight = textureView.getHeight();
        if (textureViewWidth != 0 && textureViewHeight != 0 && rotationDegrees != 0) {
            float pivotX = textureViewWidth / 2;
            float pivotY = textureViewHeight / 2;
            transformMatrix.postRotate(rotationDegrees, pivotX, pivotY);

            // After rotation, scale the rotated texture to fit the TextureView size.
            RectF originalTextureRect = new RectF(0, 0, textureViewWidth, textureViewHeight);
            RectF rotatedTextureRect = new RectF();
            transformMatrix.mapRect(rotatedTextureRect, originalTextureRect);
            transformMatrix.postScale(
                    textureViewWidth / rotatedTextureRect.width(),
                    textureViewHeight / rotatedTextureRect.height(),
                    pivotX,
                    pivotY);
        }
        textureView.setTransform(transformMatrix);
    }

    /**
     * Enabling the controller without a controller view fails the assertion instead of returning
     * false.
     */
    private boolean isControllerEnabled() {
        if (useController) {
            Assertions.checkNotNull(controllerView);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a hidden controller. A visible one is hidden only when controllerHideOnTouch is set.
     * The extra controls are told about every toggle.
     */
    private boolean toggleController() {
        if (isControllerEnabled() && player != null) {
            if (!controllerView.isVisible()) {
                showControllerIfNeeded(true);
            } else if (controllerHideOnTouch) {
                controllerView.hide();
            }
            if (extraControls != null) {
                extraControls.onToggle();
            }
            return true;
        }
        return false;
    }

    /**
     * During ads nothing is shown when controllerHideDuringAds is set. An unforced call leaves a
     * controller on a timer alone, so playback-state callbacks do not keep extending its timeout.
     */
    private void showControllerIfNeeded(boolean showIndefinitely) {
        if (isAdPlaying() && controllerHideDuringAds) {
            return;
        }
        if (isControllerEnabled()) {
            boolean wasShowingIndefinitely = controllerView.isVisible()
                    && controllerView.getShowTimeoutMs() <= 0;
            boolean shouldShowIndefinitely = isPlaybackIdle();
            if (showIndefinitely || wasShowingIndefinitely || shouldShowIndefinitely) {
                applyControllerTimeout(shouldShowIndefinitely);
            }
        }
    }

    /**
     * With no player the controller counts as idle. With a player, idle and ended states only
     * count when auto-show is on.
     */
    private boolean isPlaybackIdle() {
        if (player == null) {
            return true;
        }
        // 1: idle, 4: ended
        int playbackState = player.getPlaybackState();
        return controllerAutoShow && (playbackState == 1 || playbackState == 4);
    }

    /**
     * A timeout of 0 keeps the controller shown until it is hidden explicitly.
     */
    private void applyControllerTimeout(boolean isIdle) {
        if (!isControllerEnabled()) return;
        controllerView.setShowTimeoutMs(isIdle ? 0 : controllerTimeoutMs);
        controllerView.show();
    }

    /**
     * Paused ads do not count, so the controller may show while an ad is paused.
     */
    private boolean isAdPlaying() {
        return player != null
                && player.isPlayingAd()
                && player.getPlayWhenReady();
    }

    /**
     * Describes the action a tap will take: hide when the controller is visible and hide-on-touch
     * is set, show when it is hidden, nothing when controls are disabled.
     */
    private void updateContentDescription() {
        if (controllerView == null || !useController) {
            setContentDescription(null);
        } else if (controllerView.getVisibility() == VISIBLE) {
            setContentDescription(controllerHideOnTouch ? getResources().getString(R.string.exo_controls_hide)
                    : null);
        } else {
            setContentDescription(getResources().getString(R.string.exo_controls_show));
        }
    }

    /**
     * Every path that reaches its end hides the shutter. It stays only when a video renderer has a
     * selection and the call is not forced (or content is kept), or when there are no tracks and
     * keepContentOnReset is set.
     */
    private void updateShutterVisibility(boolean forceImmediateDismiss) {
        if (player != null && !player.getCurrentTrackGroups().isEmpty()) {
            if (forceImmediateDismiss && !keepContentOnReset) {
                // Hide any video from the previous player.
                hideShutter();
            }
            TrackSelectionArray selections = player.getCurrentTrackSelections();
            for (int i = 0; i < selections.length; i++) {
                // 2: video renderer
                if (player instanceof ExoPlayer && ((ExoPlayer) player).getRendererType(i) == 2) {
                    if (selections.get(i) != null) {
                        // Video enabled, so shutter already hidden.
                        return;
                    }
                }
            }
            hideShutter();
        } else if (!keepContentOnReset) {
            hideShutter();
        }
    }

    /**
     * INVISIBLE keeps the shutter's space, so showing it again for a replay does not trigger a
     * layout change.
     */
    private void hideShutter(){
        if (shutterView != null) {
            shutterView.setVisibility(INVISIBLE);
        }
        Log.i("pvtrace","PlayerView-closeShutter-->");
    }

    public void updateBuffering(String mark){
        if (loadingIndicator != null) {
            // state 2: buffering; mode 2: always, mode 1: only when play-when-ready
            boolean showBufferingSpinner =
                    player != null
                            && player.getPlaybackState() == 2
                            && (showBufferingMode == 2
                            || (showBufferingMode == 1
                            && player.getPlayWhenReady()));
            Log.i("pvtrace","PlayerView-updateBuffering-player.getPlayWhenReady()->"+player.getPlayWhenReady()+"-player.getPlaybackState()->"+player.getPlaybackState()+"-showBuffering->"+showBufferingMode+"-SHOW_BUFFERING_ALWAYS->2-SHOW_BUFFERING_WHEN_PLAYING->1");
            if (showBufferingSpinner) {
                Log.i("pvtrace","PlayerView-updateBuffering-VISIBLE-mark->"+mark);
                loadingIndicator.setVisibility(VISIBLE);
                if(loadingIndicator.getAnimation()==null || !loadingIndicator.getAnimation().hasStarted()){
                    loadingIndicator.start(); //启动动画
                }
            } else {
                Log.i("pvtrace","PlayerView-updateBuffering-GONE-mark->"+mark);
                loadingIndicator.setVisibility(GONE);
                loadingIndicator.stop(); //停止动画
            }
        }
    }

    private BufferStatusListener bufferStatusListener;
    public void setOnBufferStatusListener(BufferStatusListener bufferStatusListener){
        this.bufferStatusListener=bufferStatusListener;
    }

    public interface BufferStatusListener{
        void onBufferingStart();
        void onBufferingEnd();
    }

    /**
     * The listener hears about every call, but the spinner is only made visible and started when
     * it has no animation that has already started.
     */
    public void onBufferingStart(){
        if(bufferStatusListener!=null){
            bufferStatusListener.onBufferingStart();
        }
        if (bufferingIndicator != null) {
            if (bufferingIndicator.getAnimation() == null || !bufferingIndicator.getAnimation().hasStarted()) {
                bufferingIndicator.setVisibility(VISIBLE);
                bufferingIndicator.start(); //启动动画
                AppLogger.i("200802p-PlayerView-showBufferingView-in-last->");
            }
        }
    }
    /**
     * The listener is only told when the spinner was not GONE, so the many non-buffering state
     * changes after the first do not repeat onBufferingEnd. Without a spinner the listener is
     * never told.
     */
    public void onBufferingEnd(){
        if(bufferStatusListener!=null && bufferingIndicator!=null && bufferingIndicator.getVisibility()!=View.GONE){
            bufferStatusListener.onBufferingEnd();
        }
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(GONE);
            bufferingIndicator.stop(); //停止动画
            AppLogger.i("200802p-PlayerView-dismissBufferingView-in-last->");
        }
    }

    /**
     * Makes the controller opaque and enabled, or transparent and disabled.
     *
     * @param enabled whether the controller is enabled.
     * @param notChangeBack when the first value is {@code true}, the back button is left as it is
     *     while disabling.
     */
    public void setControllerEnabled(boolean enabled, boolean... notChangeBack) {
        if (controllerView != null) {
            if (enabled) {
                // With extra controls an enable request returns early, which also leaves the
                // helper's background alpha untouched.
                if (playerHelper.hasExtraControls()) {
                    return;
                }
                controllerView.setAlpha(1);
                controllerView.setEnabled(true);
                findViewById(R.id.exo_back_d).setVisibility(View.GONE);
            } else {
                controllerView.setAlpha(0);
                // Disabling makes the controller transparent rather than removing it, so it keeps
                // its layout and state.
                controllerView.setEnabled(false);
                // The back button normally follows backButtonVisible while the controller is
                // disabled. A true first value leaves it as it is, as showNextPlayCountdown needs.
                if (notChangeBack == null || notChangeBack.length <= 0 || !notChangeBack[0]) {
                    findViewById(R.id.exo_back_d).setVisibility(backButtonVisible ? VISIBLE : GONE);
                }
            }
        }
        // The helper's background fades with the controller. Any exception from the helper is only
        // printed.
        try {
            if (playerHelper.getBackgroundView() != null) {
                playerHelper.getBackgroundView().setAlpha(enabled ? 1 : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full screen hides the thin bar and may play the HDR shake and the first-use guide. Leaving
     * it shows the bar only while the controller is hidden.
     */
    public void onFullScreenChanged(boolean isFullScreen,boolean isLand) {
        if (controllerView == null) return;
        controllerView.applyFullScreenLayout(isFullScreen, isLand);
        if (isFullScreen) {
            showHdrHintAnimation();
            showFirstEnterGuide();
            liteProgressBar.setVisibility(INVISIBLE);
        } else {
            liteProgressBar.setVisibility(controllerView.isVisible() ? INVISIBLE : VISIBLE);
        }
        //切换界面后重新开启缓冲动画
        restartBufferingAnimation();
    }

    public void onFullScreenEntered() {
        showFirstEnterGuide(true);
    }

    /**
     * Shown at most once per install: the "firstEnterFullScreen" flag is cleared as soon as the
     * guide appears, and playback is paused until the confirm button. Later calls only show the
     * controller.
     */
    private void showFirstEnterGuide(boolean... isLand) {
        if (playerHelper == null || !playerHelper.shouldShowFirstEnterGuide()) return;
        if (sharedPreferences == null) {
            sharedPreferences = getContext().getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE);
        }
        boolean isFirstEnter = sharedPreferences.getBoolean("firstEnterFullScreen", true);
        if (isFirstEnter) {
            firstEnterGuide.setVisibility(View.VISIBLE);
            View guide = findViewById(R.id.gesture_guide);
            new RelativeLayout.LayoutParams(guide.getLayoutParams());
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getHeight();
            display.getWidth();
            controllerView.hide();
            controllerView.pause();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("firstEnterFullScreen", false);
            editor.apply();
        } else {
            if(useController) {
                controllerView.show();
            }
        }
    }

    /**
     * Needs the preferences that showFirstEnterGuide loaded. If it never ran, this returns without
     * hiding anything.
     */
    private void dismissFirstEnterGuide() {
        if (firstEnterGuide == null || firstEnterGuide.getVisibility() != View.VISIBLE) return;
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstEnterFullScreen", false);
        editor.apply();
        firstEnterGuide.setVisibility(View.GONE);
        controllerView.show();
    }

    public void setTitleText(String title) {
        controllerView.setTitleText(title);
    }

    public int getCurBrightnessValue(){
        return curBrightness;
    }

    /**
     * Needs a non-null listener, since the log line calls hashCode on it.
     */
    public void setProgressUpdateListener(PlayerControlView.ProgressUpdateListener progressUpdateListener) {
        progressListener = progressUpdateListener;
        Log.d("mtest","playerView  setProgressUpdateListener: " + progressUpdateListener.hashCode()
                + "  playerView: " + this.hashCode());
    }
    /**
     * A disabled button stays visible at 0.3 alpha but stops taking clicks. setNextBtnEnable works
     * the same way.
     */
    public void setPreBtnEnable(boolean enbale){
        controllerView.getPreImg().setClickable(enbale);
        controllerView.getPreImg().setAlpha(enbale?1.0f:0.3f);
    }

    public void setNextBtnEnable(boolean enbale){
        controllerView.getNextImg().setClickable(enbale);
        controllerView.getNextImg().setAlpha(enbale?1.0f:0.3f);
    }

    public void setOnPreNextClickListener(final PopupCallbacks.ActionCallbacks onPreNextListener){
        controllerView.setOnPreNextClickListener(onPreNextListener);
    }



    private Context context_;
    private PlayerHelper playerHelper;
    /**
     * One object serves as player, video, text, controller visibility and layout-change listener,
     * so setPlayer can add and remove it as a unit.
     */
    private final PlayerEventListener eventListener;

    private final AspectRatioFrameLayout aspectRatioLayout;
    /**
     * The TextureView created in the constructor, or null in edit mode or when there is no content
     * frame.
     */
    private final View videoSurface;
    private final ImageView shutterView;
    private final PlayerControlView controllerView;
    private final CircleLoadingView loadingIndicator;
    /**
     * The spinner driven by onBufferingStart and onBufferingEnd.
     */
    private CircleLoadingView bufferingIndicator;

    private boolean useController;
    private boolean controllerAutoShow;
    private boolean controllerHideOnTouch;
    /**
     * 3000 ms when a controller exists. Read again on each show through applyControllerTimeout.
     */
    private int controllerTimeoutMs;
    private boolean controllerHideDuringAds;

    private PlayerControlView.ProgressUpdateListener progressListener;
    private PlayerControlView.VisibilityListener visibilityListener;

    private Player player;
    private boolean keepContentOnReset;

    /**
     * The rotation last reported by the video. A non-zero value means the layout listener is
     * attached and will reapply the rotation after each layout.
     */
    private int videoRotation;
    //音量控制--start
    private int startVolume;
    /**
     * Tracks the stream volume from the observer and from adjustVolume, so writes happen only when
     * the value really changes.
     */
    private int currentVolume;
    private int maxVolume;
    private int touchSlop;
    private int startProgressPercent;
    private int startBrightness;
    /**
     * Also read after the touch ends, by handleDoubleTap and hideGestureRunnable, to pick the side
     * of the screen.
     */
    private float touchDownX;
    private float touchDownY;
    private float lastRawX;
    private float lastRawY;
    private boolean pendingTap;
    private boolean gestureActive;
    private boolean seekGestureActive;
    /**
     * Target of a drag seek in milliseconds, or -1 when none is pending.
     */
    private int pendingSeekPosition;
    private int doubleTapIntervalMs;
    /**
     * Number of extra double-tap steps, 15 s each. Non-zero blocks drag seeks and the delayed
     * single-tap click.
     */
    private int seekStepCount;
    private boolean hdrEnabled;
    private boolean floatingHintShown;
    AudioManager audioManager;
    VolumeChangeObserver volumeObserver;
    private ExtraControls extraControls;
    private CommonGestureVolumeView volumeGestureView;
    private CommonGestureProgressView progressGestureView;
    private CommonGestureVolumeView brightnessGestureView;
    //音量控制--end
    //播放界面锁定
    private RelativeLayout lockOverlay;
    /**
     * While true, onTouchEvent consumes every touch. Only the lock overlay and unlock icon
     * respond.
     */
    private boolean locked = false;
    private ImageView unlockImage;
    /**
     * Null until first read from preferences. After that it caches whether the unlock hint text is
     * still offered.
     */
    private Boolean unlockHintShown = null;
    private Drawable unlockHintBackground;
    /**
     * Time after which the unlock icon and hint hide themselves when there is no new tap.
     */
    private int lockHideDelayMs = 3000;
    private final Runnable lockHideRunnable = new Runnable() {
        @Override
        public void run() {
            setUnlockHintVisible(false, "hideAction_lock");
        }
    };

    // 播放失败提示
    private RelativeLayout errorLayout;
    private TextView errorButton;

    //清晰度--start
    private TextView resolutionText;
    private ImageView floatingWindowIcon;
    private TextView fullSpeedText;
    private TextView speedText;
    private TextView fullResolutionText;
    /**
     * Names and items decide availability in setResolutionOptions. The labels list is what the
     * landscape picker shows.
     */
    private List<String> resolutionNames;
    private List<Tab> resolutionItems;
    private List<String> resolutionLabels = new ArrayList<>();
    private IndexSelectListener resolutionSelectListener;
    private IndexSelectListener subtitleSelectListener;
    private LandscapeVideoListFragment resolutionFragment;
    private LandscapeVideoListFragment speedFragment;
    private LandscapeVideoListFragment subtitleFragment;
    private boolean resolutionAvailable = false;
    private boolean subtitleAvailable = false;
    //清晰度--end
    //播放速度
    private PlaySpeedChoosePopupMenu speedMenu;
    /**
     * Speeds offered by the picker in ascending order. Indexes into this list are what the picker
     * passes back.
     */
    private List<Float> speedOptions = new ArrayList<>();
    private float playbackSpeed = 1.0F;

    //end
    //播放结束--start
    private FrameLayout endLayout;
    private FrameLayout nextPlayLayout;
    private TextView nextVideoTitle;
    private ImageView replayButton;
    private DonutProgressView nextPlayProgress;
    public PlayEndListener playEndListener;
    private NextVideoListener nextVideoListener;
    private String nextVideoId;
    private String nextVideoUrl;
    /**
     * Length of the next-video countdown, which decelerates from 0 to 1.
     */
    private int nextPlayCountdownMs = 6000;
    /**
     * The running countdown, or null. cancelNextPlayCountdown marks it abandoned so late updates
     * are skipped.
     */
    private CancellableAnimator nextPlayAnimator;
    //更多按钮
    private View.OnClickListener audioClickListener;
    private View.OnClickListener moreClickListener;
    // Track whether video is live streaming to disable certain features
    private boolean liveStreaming = false;
    private View firstEnterGuide;

    private PopupCallbacks.ValuesCallback dottingListener;
    private PlayerErrorListener playerErrorListener;
    private View.OnClickListener backClickListener;
    public FirstFrameListener firstFrameListener;

    private TextView errorHintText;

    private SharedPreferences sharedPreferences;

    private TextView liveMark;
    private TextView liveMarkFull;

    private VideoExporter hdrComposer;
    private LottieAnimationView hdrLottie;
    private View hdrLine;
    private AlphaTouchImageView hdrButton;
    private View fakeVideoView;

    private SubtitleView subtitleView;

    /**
     * Determines when the buffering view is shown: 2 always while buffering, 1 only while buffering
     * with play-when-ready set.
     */
    private int showBufferingMode;
    /**
     * Initial placeholder. The constructor replaces it with the system brightness.
     */
    private int curBrightness=-1;

    private ProgressBar liteProgressBar;

    private void refreshPlayerState() {
    }

    /**
     * True for the eight D-pad directions and centre. dispatchKeyEvent uses it to reveal the
     * controller.
     */
    private boolean isNavigationKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
    }

    public void setShutterAlpha(boolean disable){

    }

    public boolean isLocked() {
        return locked;
    }

    public void clearLock() {
        locked = false;
    }

    /**
     * Tapping the lock overlay hides a visible unlock icon or shows it again. Showing it restarts
     * the auto-hide timer.
     */
    public void onUnlockClick() {
        if (unlockImage.getVisibility() == VISIBLE) {
            setUnlockHintVisible(false, "deal_unlockOutClick");
        } else {
            setUnlockHintVisible(true, "deal_unlockOutClick");
            scheduleLockHide();
        }
    }

    /**
     * The unlock icon follows visible. The hint text appears next to it until it has been hidden
     * once. Hiding stores "unlockHintMark201203" as false, and from then on the hint is only kept
     * hidden.
     */
    private void setUnlockHintVisible(boolean visible, String mark) {
        unlockImage.setVisibility(visible ? VISIBLE : GONE);
        if (unlockHintShown == null) {
            SharedPreferences preferences = getContext().getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE);
            unlockHintShown = preferences.getBoolean("unlockHintMark201203", true);
        }
        AppLogger.i("201211c-PlayerView-deal_unlockHintVisible-unlockHintMark->" + unlockHintShown + "-lock_mark->" + visible + "-from->" + mark);
        if (unlockHintShown) {
            if (visible) {
                if (unlockHintBackground == null) {
                    unlockHintBackground = AppStateChecker.tintDrawable(
                            this.<TextView>findViewById(R.id.unlock_hint).getBackground(),
                            ColorStateList.valueOf(0xFFFF6D00));
                    findViewById(R.id.unlock_hint).setBackground(unlockHintBackground);
                }
                findViewById(R.id.unlock_hint).setVisibility(VISIBLE);
                AnalyticsLogger.logEventWithParam("dl_video_player_lock_guide","type","unlock");
            } else {
                findViewById(R.id.unlock_hint).setVisibility(GONE);
                SharedPreferences preferences = getContext().getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("unlockHintMark201203", false);
                editor.commit();
                unlockHintShown = false;
            }
        }else{
            if(findViewById(R.id.unlock_hint).getVisibility()==VISIBLE){
                findViewById(R.id.unlock_hint).setVisibility(GONE);
            }
        }
    }

    /**
     * locked is cleared even when the overlay is already gone. A true first value unlocks without
     * showing the controller.
     */
    public void unlock(boolean... notEnsure) {
        locked = false;
        if (lockOverlay.getVisibility() != GONE) {
            lockOverlay.setVisibility(GONE);
            setUnlockHintVisible(false, "deal_unlock");
            if (notEnsure == null || notEnsure.length <= 0 || !notEnsure[0]) {
                if (controllerView != null) {
                    controllerView.show(false);
                }
            }
        }
    }

    public void setAgainEnterInTwoSecond_toFull(boolean toFull) {
        if(controllerView!=null){
            controllerView.setAgainEnterInTwoSecond_toFull(toFull);
        }
    }

    /**
     * Hides the controller and shows the overlay with the unlock icon. The icon hides itself after
     * lockHideDelayMs unless tapped.
     */
    public void lockScreen() {
        locked = true;
        if (controllerView != null) {
            controllerView.hide();
        }
        setUnlockHintVisible(true, "deal_lock");
        lockOverlay.setVisibility(VISIBLE);
        // Hide lock screen UI after a short delay
        scheduleLockHide();
    }

    /**
     * Removing before posting means repeated taps restart the 3-second window instead of stacking
     * several hide tasks.
     */
    private void scheduleLockHide() {
        removeCallbacks(lockHideRunnable);
        postDelayed(lockHideRunnable, lockHideDelayMs);
    }

    public void setAudioClickListener(View.OnClickListener listener) {
        audioClickListener = listener;
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        moreClickListener = listener;
    }

    public void setSpeedClickListener(View.OnClickListener clickListener) {
        speedClickListener =clickListener;
    }
    private View.OnClickListener resolutionClickListener;
    private View.OnClickListener speedClickListener;

    public void setResolutionClickListener(View.OnClickListener listener) {
        resolutionClickListener = listener;
    }

    /**
     * Both labels show the upper-cased name. The index is what getResolutionIndex hands to the
     * landscape picker as its selection.
     */
    public void setResolutionLabel(String resolution, int resolutionSelectIndex) {
        if (resolutionText != null) {
            resolutionText.setText(resolution.toUpperCase());
        }
        if (fullResolutionText != null) {
            fullResolutionText.setText(resolution.toUpperCase());
        }
        this.resolutionIndex = resolutionSelectIndex;
    }
    public int getResolutionIndex() {
        return resolutionIndex;
    }
    private int resolutionIndex;

    /**
     * Availability needs non-null names and items with at least one item. The labels list is
     * stored without any check.
     */
    public void setResolutionOptions(List<String> names, List<Tab> items, List<String> labels) {
        resolutionNames = names;
        resolutionItems = items;
        resolutionLabels = labels;
        if (items != null && names != null && items.size() > 0) {
            resolutionAvailable = true;
            resolutionText.setVisibility(VISIBLE);
            fullResolutionText.setVisibility(VISIBLE);
        } else {
            resolutionText.setVisibility(GONE);
            fullResolutionText.setVisibility(GONE);
            resolutionAvailable = false;
        }
    }

    /**
     * Display a iconless panel with available resolutions and callback listener for selection.
     */
    private void showResolutionPicker() {
        // Only an activity requesting sensor landscape gets the list fragment, which requires a
        // FragmentActivity. Any other orientation falls back to the small resolution label's
        // click.
        if(((Activity)getContext()).getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (resolutionFragment == null) {
                resolutionFragment = new LandscapeVideoListFragment();
            }
            resolutionFragment.setSelectionListener(new LandscapeVideoListFragment.SelectionListener() {
                @Override
                public void select(int index) {
                    try {
                        int sel = index;
                        AppLogger.i("PlayerView-open_resolution-setSelectItem-index->" + sel);
                        if (resolutionSelectListener != null) {
                            resolutionSelectListener.select(sel);
                        }
                        AppLogger.i("PlayerView-open_resolution-setSelectItem-99->");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            resolutionFragment.setItemsAndSelection(resolutionLabels, getResolutionIndex());
            resolutionFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "VideoDetailsActiv");
            controllerView.hide(true);
        }else{
            resolutionText.performClick();
        }
    }
    /**
     * 关闭清晰度列表页面
     */
    public void dismissResolutionPicker() {
        if(resolutionFragment!=null){
            resolutionFragment.dismissAllowingStateLoss();
        }
    }
    public void setSelectIndexOfResolution(IndexSelectListener selectListener){
        resolutionSelectListener=selectListener;
    }

    //Subtitle start
    private ImageView subtitleIcon;
    private String subtitle;
    private List<Tab> subtitlesData;
    private int subtitleSelectIndex;
    private Runnable subtitleLittleRunnable;
    private View.OnClickListener fullSpeedClickListener;
    private Runnable speedLittleRunnable;

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSubtitleAvailable(boolean available) {
        subtitleAvailable = available;
        subtitleIcon.setVisibility(available ? VISIBLE : GONE);
    }

    public boolean isSubtitleAvailable() {
        return subtitleAvailable;
    }

    /**
     * The list is always replaced. An "off" entry is put at index 0 only when items exist, so real
     * subtitles start at 1 and null or empty input leaves the list empty.
     */
    public void setSubtitlesData(List<Tab> items) {
        subtitlesData = new ArrayList<>();
        if (items != null && items.size() > 0) {
            subtitlesData.addAll(items);
            Tab noSub = new Tab("", "off", 0);
            subtitlesData.add(0, noSub);
        }
    }

    public List<Tab> getSubtitlesDataList() {
        return subtitlesData;
    }

    public void setSubtitleSelectIndex(int selectIndex) {
        // Needs setSubtitlesData to have run first. Indexes past the end are ignored and the
        // previous index is kept.
        if(selectIndex>=subtitlesData.size()) return;
        this.subtitleSelectIndex = selectIndex;
    }

    public int getSubtitleSelectIndex() {
        return subtitleSelectIndex;
    }
    /**
     * Reads the resolution field of the selected entry. A bad index or missing list is caught and
     * the initial value is returned.
     */
    public String getSubtitleSelectText() {
        String resolution="";
        try {
            resolution = subtitlesData.get(subtitleSelectIndex).resolution;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolution;
    }
    public String getSubtitleSelectUrl() {
        String resolution="";
        try {
            resolution = subtitlesData.get(subtitleSelectIndex).url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolution;
    }

    /**
     * Display a iconless panel with available subtitles and callback listener for selection.
     */
    private void showSubtitlePicker() {
        // Outside sensor landscape the caller's runnable runs instead. An exception during the
        // orientation check is only printed, and the fragment path continues.
        if (!subtitleAvailable){
            return;
        }
        try {
            if(((Activity)getContext()).getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                if(subtitleLittleRunnable!=null){
                    subtitleLittleRunnable.run();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (subtitleFragment==null) {
            subtitleFragment = new LandscapeVideoListFragment();
        }
        List<String> labels = new ArrayList<>();
        // Labels come from each entry's resolution field, so the "off" entry added by
        // setSubtitlesData shows first.
        for (Tab data:getSubtitlesDataList()){
            labels.add(data.resolution);
        }
        subtitleFragment.setItemsAndSelection(labels, getSubtitleSelectIndex());
        subtitleFragment.setSelectionListener(new LandscapeVideoListFragment.SelectionListener() {
            @Override
            public void select(int index) {
                    try {
                        int scIndex = index;
                        AppLogger.i("PlayerView-open_subtitleListFragment-setSelectItem-index->" + scIndex);
                        if (subtitleSelectListener != null) {
                            subtitleSelectListener.select(scIndex);
                        }
                        AppLogger.i("PlayerView-open_subtitleListFragment-setSelectItem-99->");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });

        subtitleFragment.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "VideoDetailsActiv");
        controllerView.hide(true);
    }
    /**
     * 关闭字幕列表页面
     */
    public void dismissSubtitlePicker() {
        if(subtitleFragment!=null){
            subtitleFragment.dismissAllowingStateLoss();
        }
    }
    /**
     * 非横屏时点击字幕按钮执行的任务
     * @param runnable
     */
    public void set_open_subtitle_little_runnable(Runnable runnable) {
        subtitleLittleRunnable= runnable;
    }

    public void setSelectIndexOfsubtitle(IndexSelectListener selectListener){
        subtitleSelectListener=selectListener;
    }

    /**
     * On dismiss, whatever speed the menu holds goes to the player and the controller's speed
     * icon. The controller's speed button hides the controller, preselects the player's current
     * speed and pins the menu to the right edge with a margin of 20 dp in portrait and 80 dp
     * otherwise.
     */
    private void setupSpeedMenu() {
        speedMenu=findViewById(R.id.play_speed_layout);
        speedMenu.setOnDismissListener(new DismissListener(){
            @Override
            public void onDismiss() {
                float speed = speedMenu.getMSpeed();
                player.setPlaybackParameters(new PlaybackParameters(speed));
                controllerView.setSpeedImageResource(speed);
            }
        });
        controllerView.setOnSpeedClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                controllerView.hide();
                speedMenu.setSpeed(player.getPlaybackParameters().speed);
                FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((ViewGroup.LayoutParams) speedMenu.getLayoutParams());
                int margin;
                if(getContext().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                    margin=DensityUtils.dp2px(getContext(),20);
                }else{
                    margin=DensityUtils.dp2px(getContext(),80);
                }
                params.setMargins(0, 0, margin, 0);
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                speedMenu.setLayoutParams(params);
                speedMenu.setVisibility(VISIBLE);
            }
        });
    }

    public List<Float> getSpeedData(){
        return speedOptions;
    }
    /**
     * Stores, applies and labels the speed; 1.5 shows as "1.5x". A player must already be set.
     */
    public void setSpeed(float speed){
        playbackSpeed = speed;
        player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
        fullSpeedText.setText(speed+"x");
        speedText.setText(speed+"x");
        new StatReport.ReportEvent.SegBean().setAction(""+speed);
    }
    public float getSpeed(){
        return playbackSpeed;
    }
    /**
     * Reapplies the stored speed and labels without creating a stat event, for example after a new
     * player was set.
     */
    public void applySpeed(){
        player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
        fullSpeedText.setText(playbackSpeed+"x");
        speedText.setText(playbackSpeed+"x");
    }
    /**
     * Compares floats exactly, so only values taken from speedOptions match. Example: 1.25 gives
     * 4, while 1.3 finds nothing and gets 3, the 1.0 entry.
     */
    public int getIndexSpeed(){
        for(int i=0;i<speedOptions.size();i++){
            if(speedOptions.get(i)==playbackSpeed){
                return i;
            }
        }
        return 3;//default x1.00
    }
    public void setFullSpeedOnClickListener(View.OnClickListener listener) {
        fullSpeedClickListener = listener;
    }

    /**
     * Display a iconless panel with available speeds and callback listener for selection.
     */
    private void showSpeedPicker() {
        // In sensor landscape the fragment lists labels such as "0.25x" and applies the picked
        // entry through setSpeed. Otherwise speedLittleRunnable runs, if one is set.
        if(((Activity)getContext()).getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (speedFragment==null) {
                speedFragment = new LandscapeVideoListFragment();
            }
            List<String> labels=new ArrayList<>();
            for(float data:getSpeedData()){
                labels.add(data+"x");
            }
            speedFragment.setItemsAndSelection(labels, getIndexSpeed());
            speedFragment.setSelectionListener(new LandscapeVideoListFragment.SelectionListener() {
                @Override
                public void select(int index) {
                    try {
                        int selectIndex = index;
                        AppLogger.i("PlayerView-open_speedListFragment-setSelectItem-index->" + selectIndex);
                        setSpeed(getSpeedData().get(selectIndex));
                        AnalyticsLogger.logEventWithParam("dl_video_player_speed_change", "speed", ""+getSpeedData().get(selectIndex));
                        AppLogger.i("PlayerView-open_speedListFragment-setSelectItem-99->");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            speedFragment.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "VideoDetailsActiv");
                controllerView.hide(true);
        }else{
            if(speedLittleRunnable!=null){
                speedLittleRunnable.run();
            }
        }
    }

    /**
     * 关闭调速列表页面
     */
    public void dismissSpeedPicker() {
        if(speedFragment!=null){
            speedFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * 非横屏时点击调速按钮执行的任务
     * @param runnable
     */
    public void set_open_speed_little_runnable(Runnable runnable) {
        speedLittleRunnable= runnable;
    }

    /**
     * Clears the items of the three pickers rather than dismissing them.
     */
    public void dismissAllPickers() {
        if(resolutionFragment!=null){
            resolutionFragment.clearItems();
        }
        if(speedFragment!=null){
            speedFragment.clearItems();
        }
        if(subtitleFragment!=null){
            subtitleFragment.clearItems();
        }
    }

    /**
     * Sets a callback to be informed when the next video should start.
     */
    public void setNextStartPlay(NextVideoListener listener) {
        nextVideoListener = listener;
    }

    /**
     * The end screen always shows and the controller is disabled with the back button left as it
     * is. With no next id, or for a local file, only replay is offered and the lock is cleared
     * without showing the controller. Otherwise a 6-second countdown to the next video starts.
     */
    public void showNextPlayCountdown(String vid, String videoUrl,String title) {
        setControllerEnabled(false,true);
        nextVideoId = vid;
        nextVideoUrl = videoUrl;
        endLayout.setVisibility(View.VISIBLE);
        if (nextVideoId == null || nextVideoId.equals("") || playerHelper.isLocalFile()) {
            nextPlayLayout.setVisibility(View.GONE);
            unlock(true);
            return;
        }
        nextPlayLayout.setVisibility(View.VISIBLE);
        if (title != null && !title.isEmpty()) {
            nextVideoTitle.setText("next: " + title);
        }
        startNextPlayCountdown();
    }

    public void hideEndLayout() {
        endLayout.setVisibility(View.GONE);
    }

    /** Shows the end screen (replay, and the next video when one is offered). */
    public void showEndView() {
        endLayout.setVisibility(View.VISIBLE);
    }

    /** Puts the thin progress bar under the video back to its start. */
    public void resetProgress() {
        if (liteProgressBar != null) {
            liteProgressBar.setProgress(0);
        }
    }

    /** Whether the error screen's button may be tapped to try again. */
    public void setRetryEnabled(boolean enabled) {
        if (errorButton != null) {
            errorButton.setEnabled(enabled);
        }
    }

    /**
     * Any earlier countdown is cancelled first, so only one animator drives the ring. Values 0..1
     * are drawn as 0..100, and onAnimationEnd calls onNextPlayFinished.
     */
    private void startNextPlayCountdown() {
        cancelNextPlayCountdown();
        nextPlayAnimator = CancellableAnimator.createFloats(0f, 1f);
        nextPlayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    boolean abandon=((CancellableAnimator)animation).abandon;
                    if (!abandon) {
                        float percent = (float) animation.getAnimatedValue();
                        nextPlayProgress.setProgress((int) (percent * 100));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        nextPlayAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onNextPlayFinished();
            }
        });
        nextPlayAnimator.setInterpolator(new DecelerateInterpolator());
        nextPlayAnimator.setDuration(nextPlayCountdownMs);
        nextPlayAnimator.setRepeatCount(0);
        nextPlayAnimator.start();
    }

    /**
     * Shows the shutter and the spinner and disables the controller until onRenderedFirstFrame
     * enables it again. It then seeks to the current window and removes the end screen.
     */
    private void onReplayClick() {
        shutterView.setVisibility(VISIBLE);
        onBufferingStart();
        setControllerEnabled(false);
        if (controllerView != null) {
            controllerView.seekToCurrentWindow();
        }
        cancelNextPlayCountdown();
        endLayout.setVisibility(View.GONE);
    }

    /**
     * Playback settings go back to defaults before the listener runs, so the next video starts at
     * 1x with subtitles off and no resolution selected.
     */
    private void onNextPlayFinished() {
        resetPlaybackState();
        endLayout.setVisibility(View.GONE);
        if (nextVideoListener != null) {
            nextVideoListener.onNextVideo(nextVideoId, nextVideoUrl);
        }
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    private void cancelNextPlayCountdown() {
        if (nextPlayAnimator != null) {
            nextPlayAnimator.cancel();
            nextPlayAnimator.abandon=true;
            nextPlayAnimator = null;
        }
    }

    public void setPlayEndListener(PlayEndListener listener) {
        playEndListener = listener;
    }

    public interface PlayEndListener {
        boolean onPlayEnd();
    }

    public void setOnOrientationClickListener(View.OnClickListener im_fsListener) {
        controllerView.setOnOrientationClkListener(im_fsListener);
    }
    public void setOnFsClickListener(View.OnClickListener im_fsListener) {
        controllerView.setOnFsClickListener(im_fsListener);
    }

    /**
     * The same listener serves this view's own back buttons and the controller's.
     */
    public void setOnBackClickListener(View.OnClickListener return_listener) {
        this.backClickListener = return_listener;
        controllerView.setOnBackClickListener(return_listener);
    }
    public void setOnDownloadClickListener(PopupCallbacks.ClickListener im_downloadListener) {
        controllerView.setOnDownloadClickListener(im_downloadListener);
    }
    public void updateDownloadState() {
        controllerView.resetDownloadIcon();
    }

    public View getmDownBtn() {
        return controllerView.getmDownBtn();
    }

    /**
     * Kept here for the gesture and double-tap events and also passed to the controller.
     */
    public void setDottingListener(PopupCallbacks.ValuesCallback dottingListener) {
        this.dottingListener = dottingListener;
        controllerView.setDottingListener(dottingListener);
    }

    public void setOnPlayerError(final PlayerErrorListener listener) {
        playerErrorListener = listener;
    }

    public void setPlayErrorText(String errorText) {
        if (errorHintText != null) {
            errorHintText.setText(errorText);
        }
    }

    /**
     * The scroll is posted so it runs after the newly visible error layout has been laid out. The
     * controller is hidden either way.
     */
    public void setPlayErrorVisible(boolean errorVisible) {
        if (errorVisible) {
            errorLayout.setVisibility(VISIBLE);

            findViewById(R.id.errorScrollView).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        findViewById(R.id.errorScrollView).scrollTo(0,100000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            errorLayout.setVisibility(GONE);
        }
        controllerView.hide(false);
    }

    public void setErrorButtonClickListener(View.OnClickListener listener) {
        if (errorButton != null) {
            errorButton.setOnClickListener(listener);
        }
    }

    private void restartBufferingAnimation() {
        if (loadingIndicator != null) {
            if (loadingIndicator.getVisibility()  == VISIBLE) {
                loadingIndicator.start(); //启动动画
            }
        }
    }

    /**
     * Turning to portrait dismisses the first-use guide. Any change closes the speed menu, so its
     * margin is recomputed when it next opens.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dismissFirstEnterGuide();
        } else {
            int orientation = newConfig.orientation;
        }
        if (speedMenu != null && speedMenu.getVisibility() == View.VISIBLE) {
            speedMenu.setVisibility(View.GONE);
        }
        super.onConfigurationChanged(newConfig);
    }

    public void setAudioViewVisibility(boolean audioOnlyActive) {
        findViewById(R.id.exo_audio_only_full).setVisibility(audioOnlyActive ? GONE : VISIBLE);
    }

    /**
     * Every listed view either gets setLiveType when it implements LiveTypeListener, or is made
     * VISIBLE when liveVideo is true and GONE otherwise. liveStreaming also turns off drag
     * gestures and double taps.
     */
    public void setLiveStreaming(boolean liveVideo) {
        this.liveStreaming = liveVideo;
        setLiveModeForView(liveVideo, R.id.exo_more);
        setLiveModeForView(liveVideo, R.id.exo_audio_only);
        setLiveModeForView(liveVideo, R.id.exit_floatingW);
        setLiveModeForView(liveVideo, R.id.exo_resolution);
        setLiveModeForView(liveVideo, R.id.exo_position);
        setLiveModeForView(liveVideo, R.id.exo_duration);
        setLiveModeForView(liveVideo, R.id.exo_prev15_sec);
        setLiveModeForView(liveVideo, R.id.exo_next15_sec);
        setLiveModeForView(liveVideo, R.id.full_screen_bottom_layout_portrait_position);
        setLiveModeForView(liveVideo, R.id.full_screen_bottom_layout_landscape_position);
        setLiveModeForView(liveVideo, R.id.full_screen_bottom_layout_portrait_duration);
        setLiveModeForView(liveVideo, R.id.full_screen_bottom_layout_landscape_duration);
        setLiveModeForView(liveVideo, R.id.full_screen_news_video_player_seek);
        setLiveModeForView(liveVideo, R.id.exit_full_floatingW);
        setLiveModeForView(liveVideo, R.id.full_screen_speed_text);
        setLiveModeForView(liveVideo, R.id.screen_speed_text);
        setLiveModeForView(liveVideo, R.id.full_screen_resolution);
        setLiveModeForView(liveVideo, R.id.full_screen_subtitle);
        setLiveModeForView(liveVideo, R.id.ivVideoCut);
        setLiveModeForView(liveVideo, R.id.exo_full_prev15_sec);
        setLiveModeForView(liveVideo, R.id.exo_full_next15_sec);
        setLiveModeForView(liveVideo, R.id.exo_audio_only_full);
        setLiveModeForView(liveVideo, R.id.full_screen_download);
        setLiveModeForView(liveVideo, R.id.news_video_player_lite_progress);
        try {
            if (playerHelper.getBackgroundView() instanceof LiveTypeListener) {
                ((LiveTypeListener) playerHelper.getBackgroundView()).setLiveType(liveVideo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        liveMark.setVisibility(liveVideo?View.VISIBLE:View.GONE);
        liveMarkFull.setVisibility(liveVideo?View.VISIBLE:View.GONE);
    }

    /**
     * A missing view id causes an exception that is caught and printed, so one bad id does not
     * stop the others.
     */
    public void setLiveModeForView(boolean liveVideo, int viewId) {
        try {
            View v = findViewById(viewId);
            if (v instanceof LiveTypeListener) {
                ((LiveTypeListener) v).setLiveType(liveVideo);
            } else {
                v.setVisibility(liveVideo ? VISIBLE : GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void recycle(){
        cancelNextPlayCountdown();
    }

    /**
     * Index -1 means no resolution chosen, and subtitle index 0 is the "off" entry.
     */
    public void resetPlaybackState() {
        resolutionIndex = -1;
        subtitleSelectIndex = 0;
        playbackSpeed = 1f;
    }

    /**
     * Listens for events that both the player and the player's UI are interested in.
     */
    private final class PlayerEventListener implements View.OnLayoutChangeListener,
            PlayerControlView.VisibilityListener, Player.EventListener,
            TextOutput, VideoListener {

        /**
         * These hold the last values seen in onPlayerStateChanged and are read by bufferingToast.
         */
        boolean playWhenReady;
        int playbackState;
        /**
         * Runs 3 s after a buffering state and checks the latest saved state again, so the toast
         * only appears when a local file is still buffering with play-when-ready and playback has
         * not started.
         */
        final Runnable bufferingToast = new Runnable() {
                    @Override
                    public void run() {
                        // 2: buffering
                        if (playWhenReady && playbackState == 2) {
                            if (playerHelper.isLocalFile() && playerHelper.isPlaybackStarted() == false) {
                                Toast.makeText(getContext(), ResourceUtils.getString(getContext(), R.string.toast_for_local_file_buffering), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                };

        @Override
        public void onLoadingChanged(boolean isLoading) {
            AppLogger.i("200802p-PlayerView-onLoadingChanged-isLoading->"+isLoading);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            AppLogger.i("200802p-PlayerView-onIsPlayingChanged-isPlaying->"+isPlaying);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            AppLogger.i("200802p-PlayerView-onPlayerStateChanged-playbackState->"+playbackState);
            // Buffering views are updated before any controller decision, so the spinner reflects
            // the new state first.
            updateBuffering("onPlayerStateChanged");
            refreshPlayerState();
            // 2: buffering, 4: ended
            if(playbackState==2){
                onBufferingStart();
            }else{
                onBufferingEnd();
            }
           boolean processed=false;
            if (playbackState == 4) {
                if (playEndListener != null) {
                    processed = playEndListener.onPlayEnd();
                }
            }

            // During ads the controller is hidden. For other non-ended states it only appears
            // under the rules of showControllerIfNeeded(false).
            if (isAdPlaying() && controllerHideDuringAds) {
                hideControllerNow();
            } else if (!processed && 4 != playbackState) {
                showControllerIfNeeded(false);
            }
            this.playWhenReady = playWhenReady;
            this.playbackState = playbackState;

            // Any state other than local-file buffering with play-when-ready cancels a pending
            // toast.
            if (playWhenReady && playbackState == 2 && playerHelper.isLocalFile()) {
                postDelayed(bufferingToast, 3000);
            } else {
                removeCallbacks(bufferingToast);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Errors are forwarded with type 0 and no hint text.
            if (playerErrorListener != null) {
                playerErrorListener.onError(error, 0, null);
            }
        }

        @Override
        public void onVideoSizeChanged(
                int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // A zero dimension falls back to ratio 1. Example: 1920x1080 with pixel ratio 1 gives
            // 1.78, and a 90- or 270-degree rotation turns that into 0.5625.
            float videoAspectRatio =
                    (height == 0 || width == 0) ? 1 : (width * pixelWidthHeightRatio) / height;
            if (videoSurface instanceof TextureView) {
                // Try to apply rotation transformation when our surface is a TextureView.
                if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                    // We will apply a rotation 90/270 degree to the output texture of the TextureView.
                    // In this case, the output video's width and height will be swapped.
                    videoAspectRatio = 1 / videoAspectRatio;
                }
                // The layout listener is removed before it is re-added, so it is registered at
                // most once.
                if (videoRotation != 0) {
                    videoSurface.removeOnLayoutChangeListener(this);
                }
                videoRotation = unappliedRotationDegrees;
                if (videoRotation != 0) {
                    // The texture view's dimensions might be changed after layout step.
                    // So add an OnLayoutChangeListener to apply rotation after layout step.
                    videoSurface.addOnLayoutChangeListener(this);
                }
                applyRotation((TextureView) videoSurface, videoRotation);
            }
            applyAspectRatio(videoAspectRatio, aspectRatioLayout, videoSurface);
        }

        /**
         * Hides the shutter, ends buffering and re-enables the controller that replay or loading
         * disabled, then notifies firstFrameListener.
         */
        @Override
        public void onRenderedFirstFrame() {
            if(shutterView!=null){
                shutterView.clearAnimation();
                shutterView.setVisibility(INVISIBLE);
                setShutterAlpha(false);
            }
            onBufferingEnd();
            setControllerEnabled(true);
            if(firstFrameListener !=null){
                firstFrameListener.done();
            }

            // With a composer present but HDR off, the state is applied without toggling, once now
            // and once 100 ms later.
            if(hdrComposer!=null && !hdrEnabled){
                switchHdr(false);
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchHdr(false);
                    }
                },100);
            }
            AppLogger.i("PlayerView-onRenderedFirstFrame-->");
        }

        @Override
        public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
            // Not forced, so the shutter stays when a video track is selected or content is kept.
            updateShutterVisibility(false);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Hide any stub controller at playlist end.
            if (isAdPlaying() && controllerHideDuringAds) {
                hideControllerNow();
            }
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            // applyRotation depends on the view's current size, so it runs again after each layout
            // while a rotation is set.
            applyRotation((TextureView) view, videoRotation);
        }

        @Override
        public void onVisibilityChange(int visibility) {
            updateContentDescription();
        }

        @Override
        public void onCues(List<Cue> cues) {
            if (subtitleView != null) {
                // Passes the player's subtitle cues to the subtitle view. setPlayer clears them
                // with null when the player changes.
                subtitleView.setCues(cues);
            }
        }

        @Override
        public void onRepeatModeChanged(int state) {
        }
    }

    /** The video component of an ExoPlayer, or null for any other player. */
    private static ExoPlayer.VideoComponent videoComponentOf(Player player) {
        return player instanceof ExoPlayer ? ((ExoPlayer) player).getVideoComponent() : null;
    }

    /** The text component of an ExoPlayer, or null for any other player. */
    private static ExoPlayer.TextComponent textComponentOf(Player player) {
        return player instanceof ExoPlayer ? ((ExoPlayer) player).getTextComponent() : null;
    }

    /**
     * Receives the id and URL stored by showNextPlayCountdown when the countdown ends or the ring
     * is tapped.
     */
    public interface NextVideoListener {
        void onNextVideo(String nextVideoId,String nextVideoUrl);
    }

    public interface IndexSelectListener {
        void select(int index);
    }
    public interface PlayerErrorListener {
        void onError(ExoPlaybackException error, int type,String hint);
    }

    /**
     * The boolean returned by done is not read by onRenderedFirstFrame.
     */
    public interface FirstFrameListener {
        boolean done();
    }

}
