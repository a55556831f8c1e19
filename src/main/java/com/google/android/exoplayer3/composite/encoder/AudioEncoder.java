/*
 * Encodes the PCM bytes waiting in AudioFrameQueue to AAC and writes the output through
 * MediaEncoder's drain loop into the shared muxer. Each drain first calls feed, which does nothing
 * unless start has been called and stop has not. A chunk larger than a codec input buffer is split
 * across several buffers, and a chunk with no free buffer is kept for the next drain. Presentation
 * times come from the count of bytes queued so far, not from the player's timestamps.
 */
package com.google.android.exoplayer3.composite.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC encoder fed with the PCM samples of AudioFrameQueue once started. Sample times follow from
 * the amount of audio queued so far.
 */
public class AudioEncoder extends MediaEncoder {

    /**
     * Bytes of 16-bit PCM per second, used to turn queuedBytes into microseconds: at 44100 Hz and
     * 2 channels it is 176400, so after 88200 queued bytes the next time is 500000 us.
     */
    private final int bytesPerSecond;
    private long queuedBytes;
    private boolean started;
    private boolean endOfInput;
    /**
     * A chunk that is only partly queued, or not queued yet, kept across calls; pendingOffset is
     * how much of it the codec already has.
     */
    private byte[] pending;
    private int pendingOffset;

    public AudioEncoder(MediaMuxerWrapper muxer, EncodeConfig config, OutputFormatListener listener)
            throws IOException {
        super(muxer, listener);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                config.getAudioSampleRate(), config.getAudioChannels());
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.getAudioBitRate());
        // 16-bit samples
        bytesPerSecond = config.getAudioSampleRate() * config.getAudioChannels() * 2;
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // Clearing here keeps samples left from an earlier run from being encoded at the start of
        // this one.
        AudioFrameQueue.getInstance().clear();
    }

    /** Samples from the queue are encoded from now on. */
    public void start() {
        started = true;
    }

    /** No samples are taken any more; the next drain ends the stream. */
    public void stop() {
        started = false;
    }

    @Override
    protected boolean isVideo() {
        return false;
    }

    /** Queues the waiting samples into the codec, then takes its output. */
    @Override
    public void drainOutput() {
        feed();
        super.drainOutput();
    }

    @Override
    public void drainEncoder(boolean endOfStream) {
        feed();
        super.drainEncoder(endOfStream);
    }

    private void feed() {
        if (!started || codec == null) {
            return;
        }
        byte[] samples;
        // The pending chunk goes before any newer one, so samples keep their order.
        while ((samples = pending != null ? pending : AudioFrameQueue.getInstance().poll()) != null) {
            int index = codec.dequeueInputBuffer(10000);
            // No input buffer came within the 10 ms wait, so the chunk is kept for the next drain
            // instead of blocking.
            if (index < 0) {
                pending = samples;
                return;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            int length = Math.min(samples.length - pendingOffset, input.remaining());
            input.put(samples, pendingOffset, length);
            // The time is that of the first byte of this piece, so the pieces of a split chunk get
            // increasing times.
            codec.queueInputBuffer(index, 0, length, queuedBytes * 1000000L / bytesPerSecond, 0);
            queuedBytes += length;
            pendingOffset += length;
            if (pendingOffset < samples.length) {
                pending = samples;
            } else {
                pending = null;
                pendingOffset = 0;
            }
        }
    }

    @Override
    protected void signalEndOfInput() {
        if (endOfInput || codec == null) {
            return;
        }
        // If no buffer is free, endOfInput stays false and the next drainEncoder(true) tries
        // again.
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, queuedBytes * 1000000L / bytesPerSecond,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            endOfInput = true;
        }
    }
}
