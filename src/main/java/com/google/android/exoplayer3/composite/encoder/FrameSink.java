package com.google.android.exoplayer3.composite.encoder;

import java.nio.ByteBuffer;

/**
 * Takes decoded audio samples with their presentation time in microseconds. Returns whether the
 * samples were taken.
 */
public interface FrameSink {
    /**
     * The sample format comes with every call, so it may change between calls.
     */
    boolean onBytes(byte[] bytes, int offset, int length, long presentationTimeUs, int sampleRate,
                    int channelCount, int encoding);

    boolean onBuffer(ByteBuffer buffer, long presentationTimeUs, int sampleRate, int channelCount,
                     int encoding);
}
