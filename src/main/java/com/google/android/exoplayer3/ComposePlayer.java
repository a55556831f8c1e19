package com.google.android.exoplayer3;

import com.google.android.exoplayer3.composite.encoder.FrameSink;

/**
 * The player that a compose render drives: it seeks to the start of the range, plays it and hands
 * its audio samples on while the render records.
 */
public interface ComposePlayer {

    /** The audio output of the player. */
    interface AudioRenderer {
        void setVolume(float volume);

        /** Receives the decoded audio samples from now on, or none when null. */
        void setSampleSink(FrameSink sink);
    }

    /**
     * True plays the range while the render records; false pauses it.
     */
    void setPlayWhenReady(boolean playWhenReady);

    /**
     * Milliseconds; the render seeks to the range start before playing.
     */
    void seekTo(long positionMs);

    AudioRenderer getAudioRenderer();
}
