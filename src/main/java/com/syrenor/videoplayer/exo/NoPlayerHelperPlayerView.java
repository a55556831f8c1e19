/*
 * A video player view built on FrameLayout. It renders an ExoPlayer Player into a TextureView held
 * by an aspect-ratio frame, and layers around it a shutter image, a buffering spinner, subtitles,
 * a control view, lock, error, end and first-use overlays. setPlayer, which must run on the main
 * looper, registers one PlayerListener with the player and with its video and text components.
 * Player callbacks then drive the shutter, the spinner, the controller and the HDR composer. Touch
 * handling in full screen turns double taps into 15-second seeks and drags into seek, brightness
 * or volume changes. The press position, tap count and pending seek target are shared by
 * onTouchEvent, handleDoubleTap, handleGesture, the delayed hide runnable and the progress
 * listener.
 */
package com.syrenor.videoplayer.exo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.syrenor.videoplayer.ui.PopupCallbacks.ClickListener;
import com.syrenor.videoplayer.ui.PopupCallbacks.ValuesCallback;
import com.common.unit.util.DensityUtils;
import com.common.unit.AlphaTouchBgTextView;
import com.common.unit.AlphaTouchImageView;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.CancellableAnimator;
import com.common.unit.ClickThrottle;
import com.common.unit.DonutProgressView;
import com.common.unit.LiveTypeListener;
import us.zaltemex.common.utils.ThreadUtils;
import com.common.unit.Tab;
import com.common.unit.util.DebugLog;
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

public class NoPlayerHelperPlayerView extends FrameLayout{
    /**
     * One listener object for every registration this view makes: player events, video size and
     * first frame, text cues, controller visibility and TextureView layout changes. setPlayer
     * removes this same instance from the old player, so it must stay a single final object.
     */
    private final PlayerListener playerListener;
    /**
     * The TextureView that the constructor creates inside contentFrame. It stays null in edit mode
     * or when the layout has no content frame, and several methods cast it to TextureView
     * directly.
     */
    private final View videoSurface;
    /**
     * The frame that keeps the video at the aspect ratio computed in onVideoSizeChanged. It also
     * reports size changes that rebind the HDR composer's surface.
     */
    private final AspectRatioFrameLayout contentFrame;
    /**
     * Image that covers the video area until the first frame is rendered. updateShutter and
     * onReplayClick show it again, and onRenderedFirstFrame hides it.
     */
    private final ImageView shutter;
    private final CircleLoadingView unusedLoadingView;
    /**
     * The inflated control view. Most public setters assert it is non-null, so they throw when the
     * view was built in edit mode.
     */
    private final NoPlayerHelperPlayerControlView controller;
    /**
     * Spinner shown by showBufferingView whenever the player reports playback state 2 and hidden
     * by dismissBufferingView otherwise.
     */
    private CircleLoadingView bufferingView;
    // 控制屏幕是否上锁
    private boolean lockedOn = false;
    private ImageView unlockImage;
    private RelativeLayout lockLayout;
    private RelativeLayout errorLayout;
    /**
     * Milliseconds the unlock icon stays visible before hideUnlockRunnable hides it.
     * scheduleUnlockHide passes it to postDelayed.
     */
    private int lockTimeout = 3000;
    private View.OnClickListener backClickListener;
    private View.OnClickListener audioClickListener;
    private View.OnClickListener moreClickListener;
    private View.OnClickListener resolutionClickListener;
    /**
     * Index handed to the landscape resolution list as its current selection. resetPlaybackOptions
     * sets it to -1, which means no entry is selected.
     */
    private int resolutionIndex;
    /**
     * Labels shown by the landscape resolution list, in the same order as the indexes reported to
     * resolutionSelectListener.
     */
    private List<String> resolutionNames = new ArrayList<>();
    private OnPlayerErrorListener playerErrorListener;
    private Context context;
    private boolean subtitleEnabled = false;
    /**
     * Thin progress bar, in percent from 0 to 100, that is visible only outside full screen while
     * the controller is hidden. Drag seeks also move it.
     */
    private ProgressBar liteProgressBar;
    /**
     * The attached player, or null. Touch, gesture, key and speed code read it directly, and
     * onTouchEvent and onTapToggleController return early while it is null.
     */
    private Player player;


