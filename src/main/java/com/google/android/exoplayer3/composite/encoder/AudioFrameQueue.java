package com.google.android.exoplayer3.composite.encoder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The PCM samples between the player and the audio encoder: the render writes copies of them, the
 * encoder takes them in order.
 */
public final class AudioFrameQueue {

    private static final AudioFrameQueue INSTANCE = new AudioFrameQueue();

    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();

    private AudioFrameQueue() {
    }

    public static AudioFrameQueue getInstance() {
        return INSTANCE;
    }

    public void write(byte[] bytes, int offset, int length) {
        byte[] copy = new byte[length];
        // Copies the range, so the caller may reuse its array once this returns.
        System.arraycopy(bytes, offset, copy, 0, length);
        // The queue has no set bound, so offer does not block.
        frames.offer(copy);
    }

    /** The oldest samples, or null when none are waiting. */
    public byte[] poll() {
        return frames.poll();
    }

    public void clear() {
        frames.clear();
    }
}
