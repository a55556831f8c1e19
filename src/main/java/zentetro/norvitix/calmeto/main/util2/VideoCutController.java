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
import com.common.unit.thread.MainHandler;
import com.common.unit.util.DebugLog;
import com.google.android.exoplayer3.byte_.catch_;
import com.google.android.exoplayer3.case_.this_;
import com.google.android.exoplayer3.case_.throws_;
import com.google.android.exoplayer3.composite.encoder.break_;
import com.google.android.exoplayer3.composite.encoder.int_;
import com.google.android.exoplayer3.default_;
import com.google.android.exoplayer3.double_;
import com.google.android.exoplayer3.extends_;
import com.google.android.exoplayer3.extractor.new__2;
import com.google.android.exoplayer3.goto_;
import com.google.android.exoplayer3.native_;
import com.google.android.exoplayer3.source.TrackGroupArray;
import com.google.android.exoplayer3.source.float_;
import com.google.android.exoplayer3.source.super_;
import com.google.android.exoplayer3.trackselection.try_;

import zentetro.norvitix.calmeto.main.details.MediaCache;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.view.VideoCutView;

import java.util.ArrayList;

/**
 * Drives the trim screen. The main player loops the selected range, and previewPlayer feeds
 * VideoExporter for thumbnails and export. Call configure, then bind, and call release when done.
 * All times are in milliseconds.
 */
public class VideoCutController {

    public interface ComposeCallback {
        void onComposed(String savePath);
    }

    private Context context;
    private PlayerView playerView;
    private default_ player;
    private PlayerView previewView;
    private default_ previewPlayer;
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
    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    private int thumbnailCount;
    private VideoCutView cutView;
    private Vibrator vibrator;

    private native_.if__2 playerListener;
    private native_.if__2 previewListener;

    private long dragLeftTime;
    private long dragRightTime;

    private long startTime;
    private long endTime;
    private long bgBeginTime;
    private long bgEndTime;
    private float cutSeconds = 30f;
    private final long leadBgMs = 15000;
    private final long leadDragMs = 5000;

    private int bitmapWidth, bitmapHeight;
    private int outWidth, outHeight;

    private boolean canAutoPlay = false;
    private boolean thumbsLoading = true;
    private boolean thumbsEnabled;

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

        // The window is at most 2 * leadBgMs = 30 s long and is cut short at endTime.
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
        // The drag range is at most 10 s and never extends past bgEndTime.
        if (dragLeftTime + 2 * leadDragMs <= bgEndTime) {
            dragRightTime = dragLeftTime + 2 * leadDragMs;
        } else {
            dragRightTime = bgEndTime;
        }

