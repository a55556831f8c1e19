package com.google.android.exoplayer3.composite.encoder;

import android.opengl.EGLContext;

/**
 * Told by the render source about its GL context, to share it, and about the presentation time of
 * each frame it renders, in microseconds.
 */
public interface EglCallback {
    /**
     * Gives the render source's GL context, so the encoder can share it.
     */
    void onEglContextReady(EGLContext eglContext);

    void onPresentationTime(long timeUs);
}
