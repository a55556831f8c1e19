/*
 * Base activity that wraps every content view in a frame with a hidden splash layer, applies open
 * and close transition animations, and manages a floating music bar pinned to the bottom of the
 * screen. Playback events arrive on the main thread through onEvent, which keeps the latest usable
 * event in notifyMusicModel and slides the bar in or out. onStop, reShowFloatMusicPlayerView and
 * the bar's own close button reuse that kept event and the same show and dismiss paths. The bar
 * view is inflated once and reused, and animStatus keeps slide-in and slide-out from overlapping.
 * Bus registration happens in onStart and is undone in onDestroy.
 */
package zentetro.norvitix.calmeto.main.start;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.badlogic.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding4.view.RxView;
import com.common.unit.util.DebugLog;
import com.common.unit.util.DensityUtils;
import com.common.unit.util.EventBusUtils;
import com.common.unit.util.StatusBarUtils;

import io.reactivex.rxjava3.functions.Consumer;

import zentetro.norvitix.calmeto.main.language.LanguageHelper;
import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.calmeto.main.musicplayer.MusicPlayerActivity;
import zentetro.norvitix.calmeto.main.musicplayer.MusicPlayerManager;
import zentetro.norvitix.calmeto.main.root.RootActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.music.AudioBean;
import zentetro.norvitix.video.downloader.music.service.MusicPlayerService;
import zentetro.norvitix.video.downloader.music.service.PlaybackEvent;

import kotlin.Unit;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import us.zaltemex.common.app.AppContextHolder;

public class BaseActivity extends RootActivity {

