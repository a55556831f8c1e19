package com.google.android.exoplayer3.composite.encoder;

import com.google.android.exoplayer3.composite.ComposeMode;
import com.google.android.exoplayer3.composite.render.executor.FrameListener;
import com.google.android.exoplayer3.composite.render.executor.TextureFrameListener;

/**
 * The source of a compose run: it renders the player's frames, and within the time frame hands
 * each one to the listener.
 */
public interface ComposeSource {
    int getVideoWidth();

    int getVideoHeight();

    void setMode(ComposeMode mode);

    /** The range being composed, in milliseconds: start and end. */
    long[] getEditData();

    /**
     * Takes frames together with their presentation time.
     */
    void setFrameListener(FrameListener listener);

    /**
     * A second listener kind. A source may hand each frame to both.
     */
    void setFrameListener(TextureFrameListener listener);

    /** Frames from start to end (milliseconds of the media) go to the listener from now on. */
    void startTimeFrame(long startMs, long endMs);

    /**
     * Ends the range started by startTimeFrame.
     */
    void stopTimeFrame();
}