    /**
     * Receives every callback from the player registered in setPlayer. Because setPlayer asserts
     * the player's application looper is the main looper, these callbacks arrive on the UI thread
     * and may touch views directly.
     */
    private final class PlayerListener implements View.OnLayoutChangeListener,
            NoPlayerHelperPlayerControlView.VisibilityListener, Player.EventListener,
            TextOutput, VideoListener {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            AppLogger.i("200802p-PlayerView-onLoadingChanged-isLoading->" + isLoading);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            AppLogger.i("200802p-PlayerView-onIsPlayingChanged-isPlaying->" + isPlaying);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            AppLogger.i("200802p-PlayerView-onPlayerStateChanged-playbackState->" + playbackState);
            updateBuffering("onPlayerStateChanged");
            onStateChanged();
            if (playbackState == 2){
                showBufferingView();
            } else {
                dismissBufferingView();
            }

            boolean isPlayEnd = false;
            // A true result from onPlayEnd means the listener handles the finished video itself,
            // so the controller is not shown again.
            if (playbackState == 4 && playEndListener != null) {
                isPlayEnd = playEndListener.onPlayEnd();
            }

            if (isPlayingVideo() && hideControllerDuringAds) {
                // Ads are now playing.
                hideController();
            } else if (!isPlayEnd && 4 != playbackState) {
                // Playback will be resumed.
                maybeShowController(false);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The listener always gets speed index 0 and a null resolution from this path. Only
            // the exception carries information.
            if (playerErrorListener != null) {
                playerErrorListener.onPlayerError(error, 0, null);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // A seek or ad transition can start an ad without a state change, so the ad check runs
            // here too.
            if (isPlayingVideo() && hideControllerDuringAds) {
                // Ads are now playing.
                hideController();
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray ignored,
                          TrackSelectionArray trackSelections) {
            // Called with false so that keepContentOnReset does not force the shutter here. It
            // only appears when no video renderer has a selected track.
            updateShutter(false);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // The ratio is width times pixel ratio over height. For example, 1920 by 1080 with
            // pixel ratio 1 gives 1.78. A zero width or height falls back to 1, which also avoids
            // dividing by zero.
            float videoAspectRatio = (height == 0 || width == 0) ? 1 : (width * pixelWidthHeightRatio) / height;
            if (videoSurface instanceof TextureView) {
                // Try to apply rotation transformation when our surface is a TextureView.
                if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                    // We will apply a rotation 90/270 degree to the output texture of the TextureView.
                    // In this case, the output video's width and height will be swapped.
                    videoAspectRatio = 1 / videoAspectRatio;
                }
                // A non-zero old rotation means the layout listener was added earlier. It is
                // removed before rotation is replaced so it is never registered twice.
                if (rotation != 0) {
                    videoSurface.removeOnLayoutChangeListener(this);
                }
                rotation = unappliedRotationDegrees;
                if (rotation != 0) {
                    // The texture view's dimensions might be changed after layout step.
                    // So add an OnLayoutChangeListener to apply rotation after layout step.
                    videoSurface.addOnLayoutChangeListener(this);
                }
                // The rotation is applied now and again on each later layout change of the
                // TextureView. A rotation of 0 resets the transform to identity.
                applyTextureRotation((TextureView) videoSurface, rotation);
            }
            // The frame uses this ratio to size itself. It does not resize the surface directly.
            applyAspectRatio(videoAspectRatio, contentFrame, videoSurface);
        }

        @Override
        public void onRenderedFirstFrame() {
            // The first real frame makes the shutter unnecessary. Clearing its animation first
            // stops the scale animation started by setShutterDrawable from keeping it drawn.
            if (shutter != null) {
                shutter.clearAnimation();
                shutter.setVisibility(INVISIBLE);
                setShutterAlpha(false);
            }
            // Re-enables the controller that onReplayClick disabled, and hides the standalone back
            // button at the same time.
            setControllerEnabled(true);
            if (firstFrameListener != null) {
                firstFrameListener.done();
            }
            // Runs only when a composer already exists and hdrOn is false. Each toggleHdr(true)
            // call flips hdrOn, and the second call is posted 100 ms after the first.
            if(videoComposer!=null && !hdrOn){
                toggleHdr(true);
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleHdr(true);
                    }
                },100L);
            }
            AppLogger.i("PlayerView-onRenderedFirstFrame-->");
        }

        @Override
        public void onVisibilityChange(int visibility) {
            // Keeps the accessibility description in step with whether the controller is showing.
            updateContentDescription();
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Registered only while rotation is non-zero. The TextureView size can change after
            // layout, so the rotation matrix is rebuilt from the new size.
            applyTextureRotation((TextureView) view, rotation);
        }

        @Override
        public void onCues(List<Cue> cues) {
            // The subtitle view is optional in the layout, so cues are dropped when it is absent.
            if (subtitleView != null) {
                subtitleView.setCues(cues);
            }
        }
    }

    /**
     * Inflation constructor used by layout files. It delegates with a default style attribute of
     * 0.
     */
    public NoPlayerHelperPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoPlayerHelperPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Eight playback speeds from 0.25 to 2.0 in steps of 0.25. The value 1.0 sits at index 3,
        // which is also the fallback index returned by getIndexSpeed.
        speedData.add(0.25F);
        speedData.add(0.5F);
        speedData.add(0.75F);
        speedData.add(1.0F);
        speedData.add(1.25F);
        speedData.add(1.5F);
        speedData.add(1.75F);
        speedData.add(2.0F);
        this.context = context;
        playerListener = new PlayerListener();
        // The layout editor gets a plain placeholder image. The final view fields are set to null
        // and the method returns before inflation, so the editor preview does not depend on the
        // inflated player views.
        if (isInEditMode()) {
            contentFrame = null;
            shutter = null;
            videoSurface = null;
            unusedLoadingView = null;
            controller = null;
            ImageView logo = new ImageView(context);
            addView(logo);
            return;
        }

        // Every findViewById below depends on the ids in this layout. A missing id leaves that
        // field null and fails at its first use.
        LayoutInflater.from(context).inflate(R.layout.exo_simple_player_view_no_playerhelper, this);

        // The wrapper reads backClickListener at click time. That lets setOnBackClickListener take
        // effect after these four views were wired.
        View.OnClickListener onBackClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backClickListener == null) {
                    return;
                }
                backClickListener.onClick(v);
            }
        };

        View exoBackA = findViewById(R.id.exo_back_a);
        View exoBackB = findViewById(R.id.exo_back_b);
        View exoBackC = findViewById(R.id.exo_back_c);
        View exoBackD = findViewById(R.id.exo_back_d);
        exoBackA.setOnClickListener(onBackClick);
        exoBackB.setOnClickListener(onBackClick);
        exoBackC.setOnClickListener(onBackClick);
        exoBackD.setOnClickListener(onBackClick);
        // Taps on the lock overlay toggle the unlock icon. The overlay covers the player while
        // locked, so it also absorbs those taps.
        lockLayout = findViewById(R.id.lockOutRLayout);
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUnlockClick();
            }
        });
        unlockImage = findViewById(R.id.unlock_image);
        unlockImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideUnlockButton();
            }
        });
        // The full-screen lock icon sets lockedOn, after which onTouchEvent swallows all touches
        // until the unlock icon is tapped.
        findViewById(R.id.lock_image_full).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                lockScreen();
            }
        });

        errorLayout = findViewById(R.id.errorOutRLayout);
        // An empty click listener makes the error overlay clickable, so taps on it do not fall
        // through to the views beneath.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Padding of 6 dp and an icon size of 24 dp, used for the retry button and the live
        // badges.
        int padding = AppStateChecker.dpToPx(getContext(),6);
        int iconSize= AppStateChecker.dpToPx(getContext(), 24);
        errorText = findViewById(R.id.errorTv);
        errorHintText = findViewById(R.id.errorHintTv);

        // The refresh icon needs explicit bounds because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws with whatever bounds the drawable already has.
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.svg_icon_refresh);
        errorText.setCompoundDrawablePadding(padding);
        d.setBounds(0,0, iconSize, iconSize);
        errorText.setCompoundDrawables(d,null,null,null);
        Drawable fillDrawable = AppStateChecker.createRoundedBackground(Color.RED, padding);
        errorText.setBackground(fillDrawable);
        String s = errorText.getText().toString();
        int textWidth = AppStateChecker.measureTextWidth(s, errorText.getPaint());
        // The left padding centres icon plus text in a 105 dp width. At density 3 with text 120 px
        // wide, that is (315 - 120 - 72 - 36) / 2 = 43 px.
        errorText.setPadding((AppStateChecker.dpToPx(getContext(),105f)-textWidth-iconSize-padding*2)/2,0,0,0);
        // The small-screen and full-screen audio buttons share audioClickListener. Both read it at
        // click time, so it can be set after construction.
        findViewById(R.id.exo_audio_only).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioClickListener != null) {
                    audioClickListener.onClick(view);
                }
            }
        });
        findViewById(R.id.exo_audio_only_full).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioClickListener != null) {
                    audioClickListener.onClick(view);
                }
            }
        });
        findViewById(R.id.exo_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreClickListener != null) {
                    moreClickListener.onClick(view);
                }
            }
        });
        // seekBackListener and seekForwardListener are field initializers, which run before this
        // constructor body, so they are already non-null here. Each tap seeks 15 seconds.
        findViewById(R.id.exo_prev15_sec).setOnClickListener(seekBackListener);
        findViewById(R.id.exo_full_prev15_sec).setOnClickListener(seekBackListener);
        findViewById(R.id.exo_next15_sec).setOnClickListener(seekForwardListener);
        findViewById(R.id.exo_full_next15_sec).setOnClickListener(seekForwardListener);
        resolutionText = findViewById(R.id.exo_resolution);
        // This cast requires the resolution view in the layout to be an AlphaTouchBgTextView. Any
        // other type throws ClassCastException during construction.
        AlphaTouchBgTextView alphaTouchBgTextView = (AlphaTouchBgTextView)resolutionText;
        alphaTouchBgTextView.setSelfBackground(AppStateChecker.createSelfBackground(Color.TRANSPARENT,AppStateChecker.dpToPx(context,8),AppStateChecker.dpToPx(context,2),Color.WHITE));

        resolutionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resolutionClickListener != null) {
                    resolutionClickListener.onClick(view);
                }
            }
        });
        floatingWButton = findViewById(R.id.exit_full_floatingW);
        // Both the small and the full-screen floating buttons go through floatingWListener, read
        // at click time.
        View.OnClickListener floatingWClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (floatingWListener != null) {
                    floatingWListener.onClickToFloatingW(view);
                }
            }
        };
        findViewById(R.id.exit_floatingW).setOnClickListener(floatingWClick);
        floatingWButton.setOnClickListener(floatingWClick);
        fullSpeedText = findViewById(R.id.full_screen_speed_text);
        // The full-screen speed, resolution and subtitle texts open pickers. Each picker chooses
        // between a landscape fragment and a caller-supplied path based on the requested
        // orientation.
        fullSpeedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSpeedList();
            }
        });
        fullResolutionText = findViewById(R.id.full_screen_resolution);
        fullResolutionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openResolutionList();
            }
        });
        fullSubtitleButton = findViewById(R.id.full_screen_subtitle);
        fullSubtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSubtitleList();
            }
        });
        endLayout = findViewById(R.id.exo_end_layouyt);
        nextPlayLayout = findViewById(R.id.exo_nextPlay_out);
        nextVideoTitle = findViewById(R.id.next_video_title);
        replayButton = findViewById(R.id.exo_rePlay);
        nextPlayProgress = findViewById(R.id.exo_nextPlay_progress);
        // Placeholder listener: it only makes the end layout clickable.
        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //这里占位用的。不应该加消失事件
            }
        });
        // Replay and next-video actions on the end layout.
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onReplayClick();
            }
        });
        nextPlayProgress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextPlayClick();
            }
        });
        liveMark = findViewById(R.id.live_mark);
        fullLiveMark = findViewById(R.id.live_mark_full);
        // One translucent rounded background and one round dot drawable are shared by both live
        // badges. The dot is bounded to the 6 dp padding square.
        Drawable fillTextView = AppStateChecker.createRoundedBackground(0x61000000, AppStateChecker.dpToPx(getContext(), 2));
        Drawable circle = AppStateChecker.createRoundedBackground(0xFFF44436, AppStateChecker.dpToPx(getContext(), 3));
        circle.setBounds(0,0, padding, padding);
        liveMark.setCompoundDrawablePadding(padding);
        liveMark.setCompoundDrawables(circle,null,null,null);
        liveMark.setBackground(fillTextView);
        fullLiveMark.setCompoundDrawables(circle,null,null,null);
        fullLiveMark.setCompoundDrawablePadding(padding);
        fullLiveMark.setBackground(fillTextView);

        // Children get focus first, so key events reach the controller's buttons before this view.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        // Baseline for brightness drags. It is read once from the system setting here and then
        // updated by adjustBrightness.
        curBrightness = getCurSystemBrightnessValue();

        AspectRatioFrameLayout contentFrame = findViewById(R.id.exo_content_frame);
        this.contentFrame = contentFrame;
        if (contentFrame != null) {
            // The frame starts in resize mode 0. setResizeMode can change it later.
            setResizeModeOf(contentFrame, 0);
        }

        subtitleView = findViewById(R.id.exo_subtitles);

        if (subtitleView != null){
            // Subtitles take the user's system caption style and text size.
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }
        ImageView shutterView = findViewById(R.id.exo_shutter);
        this.shutter = shutterView;

        View surfaceView = null;
        if (contentFrame != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The TextureView is added at index 0, so it is drawn beneath any other children of
            // the content frame.
            surfaceView = new TextureView(context);
            surfaceView.setLayoutParams(params);
            contentFrame.addView(surfaceView, 0);
        }
        this.videoSurface = surfaceView;

        unusedLoadingView = null;

        bufferingView = findViewById(R.id.exo_buffering);
        if (unusedLoadingView != null) {
            unusedLoadingView.setVisibility(View.GONE);
            unusedLoadingView.stop();
        }
        // updateBuffering reads these values: 2 shows the spinner in state 2 always, 1 only when
        // getPlayWhenReady() is also true.
        showBuffering = 1;
        liteProgressBar = findViewById(R.id.news_video_player_lite_progress);

        // Minimum move in pixels before a press counts as a drag, in both onTouchEvent and
        // handleGesture.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The observer keeps currentVolume current when the volume changes from outside, so
        // adjustVolume can skip redundant setStreamVolume calls.
        volumeObserver = new VolumeChangeObserver(context);
        volumeObserver.registerReceiver();
        volumeObserver.setVolumeListener(new VolumeChangeObserver.Companion.VolumeListener() {
            @Override
            public void onVolumeChanged(int volumePercent) {
                currentVolume = volumePercent;
            }
        });
        // The audio service comes from the application context. Gestures use the music stream's
        // range from 0 to maxVolume.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The controller must be assigned before initSpeedMenu runs below, because that method
        // registers a listener on it.
        controller = findViewById(R.id.exo_controller);

        controller.setProgressUpdateListener(new NoPlayerHelperPlayerControlView.ProgressUpdateListener() {
            @Override
            public void onProgressUpdate(long position, long bufferedPosition) {
                // While a drag seek is pending, the bar shows the drag target and the controller's
                // regular updates are ignored. For example, position 30000 with duration 120000
                // becomes 25 percent.
                if (gesturePendingPosition != -1) {
                    return;
                }
                liteProgressBar.setProgress((int) (position * 100 / player.getDuration()));
                liteProgressBar.setSecondaryProgress((int) (bufferedPosition * 100 / player.getDuration()));
                if(progressUpdateListener != null) {
                    progressUpdateListener.onProgressUpdate(position, bufferedPosition);
                }
            }
        });

        // In full screen the thin bar is always hidden. Otherwise it appears exactly while the
        // controller is hidden.
        this.controller.addVisibilityListener(new NoPlayerHelperPlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (controller.isFullScreen()) {
                    liteProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    liteProgressBar.setVisibility(controller.isVisible() ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
        this.controller.setOnPhotoClickListener(new NoPlayerHelperPlayerControlView.OnPhotoClickListener(){
            @Override
            public void onPhotoClick(View v) {
                // ClickThrottle drops rapid repeat clicks. The bitmap is read on a background
                // thread, and the UI thread then pauses playback and hands the frame over with an
                // empty path.
                if(!ClickThrottle.getInstance().tryAcquireClick()){
                    return;
                }

                ThreadUtils.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        if(videoSurface!=null && videoSurface instanceof TextureView){
                            final Bitmap bitmap = ((TextureView) videoSurface).getBitmap();
                            if(bitmap ==null){
                                return;
                            }
                            if(photoCallbackListener != null){
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        controller.pause();
                                        photoCallbackListener.onPhotoCallbackListener("", bitmap);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        this.controller.setOnVideoCutClickListener(new NoPlayerHelperPlayerControlView.OnVideoCutClickListener(){
            @Override
            public void onVideoCutClick(View v) {
                // Same capture path as the photo button, delivered to videoCutCallbackListener
                // instead.
                if(!ClickThrottle.getInstance().tryAcquireClick()){
                    return;
                }
                ThreadUtils.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        if(videoSurface!=null && videoSurface instanceof TextureView){
                            final Bitmap bitmap = ((TextureView) videoSurface).getBitmap();
                            if(bitmap ==null){
                                return;
                            }

                            if(videoCutCallbackListener != null){
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        controller.pause();
                                        videoCutCallbackListener.onVideoCutCallbackListener("", bitmap);
                                    }
                                });
                            }
                        }
                    }
                });

            }
        });
        hdrAnimation = findViewById(R.id.lottieHdr);
        hdrLine = findViewById(R.id.vHdrLine);

        // The HDR button is forced visible. Each tap flips hdrOn through toggleHdr(true).
        hdrButton = findViewById(R.id.tvRender);
        fakePlayerView = this.findViewById(R.id.viewPlayerFake);
        hdrButton.setVisibility(View.VISIBLE);
        hdrButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleHdr(true);
            }
        });
        // A resize of the content frame rebinds the composer's surface at the new size.
        // onContentSizeChanged ignores it until a composer exists.
        contentFrame.setOnSizeChangedInf(new AspectRatioFrameLayout.SizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                onContentSizeChanged(width,height);
            }


        });

        // The first-use guide layer for full screen. While it is visible, drag gestures and tap
        // handling in onTouchEvent are skipped.
        firstEnterLayout = findViewById(R.id.first_enter_full_screen_layout);

        initSpeedMenu();

        // Confirming the guide stores that it was seen, hides it and resumes playback paused by
        // onEnterLandscape.
        findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissFirstEnterHint();
                if (controller != null) {
                    controller.play();
                }
            }
        });

        // Defaults: the controller hides after 3000 ms, hides on touch, auto-shows when idle or
        // ended, and hides during ads. It is usable only if the layout supplied it.
        controllerShowTimeout = controller != null ? 3000 : 0;
        controllerHideOnTouch = true;
        controllerAutoShow = true;
        hideControllerDuringAds = true;
        useController = controller != null;
        updateContentDescription();
        if (controller != null) {
            // Registered last so the content description follows controller visibility from now
            // on.
            controller.addVisibilityListener(playerListener);
        }
    }

    /**
     * Null only in edit mode, where the constructor returns before the bar is looked up.
     */
    public ProgressBar getLiteProgressBar(){
        return liteProgressBar ==null ? null : liteProgressBar;
    }

    /**
     * Exposes the inflated control view. It is null in edit mode.
     */
    public NoPlayerHelperPlayerControlView getControllerView(){
        return controller;
    }

    public void setOnPhotoCallbackListener(PhotoCallbackListener listener) {
        this.photoCallbackListener = listener;
    }

    /**
     * Public and settable directly. The photo and cut paths check it for null just before
     * delivery, not when the click starts.
     */
    public PhotoCallbackListener photoCallbackListener;
    public VideoCutCallbackListener videoCutCallbackListener;

    public interface PhotoCallbackListener {
       void onPhotoCallbackListener(String photo, Bitmap bitmap);
    }
    public void setOnVideoCutCallbackListener(VideoCutCallbackListener listener) {
        this.videoCutCallbackListener = listener;
    }

    public interface VideoCutCallbackListener {
        void onVideoCutCallbackListener(String video, Bitmap bitmap);
    }

    /**
     * Forwards to the controller. It does nothing in edit mode, where the controller is null.
     */
    public void setExitFullScreenVisible(boolean isShow )
    {
        if(controller !=null)
           controller.setExitFullScreenVisible(isShow);
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Set the player to use, or {@code null} to detach the current player.
     *
     * @param player The player to use, or {@code null} to detach the current player.
     */
    public void setPlayer(Player player) {
        // Both checks passed here compare against the main looper: the calling thread's looper and
        // the new player's getApplicationLooper().
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper());
        Assertions.checkArgument(player == null || player.getApplicationLooper() == Looper.getMainLooper());
        // Setting the same player again does nothing, so listeners are never registered twice.
        if (this.player == player) {
            return;
        }
        // Detaching reverses each registration on the old player: the event listener, the video
        // listener, the video output for whichever surface type is in use, and the text output.
        Player oldPlayer = this.player;
        if (oldPlayer != null) {
            oldPlayer.removeListener(playerListener);
            ExoPlayer.VideoComponent oldVideoComponent = videoComponentOf(oldPlayer);
            if (oldVideoComponent != null) {
                oldVideoComponent.removeVideoListener(playerListener);
                if (videoSurface instanceof TextureView) {
                    oldVideoComponent.clearVideoTextureView((TextureView) videoSurface);
                } else if (videoSurface instanceof VideoDecoderGLSurfaceView) {
                    oldVideoComponent.clearVideoSurfaceView((SurfaceView) videoSurface);
                } else if (videoSurface instanceof SurfaceView) {
                    oldVideoComponent.clearVideoSurfaceView((SurfaceView) videoSurface);
                }
            }
            ExoPlayer.TextComponent oldTextComponent = textComponentOf(oldPlayer);
            if (oldTextComponent != null) {
                oldTextComponent.removeTextOutput(playerListener);
            }
        }
        this.player = player;
        // The controller only receives the player while useController is true. setUseController
        // hands it over later if enabled.
        if (hasController()) {
            controller.setPlayer(player);
        }
        if (subtitleView != null) {
            // Old subtitles are cleared so cues from the previous player do not stay on screen.
            subtitleView.setCues(null);
        }
        updateBuffering("setPlayer");
        onStateChanged();
        // muteMode true shows the shutter for a new player unless keepContentOnReset is set, so
        // the old frame is not left visible.
        updateShutter(true);
        // The surface is attached before the listeners are added. The event listener goes last.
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
                newVideoComponent.addVideoListener(playerListener);
            }
            ExoPlayer.TextComponent newTextComponent = textComponentOf(player);
            if (newTextComponent != null) {
                newTextComponent.addTextOutput(playerListener);
            }
            player.addListener(playerListener);
        } else {
            // Without a player there is nothing to control, so the controller is hidden.
            hideController();
        }
    }

    /**
     * Current HDR switch state. Each toggleHdr(true) call flips it, and toggleHdr(false) leaves it
     * unchanged and only refreshes the UI.
     */
    private boolean hdrOn = false;

    /**
     * Flips hdrOn when fromFirst is true, then either builds the composer or updates it. When
     * hdrOn ends up true it plays the hint animation. Every failure is caught and logged, so a
     * call can leave hdrOn flipped without any visual change.
     */
    public void toggleHdr(boolean fromFirst){
        try{
            if(fromFirst) {
                if(hdrOn){
                    hdrOn = false;
                }else{
                    hdrOn = true;
                }
            }
            // Sizes are read up front. Before layout they are 0, and the composer is then bound
            // with zero dimensions until onContentSizeChanged rebinds it.
            final int widthContentFrame = contentFrame.getWidth();
            final int widthSurface = videoSurface.getWidth();
            final int heightSurface = videoSurface.getHeight();
            DebugLog.d("mtest", "initVideoComposer videoComposer: " + videoComposer + "  widthContentFrame: " + widthContentFrame);
            // The first call builds the composer from the player's getVideoFormat() size, which needs the
            // player to be a SimpleExoPlayer. Any exception, including from a null or different player,
            // ends in the catch and is only logged. The icon is set to on when the composer is
            // created, whatever hdrOn is.
            if (videoComposer == null) {
                int w = ((SimpleExoPlayer) getPlayer()).getVideoFormat().width;
                int h = ((SimpleExoPlayer) getPlayer()).getVideoFormat().height;
                videoComposer = new VideoExporter();
                videoComposer.prepare(context, (SimpleExoPlayer) getPlayer(), w, h, w, h);
                videoComposer.attachToPlayer();
                videoComposer.bindSurface(true, (TextureView)videoSurface, widthSurface, heightSurface);
                DebugLog.d("mtest", "initVideoComposer w: " + getWidth() + " h: " + getHeight() + " sw: " + widthSurface + " sh: " + heightSurface);
                videoComposer.applyImageQuality(w,h);
                hdrButton.setImageResource(R.drawable.ic_icon_hdr_on);
            }else{
                // setMuted is only called once the composer reports a frame count above 0. hdrOn
                // decides the argument.
                if(videoComposer.getCurrentFrame() > 0) {
                    videoComposer.setMuted(hdrOn);
                }
                if(hdrOn){
                    hdrButton.setImageResource(R.drawable.ic_icon_hdr_on);
                }else{
                    hdrButton.setImageResource(R.drawable.ic_icon_hdr);
                }
            }
            // Records the state reached after the flip, as open or close.
            AnalyticsLogger.logEventWithParam("dl_video_player_hdr", "type", hdrOn?"open":"close");
            if(hdrOn) {
                // The hint layout differs by orientation, so the current configuration's
                // orientation is passed as a flag.
                boolean showLanScape = false;
                Configuration configuration = getResources().getConfiguration();
                if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    DebugLog.d("mtest", " landscape");
                    showLanScape = true;
                }else{
                    DebugLog.d("mtest", " portrait");
                }
                // When showHdrHint returns true, the full-screen bottom bar is hidden at once.
                // When the hint finishes, the controller is hidden and the bar returns 300 ms
                // later.
                if (videoComposer.showHdrHint(this.hdrAnimation, this.hdrLine, widthSurface, showLanScape, new VideoExporter.HdrHintListener() {
                    @Override
                    public void onFinished() {
                        getControllerView().hide(false);
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getControllerView().setFullScreenBottomLayoutVisible(true);
                            }
                        },300L);
                    }
                })) {
                    getControllerView().setFullScreenBottomLayoutVisible(false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            DebugLog.d("mtest", "initVideoComposer error: " + e.getMessage());
        }
    }

    /**
     * Zero or negative sizes come from layout passes before measurement and are ignored. Without a
     * composer there is no surface binding to update.
     */
    public void onContentSizeChanged(int width, int height) {
        if(width<=0 || height <=0){
            return;
        }
        if(videoComposer==null){
            return;
        }
        videoComposer.bindSurface(true, (TextureView) this.videoSurface, width, height);
    }

    /**
     * Only a SurfaceView is forced to match the parent's visibility. The TextureView used here
     * already follows its parent.
     */
    @Override
    public void setVisibility(int visibility) {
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
        // Throws in edit mode, where the content frame is null.
        Assertions.checkNotNull(contentFrame);
        contentFrame.setResizeMode(resizeMode);
    }

    /**
     * Returns the resize mode.
     */
    public int getResizeMode() {
        Assertions.checkNotNull(contentFrame);
        return contentFrame.getResizeMode();
    }

    /** Returns whether the playback controls can be shown. */
    public boolean getUseController() {
        return useController;
    }

    /**
     * Sets whether the playback controls can be shown.
     *
     * @param useController Whether the playback controls can be shown.
     */
    public void setUseController(boolean useController) {
        // Enabling controls requires an inflated controller. Disabling hides the controller and
        // detaches the player from it, so it stops updating.
        Assertions.checkState(!useController || controller != null);
        if (this.useController == useController) {
            return;
        }
        this.useController = useController;
        // hasController now reflects the new flag, so this branch hands the current player to the
        // controller.
        if (hasController()) {
            controller.setPlayer(player);
        } else if (controller != null) {
            controller.hide();
            controller.setPlayer(null);
        }
        updateContentDescription();
    }

    public void setShutterBitmap(Bitmap bitmap) {
        if (shutter != null) {
            shutter.setImageBitmap(bitmap);
        }
    }

    /**
     * The shutter image runs a scale animation. onRenderedFirstFrame clears it when video appears.
     */
    public void setShutterDrawable(Drawable drawable) {
        if (shutter != null) {
            shutter.setImageDrawable(drawable);
            Animation animation = AnimationUtils.loadAnimation(shutter.getContext(), R.anim.scale);
            shutter.startAnimation(animation);
        }
    }

    /**
     * Sets whether the currently displayed video frame is kept visible when the player is reset.
     * If disabled, the video frame is hidden by making {@code exo_shutter} visible.
     *
     * @param keepContentOnPlayerReset Whether the currently displayed video frame is kept visible
     *     when the player is reset.
     */
    public void setKeepContentOnPlayerReset(boolean keepContentOnPlayerReset) {
        // Only a real change re-evaluates the shutter, with muteMode false.
        if (this.keepContentOnReset != keepContentOnPlayerReset) {
            this.keepContentOnReset = keepContentOnPlayerReset;
            updateShutter(false);
        }
    }

    public void setShowBuffering(int showBuffering) {
        // Values as described in the constructor: 2 always and 1 only while playWhenReady is true.
        // Unchanged values skip the refresh.
        if (this.showBuffering != showBuffering) {
            this.showBuffering = showBuffering;
            updateBuffering("setShowBuffering");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When isPlayingAd() is true, keys go straight to normal dispatch without showing the controller.
        if (player != null && player.isPlayingAd()) {
            return super.dispatchKeyEvent(event);
        }

        // True for the nine D-pad keys whether or not the controller is showing.
        boolean isDpadWhenControlHidden = isControlKey(event.getKeyCode());
        boolean handled = false;
        // A D-pad key while the controller is hidden only reveals it and is consumed. Keys handled
        // by the controller or the parent also show the controller or extend its timeout. An
        // unhandled D-pad key still shows it but reports false.
        if (isDpadWhenControlHidden && hasController() && !controller.isVisible()) {
            // Handle the key event by showing the controller.
            maybeShowController(true);
            handled = true;
        } else if (dispatchKeyToController(event) || super.dispatchKeyEvent(event)) {
            // The key event was handled as a media key or by the super class. We should also show
            // the controller, or extend its show timeout if already visible.
            maybeShowController(true);
            handled = true;
        } else if (isDpadWhenControlHidden && hasController()) {
            maybeShowController(true);
        }
        return handled;
    }


    /**
     * Called to process media key events.
     *
     * @param event A key event.
     * @return Whether the key event was handled.
     */
    public boolean dispatchKeyToController(KeyEvent event) {
        // Returns false without consulting the controller when controls are disabled.
        return hasController() && controller.handleKeyEvent(event);
    }

    /**
     * Shows the playback controls, indefinitely if they should always be shown.
     */
    public void showControllerWithDefaultTimeout() {
        // Shows the controller with no timeout when there is no player or the state is idle or
        // ended with auto-show on. Otherwise it uses controllerShowTimeout.
        showControllerWithTimeout(shouldShowControllerAlways());
    }

    /**
     * The optional flag is passed through unchanged to the controller's hide.
     */
    public void hideController(boolean... isSwitchPlayer){
        if (controller != null) {
            controller.hide(isSwitchPlayer);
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
        return controllerShowTimeout;
    }

    /**
     * Sets the playback controls timeout. The playback controls are automatically hidden after this
     * duration of time has elapsed without user input.
     *
     * @param controllerShowTimeoutMs The timeout in milliseconds. A non-positive value will cause the
     *     controller to remain visible indefinitely.
     */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        // A visible controller is re-shown so that the new timeout applies at once.
        Assertions.checkNotNull(controller);
        this.controllerShowTimeout = controllerShowTimeoutMs;
        if (controller.isVisible()) {
            // Update the controller's timeout if necessary.
            showControllerWithDefaultTimeout();
        }
    }

    /**
     * Returns whether the playback controls are hidden by touch events.
     */
    public boolean getControllerHideOnTouch() {
        return controllerHideOnTouch;
    }

    /**
     * Sets whether the playback controls are hidden by touch events.
     *
     * @param controllerHideOnTouch Whether the playback controls are hidden by touch events.
     */
    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        Assertions.checkNotNull(controller);
        this.controllerHideOnTouch = controllerHideOnTouch;
        updateContentDescription();
    }

    /**
     * Returns whether the playback controls can be shown automatically when the player is idle or
     * has ended.
     */
    public boolean getControllerAutoShow() {
        return controllerAutoShow;
    }

    /**
     * Sets whether the playback controls can be shown automatically when the player is idle or
     * has ended.
     *
     * @param controllerAutoShow Whether the playback controls can be shown automatically.
     */
    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    /**
     * Sets whether the playback controls are hidden when ads are playing.
     *
     * @param hideControllerDuringAds Whether the playback controls are hidden when ads are playing.
     */
    public void setControllerHideDuringAds(boolean hideControllerDuringAds) {
        this.hideControllerDuringAds = hideControllerDuringAds;
    }

    /**
     * Sets the {@link NoPlayerHelperPlayerControlView.VisibilityListener}.
     *
     * @param listener The listener to be notified about visibility changes.
     */
    public void setControllerVisibilityListener(NoPlayerHelperPlayerControlView.VisibilityListener listener) {
        Assertions.checkNotNull(controller);
        // The previous listener is removed before the new one is added, so at most one external
        // visibility listener is attached through this method.
        if (controllerVisibilityListener == listener) {
            return;
        }
        if (controllerVisibilityListener != null) {
            controller.removeVisibilityListener(controllerVisibilityListener);
        }
        controllerVisibilityListener = listener;
        if (listener != null) {
            controller.addVisibilityListener(listener);
        }
    }


    /**
     * Sets the playback preparer on the controller.
     *
     * @param playbackPreparer The playback preparer.
     */
    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        Assertions.checkNotNull(controller);
        controller.setPlaybackPreparer(playbackPreparer);
    }

    /**
     * Sets the control dispatcher on the controller.
     *
     * @param controlDispatcher The control dispatcher.
     */
    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        Assertions.checkNotNull(controller);
        controller.setControlDispatcher(controlDispatcher);
    }

    /**
     * Sets the rewind increment in milliseconds.
     *
     * @param rewindMs The rewind increment in milliseconds.
     */
    public void setRewindIncrementMs(int rewindMs) {
        Assertions.checkNotNull(controller);
        controller.setRewindIncrementMs(rewindMs);
    }

    /**
     * Sets the fast forward increment in milliseconds.
     *
     * @param fastForwardMs The fast forward increment in milliseconds.
     */
    public void setFastForwardIncrementMs(int fastForwardMs) {
        Assertions.checkNotNull(controller);
        controller.setFastForwardIncrementMs(fastForwardMs);
    }

    /**
     * Sets which repeat toggle modes are enabled.
     *
     * @param repeatToggleModes A set of repeat toggle modes.
     */
    public void setRepeatToggleModes(int repeatToggleModes) {
        Assertions.checkNotNull(controller);
        controller.setRepeatToggleModes(repeatToggleModes);
    }

    /**
     * Sets whether the shuffle button is shown.
     *
     * @param showShuffleButton Whether the shuffle button is shown.
     */
    public void setShowShuffleButton(boolean showShuffleButton) {
        Assertions.checkNotNull(controller);
        controller.setShowShuffleButton(showShuffleButton);
    }

    /** Sets whether a multi-window time bar should be shown, if applicable. */
    public void setShowMultiWindowTimeBar(boolean showMultiWindowTimeBar) {
        Assertions.checkNotNull(controller);
        controller.setShowMultiWindowTimeBar(showMultiWindowTimeBar);
    }

    /**
     * Sets the aspect ratio listener that will be notified when the view's aspect ratio is updated.
     *
     * @param listener The aspect ratio listener, or null to clear the listener.
     */
    public void setAspectRatioListener(AspectRatioFrameLayout.AspectRatioListener listener) {
        Assertions.checkNotNull(contentFrame);
        contentFrame.setAspectRatioListener(listener);
    }

    /**
     * Gets the view onto which video is rendered.
     *
     * @return The {@link TextureView}, or null if there is no content frame.
     */
    public View getVideoSurfaceView() {
        return videoSurface;
    }

    private boolean handlingEventInfo = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    private float touchRawX, touchRawY;
    /**
     * Baselines captured on ACTION_DOWN: playback percent, music volume and brightness. Drag
     * deltas are applied to them, so long drags do not accumulate rounding.
     */
    private int startVolume, startProgressPercent,startBrightness;

    /**
     * Raw screen coordinates of the latest press. They also decide which third of the width a
     * double tap or vertical drag belongs to.
     */
    private float downX, downY;
    /**
     * Time of the previous tap release, used by handleDoubleTap to measure the gap between taps.
     */
    private long lastTapTime;
    /**
     * Maximum gap in ms between two tap releases for the second one to count toward a double tap.
     */
    private int doubleTapTimeout = 200;
    /**
     * Extra taps in the current double-tap run. It multiplies the 15-second seek step and
     * suppresses the delayed single-tap click while non-zero.
     */
    private int tapCount = 0;
    /**
     * Set once a press moves past touchSlop. From then on each move goes to handleGesture.
     */
    private boolean scrolling = false;
    /**
     * Marks that the current press can still become a tap. It is cleared when the tap is handled
     * on release.
     */
    private boolean tapPending;
    /**
     * Target in ms of the drag seek being previewed, or -1 when none is pending. ACTION_UP commits
     * it and the progress listener yields to it.
     */
    private int gesturePendingPosition = -1;
    /**
     * Rotation in degrees not yet applied by the decoder, reapplied as a TextureView transform on
     * every layout change.
     */
    private int rotation;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(lockedOn) {
            // 如果被锁屏，屏蔽之后的所有事件
            return true;
        }

        // Touches are ignored without controls or a player. Returning false lets them pass to
        // views underneath.
        if (!hasController() || player == null || lockedOn) {
            return false;
        }
        // Any touch closes an open speed menu, whose dismiss listener then applies the chosen
        // speed.
        if (speedMenu != null && speedMenu.getVisibility() == VISIBLE) {
            speedMenu.setVisibility(GONE);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                scrolling = false;
                tapPending = true;
                // A press more than 90 px sideways from the previous one starts a new tap run, so
                // taps on different sides do not add up.
                if (Math.abs(event.getRawX() - downX) > 90) {
                    tapCount = 0;
                }
                downX = event.getRawX();
                downY = event.getRawY();
                // Baselines for the drag gestures are taken at the press: the progress percent
                // (getCurrentPosition() scaled against getDuration()), the music stream volume and the
                // brightness. Every later MOVE is measured from these.
                startProgressPercent = (int) (player.getCurrentPosition() * 100 / player.getDuration());
                // Returning true claims the gesture, so this view receives the following move and
                // up events.
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                startBrightness = curBrightness;
                return true;
            }
            case MotionEvent.ACTION_MOVE:{
                if (scrolling) {
                    // Live streams get no drag gestures, and neither does the screen while the
                    // first-use guide is showing.
                    if(!liveStreaming) {
                        if(firstEnterLayout.getVisibility() != VISIBLE) {
                            handleGesture(event.getRawX(), event.getRawY());
                        }
                    }
                } else {
                    double dx = event.getRawX() - downX;
                    double dy = event.getRawY() - downY;
                    // Until the finger leaves the slop square the press may still be a tap. After
                    // that it is a drag and the current position is recorded.
                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        scrolling = true;
                        touchRawX = event.getRawX();
                        touchRawY = event.getRawY();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if(firstEnterLayout.getVisibility() != VISIBLE) {
                    // Releasing a drag commits a pending seek, hides every gesture overlay and
                    // returns false. The tapCount check keeps the release of a double-tap seek
                    // from taking this path.
                    if (isGestureShowing() && tapCount == 0) {
                        if(gesturePendingPosition != -1 && progressGestureView != null && progressGestureView.getVisibility() == VISIBLE) {
                            player.seekTo(gesturePendingPosition);
                            controller.setGestureProgress(gesturePendingPosition);
                            controller.setGesturePendingPosition(-1);
                            gesturePendingPosition = -1;
                        }
                        hideGestureViews();
                        return false;
                    } else if (!scrolling && tapPending) {
                        tapPending = false;
                        if (handleDoubleTap()) {
                            return true;
                        }
                        // 250 ms is longer than the 200 ms double-tap window, so a second tap
                        // arrives and raises tapCount before this check runs.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (tapCount == 0) {
                                    performClick();
                                }
                            }
                        }, 250L);
                        return true;
                    }
                }
                return false;
        }
        return false;
    }

    /**
     * 获取当前屏幕亮度的值
     * @return 屏幕亮度0-255
     */
    private int getCurSystemBrightnessValue() {
        // Reads the system setting named screen_brightness. 125 is the fallback when the setting
        // is missing.
        return Settings.System.getInt(getContext().getContentResolver(),
                "screen_brightness", 125);
    }

    /**
     * 双击逻辑处理
     */
    private boolean handleDoubleTap() {
        // Double taps act only in full screen and never on live streams. Any other case returns
        // false and leaves the single-tap click to run.
        if(liveStreaming) {
            return false;
        }
        if (!controller.isFullScreen()) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long lastTime = lastTapTime;
        lastTapTime = currentTime;
        // First tap: the gap from the stale lastTapTime exceeds 200 ms, so the run resets and
        // false is returned. Second tap within 200 ms: tapCount becomes 1, a third becomes 2, and
        // so on.
        if (currentTime - lastTime > doubleTapTimeout) {
            tapCount = 0;
            return false;
        }

        tapCount++;
        // Thirds of the width. At 1080 px, a press between 360 and 720 toggles play or pause, and
        // presses outside that band preview a seek.
        if (downX > getWidth() / 3 && downX < getWidth() * 2 / 3) {
            controller.togglePlayPause();
        } else {
            if (progressGestureView == null) {
                progressGestureView = new CommonGestureProgressView(getContext());
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                addView(progressGestureView, lp);
            }
            removeCallbacks(hideGestureRunnable);
            progressGestureView.setVisibility(VISIBLE);
            // Shows the accumulated offset of tapCount times 15 seconds. The first argument is
            // true outside the left third. The hide runnable is rescheduled on every tap, so the
            // seek happens 600 ms after the last one.
            progressGestureView.showSeekOffset(downX > getWidth() / 3, tapCount * 15);
            gesturePendingPosition = -1;
            postDelayed(hideGestureRunnable, 600L);
        }
        return true;
    }

    /**
     * Commits a side double-tap seek: it hides the overlay, seeks by tapCount times 15 seconds in
     * the direction given by the latest press, resets tapCount and hides the controller.
     */
    private Runnable hideGestureRunnable = new Runnable() {
            @Override
            public void run() {
            progressGestureView.setVisibility(GONE);
            if (downX < getWidth() / 3) {
                seekBack();
            } else {
                seekForward();
            }
            tapCount = 0;
            removeCallbacks(hideGestureRunnable);
            controller.hide();
        }
    };

    @Override
    public boolean performClick() {
        // A click from the delayed tap or from accessibility toggles the controller. Its return
        // value comes from onTapToggleController.
        super.performClick();
        return onTapToggleController();
    }

    private void seekBack() {
            // For example, position 40000 ms with tapCount 2 gives 10000 ms. Results below zero
            // are clamped to 0. The analytics callback fires, then the run is reset.
            long target = player.getCurrentPosition() - tapCount * 15000;
            player.seekTo(Math.max(target, 0L));
            if (dottingListener != null){
                dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "dblclick_back", "");
            }
            tapCount = 0;
    }

    private void seekForward() {
            // Forward seeks are clamped to the duration, so tapping past the end lands exactly on
            // it.
            long target = player.getCurrentPosition() + tapCount * 15000;
            player.seekTo(Math.min(target, player.getDuration()));
        if (dottingListener != null){
            dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "dblclick_forward", "");
        }
            tapCount = 0;
    }

    private CommonGestureVolumeView volumeGestureView;

    private CommonGestureProgressView progressGestureView;
    private CommonGestureVolumeView brightnessGestureView;
    /**
     * The on-screen buttons reuse the double-tap seek with a single step of 15 seconds.
     */
    private View.OnClickListener seekBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tapCount = 1;
            seekBack();
        }
    };
    private View.OnClickListener seekForwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tapCount = 1;
            seekForward();
        }
    };
    // 处理滑动手势
    private void handleGesture(float rawX, float rawY) {
        // Deltas are measured from the press point, not from the previous move, so each move
        // recomputes the whole change.
        double dx = rawX - downX;
        double dy = rawY - downY;

        if (controller.isFullScreen()) {
            // Once an overlay is visible the drag stays of that kind, even if its direction later
            // changes. Only a fresh drag past the slop picks a kind again.
            if ((progressGestureView != null)
                    && (progressGestureView.getVisibility() == VISIBLE)
                    && tapCount == 0) {
                seekByGesture(dx);
            } else if (volumeGestureView != null && volumeGestureView.getVisibility() == VISIBLE) {
                adjustVolume(-dy);
            } else if (brightnessGestureView != null && brightnessGestureView.getVisibility() == VISIBLE) {
                adjustBrightness(-dy);
            } else {
                if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return;
                }
                // A mostly horizontal drag seeks. Mostly vertical drags set brightness in the left
                // third and volume in the right third. Vertical drags in the middle third do
                // nothing.
                if (Math.abs(dx) > Math.abs(dy) && tapCount == 0) {    // 判断滑动的主方向
                    seekByGesture(dx);
                    if(dottingListener != null){
                        dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "ssprogress", "");
                    }
                } else if (downX < getWidth() / 3) {  // 左侧控制亮度
                    adjustBrightness(-dy);
                    if(dottingListener != null){
                        dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "sslight", "");
                    }
                } else if (downX > getWidth() * 2 / 3) {  // 右侧控制音量
                    adjustVolume(-dy);
                    if(dottingListener != null){
                        dottingListener.onValues("sdj_newsdetail_player", "click", "videoplayer", "sssound", "");
                    }
                }
            }
            return;
        }
    }

    /**
     * Only in full screen. The window's brightness changes, not the system setting. For example, a
     * 216 px upward drag on a 1080 px view gives offset 20. From baseline 125 that yields 125 + 51
     * = 176, or about 0.69, with the overlay showing 49 + 20 percent.
     */
    private void adjustBrightness(double delta) {
        if (!controller.isFullScreen()) {
            return;
        }
        if (controller != null) {
            controller.hide(false);
        }
        if (brightnessGestureView == null) {
            brightnessGestureView = new CommonGestureVolumeView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            addView(brightnessGestureView, lp);
            brightnessGestureView.setIcon(R.drawable.abc_player_light);
        }
        brightnessGestureView.setVisibility(VISIBLE);
        int offset = (int) ((delta * 100) / getHeight());
        int progress = (int) ( startBrightness * 100 / 255);
        int value = (int) (startBrightness + offset * 255 * 0.01);
        // Clamped to the 0 to 255 range of the system setting before it is scaled to the window's
        // 0 to 1.
        if (value > 255) {
            value = 255;
        } else if (value < 0) {
            value = 0;
        }
        // Stored so the next drag starts from the brightness the user just set.
        curBrightness = value;
        brightnessGestureView.setVolume(progress + offset, 100);

        Window window = getActivity(getContext()).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = value / 255.0f;
        window.setAttributes(lp);

    }

    /**
     * Returns the context if it is an Activity. Otherwise it walks up the parent chain until some
     * ancestor's context is an Activity, and returns null when none is found.
     */
    protected Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            View parent = this;
            while (parent != null) {
                ViewParent vp = parent.getParent();
                if (vp != null && vp instanceof View) {
                    parent = (View) vp;
                    Context ctx = parent.getContext();
                    if (ctx != null
                            && ctx instanceof Activity) {
                        return (Activity) ctx;
                    }
                } else {
                    parent = null;
                }
            }
        }
        return null;
    }

    /**
     * Only in full screen. For example, with maxVolume 15, start 6 and a 540 px upward drag on a
     * 1080 px view, the offset is 50. The volume becomes round(6 + 7.5) = 14 and the overlay shows
     * 40 + 50.
     */
    private void adjustVolume(double delta) {
        if (controller.isFullScreen()) {
            if (controller != null) {
                controller.hide(false);
            }
            if (volumeGestureView == null) {
                volumeGestureView = new CommonGestureVolumeView(getContext());
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                addView(volumeGestureView, lp);
            }
            volumeGestureView.setVisibility(VISIBLE);
            int offset = (int) (delta * 100 / getHeight());
            int progress = startVolume * 100 / maxVolume;
            int volume = (int) (Math.round(startVolume + maxVolume * offset * 0.01));
            if (volume > maxVolume) {
                volume = maxVolume;
            } else if (volume < 0) {
                volume = 0;
            }
            // At volume 0 the overlay shows 0 and a mute icon, whatever the drag offset.
            volumeGestureView.setVolume(volume == 0 ? 0 : progress + offset, maxVolume);
            volumeGestureView.setIcon(volume == 0 ? R.drawable.web_video_full_mute : R.drawable.web_video_full_vol);
            // The stream is only written when the value changes. Flag 0 keeps the system volume
            // panel from appearing over the overlay.
            if (currentVolume != volume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                currentVolume = volume;
            }
        }
    }
    /**
     * Only in full screen. Dragging the full width moves 50 percentage points. With width 2000, a
     * 400 px drag adds 10, so from 25 percent of 600000 ms the target is 35 percent, or 210000 ms.
     */
    private void seekByGesture(double delta) {
            if (controller.isFullScreen()) {
                if (controller != null) {
                    controller.hide(false);
                }
                if (progressGestureView == null) {
                    progressGestureView = new CommonGestureProgressView(getContext());
                    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    addView(progressGestureView, lp);
                }
                progressGestureView.setVisibility(VISIBLE);
                int duration = (int) player.getDuration();
                int deltaProgress = (int) (50 * delta / getWidth());
                int value = startProgressPercent + deltaProgress;
                int position = (int) (duration * value * 0.01);
                // Targets outside the range are clamped to 0 or the duration, with the percent set
                // to match.
                if (position > duration) {
                    position = duration;
                    value = 100;
                } else if (position < 0) {
                    position = 0;
                    value = 0;
                }
                progressGestureView.updateProgress(value, duration, (int) delta);
                // The target is only previewed here. ACTION_UP calls seekTo, and until then the
                // progress listener skips player updates.
                gesturePendingPosition = position;
                controller.setGestureProgress(position);
                liteProgressBar.setProgress((int) (gesturePendingPosition * 100 / player.getDuration()));

            }
    }

    /**
     * True while any gesture overlay is visible. onTouchEvent uses it on release to decide whether
     * the press was a drag.
     */
    private boolean isGestureShowing() {
        return (volumeGestureView != null && volumeGestureView.getVisibility() == VISIBLE)
                || (progressGestureView != null && progressGestureView.getVisibility() == VISIBLE)
                || (brightnessGestureView != null && brightnessGestureView.getVisibility() == VISIBLE);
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
        // Trackball motion only reveals or extends the controller and is consumed.
        if (!hasController() || player == null) {
            return false;
        }
        maybeShowController(true);
        return true;
    }

    /**
     * Applies a texture rotation to a {@link TextureView}.
     */
    private static void applyTextureRotation(TextureView textureView, int rotation) {
        // Rotates about the centre, then scales so the rotated box fits the view again. For a 1600
        // by 900 view at 90 degrees the box is 900 by 1600, so the scale factors are 1600/900 and
        // 900/1600.
        Matrix matrix = new Matrix();
        float textureViewWidth = textureView.getWidth();
        float textureViewHeight = textureView.getHeight();
        // A zero size, before layout, or a zero rotation leaves the matrix at identity, which also
        // clears a transform set earlier.
        if (textureViewWidth != 0 && textureViewHeight != 0 && rotation != 0) {
            float pivotX = textureViewWidth / 2;
            float pivotY = textureViewHeight / 2;
            matrix.postRotate(rotation, pivotX, pivotY);

            // After rotation, scale the rotated texture to fit the TextureView size.
            RectF originalTextureRect = new RectF(0, 0, textureViewWidth, textureViewHeight);
            RectF rotatedTextureRect = new RectF();
            matrix.mapRect(rotatedTextureRect, originalTextureRect);
            matrix.postScale(
                    textureViewWidth / rotatedTextureRect.width(),
                    textureViewHeight / rotatedTextureRect.height(),
                    pivotX,
                    pivotY);
        }
        textureView.setTransform(matrix);
    }

    private static void setResizeModeOf(AspectRatioFrameLayout aspectRatioFrame, int resizeMode) {
        aspectRatioFrame.setResizeMode(resizeMode);
    }

    /**
     * True only while controls are enabled. The assertion catches an enabled flag without a
     * controller.
     */
    private boolean hasController() {
        if (useController) {
            Assertions.checkNotNull(controller);
            return true;
        }
        return false;
    }

    /**
     * Applies the video aspect ratio to the given {@code aspectRatioFrame}.
     *
     * @param videoAspectRatio The aspect ratio to apply.
     * @param aspectRatioFrame The {@link AspectRatioFrameLayout} to apply it to.
     * @param surfaceView The view onto which video is rendered.
     */
    protected void applyAspectRatio(float videoAspectRatio, AspectRatioFrameLayout aspectRatioFrame,
                                    View surfaceView) {
        // No content frame exists in edit mode, so the ratio is dropped.
        if(aspectRatioFrame==null)
            return;
        aspectRatioFrame.setAspectRatio(videoAspectRatio);

    }

    private boolean onTapToggleController() {
        // A tap reveals hidden controls. It hides visible ones only when controllerHideOnTouch is
        // set. extraControls is then told about the tap, and true marks the tap as handled.
        if (!hasController() || player == null) {
            return false;
        }
        if (!controller.isVisible()) {
            maybeShowController(true);
        } else if (controllerHideOnTouch) {
            controller.hide();
        }
        if (extraControls != null) {
            extraControls.onTapShow();
        }
        return true;
    }

    /**
     * Nine D-pad directions plus centre. Only these reveal a hidden controller without being
     * passed on.
     */
    private boolean isControlKey(int keyCode) {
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

    private void maybeShowController(boolean isForced) {
        // During a playing ad the controller is never shown here when hideControllerDuringAds is
        // set.
        if (isPlayingVideo() && hideControllerDuringAds) {
            return;
        }
        if (hasController()) {
            // The controller is re-shown when forced, when it is already shown with no timeout, or
            // when it should now stay indefinitely. Otherwise a visible controller keeps its
            // current timeout.
            boolean wasShowingIndefinitely = controller.isVisible()
                    && controller.getShowTimeoutMs() <= 0;
            boolean shouldShowIndefinitely = shouldShowControllerAlways();
            if (isForced || wasShowingIndefinitely || shouldShowIndefinitely) {
                showControllerWithTimeout(shouldShowIndefinitely);
            }
        }
    }

    private boolean shouldShowControllerAlways() {
        if(player == null){
            return true;
        }
        // 一直显示控制
        int playbackState = player.getPlaybackState();
        // With no player, controls always stay. Otherwise they stay only with auto-show on and
        // playback state 1 or 4.
        return controllerAutoShow && (playbackState == 1 || playbackState == 4);
    }

    private void showControllerWithTimeout(boolean showIndefinitely) {
        if(!hasController()){
            return;
        }
        // A timeout of 0 keeps the controller up until it is hidden explicitly.
        int showTimeoutMs = showIndefinitely ? 0 : controllerShowTimeout;
        controller.setShowTimeoutMs(showTimeoutMs);
        controller.show();
    }

    private boolean isPlayingVideo() {
        // True only while an ad is playing and playWhenReady is set. Paused ads do not count.
        return player != null && player.isPlayingAd() && player.getPlayWhenReady();
    }

    private void updateShutter(boolean muteMode) {
        // This method only ever shows the shutter; hiding happens on the first rendered frame. If
        // some renderer with getRendererType(i) equal to 2 has a selection, the current content is left as is.
        if (player != null && !player.getCurrentTrackGroups().isEmpty()) {
            // With muteMode true, which only setPlayer passes, the shutter is shown first unless
            // keepContentOnReset is set. The loop below may then return while leaving it visible.
            if (muteMode && !keepContentOnReset) {
                showShutter();
            }
            TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
            // Index i is used both as the renderer index and as the track selection index, so the
            // two arrays must line up.
            for (int i = 0; i < trackSelections.length; i++) {
                if (player instanceof ExoPlayer && ((ExoPlayer) player).getRendererType(i) == 2
                        && trackSelections.get(i) != null) {
                    return;
                }
            }
            showShutter();
        } else {
            // The player is not prepared, media is being selected, or there is no video in the media.
            if (!keepContentOnReset) {
                showShutter();
            }
        }
    }

    private void showShutter() {
        if (shutter != null) {
            shutter.setVisibility(View.VISIBLE);
        }
        // Logs each time the shutter is shown.
        Log.i("wjw", "PlayerView-closeShutter-->");
    }

    public void showBufferingView(){
        // The listener is told on every call. The spinner itself only restarts when it has no
        // animation or one that has not started, to avoid restarting an animation already running.
        if(bufferStatusListener != null){
            bufferStatusListener.onBufferingShow();
        }
        if((bufferingView!=null)&&(bufferingView.getAnimation() == null || !bufferingView.getAnimation().hasStarted())) {
            bufferingView.setVisibility(View.VISIBLE);
            bufferingView.start();
            AppLogger.i("200802p-PlayerView-showBufferingView-in-last->");
        }
    }

    public void dismissBufferingView(){
        // The dismiss callback fires only when the spinner is currently not GONE, so repeated
        // dismisses notify once while every show notifies.
        if(bufferStatusListener != null){
            if((bufferingView!=null)&&(bufferingView.getVisibility() != View.GONE)){
                bufferStatusListener.onBufferingDismiss();
            }
        }
        if(bufferingView!=null){
            bufferingView.setVisibility(View.GONE);
            bufferingView.stop();
            AppLogger.i("200802p-PlayerView-dismissBufferingView-in-last->");
        }
    }

    public void updateBuffering(String mark) {
        if (unusedLoadingView != null) {
            boolean showBufferingSpinner = false;
            if (player != null && player.getPlaybackState() == 2) {
                showBufferingSpinner = showBuffering == 2
                        || (showBuffering == 1 && player.getPlayWhenReady());
            }
            Log.i("wjw", "PlayerView-updateBuffering-player.getPlayWhenReady()->"+ player.getPlayWhenReady()+"-player.getPlaybackState()->"+player.getPlaybackState()+"-showBuffering->"+showBuffering+"-SHOW_BUFFERING_ALWAYS->2-SHOW_BUFFERING_WHEN_PLAYING->1");

            if(showBufferingSpinner){
                Log.i("wjw", "PlayerView-updateBuffering-VISIBLE-mark->"+mark);
                unusedLoadingView.setVisibility(  View.VISIBLE);
                if (unusedLoadingView.getAnimation() == null || !unusedLoadingView.getAnimation().hasStarted()) {
                    unusedLoadingView.start();
                }
            } else {
                Log.i("wjw", "PlayerView-updateBuffering-GONE-mark->"+mark);
                unusedLoadingView.setVisibility(  View.GONE);
                unusedLoadingView.stop();
            }
        }
    }

    public void setControllerEnabled(boolean enabled, boolean... keepBackHidden) {
        if (controller != null) {
            // Disabling uses alpha 0 rather than visibility, so the controller keeps its layout
            // while it is invisible and disabled.
            if (enabled) {
                controller.setAlpha(1.0f);
                controller.setEnabled(true);
                findViewById(R.id.exo_back_d).setVisibility(GONE);
            } else {
                controller.setAlpha(0.0f);
                controller.setEnabled(false);
                // While disabled, exo_back_d serves as the back button unless the first optional
                // flag is true.
                if (keepBackHidden == null || keepBackHidden.length <= 0 || !keepBackHidden[0]) {
                    findViewById(R.id.exo_back_d).setVisibility(VISIBLE);
                }
            }
        }
    }

    private void updateContentDescription() {
        // Describes the tap action for accessibility: hide when controls are showing and hide on
        // touch, otherwise show. It is cleared when controls are disabled.
        if (controller != null && useController) {
            if (controller.getVisibility() == VISIBLE) {
                setContentDescription(controllerHideOnTouch
                        ? getResources().getString(R.string.exo_controls_hide) : null);
            } else {
                setContentDescription(getResources().getString(R.string.exo_controls_show));
            }
        } else {
            setContentDescription(null);
        }
    }

    /**
     * Notified by showBufferingView and dismissBufferingView when the spinner appears or goes.
     */
    private BufferStatusListener bufferStatusListener;
    public void setOnBufferStatusListener(BufferStatusListener listener){
        bufferStatusListener = listener;
    }
    public interface BufferStatusListener{
        void onBufferingShow();
        void onBufferingDismiss();
    }
    public void setShutterAlpha(boolean hasDrawable){

    }


    private boolean useController;
    /**
     * Buffering display mode, 1 or 2 as described in the constructor. setShowBuffering updates it.
     */
    private int showBuffering;
    private ImageView floatingWButton;
    private TextView fullSpeedText;
    private TextView fullResolutionText;

    private ImageView fullSubtitleButton;
    private TextView resolutionText;
    private boolean controllerHideOnTouch;
    /**
     * Milliseconds before the controller auto-hides. A value of 0 or less keeps it visible.
     */
    private int controllerShowTimeout;
    private boolean controllerAutoShow;
    private boolean keepContentOnReset;
    private boolean hideControllerDuringAds;
    private NoPlayerHelperPlayerControlView.VisibilityListener controllerVisibilityListener;
    /**
     * Asked in playback state 4. Its boolean result decides whether the controller reappears.
     */
    public PlayEndListener playEndListener;
    private FrameLayout nextPlayLayout;
    private TextView nextVideoTitle;
    private DonutProgressView nextPlayProgress;
    private FrameLayout endLayout;
    private ImageView replayButton;
    /**
     * Pending next-video countdown. cancelNextPlay cancels it, marks it abandoned and clears the
     * field.
     */
    private CancellableAnimator nextPlayTask;
    private NextStartListener nextStartListener;
    private String nextTitle;
    private String nextUrl;
    /**
     * Called once per first rendered frame, after the controller is re-enabled.
     */
    public FirstFrameListener firstFrameListener;

    private SubtitleView subtitleView;

    /**
     * The brightness last applied by a drag, or the system value read at construction, on the 0 to
     * 255 scale.
     */
    public int getCurBrightnessValue() {
        return curBrightness;
    }

    private LottieAnimationView hdrAnimation;
    private View hdrLine;
    private AlphaTouchImageView hdrButton;
    private View fakePlayerView;

    public interface ResolutionSelectListener {
        public void select(int index);
    }

    public interface NextStartListener {
        void onNextPlay(String title, String nextUrl);
    }

    public interface PlayEndListener {
        boolean onPlayEnd();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Returning to portrait closes the first-use guide. Landscape may show it. Either way an
        // open speed menu is closed, since its margins depend on orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dismissFirstEnterHint();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            onEnterLandscape();
        }
        if (speedMenu != null && speedMenu.getVisibility() == VISIBLE) {
            speedMenu.setVisibility(GONE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The volume receiver that onDetachedFromWindow let go is registered again.
        volumeObserver.registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The volume receiver goes with the window; unregistering drops its listener, so that is kept.
        VolumeChangeObserver.Companion.VolumeListener volumeListener = volumeObserver.getVolumeListener();
        volumeObserver.unregisterReceiver();
        volumeObserver.setVolumeListener(volumeListener);
    }

    /**
     * Shows the full-screen guide only on the first landscape entry. The flag is written false at
     * once, so the guide never appears again even if it is never confirmed. The guide sits a
     * quarter of the display height down, for example 270 px on a 1080 px display, and playback
     * pauses under it.
     */
    private void onEnterLandscape(){
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (preferences == null) {
                preferences = getContext().getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE);
            }
            boolean first = preferences.getBoolean("firstEnterFullScreen", true);
            if (first) {
                firstEnterLayout.setVisibility(View.VISIBLE);
                View guide = findViewById(R.id.gesture_guide);
                RelativeLayout.LayoutParams guideLayoutParams = new RelativeLayout.LayoutParams(guide.getLayoutParams());
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getHeight();
                guideLayoutParams.setMargins(0,  height/4, 0, 0);
                guideLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                guide.setLayoutParams(guideLayoutParams);
                controller.hide();
                controller.pause();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("firstEnterFullScreen", false);
                editor.apply();
            } else {
                // After the first time, landscape simply shows the controls.
                if (useController) {
                    controller.show();
                }
            }
        }
    }
    private void dismissFirstEnterHint() {
        // preferences is only created in onEnterLandscape, so a guide shown any other way is not
        // dismissed here.
        if (firstEnterLayout != null && firstEnterLayout.getVisibility() == VISIBLE && preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("firstEnterFullScreen", false);
            editor.apply();
            firstEnterLayout.setVisibility(GONE);
            controller.show();
        }
    }

    public void setTitleText(String titleStr) {
        controller.setTitleText(titleStr);
    }

    /**
     * Runs when the speed picker is opened while the requested orientation is not sensor
     * landscape.
     */
    private Runnable speedLittleRunnable;
    private View.OnClickListener fullSpeedClickListener;

    public void set_open_speed_little_runnable(Runnable runnable) {
        this.speedLittleRunnable = runnable;
    }
    private LandscapeVideoListFragment speedFragment;
    private LandscapeVideoListFragment resolutionFragment;
    private LandscapeVideoListFragment subtitleFragment;
    private SharedPreferences preferences;
    private PlaySpeedChoosePopupMenu speedMenu;
    private ExtraControls extraControls;
    private FloatingWListener floatingWListener;

    public void setProgressUpdateListener(NoPlayerHelperPlayerControlView.ProgressUpdateListener listener) {
        progressUpdateListener = listener;
        Log.d("mtest", "playerView  setProgressUpdateListener: " + listener.hashCode() + "  playerView: " + hashCode());
    }

    private VideoExporter videoComposer;
    private NoPlayerHelperPlayerControlView.ProgressUpdateListener progressUpdateListener;
    private ValuesCallback dottingListener;
    // 控制条下面层级 锁屏、双击暂停
    private Runnable hideUnlockRunnable = new Runnable() {
        @Override
        public void run() {
            unlockImage.setVisibility(GONE);
        }
    };

    public void setOnOrientationClickListener(OnClickListener listener) {
        controller.setOnOrientationClkListener(listener);
    }

    public void setOnFsClickListener(OnClickListener listener) {
        controller.setOnFsClickListener(listener);
    }

    /**
     * The listener serves both the four back views wired in the constructor and the controller's
     * own back button.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        backClickListener = listener;
        controller.setOnBackClickListener(listener);
    }

    public void setOnDownloadClickListener(ClickListener listener) {
        controller.setOnDownloadClickListener(listener);
    }

    public View getmDownBtn() {
        return controller.getmDownBtn();
    }

    public void setPlayErrorText(String errorText) {
        if(errorHintText!=null){
            errorHintText.setText(errorText);
        }
    }

    /**
     * Either way the controller is hidden, so it does not sit over or under the error overlay.
     */
    public void setPlayErrorVisible(boolean visible){
        if(visible){
            errorLayout.setVisibility(VISIBLE);
        } else {
            errorLayout.setVisibility(GONE);
        }
        controller.hide(false);
    }

    /**
     * The retry action goes on the red error button built in the constructor.
     */
    public void setErrorButtonClickListener(View.OnClickListener listener) {
        if(errorText!=null){
            errorText.setOnClickListener(listener);
        }
    }

    /**
     * When true, drag gestures and double taps are ignored and the seek-related views are hidden.
     */
    private boolean liveStreaming;

    private int hideDelay = 6 * 1000;

    /**
     * Each id is updated through setViewLiveVisible, which either hands the live flag to a
     * LiveTypeListener view or sets visibility directly. Both live badges are then shown only for
     * live content.
     */
    public void setLiveStreaming(boolean isLive) {
        liveStreaming = isLive;

        setViewLiveVisible(liveStreaming,R.id.exo_more);
        setViewLiveVisible(liveStreaming,R.id.exo_audio_only);
        setViewLiveVisible(liveStreaming,R.id.exit_floatingW);
        setViewLiveVisible(liveStreaming,R.id.exo_resolution);
        setViewLiveVisible(liveStreaming,R.id.exo_position);
        setViewLiveVisible(liveStreaming,R.id.exo_duration);
        setViewLiveVisible(liveStreaming,R.id.exo_prev15_sec);
        setViewLiveVisible(liveStreaming,R.id.exo_next15_sec);
        setViewLiveVisible(liveStreaming,R.id.full_screen_bottom_layout_portrait_position);
        setViewLiveVisible(liveStreaming,R.id.full_screen_bottom_layout_landscape_position);
        setViewLiveVisible(liveStreaming,R.id.full_screen_bottom_layout_portrait_duration);
        setViewLiveVisible(liveStreaming,R.id.full_screen_bottom_layout_landscape_duration);
        setViewLiveVisible(liveStreaming,R.id.full_screen_news_video_player_seek);
        setViewLiveVisible(liveStreaming,R.id.exit_full_floatingW);
        setViewLiveVisible(liveStreaming,R.id.full_screen_speed_text);
        setViewLiveVisible(liveStreaming,R.id.full_screen_resolution);
        setViewLiveVisible(liveStreaming,R.id.full_screen_subtitle);
        setViewLiveVisible(liveStreaming,R.id.ivVideoCut);
        setViewLiveVisible(liveStreaming,R.id.exo_full_prev15_sec);
        setViewLiveVisible(liveStreaming,R.id.exo_full_next15_sec);
        setViewLiveVisible(liveStreaming,R.id.exo_audio_only_full);
        setViewLiveVisible(liveStreaming,R.id.full_screen_download);
        setViewLiveVisible(liveStreaming,R.id.news_video_player_lite_progress);
        liveMark.setVisibility(liveStreaming?VISIBLE:GONE);
        fullLiveMark.setVisibility(liveStreaming?VISIBLE:GONE);
    }

    /**
     * A view that implements LiveTypeListener decides its own look. Any other view is shown only
     * when isLive is true. An id that does not resolve throws inside the try and is only logged.
     */
    public void setViewLiveVisible(boolean isLive,int resId) {
        try {
            View view = findViewById(resId);
            if(view instanceof LiveTypeListener) {
                ((LiveTypeListener) view).setLiveType(isLive);
            }else{
                view.setVisibility(isLive?VISIBLE:GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 重置动态数据
    public void resetPlaybackOptions() {
        // Called before the next video starts: no resolution selected, subtitle entry 0, normal
        // speed.
        resolutionIndex = -1;
        subtitleIndex = 0; // 默认关闭
        speed = 1.0F;
    }

    private void onStateChanged() {
    }

    private TextView liveMark;
    private TextView fullLiveMark;
    AudioManager audioManager;
    VolumeChangeObserver volumeObserver;
    /**
     * currentVolume follows both the volume observer and adjustVolume, so setStreamVolume runs
     * only on a real change.
     */
    private int maxVolume, touchSlop, currentVolume;
    private TextView errorText;
    private TextView errorHintText;
    /**
     * Set in the constructor from the system setting, before it is used. -1 is only the value
     * before that assignment.
     */
    private int curBrightness = -1;


    public interface FirstFrameListener {
        boolean done();
    }

    public void setOnRenderedFirstFrame(FirstFrameListener listener) {
        firstFrameListener = listener;
    }

    /**
     * Each tap on the lock overlay flips the unlock icon. Showing it also restarts its 3000 ms
     * auto-hide.
     */
    public void onUnlockClick() {
        if (unlockImage.getVisibility() == VISIBLE) {
            unlockImage.setVisibility(GONE);
        } else {
            unlockImage.setVisibility(VISIBLE);
            scheduleUnlockHide();
        }
    }

    /**
     * Clears the lock even when the overlay is already gone. The controller reappears only if the
     * overlay was visible and the first optional flag is not true.
     */
    public void hideUnlockButton(boolean... isShowPlayer) {
        lockedOn = false;
        if (lockLayout.getVisibility() != GONE) {
            lockLayout.setVisibility(GONE);
            if(!(isShowPlayer!= null &&isShowPlayer.length > 0 && isShowPlayer[0])) {
                if (controller != null) {
                    controller.show(false);
                }
            }
        }
    }

    private void scheduleUnlockHide() {
        // Removing any pending runnable first restarts the timer instead of stacking hides.
        removeCallbacks(hideUnlockRunnable);
        postDelayed(hideUnlockRunnable, lockTimeout);
    }

    /**
     * Sets lockedOn before hiding the controller, so the touch handler already swallows input
     * while the overlay appears.
     */
    public void lockScreen(){
        lockedOn = true;
        if (controller != null) {
            controller.hide();
        }
        unlockImage.setVisibility(VISIBLE);
        lockLayout.setVisibility(VISIBLE);
        scheduleUnlockHide();
    }

    public void setAudioClickListener(OnClickListener listener){
        audioClickListener = listener;
    }

    public void setMoreClickListener(OnClickListener listener){
        moreClickListener = listener;
    }

    public void setResolutionClickListener(OnClickListener listener){
        resolutionClickListener = listener;
    }

    public int getResolutionIndex() {
        return resolutionIndex;
    }

    /**
     * The fragment picker is used only when the activity requested sensor-landscape orientation.
     * Otherwise the small resolution button's click path runs, which calls
     * resolutionClickListener. The context must be a FragmentActivity for the fragment path.
     */
    private void openResolutionList() {
        int orientation = ((Activity) getContext()).getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (resolutionFragment == null) {
                resolutionFragment = new LandscapeVideoListFragment();
            }
            // The listener is replaced on every open, so selections go to whatever
            // resolutionSelectListener is current at that time.
            resolutionFragment.setSelectionListener(new LandscapeVideoListFragment.SelectionListener() {
                @Override
                public void select(int position) {
                    try{
                        AppLogger.i("PlayerView-open_resolution-setSelectItem-index->"+position);
                        if (resolutionSelectListener != null) {
                            resolutionSelectListener.select(position);
                        }
                        AppLogger.i("PlayerView-open_resolution-setSelectItem-99->");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            resolutionFragment.setItemsAndSelection(resolutionNames, getResolutionIndex());
            resolutionFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                    "VideoDetailsActiv");
            // Hidden with the flag true while the fragment list covers the player.
            controller.hide(true);
        } else {
            resolutionText.performClick();
        }
    }
    private ResolutionSelectListener resolutionSelectListener;
    public void setSelectIndexOfResolution(ResolutionSelectListener listener){
        resolutionSelectListener = listener;
    }

    public void setSubtitle(String url) { // 字幕的默认语言
        this.subtitle = url;
    }

    private String subtitle ;


    /**
     * A non-empty list gets an off entry at index 0, so index 0 always means subtitles off. For
     * example, the entries en and fr become off, en, fr. The caller's list object is changed in
     * place.
     */
    public void setSubtitlesDataList(List<Tab> dataList) {
        subtitleList = dataList;
        if(subtitleList != null && subtitleList.size()>0) {
            subtitleList.add(0, new Tab("", "off", 0));
        }
    }

    public List<Tab> getSubtitlesDataList() {
        return subtitleList;
    }

    public void setSubtitleSelectIndex(int index) {
        subtitleIndex = index;
    }

    public int getSubtitleSelectIndex() {
        return  subtitleIndex;
    }
    public String getSubtitleSelectText() {
        try {
            // An index out of range or a missing list throws, which is caught, and the empty
            // string is returned.
            return subtitleList.get(subtitleIndex).resolution;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getSubtitleSelectUrl(){
        try {
            return subtitleList.get(subtitleIndex).url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private Runnable subtitleLittleRunnable;
    /**
     * Position in subtitleList, where 0 is the off entry inserted by setSubtitlesDataList.
     */
    private int subtitleIndex = 0; // 默认不打开字幕
    private ResolutionSelectListener subtitleSelectListener;
    private List<Tab> subtitleList;
    /**
     * openSubtitleList returns at once while this is false.
     */
    private boolean subtitleOpenable = false;


    private void openSubtitleList() {
        if (!subtitleOpenable){
            return;
        }
        try {
            // Outside sensor landscape the caller's small-screen runnable handles the picker. If
            // the context cast throws, the catch falls through to the fragment path.
            int orientation = ((Activity) getContext()).getRequestedOrientation();
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                if(subtitleLittleRunnable!=null) {
                    subtitleLittleRunnable.run();
                }
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (subtitleFragment == null) {
            subtitleFragment = new LandscapeVideoListFragment();
        }
        // The list shows each Tab's resolution text, with getSubtitleSelectIndex as the
        // highlighted row.
        List<String> items = new ArrayList<>();
        for (Tab url : getSubtitlesDataList()) {
            items.add(url.resolution);
        }
        subtitleFragment.setItemsAndSelection(items, getSubtitleSelectIndex());
        subtitleFragment.setSelectionListener(new LandscapeVideoListFragment.SelectionListener() {
            @Override
            public void select(int position) {
                try {
                    AppLogger.i("PlayerView-open_subtitleListFragment-setSelectItem-index->"+position);
                    if (subtitleSelectListener != null) {
                        subtitleSelectListener.select(position);
                    }
                    AppLogger.i("PlayerView-open_subtitleListFragment-setSelectItem-99->");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        subtitleFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                "VideoDetailsActiv");
        controller.hide(true);
    }

    public void set_open_subtitle_little_runnable(Runnable runnable) {
        this.subtitleLittleRunnable = runnable;
    }

    public void setSelectIndexOfsubtitle(ResolutionSelectListener listener){
        subtitleSelectListener = listener;
    }

    private void initSpeedMenu() {
        // The menu's dismiss applies its chosen speed to the player and the controller's speed
        // icon. Opening it hides the controller, seeds the current player speed and places the
        // menu on the right edge: 20 dp in from it in portrait and 80 dp in landscape.
        speedMenu = findViewById(R.id.play_speed_layout);
        speedMenu.setOnDismissListener(new DismissListener() {

            @Override
            public void onDismiss() {
                float speed = speedMenu.getMSpeed();
                player.setPlaybackParameters(new PlaybackParameters(speed));
                controller.setSpeedImageResource(speed);
            }
        });
        controller.setOnSpeedClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.hide();
                speedMenu.setSpeed(player.getPlaybackParameters().speed);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.LayoutParams) speedMenu.getLayoutParams());
                if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    lp.setMargins(0,0, DensityUtils.dp2px(getContext(),20),0);
                } else {
                    lp.setMargins(0,0, DensityUtils.dp2px(getContext(),80),0);
                }
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                speedMenu.setLayoutParams(lp);
                speedMenu.setVisibility(VISIBLE);
            }
        });
    }
    private List<Float> speedData = new ArrayList<>();

    public List<Float> getSpeedData() {
        return speedData;
    }
    private float speed = 1.0F;
    /**
     * Applies the speed to the player and labels the full-screen text. For example, 1.5 shows as
     * 1.5x. The player must not be null.
     */
    public void setSpeed(float newSpeed) {
        speed = newSpeed;
        player.setPlaybackParameters(new PlaybackParameters(newSpeed));
        fullSpeedText.setText(speed + "x");
    }
    public void setFullSpeedOnClickListener(OnClickListener listener) {
        fullSpeedClickListener = listener;
    }

    public float getSpeed() { // 增加PlayerView返回当前倍速
        return speed;
    }

    public int getIndexSpeed() { // 返回当前倍速在列表中的位置
        // Each entry is unboxed and compared by exact float equality. Every listed speed is a
        // multiple of 0.25, so values set from this list always match. Any other speed falls back
        // to index 3, which is 1.0.
        for(int i = 0; i < speedData.size(); i++) {
            if(speedData.get(i) == speed) {
                return i;
            }
        }
        return 3;
    }

    /**
     * In sensor landscape a fragment lists the eight speeds with the current one selected, and
     * picking one calls setSpeed and logs an event. Otherwise the small-screen runnable runs, if
     * set.
     */
    private void openSpeedList() {
        int orientation = ((Activity) getContext()).getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (speedFragment == null) {
                speedFragment = new LandscapeVideoListFragment();
            }
            List<String> items = new ArrayList<>();
            for (Float item : getSpeedData()) {
                items.add(item + "x");
            }
            speedFragment.setItemsAndSelection(items, getIndexSpeed());
            speedFragment.setSelectionListener(new LandscapeVideoListFragment.SelectionListener() {
                @Override
                public void select(int position) {
                    try {
                        AppLogger.i("PlayerView-open_speedListFragment-setSelectItem-index->"+position);
                        setSpeed(getSpeedData().get(position));
                        AnalyticsLogger.logEventWithParam("dl_video_player_speed_change", "speed",
                                "" + String.valueOf(getSpeedData().get(position)));
                        AppLogger.i("PlayerView-open_speedListFragment-setSelectItem-99->");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            speedFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                    "VideoDetailsActiv");
            controller.hide(true);
            return;
        }
        if (speedLittleRunnable != null) {
            speedLittleRunnable.run();
        }
    }

    public void setNextStartPlay(NextStartListener listener) {
        nextStartListener = listener;
    }

    private void onReplayClick() {
        // Replay covers the video and shows the spinner, then disables the controller until the
        // next first frame re-enables it. It restarts through the controller, cancels any
        // next-video countdown and hides the end layout.
        shutter.setVisibility(VISIBLE);
        showBufferingView();
        setControllerEnabled(false);
        if(controller != null) {
            controller.seekToCurrent();
        }
        cancelNextPlay();
        endLayout.setVisibility(GONE);
    }

    private void onNextPlayClick() {
        // Options are reset before the listener starts the next video, so the old resolution,
        // subtitle and speed choices do not carry over.
        resetPlaybackOptions();
        endLayout.setVisibility(GONE);
        if (nextStartListener != null) {
            nextStartListener.onNextPlay(nextTitle, nextUrl);
        }
    }

    private void cancelNextPlay() {
        // The task is both cancelled and flagged as abandoned. Clearing the field makes repeat
        // calls do nothing.
        if (nextPlayTask != null) {
            nextPlayTask.cancel();
            nextPlayTask.abandon = true;
            nextPlayTask = null;
        }
    }

    public void setPlayEndListener(PlayEndListener listener) {
        playEndListener = listener;
    }

    public interface OnPlayerErrorListener {
        void onPlayerError(ExoPlaybackException error, int pointSpeedIndex, String resolution);
    }

    public void setOnPlayerError(OnPlayerErrorListener listener) {
        playerErrorListener = listener;
    }

    private View firstEnterLayout;

    public void setPreBtnEnable(boolean enable) {
        // Disabled buttons stay visible at 30 percent opacity but stop taking clicks.
        controller.getPreImg().setClickable(enable);
        controller.getPreImg().setAlpha(enable?1.0f:0.3f);
    }

    public void setNextBtnEnable(boolean enable) {
        controller.getNextImg().setClickable(enable);
        controller.getNextImg().setAlpha(enable?1.0f:0.3f);
    }

    public void setOnPreNextClickListener(PopupCallbacks.ActionCallbacks listener) {
        controller.setOnPreNextClickListener(listener);
    }

    public void setDottingListener(ValuesCallback listener) {
        // One analytics callback serves this view's gesture and seek events and the controller's
        // own events.
        dottingListener = listener;
        controller.setDottingListener(listener);
    }


    /** The video component of an ExoPlayer, or null for any other player. */
    private static ExoPlayer.VideoComponent videoComponentOf(Player player) {
        // Components exist only on ExoPlayer instances. For any other Player, setPlayer skips
        // surface and subtitle wiring.
        return player instanceof ExoPlayer ? ((ExoPlayer) player).getVideoComponent() : null;
    }

    /** The text component of an ExoPlayer, or null for any other player. */
    private static ExoPlayer.TextComponent textComponentOf(Player player) {
        return player instanceof ExoPlayer ? ((ExoPlayer) player).getTextComponent() : null;
    }
}
