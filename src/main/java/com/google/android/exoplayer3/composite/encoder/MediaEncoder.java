package com.google.android.exoplayer3.composite.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * A MediaCodec encoder that writes its output into the shared muxer: its track is added when the
 * codec reports the output format, its samples go in once the muxer has started.
 */
public abstract class MediaEncoder {

    /** Told when an encoder's output format is known. */
    public interface OutputFormatListener {
        void onOutputFormatChanged(MediaFormat format, boolean isVideo);
    }

    /**
     * Each dequeue waits up to 10 ms.
     */
    private static final long TIMEOUT_US = 10000;

    protected final MediaMuxerWrapper muxer;
    protected final OutputFormatListener listener;
    protected MediaCodec codec;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * -1 until the codec reports its output format; no sample is written before that.
     */
    private int trackIndex = -1;
    private boolean stopMuxerAtEnd;
    private boolean ended;

    protected MediaEncoder(MediaMuxerWrapper muxer, OutputFormatListener listener) {
        this.muxer = muxer;
        this.listener = listener;
    }

    protected abstract boolean isVideo();

    /** Called before each drain: lets the encoder signal the end of its input. */
    protected abstract void signalEndOfInput();

    public int getTrackIndex() {
        return trackIndex;
    }

    public boolean isMuxerStarted() {
        return muxer.isStarted();
    }

    /** The encoder stops the muxer after its last sample. */
    public void requestStop() {
        stopMuxerAtEnd = true;
    }

    /** Takes the output the codec has now, without waiting for more. */
    public void drainOutput() {
        drain(false);
    }

    /** Takes the codec's output; at the end of the stream, up to the last sample. */
    public void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            signalEndOfInput();
        }
        drain(endOfStream);
    }

    private void drain(boolean untilEnd) {
        if (codec == null || ended) {
            return;
        }
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            // When draining to the end, waits again instead of returning, until the end-of-stream
            // buffer arrives.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                // The track takes the codec's actual output format; the muxer may start here once
                // every expected track is in.
                trackIndex = muxer.addTrack(format);
                if (listener != null) {
                    listener.onOutputFormatChanged(format, isVideo());
                }
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec config data went to the muxer with the format already.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                // The wrapper drops samples that come before the muxer has started.
                if (bufferInfo.size > 0 && data != null && trackIndex >= 0) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                }
                // Every dequeued buffer is released, written or not, so the codec does not run out
                // of output buffers.
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // Later drains return at once; this was the codec's last buffer.
                    ended = true;
                    // Only an encoder that called requestStop counts towards stopping the shared
                    // muxer.
                    if (stopMuxerAtEnd) {
                        muxer.stop();
                    }
                    return;
                }
            }
        }
    }

    public void release() {
        if (codec != null) {
            // Stops before releasing; null makes a second release and later drains do nothing.
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
