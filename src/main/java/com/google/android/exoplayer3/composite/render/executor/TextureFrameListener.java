package com.google.android.exoplayer3.composite.render.executor;

/**
 * Takes each rendered frame as a GL texture with its presentation time in microseconds, called on
 * the GL thread with the context current.
 */
public interface TextureFrameListener {
    void onTextureFrame(int texture, long presentTimeUs);
}
