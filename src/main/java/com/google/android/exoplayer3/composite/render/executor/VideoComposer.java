package com.google.android.exoplayer3.composite.render.executor;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer3.composite.encoder.EglCallback;

/**
 * Sends a player's video into a render executor: the player draws into the executor's input
 * surface, and the video size follows the player's.
 */
public class VideoComposer implements VideoListener {

    private final boolean ownsRenderer;
    private final VideoRenderExecutor renderer;
    private ExoPlayer.VideoComponent videoComponent;
    private Surface inputSurface;

    /** With ownsRenderer, release() also releases the executor. */
    public VideoComposer(Context context, boolean ownsRenderer, VideoRenderExecutor renderer) {
        this.ownsRenderer = ownsRenderer;
        this.renderer = renderer;
    }

    /** Size of the frames that a compose run writes. */
    public void setOutputSize(int width, int height) {
        renderer.setOutputSize(width, height);
    }

    /** Moves the video output of the player into the executor; null gives it back. */
    public void setVideoComponent(ExoPlayer.VideoComponent component) {
        if (videoComponent != null && inputSurface != null) {
            videoComponent.clearVideoSurface(inputSurface);
        }
        videoComponent = component;
        if (component != null) {
            inputSurface = renderer.getInputSurface();
            if (inputSurface != null) {
                component.setVideoSurface(inputSurface);
            }
        }
    }

    /** The compose render that shares the executor's GL context, or null. */
    public void setComposeVideoProcessorListener(EglCallback callback) {
        renderer.setEglCallback(callback);
    }

    /** Whether frames are rendered; paused players leave the last one shown. */
    public void setRenderingEnabled(boolean enabled) {
        renderer.setRenderingEnabled(enabled);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        renderer.setVideoSize(width, height, null);
    }

    public void release() {
        setVideoComponent(null);
        if (ownsRenderer) {
            renderer.release();
        }
    }
}
