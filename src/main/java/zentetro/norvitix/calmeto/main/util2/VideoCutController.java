/*
 * Runs a video trimming screen on top of two players that open the same media: a SimpleExoPlayer
 * in playerView loops over the chosen range with sound, and a DefaultComposePlayer in previewView
 * feeds a VideoExporter, which first pulls 15 thumbnail frames and later exports the range.
 * configure must run first, because it works out the visible window and the default selection that
 * bind passes to VideoCutView before bind builds both players. compose needs bind to have run.
 * dragLeftTime and dragRightTime are shared state: touch-end handling in the cut view writes them,
 * and the progress loop, the seeks and the export all read them.
 */
package zentetro.norvitix.calmeto.main.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.android.lib.strongswan.R;

import com.syrenor.videoplayer.exo.ExportFormat;
import com.syrenor.videoplayer.exo.PlayerControlView;
import com.syrenor.videoplayer.exo.PlayerView;
import com.syrenor.videoplayer.exo.VideoExporter;
import com.common.unit.BitmapUtil;
import com.common.unit.util.DebugLog;
import us.zaltemex.common.utils.ThreadUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer3.DefaultComposePlayer;
import com.google.android.exoplayer3.composite.encoder.ComposeException;
import com.google.android.exoplayer3.composite.encoder.ComposeListener;
import com.google.android.exoplayer3.composite.render.executor.FrameCallback;

import zentetro.norvitix.calmeto.main.details.MediaCache;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.view.VideoCutView;

import java.util.ArrayList;

/**
 * Holds one trimming session. All times are milliseconds of the source media, and release frees
 * both players and the exporter.
 */
public class VideoCutController {

    /**
     * Receives the saved file path once an export finishes.
     */
    public interface ComposeCallback {
        void onComposed(String savePath);
    }

    private Context context;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private PlayerView previewView;
    private SimpleExoPlayer previewPlayer;
    private VideoExporter composer;
    private String videoPath;
    private String audioPath;
    private LinearLayout thumbnailContainer;
    private ImageView coverView;
    private int frameWidth, frameHeight;
    private TextView hintText;
    private ProgressBar progressBar;
    private FrameLayout containerLayout;
    private ImageView playButton;
    /**
     * Frames arrive here in the same order their ImageViews go into thumbnailContainer, so a list
     * index matches a position on the strip.
     */
    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    /**
     * Stored from bind; the range listener uses bind's thumbCount parameter directly.
     */
    private int thumbnailCount;
    private VideoCutView cutView;
    private Vibrator vibrator;

    private Player.EventListener playerListener;
    private Player.EventListener previewListener;

    /**
     * Start of the selected range. configure sets it, then each touch end in the cut view updates
     * it, and the seeks, the loop and the export read it.
     */
    private long dragLeftTime;
    /**
     * End of the selected range; playback jumps back to dragLeftTime when it reaches this point.
     */
    private long dragRightTime;

    /**
     * Trim start and end as passed to configure; they are used only to work out the window and the
     * default selection.
     */
    private long startTime;
    private long endTime;
    /**
     * Start and end of the time window that the cut view's full width stands for.
     */
    private long bgBeginTime;
    private long bgEndTime;
    /**
     * Length of that window in seconds; configure overwrites the 30 default.
     */
    private float cutSeconds = 30f;
    /**
     * Margin taken before the trim start for the window; the window spans twice this, so at most
     * 30 s.
     */
    private final long leadBgMs = 15000;
    /**
     * Margin on each side of the trim start for the default selection, which gives at most 10 s.
     */
    private final long leadDragMs = 5000;

    private int bitmapWidth, bitmapHeight;
    private int outWidth, outHeight;

    /**
     * Gates the progress listener's range looping and position updates; compose turns it off while
     * an export runs.
     */
    private boolean canAutoPlay = false;
    /**
     * Stays true until all 15 thumbnails have arrived; callers read it through isThumbsLoading.
     */
    private boolean thumbsLoading = true;
    private boolean thumbsEnabled;

