/*
 * An abstract RecyclerView view holder that plays one list item's video inline with ExoPlayer,
 * switches between a cover thumbnail and the live video, and keeps a shared mute preference.
 * bind() stores the item and position, creates the player if there is none, prepares a progressive
 * source and adds state and first-frame listeners; these reveal the video and start a
 * once-per-second countdown of remaining time. The player view's first-frame, buffering, error and
 * play-end listeners drive the analytics reports. Each report reads currentItem and player and
 * falls back to the item's duration string, in seconds, when the player has no duration.
 * pauseVideo() returns early while isPaused is set, and release() stops the countdown and drops
 * the player so the next bind builds a new one.
 */
package zentetro.norvitix.calmeto.main.home.videoholder;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrenor.videoplayer.exo.NoPlayerHelperPlayerView;
import com.syrenor.videoplayer.util.TimeFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.report.StatReport;
import com.common.unit.util.EventBusUtils;
import com.app.event.MediaPlayEvent;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.check.ImageLoadUtils;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import zentetro.norvitix.video.downloader.report.VideoEventReporter;

import org.json.JSONObject;

import us.zaltemex.common.utils.AppPrefs;

public abstract class VideoViewHolder extends RecyclerView.ViewHolder {
    public NoPlayerHelperPlayerView playerView;
    public ImageView thumbnail;
    public ImageView playIcon;
    public ImageView volumeIcon; // Volume toggle button
    private ViewGroup volumeLayout;
    private ProgressBar loadingBar;
    /**
     * Created in bind only when null and set back to null by release; every report method returns
     * early while it is null.
     */
    public SimpleExoPlayer player;
    public PlayEndCallback playEndCallback;
    public PlayerStateListener playerStateListener;
    private FrameLayout videosRoot;
    private TextView durationText;
    /**
     * The item from the last bind; its getDura() string, in seconds, is the fallback duration and
     * the paused duration label.
     */
    private DiscoverVideos.DataBean.ListBean currentItem;
    private int mPosition;
    private boolean autoPlayEnabled = true;
    /**
     * Set by pauseVideo, cleared by bind and writable through setPaused; it gates the video reveal
     * in the player listeners and the load and stall reports.
     */
    private boolean isPaused = false;
    /**
     * Set by the first-frame listener and cleared by the next buffering dismiss, so that one
     * dismiss reports load time instead of a stall.
     */
    private boolean firstFrameRendered = false;
    /**
     * Start of the interval being measured: set when buffering shows and reset after each load or
     * stall report.
     */
    private long playStartTime;
    private String source;
    /**
     * Bound to the main looper, so progressUpdater reads the player and sets the text view on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Returning here also skips the repost at the end, so the loop ends once release has
            // nulled the player.
            if(durationText == null || player == null) return;

            Log.d("BaseViewHolder", "isPlaying: " + player.isPlaying());
            Log.d("BaseViewHolder", "getDuration: " + player.getDuration());
            Log.d("BaseViewHolder", "getCurrentPosition: " + player.getCurrentPosition());
            // Updates only while playing with both values positive; otherwise the text keeps its
            // last value. Example: duration 65000 ms and position 20000 ms give 45000 ms
            // remaining.
            if (player.isPlaying() && player.getDuration() > 0 && player.getCurrentPosition() > 0) {
                long remainingTime = player.getDuration() - player.getCurrentPosition();
                // Parsing the string form of remainingTime gives back the same long, so this is an
                // int cast of the remaining milliseconds.
                durationText.setText(TimeFormatter.formatTime((int) Long.parseLong(String.valueOf(remainingTime))));

            }
            // Reschedules itself every second whether or not the text changed, until
            // stopProgressUpdates or startProgressUpdates removes it.
            mHandler.postDelayed(this, 1000);
        }
    };
    private NoPlayerHelperPlayerView.FirstFrameListener firstFrameListener = new NoPlayerHelperPlayerView.FirstFrameListener() {
        @Override
        public boolean done() {
            firstFrameRendered = true;
            // Despite its name, reportPlayEnd sends the play-start event, so the first rendered
            // frame counts as playback start.
            reportPlayEnd();
            return false;
        }
    };
    private NoPlayerHelperPlayerView.OnPlayerErrorListener playerErrorListener = new NoPlayerHelperPlayerView.OnPlayerErrorListener() {
        @Override
        public void onPlayerError(ExoPlaybackException error, int index, String msg) {
            try {
                // Error type and message are joined into one string; the catch keeps a failure
                // here from escaping the player callback.
                reportError("errType : " + error.type + " msg : " + error.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private NoPlayerHelperPlayerView.BufferStatusListener bufferStatusListener = new NoPlayerHelperPlayerView.BufferStatusListener() {

        @Override
        public void onBufferingShow() {
            playStartTime = System.currentTimeMillis();
        }

        @Override
        public void onBufferingDismiss() {
            // The first dismiss after the first frame reports load time. Example: buffering shown
            // at t=1000 and dismissed at t=2500 reports 1500 ms.
            if (firstFrameRendered) {
                firstFrameRendered = false;
                if (!isPaused) {
                    reportPlayStart(System.currentTimeMillis() - playStartTime);
                    playStartTime = System.currentTimeMillis();
                }
            }else{
                // Otherwise a stall is reported only if it lasted over 3000 ms while not paused. A
                // 4200 ms stall is reported; a 2000 ms one is not and leaves playStartTime
                // unchanged.
                if (System.currentTimeMillis() - playStartTime > 3000 && !isPaused) {
                    reportWatchProgress(System.currentTimeMillis() - playStartTime);
                    playStartTime = System.currentTimeMillis();
                }
            }
        }
    };
    private NoPlayerHelperPlayerView.PlayEndListener playEndListener = new NoPlayerHelperPlayerView.PlayEndListener() {
        @Override
        public boolean onPlayEnd() {
            // Pausing first sends the stats and history at the end position, then the callback
            // gets this position and the root's measured height.
            pauseVideo();
            if (playEndCallback != null&&videosRoot!=null) {
                playEndCallback.onPlayEnd(mPosition, videosRoot.getMeasuredHeight());
            }
            return true;
        }
    };

    /**
     * Looks up the item views and registers the four player-view listeners once per holder, so
     * they outlive every bind and release.
     */
    public VideoViewHolder(View itemView) {
        super(itemView);
        videosRoot = itemView.findViewById(R.id.videos_root);
        playerView = itemView.findViewById(R.id.video_auto_play);
        volumeIcon = itemView.findViewById(R.id.iv_volume); // Initialize volume button
        volumeLayout = itemView.findViewById(R.id.layout_volume);
        playIcon = itemView.findViewById(R.id.iv_play);
        thumbnail = itemView.findViewById(R.id.itemThumb);
        loadingBar = itemView.findViewById(zentetro.norvitix.video.downloader.R.id.loading);
        playerView.setOnRenderedFirstFrame(firstFrameListener);
        playerView.setOnPlayerError(playerErrorListener);
        playerView.setOnBufferStatusListener(bufferStatusListener);
        playerView.setPlayEndListener(playEndListener);
        durationText = itemView.findViewById(R.id.itemDuration);

    }

