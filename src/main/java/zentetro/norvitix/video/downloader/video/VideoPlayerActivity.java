/*
 * Full-screen video player: onCreate fixes the screen orientation from an intent extra, makes a
 * FullScreenPlayerView the content view, adds a lazily built PlayerView bound to a lazily built
 * SimpleExoPlayer, sets the title and, if the intent carries a data URI, starts playing it. The
 * player and the player view are each built once and shared by the lifecycle methods. onPause
 * pauses playback and drops keep-screen-on, and onDestroy releases the player and clears both
 * references. The back and full-screen buttons finish the activity, while the orientation button
 * asks the container to toggle. As PlayerHelper it reports no extra controls and counts any data
 * URI that is not http or https as a local file.
 */
package zentetro.norvitix.video.downloader.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.syrenor.videoplayer.exo.ExtraControls;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.TxActivity;

import java.util.Objects;

/**
 * 全屏播放视频
 */
public final class VideoPlayerActivity extends TxActivity implements PlayerHelper {
    private String url = "";
    /**
     * Built by createPlayerView on its first call and reused after that; onDestroy sets it to null
     * once the player is released.
     */
    private PlayerView playerView;
    /**
     * Set in onCreate, before any click listener can run; the orientation listener reads it.
     */
    private FullScreenPlayerView fullScreenView;
    /**
     * Built by getPlayer on first use; onDestroy releases it and sets it to null.
     */
    private SimpleExoPlayer player;
    public static final Companion companion = new Companion();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isPortraitOrientation;
        Intent it = this.getIntent();
        if (it != null) {
            // A missing extra means landscape: true gives SCREEN_ORIENTATION_PORTRAIT, and false
            // gives SCREEN_ORIENTATION_USER_LANDSCAPE, which can still follow the sensor between
            // the two landscape sides.
            isPortraitOrientation = it.getBooleanExtra("is_portrait_orientation", false);
        } else {
            isPortraitOrientation = false;
        }
        int targetOrientation = isPortraitOrientation ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        this.setRequestedOrientation(targetOrientation);
        Context context = (Context) this;
        FullScreenPlayerView fullContainer = new FullScreenPlayerView(context);
        fullScreenView = fullContainer;
        fullContainer.setApplyOrientationPortrait(isPortraitOrientation);
        this.setContentView((View) fullContainer);

        FrameLayout contentLayout = (FrameLayout) this.findViewById(android.R.id.content);
        if (contentLayout != null) {
            // With fitsSystemWindows off, the framework does not pad android.R.id.content for the
            // system bars, so the player can draw under them.
            contentLayout.setFitsSystemWindows(false);
        }

