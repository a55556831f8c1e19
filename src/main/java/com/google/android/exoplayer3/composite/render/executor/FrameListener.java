package com.google.android.exoplayer3.composite.render.executor;

/**
 * Takes each frame of a compose run as a GL texture with its time in microseconds; the texture
 * stays valid until the call returns.
 */
public interface FrameListener {
    void onFrameAvailable(int textureId, long timestampUs);
}