    /**
     * Slide state of the bar: -1 hidden and free to slide in, 0 slid in, 1 sliding out. Show only
     * animates from -1 and dismiss only from 0, so a repeated call in the same state does nothing.
     */
    private int animStatus = -1;
    /**
     * Bar view inflated lazily by getFloatMusicPlayerView and reused for every later event; it is
     * null until the first event is shown.
     */
    private View mFloatMusicPlayerView;
    private ImageView mIvPlayState;
    /**
     * Last playback event shown in the bar; it is cleared whenever an event dismisses the bar, and
     * onStop and reShowFloatMusicPlayerView read it.
     */
    private PlaybackEvent notifyMusicModel;
    /**
     * One-shot flag read by startActivity: when set, the next launch skips the open transition and
     * the flag is reset to false; startActivityForResult ignores it.
     */
    public boolean overridePending_thisNoMark = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the application helper is set up before any base-class
        // setup.
        CommonUtils.ensureApplication();
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE, false);

        //Set Language for Activity
        DebugLog.debug("mtest", "BaseActivity setLanguage");
        // Applies the stored language to this activity while it is being created.
        LanguageHelper.refreshLanguage(this);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        try {
            // The temporary frame is the inflate parent with attachToRoot true, so rootView is
            // that frame holding the inflated layout, not the layout's own root.
            FrameLayout layoutContainer = new FrameLayout(this);
            View rootView = LayoutInflater.from(this).inflate(layoutResID, layoutContainer, true);
            setContentView(rootView);
        } catch (Exception ex) {
            // If inflating fails, the stack trace is printed and no content view is set.
            ex.printStackTrace();
        }
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The given view is stacked first and the splash frame second, so the splash draws over
        // the whole page when visible; it starts GONE and is handed to the base class through
        // setSplashLayoutContainer.
        FrameLayout layoutContainer = new FrameLayout(this);
        FrameLayout splashLayoutContainer = new FrameLayout(this);
        splashLayoutContainer.setId(R.id.extra_splash_layout);
        splashLayoutContainer.setVisibility(View.GONE);
        setSplashLayoutContainer(splashLayoutContainer);
        layoutContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutContainer.addView(getSplashLayoutContainer(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Caller params apply to the outer frame; when they are null, the frame fills the window.
        super.setContentView(layoutContainer, params != null ? params
                : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void startActivity(Intent i) {
        super.startActivity(i);
        if (overridePending_thisNoMark) {
            overridePending_thisNoMark = false;
            return;
        }
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    public void startActivityForResult(Intent i, int code) {
        super.startActivityForResult(i, code);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    public void setStatusBarColor(int statusColor, boolean isLightMode) {
        StatusBarUtils.setStatusBarColor(this, statusColor, isLightMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the app is in the foreground and the manager reports nothing playing, the shared
        // player manager is released on every resume.
        if (!AppContextHolder.isInBackground) {
            if (!MusicPlayerManager.getInstance().isPlaying()) {
                MusicPlayerManager.getInstance().release();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBusUtils.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The float is shown from here only when the app has gone to the background, floating is
        // enabled, an event is kept and the manager reports not playing; any failing check returns
        // early.
        if (!AppContextHolder.isInBackground
                || !MusicPlayerManager.getInstance().isFloatEnabled()
                || notifyMusicModel == null
                || MusicPlayerManager.getInstance().isPlaying()) {
            return;
        }

        MusicPlayerManager.getInstance().showFloat(this, notifyMusicModel.getBean().getCover(),
                notifyMusicModel.getBean().getTitle(), "", notifyMusicModel.getState());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Only a MainData page releases the shared player when it is destroyed.
        if (this instanceof MainData) {
            MusicPlayerManager.getInstance().release();
        }
    }

    private boolean isNeedShowFloatMusicView() {
        return !(this instanceof VideoDetailsActiv) && !(this instanceof MusicPlayerActivity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlaybackEvent event) {
        // A null event, NOT_INIT or STOP clears the kept event and slides the bar out.
        if (event == null || event.getState() == PlaybackEvent.PlaybackState.NOT_INIT
                || event.getState() == PlaybackEvent.PlaybackState.STOP) {
            this.notifyMusicModel = null;
            dismissFloatMusicView();
            return;
        }

        // On pages allowed to show the bar, an event with a bean is kept and shown. On other pages
        // the bar is removed and playback is paused unless already PAUSED, so a PLAYING event on a
        // MusicPlayerActivity triggers sendPause.
        if (isNeedShowFloatMusicView() && event.getBean() != null) {
            this.notifyMusicModel = event;
            showFloatMusicView(event);
        } else {
            this.notifyMusicModel = null;
            dismissFloatMusicView();
            if (event.getState() != PlaybackEvent.PlaybackState.PAUSED) {
                MusicPlayerService.sendPause(this);
            }
        }
    }

    /**
     * Hides the float music bar while a page that covers the bottom of the screen is shown.
     */
    public void hideFloatMusicPlayerView() {
        dismissFloatMusicView();
    }

    /**
     * Shows the float music bar again for the playback event kept from before, if there is one.
     */
    public void reShowFloatMusicPlayerView() {
        if (notifyMusicModel != null && isNeedShowFloatMusicView()) {
            showFloatMusicView(notifyMusicModel);
        }
    }

    private void showFloatMusicView(PlaybackEvent event) {
        // android.R.id.content is the window frame holding the wrapper built in setContentView, so
        // the bar overlays the page instead of joining its layout.
        FrameLayout layout = getWindow().getDecorView().findViewById(android.R.id.content);
        View floatView = getFloatMusicPlayerView(event);

        // The bar is 64dp tall and aligned to the bottom; on a MainData page it sits 56dp above
        // the bottom edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 64.0F));
        params.gravity = Gravity.BOTTOM;
        if (this instanceof MainData) {
            params.bottomMargin = DensityUtils.dpToPx(this, 56.0F);
        }
        floatView.setLayoutParams(params);

        // A detached bar is attached only for pages other than MainData and starts GONE; a bar
        // that is already attached keeps its current visibility.
        if (floatView.getParent() == null) {
            if (!(this instanceof MainData)) {
                layout.addView(floatView);
            }

            floatView.setVisibility(View.GONE);
        }

        // The bar slides in only when the manager is not playing and animStatus is -1, moving from
        // 120dp below its place to 0 over 300ms. After a dismiss, animStatus returns to -1 only
        // once the slide-out ends, so a show during those 300ms leaves the bar as it is.
        if (!MusicPlayerManager.getInstance().isPlaying() && animStatus == -1) {
            animStatus = 0;
            floatView.setVisibility(View.VISIBLE);

            ObjectAnimator animator = ObjectAnimator.ofFloat(floatView,
                    "translationY", DensityUtils.dpToPx(this, 120.0F), 0.0F);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(300L);
            animator.start();
        }
    }

    private void dismissFloatMusicView() {
        if (mFloatMusicPlayerView == null) {
            return;
        }

        FrameLayout layout = getWindow().getDecorView().findViewById(android.R.id.content);
        // Only a bar in state 0 slides out; state -1 means it is already hidden, and state 1 means
        // a slide-out is already running.
        if (animStatus == 0) {
            animStatus = 1;
            ObjectAnimator animator = ObjectAnimator.ofFloat(mFloatMusicPlayerView,
                    "translationY", 0.0F, DensityUtils.dpToPx(this, 120.0F));
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Resets state so the next show can slide in. Only non-MainData pages detach
                    // the bar, matching showFloatMusicView, which attaches it only for them.
                    animStatus = -1;
                    if (!(BaseActivity.this instanceof MainData)) {
                        layout.removeView(mFloatMusicPlayerView);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.setDuration(300L);
            animator.start();
        }
    }

    private View getFloatMusicPlayerView(PlaybackEvent event) {
        AudioBean mediaItem = event.getBean();
        //Init new float music player view if not exist or display state not valid
        if (mFloatMusicPlayerView == null || mIvPlayState == null) {
            mFloatMusicPlayerView = LayoutInflater.from(this)
                    .inflate(R.layout.item_float_music_player, null);
            //Click on close button
            ImageView ivClose = mFloatMusicPlayerView.findViewById(R.id.iv_close);
            // throttleFirst passes the first tap and drops further taps within 500ms. Closing
            // stops the service, slides the bar out and releases the manager.
            RxView.clicks(ivClose)
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Unit>() {
                        @Override
                        public void accept(Unit unit) throws Throwable {
                            MusicPlayerService.sendStop(BaseActivity.this);
                            dismissFloatMusicView();
                            MusicPlayerManager.getInstance().release();
                        }
                    });

            //Click on play state button
            mIvPlayState = mFloatMusicPlayerView.findViewById(R.id.iv_play_state);
            RxView.clicks(mIvPlayState)
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Unit>() {
                        @Override
                        public void accept(Unit unit) throws Throwable {
                            // The play button sends a toggle to the service; its icon changes only
                            // when the next event is rendered below.
                            MusicPlayerService.sendToggleFloat(BaseActivity.this);
                        }
                    });

            //Click on layout
            RxView.clicks(mFloatMusicPlayerView)
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Unit>() {
                        @Override
                        public void accept(Unit unit) throws Throwable {
                            // Tapping the bar body asks the service to show the player.
                            MusicPlayerService.sendShowPlayer(BaseActivity.this);
                        }
                    });
        }

        TextView tvTitle = mFloatMusicPlayerView.findViewById(R.id.tv_music_name);
        // The title is parsed as HTML; a null title shows empty text.
        tvTitle.setText(Html.fromHtml(mediaItem.getTitle() != null ? mediaItem.getTitle() : ""));

        ImageView ivThumb = mFloatMusicPlayerView.findViewById(R.id.iv_thumb);

        // Shows the pause icon while PLAYING and the play icon for every other state.
        mIvPlayState.setImageResource(event.getState() == PlaybackEvent.PlaybackState.PLAYING
                ? co.android.lib.strongswan.R.drawable.svg_icon_pause
                : co.android.lib.strongswan.R.drawable.svg_icon_play_arrow);

        // The manager's play state is pushed only when it is not already playing: 1 for PLAYING, 2
        // for PAUSED, and nothing for other states.
        if (!MusicPlayerManager.getInstance().isPlaying()) {
            if (event.getState() == PlaybackEvent.PlaybackState.PLAYING) {
                MusicPlayerManager.getInstance().updatePlayState(1, mediaItem.getCover());
            } else if (event.getState() == PlaybackEvent.PlaybackState.PAUSED) {
                MusicPlayerManager.getInstance().updatePlayState(2, mediaItem.getCover());
            }
        }

        // Records the event's audio as current, then loads its cover, using the default icon while
        // loading or on error.
        MusicPlayerManager.getInstance().setCurrentAudio(mediaItem);
        //Change music thumbnail
        Glide.with(this)
                .load(mediaItem.getCover())
                .placeholder(R.drawable.icon_float_music_default)
                .error(R.drawable.icon_float_music_default)
                .into(ivThumb);
        return mFloatMusicPlayerView;
    }
}