    /**
     * Only records paths and sizes and derives the window and selection. It must come before bind,
     * which reads these values. Example: beginTime 40000 and endTime 100000 give a window of
     * 25000..55000, a selection of 35000..45000 and cutSeconds 30. beginTime 3000 and endTime
     * 20000 give a window of 0..20000 and a selection of 0..10000.
     */
    public void configure(PlayerView playerView, PlayerView previewView, FrameLayout containerLayout,
                          String videoPath, String audioPath,
                          long beginTime, long endTime,
                          int thumbW, int thumbH,
                          int outW, int outH) {
        this.playerView = playerView;
        this.previewView = previewView;
        this.containerLayout = containerLayout;
        this.videoPath = videoPath;
        this.audioPath = audioPath;

        this.startTime = beginTime;
        this.endTime = endTime;

        this.bitmapWidth = thumbW;
        this.bitmapHeight = thumbH;
        this.outWidth = outW;
        this.outHeight = outH;

        // 默认只显示30s左右不拖拽
        if (beginTime >= leadBgMs) {
            bgBeginTime = beginTime - leadBgMs;
        } else {
            bgBeginTime = 0;
        }

        // The window is clipped at endTime when less than 30 s remains after bgBeginTime.
        if (endTime >= bgBeginTime + 2 * leadBgMs) {
            bgEndTime = bgBeginTime + 2 * leadBgMs;
        } else {
            bgEndTime = endTime;
        }

        // 拖拽框考虑左右各拓宽 5s
        if (beginTime >= leadDragMs) {
            dragLeftTime = beginTime - leadDragMs;
        } else {
            dragLeftTime = 0;
        }
        // The selection's right edge is capped at bgEndTime, so it never extends past the window.
        if (dragLeftTime + 2 * leadDragMs <= bgEndTime) {
            dragRightTime = dragLeftTime + 2 * leadDragMs;
        } else {
            dragRightTime = bgEndTime;
        }

        // Later bound on the cut view; the same value is passed as both its third and its last
        // float argument.
        cutSeconds = 1.0f * (bgEndTime - bgBeginTime) / 1000;
        DebugLog.d("mtest", "bgBeginT : " + bgBeginTime + "  bgEndT: " + bgEndTime + "  dragLeftT: " + dragLeftTime + "  dragRightT: " + dragRightTime);
    }