        PlayerView playerView = this.createPlayerView(context);
        playerView.onFullScreenChanged(true, true);
        fullScreenView.addView(playerView);
        fullScreenView.setBrightness(playerView.getCurBrightnessValue());
        Intent intent = this.getIntent();
        String title = intent.getStringExtra("video_title");
        // A missing title becomes an empty string, so setTitleText never receives null.
        if(title==null)title="";
        playerView.setTitleText(title);
        Intent dataIntent = this.getIntent();
        Uri uri = dataIntent.getData();
        // With no data URI nothing is prepared, and the view shows an idle player.
        if (uri != null) {
            String url = uri.toString();
            this.playUrl(url, true);
        }

    }

    private PlayerView createPlayerView(Context context) {
        if (this.playerView == null) {
            PlayerView view = new PlayerView(context);
            this.playerView = view;
            // getPlayer builds the player if needed, so this view and every later playUrl call
            // share one instance.
            Player exoPlayer = (Player)this.getPlayer();
            view.setPlayer(exoPlayer);
            view.setOnOrientationClickListener(this.orientationClickListener);
            view.setOnFsClickListener(this.finishClickListener);
            view.setOnBackClickListener(this.backClickListener);
        }

        PlayerView current = this.playerView;
        Objects.requireNonNull(current);
        return current;
    }

    private SimpleExoPlayer getPlayer() {
        if (this.player == null) {
            // The player is built with the application context, not the activity. Repeat mode 2 is
            // Player.REPEAT_MODE_ALL, so a single prepared source starts again when it ends.
            SimpleExoPlayer builtPlayer = (new SimpleExoPlayer.Builder((Context)AppGlobals.getAppContext())).build();

            builtPlayer.setRepeatMode(2);
            this.player = builtPlayer;
        }

        SimpleExoPlayer current = this.player;
        Objects.requireNonNull(current);
        return current;
    }


    private final void playUrl(String url, boolean autoPlay) {


        Context context = (Context) this;
        // One data source factory feeds either type of media source; Util.getUserAgent builds the
        // user agent string from the context and the given name.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "exoPlayerSample"));


        MediaSource mediaSource;
        // Constant-bitrate seeking lets progressive files that have no seek index still seek, by
        // estimating the position from the bitrate.
        DefaultExtractorsFactory defaultExtractorsFactory = (new DefaultExtractorsFactory()).setConstantBitrateSeekingEnabled(true);
        final Uri uri = Uri.parse(url);
        String path = Objects.toString(uri.getLastPathSegment(), "");
        Objects.requireNonNull(path);
        if (path.endsWith(".m3u8")
        ) {
            mediaSource = (new HlsMediaSource.Factory((DataSource.Factory) dataSourceFactory)).createMediaSource(uri);
        } else {
            mediaSource = (MediaSource) ((new ProgressiveMediaSource.Factory((DataSource.Factory) dataSourceFactory, (ExtractorsFactory) defaultExtractorsFactory)).createMediaSource(uri));
        }

        this.getPlayer().prepare(mediaSource);
        // Playback speed is set back to 1.0 on every playUrl call.
        this.getPlayer().setPlaybackParameters(new PlaybackParameters(1.0F));
        // With autoPlay false, playWhenReady is left as it was, and keep-screen-on is not touched.
        if (autoPlay) {
            this.getPlayer().setPlayWhenReady(true);
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.setKeepScreenOn(true);
            }
        }

    }

    /**
     * Only keep-screen-on is restored here. setPlayWhenReady is not called, so playback that
     * onPause stopped stays paused.
     */
    protected void onResume() {
        super.onResume();
        PlayerView view = this.playerView;
        if (view != null) {
            view.setKeepScreenOn(true);
        }

    }

    /**
     * Pauses the player but does not release it, so the position is kept for when the screen
     * returns.
     */
    protected void onPause() {
        super.onPause();
        PlayerView view = this.playerView;
        if (view != null) {
            view.setKeepScreenOn(false);
        }

        this.getPlayer().setPlayWhenReady(false);
    }

    protected void onDestroy() {
        super.onDestroy();
        // playerView is cleared only when a player existed; both are built again lazily if they
        // are used after this.
        SimpleExoPlayer current = this.player;
        if (current != null) {
            current.release();
            this.player = null;
            this.playerView = null;
        }

    }

    /**
     * Used as the player view's full-screen button handler, so leaving full screen closes the
     * activity.
     */
    private final View.OnClickListener finishClickListener = (View.OnClickListener)(new View.OnClickListener() {
        public final void onClick(View it) {
            finish();
        }
    });
    private final View.OnClickListener orientationClickListener = (View.OnClickListener)(new View.OnClickListener() {
        public final void onClick(View it) {
            // The field is read at click time, not when the listener is built, because field
            // initializers run before onCreate assigns it.
            FullScreenPlayerView fullScreenView = VideoPlayerActivity.this.fullScreenView;
            if (fullScreenView != null) {
                fullScreenView.toggleOrientation();
            }

        }
    });
    private final View.OnClickListener backClickListener = (View.OnClickListener)(new View.OnClickListener() {
        public final void onClick(View it) {
            finish();
        }
    });

    /**
     * Has no members. The private constructor leaves the static field as the only instance.
     */
    // The PlayerView that this screen builds asks its context for these host answers: a plain
    // full-screen player with the built-in controls.
    @Override
    public boolean hasExtraControls() {
        return false;
    }

    @Override
    public ExtraControls getExtraControls() {
        return null;
    }

    @Override
    public void registerBackButton(ImageView backButton) {
        // A null button is ignored; otherwise a tap finishes the activity, the same as
        // backClickListener.
        if (backButton != null) {
            backButton.setOnClickListener(v -> finish());
        }
    }

    @Override
    public View getBackgroundView() {
        return null;
    }

    /**
     * Gesture moves and gesture ends are accepted and ignored.
     */
    @Override
    public void onGestureMove(float fromX, float fromY, float toX, float toY) {
    }

    @Override
    public void endGesture() {
    }

    @Override
    public boolean isLocalFile() {
        Uri data = getIntent() != null ? getIntent().getData() : null;
        return data == null || !("http".equals(data.getScheme()) || "https".equals(data.getScheme()));
    }

    @Override
    public boolean isPlaybackStarted() {
        // A prepared player still at position 0 reports false, for example just after playUrl and
        // before any progress; after onDestroy, player is null and this also gives false.
        return player != null && player.getCurrentPosition() > 0;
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
    public SeekBar getSeekBar() {
        return null;
    }

    @Override
    public SeekBar getFullScreenSeekBar() {
        return null;
    }

    @Override
    public void runWithDownloadCheck(Context context, Runnable download, String requestText) {
        // Runs the download at once on the calling thread; context and requestText are not used.
        download.run();
    }

    @Override
    public void onClickToFloatingW(View v) {
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