        // This is the length of the whole background window in seconds, e.g. 30.0 for the first
        // example above, not the length of the drag range.
        cutSeconds = 1.0f * (bgEndTime - bgBeginTime) / 1000;
        DebugLog.d("mtest", "bgBeginT : " + bgBeginTime + "  bgEndT: " + bgEndTime + "  dragLeftT: " + dragLeftTime + "  dragRightT: " + dragRightTime);
    }

    /**
     * Must run after configure, because the hint text and cutView.setData use the times computed
     * there. With a null cutView it returns before creating either player, so compose then returns
     * early because composer is still null.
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
            String x = String.format("%.1f", (dragRightTime - dragLeftTime) / 1000.0);
            hintText.setText(ResourceStrings.getResourceString(R.string.total) + " :" + x + "s");
        }

        if (cutView == null) {
            return;
        }
        canAutoPlay = true;
        this.cutView = cutView;
        cutView.setPlayPos(-1);
        cutView.setData(bgBeginTime, bgEndTime, dragLeftTime, dragRightTime, cutSeconds, 5, cutSeconds, new VideoCutView.CutListener() {

            @Override
            public void onReachMinWidth() {
                vibrateTick(context);
            }

            @Override
            public void onReachMaxWidth() {
                vibrateTick(context);
            }

            @Override
            public void onRangeChanged(float total, float dragLeft, float dragRight, VideoCutView.DragType dragType) {
                // These checks keep total above zero and keep the handle ratios used below within
                // 0 to 1.
                if (total <= 0 || dragLeft > dragRight || dragLeft < 0 || dragRight > total) {
                    return;
                }
                if (thumbCount <= 0) {
                    return;
                }
                DebugLog.d("mtest", "onDragChangeListener  total: " + total + "  dragLeft: " + dragLeft + "  dragRight: " + dragRight);
                // The condition below reduces to this: the right handle is used only for
                // DRAG_RIGHT, and every other type, including null, uses the left handle.
                int index;
                // Only dragging the right edge previews the right boundary frame
                if (dragType == null || dragType == VideoCutView.DragType.MOVE || dragType == VideoCutView.DragType.DRAG_LEFT || dragType != VideoCutView.DragType.DRAG_RIGHT) {
                    // Maps the handle onto thumbCount evenly spaced thumbnails, e.g. thumbCount
                    // 15, dragLeft 12 and total 30 give index 6.
                    index = (int) (thumbCount * dragLeft / total);
                } else {
                    index = (int) (thumbCount * dragRight / total);
                }
                // When dragLeft equals total the index equals thumbCount, and while thumbnails are
                // still loading the list is shorter. This size check covers both cases.
                if (coverView != null && thumbnails.size() > index) {
                    coverView.setVisibility(View.VISIBLE);
                    coverView.setImageBitmap(thumbnails.get(index));
                }

                float totalW = cutView.getTotalWidth();
                float leftPos = cutView.getDragLeftPos();
                float rightPos = cutView.getDragRightPos();

                // The pixel share of the track times the window length, e.g. handles at 100 and
                // 200 on a 300-wide track over a 30000 ms window give 10000 ms, shown as "10.0s".
                // This only updates the hint; dragLeftTime and dragRightTime change in onTouchEnd.
                float cutTimeMillis = (rightPos - leftPos) / totalW * (bgEndTime - bgBeginTime);
                if (hintText != null) {
                    String x = String.format("%.1f", cutTimeMillis / 1000.0);
                    hintText.setText(ResourceStrings.getResourceString(R.string.total) + " :" + x + "s");
                }
            }

            @Override
            public void onTouchStart() {
                pause();
            }

            @Override
            public void onTouchEnd() {

                float totalW = cutView.getTotalWidth();
                float leftPos = cutView.getDragLeftPos();
                float rightPos = cutView.getDragRightPos();

                // Converts handle pixels back to absolute milliseconds, e.g. leftPos 60 of 300
                // over a 25000 to 55000 window gives 31000.
                float dragLTime = (bgEndTime - bgBeginTime) * leftPos / totalW + bgBeginTime;
                dragLeftTime = (long) dragLTime;

                float dragRTime = rightPos / totalW * (bgEndTime - bgBeginTime);
                dragRightTime = (long) dragRTime + bgBeginTime;

                // Playback restarts from the new left edge. resume() passes false while the
                // exporter is processing, the same value pause() passes.
                if (player != null) {
                    player.seekTo(dragLeftTime);
                }
                resume();
                DebugLog.d("mtest", "onStop dragLeftT: " + dragLeftTime + " dragRightT: " + dragRightTime);
            }
        });

        initPlayer();
        initPreviewPlayer();
    }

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
        // A bitmap is counted only after it reaches the container. When thumbnailContainer is null
        // nothing is added, so the 15-thumbnail completion check never passes.
        thumbnails.add(bitmap);
    }

    /**
     * The Vibrator is fetched once and then reused. Any exception from vibrate, such as a missing
     * permission, is only logged.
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

    private void initPreviewPlayer() {
        previewListener = new native_.if__2() {
            @Override
            public void int__6(boolean playWhenReady, int playbackState) {}

            @Override
            public void as(boolean isLoading) {}

            @Override
            public void try__4(int repeatMode) {}

            @Override
            public void ax(boolean shuffleModeEnabled) {}

            @Override
            public void do__9(TrackGroupArray trackGroups, try_ trackSelections) {}

            @Override
            public void if__5(double_ playbackParameters) {}

            @Override
            public void agN() {}

            @Override
            public void hR(int state) {}

            @Override
            public void do__7(extends_ timeline, int reason) {}

            @Override
            public void eI(int reason) {}

            @Override
            public void do__8(goto_ error) {
                DebugLog.d("mtest", "onPlayerError :" + error.getMessage());
                int type = error.type;
            }
        };

        previewPlayer = new default_.do__2(context).ahg();
        previewPlayer.do__15(previewListener);
        previewView.setPlayer(previewPlayer);
        previewView.setKeepScreenOn(true);
        previewView.getControllerView().setVisibility(View.GONE);
        previewView.getControllerView().setPlayer(previewPlayer);
        previewView.getLiteProgressBar().setVisibility(View.GONE);

        // This source setup repeats the one in initPlayer. Keep the two copies in step so both
        // players load the same media.
        com.google.android.exoplayer3.byte_.char_.do__2 dataSourceFactory = new catch_(context,
                throws_.synchronized__2(context, "zentetro.norvitix.video.downloader"));

        new__2 analyticsCollector = new new__2().cC(true);
        Uri videoUri = Uri.parse(videoPath);

        com.google.android.exoplayer3.source.if__2 videoSource;
        // HLS playlists, matched on the lower-cased path, skip MediaCache. Other URIs read through
        // the cache when MediaCache returns one.
        if (videoPath.toLowerCase().endsWith(".m3u8")) {
            videoSource = new com.google.android.exoplayer3.source.hls.goto_.do__2(dataSourceFactory).boolean__2(videoUri);
        } else {
            com.google.android.exoplayer3.byte_.do_.do__2 cacheDataSourceFactory = MediaCache.INSTANCE.getCache(context);
            if (cacheDataSourceFactory != null) {
                dataSourceFactory = new com.google.android.exoplayer3.byte_.do_.new_(cacheDataSourceFactory, dataSourceFactory);
            }
            if (TextUtils.isEmpty(audioPath)) {
                //视频&音频没有分开
                videoSource = new super_.do__2(dataSourceFactory, analyticsCollector).return__2(videoUri);
            } else {
                //视频&音频分开
                super_ videoOnly = new super_.do__2(dataSourceFactory, analyticsCollector)
                        .return__2(videoUri);
                Uri audioUri = Uri.parse(audioPath);
                super_ audioOnly = new super_.do__2(dataSourceFactory, analyticsCollector).return__2(audioUri);

                // With a non-empty audioPath, the video and audio URIs are loaded as two sources
                // and passed together to float_.
                videoSource = new float_(videoOnly, audioOnly);
            }
        }

        previewPlayer.setRepeatMode(1);
        previewPlayer.do__19(videoSource);
        previewPlayer.seekTo(dragLeftTime);
        previewPlayer.cg(false);

        composer = new VideoExporter();
        composer.prepare(context, previewPlayer, frameWidth, frameHeight, this.outWidth, outHeight);
        composer.attachToPlayer();
        composer.bindSurface(false, (TextureView) previewView.getVideoSurfaceView(), bitmapWidth, bitmapHeight);
        // Exactly 15 frames are requested across the background window, and the main-thread
        // callback below treats thumbnails.size() == 15 as completion, so change both numbers
        // together. A null frame is dropped, so if any of the 15 arrives null the completion
        // branch never runs and thumbsLoading stays true.
        composer.extractFrames(15, bgEndTime - bgBeginTime, bgBeginTime, new break_() {
            @Override
            public void do__6(Bitmap bitmap, long timeUs) {
                if (bitmap != null) {
                    // If scaling returns null, the unscaled frame is used instead. setBitmap
                    // changes views, so it runs through MainHandler.
                    Bitmap scaledBitmap = BitmapUtil.scaleBitmap(bitmap, bitmapWidth, bitmapHeight, true);
                    MainHandler.post(new Runnable() {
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
                                composer.onResume();
                            }
                        }
                    });

                }
            }
        });
    }

    private void initPlayer() {
        // Only the playWhenReady/playbackState callback does anything: it refreshes the play
        // button.
        playerListener = new native_.if__2() {
            @Override
            public void int__6(boolean playWhenReady, int playbackState) {
                updatePlayButton();
            }

            @Override
            public void as(boolean isLoading) {
            }

            @Override
            public void try__4(int repeatMode) {
            }

            @Override
            public void ax(boolean shuffleModeEnabled) {
            }

            @Override
            public void do__9(TrackGroupArray trackGroups, try_ trackSelections) {
            }

            @Override
            public void if__5(double_ playbackParameters) {

            }

            @Override
            public void agN() {
            }

            @Override
            public void hR(int state) {

            }

            @Override
            public void do__7(extends_ timeline, int reason) {
            }

            @Override
            public void eI(int reason) {

            }

            @Override
            public void do__8(goto_ error) {
                this_.d("mtest", "onPlayerError :" + error.getMessage());
                int type = error.type;
            }
        };

        player = new default_.do__2(context).ahg();
        player.do__15(playerListener);
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        playerView.getControllerView().setVisibility(View.GONE);
        playerView.getControllerView().setPlayer(player);
        playerView.getLiteProgressBar().setVisibility(View.GONE);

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
                // compose clears canAutoPlay, which stops this listener from seeking while the
                // exporter runs.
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

                // The fraction of the drag range already played, e.g. a range of 31000 to 41000
                // and a position of 36000 give 0.5. Right after the wrap-around seek, position is
                // not reset, so this tick can pass 1 or more.
                float posNow = (position - dragLeftTime) * 1.0f / (dragRightTime - dragLeftTime);
                cutView.setPlayPos(posNow);
            }
        };
        playerView.getControllerView().setProgressUpdateListener(progressUpdateListener);


        com.google.android.exoplayer3.byte_.char_.do__2 dataSourceFactory = new catch_(context,
                throws_.synchronized__2(context, "zentetro.norvitix.video.downloader"));

        new__2 analyticsCollector = new new__2().cC(true);
        Uri videoUri = Uri.parse(videoPath);

        com.google.android.exoplayer3.source.if__2 videoSource;
        if (videoPath.toLowerCase().endsWith(".m3u8")) {

            videoSource = new com.google.android.exoplayer3.source.hls.goto_.do__2(dataSourceFactory).boolean__2(videoUri);
        } else {
            com.google.android.exoplayer3.byte_.do_.do__2 cacheDataSourceFactory = MediaCache.INSTANCE.getCache(context);
            if (cacheDataSourceFactory != null) {
                dataSourceFactory = new com.google.android.exoplayer3.byte_.do_.new_(cacheDataSourceFactory, dataSourceFactory);
            }
            if (TextUtils.isEmpty(audioPath)) {
                //视频&音频没有分开
                videoSource = new super_.do__2(dataSourceFactory, analyticsCollector).return__2(videoUri);
            } else {
                //视频&音频分开
                super_ videoOnly = new super_.do__2(dataSourceFactory, analyticsCollector)
                        .return__2(videoUri);
                Uri audioUri = Uri.parse(audioPath);
                super_ audioOnly = new super_.do__2(dataSourceFactory, analyticsCollector).return__2(audioUri);

                videoSource = new float_(videoOnly, audioOnly);
            }
        }


        player.setRepeatMode(1);
        player.do__19(videoSource);
        player.seekTo(dragLeftTime);
        player.cg(true);

        // playButton must be non-null. Its tag holds the current state, not the action: "play"
        // while playing, so a click passes false, and "pause" while not playing, so a click passes
        // true.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player == null) {
                    return;
                }
                if ("play".equals(playButton.getTag())) {
                    player.cg(false);
                } else if ("pause".equals(playButton.getTag())) {
                    player.cg(true);
                }
            }
        });
    }

    /**
     * progressBar and hintText are used here without null checks, so both must have been bound.
     * canAutoPlay is cleared first so the progress listener stops looping the range during export.
     */
    public void compose(ExportFormat format, ComposeCallback callback) {
        if (composer == null) {
            return;
        }
        canAutoPlay = false;
        if (player != null) {
            player.cg(false);
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        int_ liteComposeCallback = new int_() {
            @Override
            public void do__6(com.google.android.exoplayer3.composite.do_.new_ info) {

            }

            @Override
            public void iv(int progress) {
                DebugLog.d("mtest", "onComposeProgress  progress: " + progress);
                // Progress is posted to the main handler because updateProgress changes views.
                MainHandler.post(() -> {
                    updateProgress(progress);
                });
            }

            private void updateProgress(int progress) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(progress, true);
                } else {
                    progressBar.setProgress(progress);
                }
                hintText.setText(ResourceStrings.getResourceString(R.string.video_cut_composing) + " " + progress + "%");
            }

            @Override
            public void gi(String path) {
                // The exporter is stopped and its watermark removed on the calling thread. Only
                // the UI update is posted to the main thread.
                composer.stopProcessing();
                composer.removeWatermark();
                MainHandler.post(() -> {
                    finishCompose(callback, path);
                });
            }

            // Restores what compose changed: it hides the bar, restarts the main player from
            // dragLeftTime and re-enables the range loop, then hands the saved path to the
            // callback.
            private void finishCompose(ComposeCallback callback, String savePath) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                if (player != null) {
                    player.setVolume(1);
                    player.seekTo(dragLeftTime);
                    player.cg(true);
                }
                hintText.setText(ResourceStrings.getResourceString(R.string.video_cut_compose_over));
                canAutoPlay = true;
                if (callback != null) {
                    callback.onComposed(savePath);
                }
            }

            @Override
            public void aiF() {
            }
        };
        // dragLeftTime and dragRightTime are read when the delayed call runs, 300 ms later, not
        // when compose is called.
        MainHandler.postDelayed(() -> {
            runCompose(format, liteComposeCallback);
        }, 300);
    }

    private void runCompose(ExportFormat format, int_ liteComposeCallback) {
        composer.startProcessing(format, dragLeftTime, dragRightTime, liteComposeCallback);
    }

    private void updatePlayButton() {
        if (isPlaying()) {
            // The cover frame set while dragging is hidden once playback runs.
            coverView.setVisibility(View.INVISIBLE);
            playButton.setImageResource(R.drawable.ic_icon_pause_circle_video);
            playButton.setTag("play");
        } else {
            playButton.setImageResource(R.drawable.ic_icon_play_circle_video);
            playButton.setTag("pause");

            if (cutView != null) {
                MainHandler.postDelayed(new Runnable() {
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
        return player != null && player.afC() != 4
                && player.afC() != 1 && player.afF();
    }

    public boolean isThumbsLoading() {
        return thumbsLoading;
    }

    public void pause() {
        if (player != null) {
            player.cg(false);
        }
    }

    public void resume() {
        if (player != null) {
            boolean isInComposing = composer != null && composer.isProcessing();
            player.cg(!isInComposing);
        }
    }

    public void onStart() {
        if (composer != null) {
            composer.pause();
        }
    }

    public void onStop() {
        if (composer != null) {
            composer.resume();
        }
    }

    public void release() {

        // The exporter was prepared with previewPlayer and bound to previewView's surface, so it
        // is released before them.
        if (composer != null) {
            composer.release();
        }

        if (player != null) {
            player.if__5(playerListener);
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
            previewPlayer.if__5(previewListener);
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