    /**
     * Stores the views, shows the starting selection length, wires the cut view callbacks, and
     * then creates both players. If cutView is null, the method returns after the hint and neither
     * the players nor the exporter are created, so pause, resume and compose do nothing.
     */
    public void bind(Context context, VideoCutView cutView, LinearLayout thumbnailContainer, ImageView coverView,
                     TextView hintText, ProgressBar progressBar, ImageView playButton,
                     int frameWidth, int frameHeight, int thumbCount, boolean thumbsEnabled) {
        this.context = context;
        this.thumbnailContainer = thumbnailContainer;
        this.coverView = coverView;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.thumbnailCount = thumbCount;
        this.hintText = hintText;
        this.progressBar = progressBar;
        this.playButton = playButton;
        this.thumbsEnabled = thumbsEnabled;
        if (hintText != null) {
            hintText.setVisibility(View.VISIBLE);
            // Example: a 35000..45000 selection shows "10.0s" after the total label.
            String x = String.format("%.1f", (dragRightTime - dragLeftTime) / 1000.0);
            hintText.setText(ResourceStrings.getResourceString(R.string.total) + " :" + x + "s");
        }

        if (cutView == null) {
            return;
        }
        // Autoplay is enabled at once so the main player loops the range even while thumbnails are
        // still loading.
        canAutoPlay = true;
        this.cutView = cutView;
        // -1 puts the play position marker into its starting state before any progress has been
        // reported.
        cutView.setPlayPos(-1);
        // The 5 sits between two cutSeconds values; this class does not say what it sets on the
        // view.
        cutView.setData(bgBeginTime, bgEndTime, dragLeftTime, dragRightTime, cutSeconds, 5, cutSeconds, new VideoCutView.CutListener() {

            @Override
            public void onReachMinWidth() {
                // The short 8 ms pulse tells the user that a handle has hit a width limit.
                vibrateTick(context);
            }

            @Override
            public void onReachMaxWidth() {
                vibrateTick(context);
            }

            // dragLeft, dragRight and total are view units, not times. The method picks a
            // thumbnail for the cover and writes the selection length into the hint.
            @Override
            public void onRangeChanged(float total, float dragLeft, float dragRight, VideoCutView.DragType dragType) {
                // Inconsistent positions are ignored; a non-positive total would otherwise divide
                // by zero.
                if (total <= 0 || dragLeft > dragRight || dragLeft < 0 || dragRight > total) {
                    return;
                }
                if (thumbCount <= 0) {
                    return;
                }
                DebugLog.d("mtest", "onDragChangeListener  total: " + total + "  dragLeft: " + dragLeft + "  dragRight: " + dragRight);
                int index;
                // Only dragging the right edge previews the right boundary frame
                if (dragType == null || dragType == VideoCutView.DragType.MOVE || dragType == VideoCutView.DragType.DRAG_LEFT || dragType != VideoCutView.DragType.DRAG_RIGHT) {
                    // Example: with 15 thumbnails, dragLeft 10 and total 30, index is 5, the sixth
                    // frame.
                    index = (int) (thumbCount * dragLeft / total);
                } else {
                    index = (int) (thumbCount * dragRight / total);
                }
                // Before all thumbnails are in, an index past the loaded ones just leaves the
                // cover as it was.
                if (coverView != null && thumbnails.size() > index) {
                    coverView.setVisibility(View.VISIBLE);
                    coverView.setImageBitmap(thumbnails.get(index));
                }

                float totalW = cutView.getTotalWidth();
                float leftPos = cutView.getDragLeftPos();
                float rightPos = cutView.getDragRightPos();

                // The view's pixel positions scale to the window length. A selection one third of
                // the width in a 30000 ms window gives 10000 ms, which shows as "10.0s".
                float cutTimeMillis = (rightPos - leftPos) / totalW * (bgEndTime - bgBeginTime);
                if (hintText != null) {
                    String x = String.format("%.1f", cutTimeMillis / 1000.0);
                    hintText.setText(ResourceStrings.getResourceString(R.string.total) + " :" + x + "s");
                }
            }

            @Override
            public void onTouchStart() {
                // Playback is paused during touches so the loop does not move the playhead while
                // handles move.
                pause();
            }

            // Turns the final handle positions back into media times, seeks the main player to the
            // new start and resumes. The new times also become the export range.
            @Override
            public void onTouchEnd() {

                float totalW = cutView.getTotalWidth();
                float leftPos = cutView.getDragLeftPos();
                float rightPos = cutView.getDragRightPos();

                // Example: window 25000..55000, totalW 900 and leftPos 300 give 30000*300/900 +
                // 25000 = 35000.
                float dragLTime = (bgEndTime - bgBeginTime) * leftPos / totalW + bgBeginTime;
                dragLeftTime = (long) dragLTime;

                // Same scaling for the right edge: rightPos 600 gives 20000, and adding
                // bgBeginTime makes it 45000.
                float dragRTime = rightPos / totalW * (bgEndTime - bgBeginTime);
                dragRightTime = (long) dragRTime + bgBeginTime;

                if (player != null) {
                    player.seekTo(dragLeftTime);
                }
                // resume keeps the player paused if an export is still running.
                resume();
                DebugLog.d("mtest", "onStop dragLeftT: " + dragLeftTime + " dragRightT: " + dragRightTime);
            }
        });

        initPlayer();
        initPreviewPlayer();
    }

