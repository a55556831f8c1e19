package com.google.android.exoplayer3.composite.render.executor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.concurrent.BlockingQueue;

/**
 * Takes thumbnails of a video: for each requested time it seeks the player there and hands the
 * next rendered frame to the callback, then goes on with the next time.
 */
public class FrameExtractor {

    private final VideoRenderExecutor renderer;
    private final SimpleExoPlayer player;
    /** The player's thread, where seeks are sent. */
    private final Handler handler;
    private FrameCallback callback;
    private BlockingQueue<Integer> times;
    private volatile boolean running;
    /**
     * The time whose frame is still awaited; null once the queue is empty.
     */
    private volatile Integer pendingTime;

    public FrameExtractor(VideoRenderExecutor renderer, SimpleExoPlayer player, Handler handler,
                          Context context) {
        this.renderer = renderer;
        this.player = player;
        this.handler = handler;
    }

    public void setFrameCallback(FrameCallback callback) {
        this.callback = callback;
    }

    public void start() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    /** Extracts a frame at each time of the queue, in milliseconds, in order. */
    public void extract(BlockingQueue<Integer> times) {
        this.times = times;
        next();
    }

    /** Seeks again to the time whose frame is still awaited, after the player was paused. */
    public void resume() {
        Integer time = pendingTime;
        if (running && time != null) {
            seekTo(time);
        }
    }

    private void next() {
        Integer time = times == null ? null : times.poll();
        pendingTime = time;
        // An empty queue or a release ends the run.
        if (!running || time == null) {
            running = false;
            return;
        }
        seekTo(time);
    }

    private void seekTo(int timeMs) {
        // The capture is armed before the seek is posted, so the first frame after the seek is
        // caught.
        renderer.captureNextFrame((bitmap, pts) -> {
            if (!running) {
                return;
            }
            FrameCallback frameCallback = callback;
            if (frameCallback != null) {
                frameCallback.onFrame(bitmap, timeMs);
            }
            // The next time is taken on the player's thread, after this frame was handed on.
            handler.post(this::next);
        });
        handler.post(() -> player.seekTo(timeMs));
    }

    public void release() {
        running = false;
        // Clears the armed capture; running false makes a capture already under way do nothing.
        renderer.captureNextFrame(null);
    }
}