    /**
     * Hides the built-in controls, applies resize mode 4 and wires the volume toggle; bind does
     * not call this, so the caller must.
     */
    public void initPlayerView() {
        playerView.setUseController(false);
        playerView.setResizeMode(4);
        
        // Set up volume button click listener
        setupVolumeClick();
    }
    
    /**
     * Set up volume button click listener
     */
    private void setupVolumeClick() {
        // The click is attached to the surrounding layout rather than to the icon itself.
        volumeLayout.setOnClickListener(this::onVolumeClick);
    }

    private void onVolumeClick(View view) {
        toggleVolume();
    }

    /**
     * Toggle volume state
     */
    private void toggleVolume() {
        // Current volume state
        boolean isMuted = isVolumeMuted();
        // The mute state lives in app preferences, not in the holder, so a toggle here is what
        // every holder reads on its next bind or reveal.
        boolean newMuteState = !isMuted;

        AnalyticsLogger.logEventWithParam("dl_flow_auto_play_mute", "condition", newMuteState ? "mute" : "sound");
        // Save new volume state
        AppPrefs.putBoolean("mmkv_key_switch_video_auto_play_volume_mute", newMuteState);

        // The click report needs the bound item; the position is sent one-based, so position 0 is
        // reported as "1".
        if (currentItem != null){
            try {
                StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
                segBean.setAction(currentItem.getFrom());
                segBean.setDataId(currentItem.getId());
                segBean.setType("videolist");
                segBean.setExt2(String.valueOf(mPosition+1));
                segBean.setArrt(newMuteState ? "soundoff" : "soundon");
                segBean.setExt(currentItem.getSite());
                AnalyticsProxy.fetchConfigCompat( "tvp_browser_videoflow_click", segBean);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // Applies at once to this holder's player; other players get the new volume when they are
        // next prepared in bind.
        if (player != null) {
            player.setVolume(newMuteState ? 0.0f : 1.0f);
        }

        // Update UI display
        if (volumeIcon != null) {
            volumeIcon.setImageResource(newMuteState ? R.drawable.ic_icon_volume_mute : R.drawable.ic_icon_volume);
        }

        // Unmuting posts MediaPlayEvent(1), as showVideoDelayed does whenever sound is on.
        if (!newMuteState) {
            EventBusUtils.post(new MediaPlayEvent(1));
        }

    }

    private boolean isVolumeMuted() {
        // Defaults to false, so sound is on until the user first mutes.
        return AppPrefs.getBoolean("mmkv_key_switch_video_auto_play_volume_mute", false);
    }

    private void loadShutterCover(DiscoverVideos.DataBean.ListBean item) {
        // Skips loading when the item or view is missing or the view's context is no longer valid
        // for Glide.
        if (item == null || playerView == null || ImageLoadUtils.isContextInvalid(playerView.getContext())) {
            return;
        }
        try {
            // Clears the previous item's cover first, so a recycled holder shows no stale image
            // while the new one loads.
            playerView.setShutterDrawable(null);
            SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    try {
                        // getCurrent() takes the drawable currently shown, which for state-based
                        // drawables is the active one.
                        playerView.setShutterDrawable(resource.getCurrent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            RequestManager requestManager = Glide.with(playerView.getContext());
            requestManager.load(item.getImg()).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets per-item state, then prepares a new source only if the player is not playing. It
     * starts playback and seeks to watchProgress, in milliseconds, when that value is positive.
     */
    public void bind(String url, int position, long watchProgress, DiscoverVideos.DataBean.ListBean item, boolean isDownloadPlay) {
        // Bind player to playerView
        firstFrameRendered = false;
        currentItem = item;
        mPosition = position;
        isPaused = false;
        // For download playback the player view's visibility is left unchanged here.
        if (playerView != null && !isDownloadPlay) {
            playerView.setVisibility(View.VISIBLE);
        }
        loadShutterCover(item);
        // One player is reused across binds until release nulls it.
        if (player == null) {
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(itemView.getContext());
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(itemView.getContext(), videoTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(itemView.getContext(), renderersFactory).setTrackSelector(trackSelector).build();
        }
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(itemView.getContext(), Util.getUserAgent(itemView.getContext(), "exoplayerdemo"));
        // This is the MediaSource representing the media to be played.

        Uri videoUri = Uri.parse(url);
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        final LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);

        // Prepare the player with the source.
        if (!player.isPlaying()) {
            // The mute preference is applied each time a source is prepared.
            boolean isMuted = isVolumeMuted();
            player.setVolume(isMuted ? 0.0f : 1.0f);

                playerView.setPlayer(player);
                player.prepare(videoSource);

                // A new state listener is added on each prepare; it forwards every change to
                // playerStateListener before handling it here.
                player.addListener(new Player.EventListener() {


                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        if (playerStateListener != null) {
                            playerStateListener.onPlayerStateChanged(playWhenReady, playbackState);
                        }
                        Log.d("BaseViewHolder", "onPlayerStateChanged: " + playbackState + " " + hashCode());
                        // 2 and 3 are ExoPlayer's STATE_BUFFERING and STATE_READY; the video is
                        // revealed on buffering too, which hides the loading bar.
                        if (playbackState == 2) {
                            // Buffering: only show video if not manually paused
                            if (!isPaused) {
                                showVideoDelayed();
                            }
                        } else if (playbackState == 3) {
                            // Ready: start progress updates
                            startProgressUpdates();
                        }
                    }
                    @Override
                    public void onRepeatModeChanged(int repeatMode) {
                    }
                });

                // Use a listener for the first frame to ensure video is ready before showing.
                player.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
                    @Override
                    public void onRenderedFirstFrame() {
                        // This is called when the first frame is rendered.
                        // Show video only if not manually paused
                        if (!isPaused) {
                            // The adapter position is logged as the page parameter before the
                            // video is revealed.
                            AnalyticsLogger.logEventWithParam("dl_flow_auto_play", "page", String.valueOf(position));
                            showVideoDelayed();
                        }
                    }
                });
        }
        // isPaused was cleared at the top of bind, so this starts playback.
        player.setPlayWhenReady(!isPaused);
        if (watchProgress > 0) {
            player.seekTo(watchProgress);
        }
        // Note: Progress updates are started in onPlayerStateChanged when player is ready
    }
    /**
     * Start updating the duration text
     */
    private void startProgressUpdates(){
        Log.d("BaseViewHolder", "updateProgress: " + hashCode());
        // Removing before posting with no delay keeps repeated READY states from running several
        // countdown loops at once.
        mHandler.removeCallbacks(progressUpdater);
        mHandler.postDelayed(progressUpdater, 0);
    }
    /**
     * Cancel the progress updates
     */
    private void stopProgressUpdates(){
        Log.d("BaseViewHolder", "cancelUpdateProgress: " + hashCode());
        mHandler.removeCallbacks(progressUpdater);
    }
    public void release() {
        // Restores the cover and stops the countdown before the player is stopped and dropped.
        showThumbnail();
        stopProgressUpdates(); // Stop progress updates when releasing
        if (player != null) {
            player.stop();
            player.release();
            // Nulling forces bind to build a fresh player and re-prepare.
            player = null;
        }
    }
    public void showVideoDelayed() {
        // Each call posts its own 100 ms delayed reveal, and any unmuted call also posts
        // MediaPlayEvent(1).
        thumbnail.postDelayed(this::showVideoView, 100);
        if(!isVolumeMuted()){
            EventBusUtils.post(new MediaPlayEvent(1));
        }
    }
    private void showVideoView() {
        if (playerView != null) {
            playerView.setVisibility(View.VISIBLE);
            boolean isMuted = isVolumeMuted();
            // The icon is refreshed from the preference on each reveal, so it follows changes made
            // in other holders.
            volumeIcon.setImageResource(isMuted ? R.drawable.ic_icon_volume_mute : R.drawable.ic_icon_volume);
            volumeIcon.setVisibility(View.VISIBLE);
            thumbnail.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.GONE);
            playIcon.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Unlike pauseVideo, this leaves the player view's visibility and the player itself unchanged.
     */
    public void showThumbnail() {
        thumbnail.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        volumeIcon.setVisibility(View.INVISIBLE);
    }
    public void pauseVideo() {
        Log.d("BaseViewHolder", "pauseVideo: " + hashCode());
        
        // Prevent duplicate pause execution
        if (isPaused) {
            return;
        }
        
        isPaused = true;
        if(player != null){
            // Reports run before playback stops, reading the player's position and duration as
            // they stand.
            reportPlayStats();
            reportWatchHistory();
            addToPlayHistory();
        }

        if (player != null && playerView != null) {
            player.setPlayWhenReady(false);
        }
        if (playIcon != null) {
            playIcon.setVisibility(View.VISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            volumeIcon.setVisibility(View.INVISIBLE);
            playerView.setVisibility(View.INVISIBLE);
        }
        // The subclass hook is always called with false here.
        onPausedChanged(false);
        if (currentItem != null) {
            // "0" hides the label; other values are seconds turned into milliseconds, so "125"
            // becomes 125000 ms. Null or non-numeric values throw NumberFormatException and hide
            // it.
            if ("0".equals(currentItem.getDura())) {
                durationText.setVisibility(View.GONE);
            } else {
                try {
                    durationText.setText(TimeFormatter.formatTime(Integer.parseInt(currentItem.getDura()) * 1000));
                    durationText.setVisibility(View.VISIBLE);
                } catch (NumberFormatException e) {
                    durationText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Empty hook for subclasses, called at the end of pauseVideo.
     */
    public void onPausedChanged(boolean isPaused) {

    }


    /**
     * Check if player is currently playing
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Set source for analytics
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Set pause state
     */
    public void setPaused(boolean paused) {
        // Changes only the flag: it does not pause or resume the player, and the next bind resets
        // it to false.
        this.isPaused = paused;
    }

    /**
     * Set player state listener
     */
    public void setPlayerStateListener(PlayerStateListener listener) {
        this.playerStateListener = listener;
    }

    /**
     * Set play end callback
     */
    public void setPlayEndCallback(PlayEndCallback callback) {
        this.playEndCallback = callback;
    }

    /**
     * Report that playback started, once the first frame is rendered
     */
    private void reportPlayEnd() {
        // Sends the play-start event. If getDuration is not positive, the duration string is used
        // instead, so "30" gives 30000 ms and 30 s. A bad string throws and is caught.
        try {
            if (currentItem == null || player == null) return;
            long duration = player.getDuration();
            if (duration <= 0) {
                duration = Long.parseLong(currentItem.getDura()) * 1000L;
            }
            VideoEventTracker.INSTANCE.reportPlayStart(currentItem.getFrom(), "auto", duration / 1000L, "video", "portrait", currentItem.getD_allow(), currentItem.getId(), String.valueOf(duration / 1000L), AppStateChecker.buildUniqueId(source),
                    currentItem.getSite(), currentItem.getTitle(), currentItem.getPub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Report a buffering stall of more than three seconds
     */
    private void reportWatchProgress(long watchingTime) {
        // Sends a buffer event carrying the stall length in milliseconds and the duration in
        // seconds.
        try {
            if (currentItem == null || player == null) return;
            long duration = player.getDuration();
            if (duration <= 0) {
                duration = Long.parseLong(currentItem.getDura()) * 1000L;
            }
            VideoEventTracker.INSTANCE.reportPlayBuffer(currentItem.getFrom(), "auto", "video", "portrait", currentItem.getD_allow(), currentItem.getId(),
                    String.valueOf(duration / 1000L), watchingTime, duration / 1000, AppStateChecker.buildUniqueId(source),
                    currentItem.getSite(), currentItem.getTitle(), currentItem.getPub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Report the load time until the first frame was shown
     */
    private void reportPlayStart(long watchingTime) {
        // Sends a load event with the time from buffering start to the first dismiss after the
        // first frame.
        try {
            if (currentItem == null || player == null) return;
            long duration = player.getDuration();
            if (duration <= 0) {
                duration = Long.parseLong(currentItem.getDura()) * 1000L;
            }
            VideoEventTracker.INSTANCE.reportPlayLoad(currentItem.getFrom(), "auto", "video", "portrait", currentItem.getD_allow(), currentItem.getId(),
                    String.valueOf(duration / 1000L), watchingTime, duration / 1000, AppStateChecker.buildUniqueId(source),
                    currentItem.getSite(), currentItem.getTitle(), currentItem.getPub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Report error event
     */
    private void reportError(String errMsg) {
        try {
            // Errors raised while no item is bound or the player is null are not reported.
            if (currentItem == null || player == null) return;
            long duration = player.getDuration();
            if (duration <= 0) {
                duration = Long.parseLong(currentItem.getDura()) * 1000L;
            }
            VideoEventTracker.INSTANCE.reportPlayFail(currentItem.getFrom(), "auto", "video", "portrait", currentItem.getD_allow(), currentItem.getId(), duration / 1000, errMsg, AppStateChecker.buildUniqueId(source),
                    currentItem.getSite(), currentItem.getTitle(), currentItem.getPub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Report play statistics
     */
    private void reportPlayStats() {
        try {
            if (currentItem == null || player == null) return;
            long duration = player.getDuration();
            if (duration <= 0) {
                duration = Long.parseLong(currentItem.getDura()) * 1000L;
            }
            // The completion flag is "1" when position*100/duration is at least 90. Example: 27000
            // of 30000 ms gives 90 and "1"; 26900 gives 89 and "0".
            VideoEventTracker.INSTANCE.reportPlayEnd(currentItem.getFrom(), "auto", "video", "portrait", currentItem.getD_allow(), currentItem.getId(),
                    String.valueOf(duration / 1000L), player.getCurrentPosition() * 100 / duration >= 90 ? "1" : "0", player.getCurrentPosition() / 1000, duration / 1000,
                    AppStateChecker.buildUniqueId(source), currentItem.getSite(), currentItem.getTitle(), currentItem.getPub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Report watch history
     */
    private void reportWatchHistory() {
        try {
            if (currentItem == null || player == null) return;
            long duration = player.getDuration();
            if (duration <= 0) {
                duration = Long.parseLong(currentItem.getDura()) * 1000L;
            }
            long currentPosition = player.getCurrentPosition();
            // History is sent only when the position is positive, so a pause before any progress
            // sends nothing.
            if (currentPosition > 0){
                JSONObject mJSONObject = new JSONObject();
                // Watch position and length are sent in seconds; the other fields are fixed values
                // for this auto-play list.
                mJSONObject.put("key", currentItem.getFrom())
                        .put("type", 5)
                        .put("uid", "")
                        .put("vid", currentItem.getId())
                        .put("videoid", currentItem.getVid())
                        .put("watch", currentPosition / 1000)
                        .put("vlen", duration / 1000)
                        .put("vstart", 0)
                        .put("vplay", 0)
                        .put("auto", "1")
                        .put("repeat", "0")
                        .put("authorid", "");
                VideoEventReporter.getInstance().reportEvent(mJSONObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add video to play history
     */
    private void addToPlayHistory() {
        try {
            if (currentItem == null || player == null) return;
            // The call is fire-and-forget: both callbacks are empty and any exception is dropped.
            HttpApi.setUserAction("add", "play", "video", HttpApi.assembleSingleData(currentItem, currentItem.getId()), new DefaultRequestCallback() {
                @Override
                public void onFailure(int responseCode, String msg) {
                }

                @Override
                public void onResponse(String resp) {
                }
            });
        } catch (Exception e) {
        }
    }

    // Player state listener interface
    public interface PlayerStateListener {
        /**
         * Called from bind's player listener with each raw ExoPlayer state change.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    public interface PlayEndCallback {
        /**
         * height is the measured height of the videos root view when playback ended.
         */
        public void onPlayEnd(int position, int height);
    }

}