    /**
     * Adds one frame to the strip and the list. Frames arriving before bind has set the container
     * are dropped, so they never count toward the 15-frame completion check.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (thumbnailContainer == null) {
            return;
        }
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(frameWidth, frameHeight));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        thumbnailContainer.addView(imageView);
        thumbnails.add(bitmap);
    }

    /**
     * Gets the system vibrator on first use and keeps it. Any exception from vibrate is printed
     * and swallowed, so the drag is not interrupted.
     */
    private void vibrateTick(Context context) {
        if (vibrator == null) {
            if (context == null) {
                return;
            }
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        try {
            vibrator.vibrate(8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the compose player and exporter over the same source as the main player, attaches
     * previewView's TextureView, and starts extracting 15 frames across the window. When the last
     * frame arrives, it marks loading done and resumes the composer.
     */
    private void initPreviewPlayer() {
        previewListener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

            @Override
            public void onLoadingChanged(boolean isLoading) {}

            @Override
            public void onRepeatModeChanged(int repeatMode) {}

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

            @Override
            public void onSeekProcessed() {}

            @Override
            public void onPlaybackStateChanged(int state) {}

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {}

            @Override
            public void onPositionDiscontinuity(int reason) {}

            // Errors are only logged; the preview player is left as it is.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                DebugLog.d("mtest", "onPlayerError :" + error.getMessage());
                int type = error.type;
            }
        };

        // This player is never set to play here; frame extraction and export drive it through the
        // composer.
        previewPlayer = new DefaultComposePlayer(context);
        previewPlayer.addListener(previewListener);
        previewView.setPlayer(previewPlayer);
        previewView.setKeepScreenOn(true);
        previewView.getControllerView().setVisibility(View.GONE);
        previewView.getControllerView().setPlayer(previewPlayer);
        previewView.getLiteProgressBar().setVisibility(View.GONE);

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "zentetro.norvitix.video.downloader"));

        // Constant-bitrate seeking lets the progressive extractors seek in files that have no seek
        // index, which the range seeks rely on.
        DefaultExtractorsFactory analyticsCollector = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
        Uri videoUri = Uri.parse(videoPath);

        MediaSource videoSource;
        // Sources ending in .m3u8 load through HLS without the cache, and audioPath is ignored for
        // them.
        if (videoPath.toLowerCase().endsWith(".m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else {
            // The shared cache wraps the upstream factory only when MediaCache returns one;
            // otherwise reads go directly to the source.
            Cache cacheDataSourceFactory = MediaCache.INSTANCE.getCache(context);
            if (cacheDataSourceFactory != null) {
                dataSourceFactory = new CacheDataSourceFactory(cacheDataSourceFactory, dataSourceFactory);
            }
            if (TextUtils.isEmpty(audioPath)) {
                //视频&音频没有分开
                videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, analyticsCollector).createMediaSource(videoUri);
            } else {
                //视频&音频分开
                MediaSource videoOnly = new ProgressiveMediaSource.Factory(dataSourceFactory, analyticsCollector)
                        .createMediaSource(videoUri);
                Uri audioUri = Uri.parse(audioPath);
                MediaSource audioOnly = new ProgressiveMediaSource.Factory(dataSourceFactory, analyticsCollector).createMediaSource(audioUri);

                // With a non-empty audioPath, the video and audio URIs are loaded as two sources
                // and passed together to MergingMediaSource.
                videoSource = new MergingMediaSource(videoOnly, audioOnly);
            }
        }

        // Repeat mode 1 is ExoPlayer's REPEAT_MODE_ONE, which repeats the current item.
        previewPlayer.setRepeatMode(1);
        previewPlayer.prepare(videoSource);
        previewPlayer.seekTo(dragLeftTime);
        previewPlayer.setPlayWhenReady(false);

        composer = new VideoExporter();
        // The exporter takes the thumbnail frame size as its render size and outWidth/outHeight as
        // its output size.
        composer.prepare(context, previewPlayer, frameWidth, frameHeight, this.outWidth, outHeight);
        composer.attachToPlayer();
        // The cast requires previewView's video surface to be a TextureView; any other surface
        // type throws here.
        composer.bindSurface(false, (TextureView) previewView.getVideoSurfaceView(), bitmapWidth, bitmapHeight);
        // The 15 frames span bgEndTime - bgBeginTime starting at bgBeginTime. The completion check
        // below compares against the same 15, so the two have to change together.
        composer.extractFrames(15, bgEndTime - bgBeginTime, bgBeginTime, new FrameCallback() {
            @Override
            public void onFrame(Bitmap bitmap, int timeUs) {
                if (bitmap != null) {
                    // If scaling returns null, the unscaled frame is used instead. setBitmap
                    // changes views, so it runs through the main thread.
                    Bitmap scaledBitmap = BitmapUtil.scaleBitmap(bitmap, bitmapWidth, bitmapHeight, true);
                    ThreadUtils.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (scaledBitmap == null) {
                                setBitmap(bitmap);
                            } else {
                                setBitmap(scaledBitmap);
                            }

                            // All thumbnails are in: enable sound and autoplay
                            if (thumbnails.size() == 15) {
                                if (player != null) {
                                    player.setVolume(1);

                                }
                                canAutoPlay = true;
                                thumbsLoading = false;
                                // The composer is resumed only after the last thumbnail arrives.
                                composer.onResume();
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Builds the audible player that loops the selection in playerView. Its progress listener
     * keeps playback between dragLeftTime and dragRightTime and moves the cut view's marker, and
     * the play button toggles playWhenReady.
     */
    private void initPlayer() {
        playerListener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Every state change refreshes the play button icon and the cover, so both follow
                // the player.
                updatePlayButton();
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlaybackStateChanged(int state) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            // Errors are only logged; playback is not retried.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("mtest", "onPlayerError :" + error.getMessage());
                int type = error.type;
            }
        };

        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(playerListener);
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        playerView.getControllerView().setVisibility(View.GONE);
        playerView.getControllerView().setPlayer(player);
        playerView.getLiteProgressBar().setVisibility(View.GONE);

        // The player control view calls this periodically with the current position. Looping here
        // depends on canAutoPlay, which compose clears.
        PlayerControlView.ProgressUpdateListener progressUpdateListener = new PlayerControlView.ProgressUpdateListener() {
            @Override
            public void onProgressUpdate(long position, long bufferedPosition) {

                DebugLog.d("mtest", "onProgressUpdate position: " + position
                        + "  bufferedPosition: " + bufferedPosition
                        + "  dragLeftT: " + dragLeftTime + "  dragRightT: " + dragRightTime + "  bgBeginT: " + bgBeginTime + "  bgEndT: " + bgEndTime
                        + "  canAutoPlay :" + canAutoPlay);
                if (position < 0) {
                    position = 0;
                }
                if (!canAutoPlay) {
                    return;
                }
                // Keep playback looping inside the selected range
                if (position >= dragRightTime) {
                    player.seekTo(dragLeftTime);
                } else if (position < dragLeftTime) {
                    player.seekTo(dragLeftTime);
                    position = dragLeftTime;
                }

                // Example: selection 35000..45000 at position 40000 gives 0.5, the middle of the
                // selection.
                float posNow = (position - dragLeftTime) * 1.0f / (dragRightTime - dragLeftTime);
                cutView.setPlayPos(posNow);
            }
        };
        playerView.getControllerView().setProgressUpdateListener(progressUpdateListener);


        // Builds the same source as initPreviewPlayer: HLS for .m3u8 sources, otherwise
        // progressive with optional cache and, when audioPath is set, a merged audio track.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "zentetro.norvitix.video.downloader"));

        DefaultExtractorsFactory analyticsCollector = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
        Uri videoUri = Uri.parse(videoPath);

        MediaSource videoSource;
        if (videoPath.toLowerCase().endsWith(".m3u8")) {

            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else {
            Cache cacheDataSourceFactory = MediaCache.INSTANCE.getCache(context);
            if (cacheDataSourceFactory != null) {
                dataSourceFactory = new CacheDataSourceFactory(cacheDataSourceFactory, dataSourceFactory);
            }
            if (TextUtils.isEmpty(audioPath)) {
                //视频&音频没有分开
                videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, analyticsCollector).createMediaSource(videoUri);
            } else {
                //视频&音频分开
                MediaSource videoOnly = new ProgressiveMediaSource.Factory(dataSourceFactory, analyticsCollector)
                        .createMediaSource(videoUri);
                Uri audioUri = Uri.parse(audioPath);
                MediaSource audioOnly = new ProgressiveMediaSource.Factory(dataSourceFactory, analyticsCollector).createMediaSource(audioUri);

                videoSource = new MergingMediaSource(videoOnly, audioOnly);
            }
        }


        // Repeat mode 1 loops the item at its natural end; the progress listener does the range
        // looping.
        player.setRepeatMode(1);
        player.prepare(videoSource);
        player.seekTo(dragLeftTime);
        // Playback starts as soon as the source is ready, at the selection start.
        player.setPlayWhenReady(true);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player == null) {
                    return;
                }
                // The tag records the current state: "play" means playing, so a click pauses, and
                // "pause" means paused, so a click plays.
                if ("play".equals(playButton.getTag())) {
                    player.setPlayWhenReady(false);
                } else if ("pause".equals(playButton.getTag())) {
                    player.setPlayWhenReady(true);
                }
            }
        });
    }

    /**
     * Stops looping, pauses the main player, shows the progress bar and, after 300 ms, starts
     * exporting the current selection. Completion or failure restores playback on the UI thread.
     * It does nothing when bind never created the exporter.
     */
    public void compose(ExportFormat format, ComposeCallback callback) {
        if (composer == null) {
            return;
        }
        canAutoPlay = false;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        // The exporter calls these methods; each one posts its UI work to the main thread.
        ComposeListener liteComposeCallback = new ComposeListener() {
            @Override
            public void onError(ComposeException info) {
                // Stopped and restored as after a finished run; with no saved file the callback
                // is not told, and the hint says that saving failed.
                composer.stopProcessing();
                composer.removeWatermark();
                ThreadUtils.postOnUiThread(() -> {
                    finishCompose(null, null);
                    hintText.setText(ResourceStrings.getResourceString(R.string.status_failed));
                });
            }

            @Override
            public void onProgress(int progress) {
                DebugLog.d("mtest", "onComposeProgress  progress: " + progress);
                ThreadUtils.postOnUiThread(() -> {
                    updateProgress(progress);
                });
            }

            private void updateProgress(int progress) {
                // Animated progress exists only on API 24 (N) and later; older devices set the
                // value directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(progress, true);
                } else {
                    progressBar.setProgress(progress);
                }
                hintText.setText(ResourceStrings.getResourceString(R.string.video_cut_composing) + " " + progress + "%");
            }

            @Override
            public void onComplete(String path) {
                composer.stopProcessing();
                composer.removeWatermark();
                ThreadUtils.postOnUiThread(() -> {
                    finishCompose(callback, path);
                });
            }

            // Shared by success and failure: hides the progress bar, restarts looping at the
            // selection start with sound, and passes the path on when a callback is given.
            private void finishCompose(ComposeCallback callback, String savePath) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                if (player != null) {
                    player.setVolume(1);
                    player.seekTo(dragLeftTime);
                    player.setPlayWhenReady(true);
                }
                hintText.setText(ResourceStrings.getResourceString(R.string.video_cut_compose_over));
                canAutoPlay = true;
                if (callback != null) {
                    callback.onComposed(savePath);
                }
            }

            // Cancellation has no handling, so the progress bar and the paused player stay as they
            // are.
            @Override
            public void onCancel() {
            }
        };
        ThreadUtils.postDelayed(() -> {
            runCompose(format, liteComposeCallback);
        }, 300);
    }

    /**
     * dragLeftTime and dragRightTime are read when the delayed task runs, not when compose was
     * called.
     */
    private void runCompose(ExportFormat format, ComposeListener liteComposeCallback) {
        composer.startProcessing(format, dragLeftTime, dragRightTime, liteComposeCallback);
    }

    /**
     * While playing, the cover frame is hidden and the button shows a pause icon. Otherwise it
     * shows a play icon and stops the cut view's marker animation 10 ms later.
     */
    private void updatePlayButton() {
        if (isPlaying()) {
            coverView.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.drawable.ic_icon_pause_circle_video);
            playButton.setTag("play");
        } else {
            playButton.setImageResource(R.drawable.ic_icon_play_circle_video);
            playButton.setTag("pause");

            if (cutView != null) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        cutView.stopPosAnim();
                    }
                }, 10);
            }
        }
    }

    private boolean isPlaying() {
        // 4 = ended, 1 = idle
        return player != null && player.getPlaybackState() != 4
                && player.getPlaybackState() != 1 && player.getPlayWhenReady();
    }

    /**
     * Stays true until all 15 thumbnails have been added.
     */
    public boolean isThumbsLoading() {
        return thumbsLoading;
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Never restarts playback while the exporter reports that it is processing.
     */
    public void resume() {
        if (player != null) {
            boolean isInComposing = composer != null && composer.isProcessing();
            player.setPlayWhenReady(!isInComposing);
        }
    }

    /**
     * Lifecycle hooks that forward start and stop to the exporter only; the main player is paused
     * and resumed through pause and resume.
     */
    public void onStart() {
        if (composer != null) {
            composer.resume();
        }
    }

    public void onStop() {
        if (composer != null) {
            composer.pause();
        }
    }

    /**
     * Releases the exporter first, then the main player and its view, then the preview player and
     * its view. Each player is nulled so the guards in pause, resume and the click handler return
     * early afterwards.
     */
    public void release() {

        if (composer != null) {
            composer.release();
        }

        if (player != null) {
            player.removeListener(playerListener);
            player.stop();
            player.release();
            player = null;
        }
        PlayerView playerView = this.playerView;
        if (playerView == null) {
            return;
        }
        if (playerView != null) {
            playerView.stop();
            playerView.resetPlaybackState();
            playerView.updateDownloadState();
            this.playerView = null;
        }

        if (previewPlayer != null) {
            previewPlayer.removeListener(previewListener);
            previewPlayer.stop();
            previewPlayer.release();
            previewPlayer = null;
        }
        PlayerView previewView = this.previewView;
        if (previewView == null) {
            return;
        }
        if (previewView != null) {
            previewView.stop();
            previewView.resetPlaybackState();
            previewView.updateDownloadState();
            this.previewView = null;
        }
    }
}
