package com.google.android.exoplayer3;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.TeeAudioProcessor;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer3.composite.encoder.FlaggedPayload;
import com.google.android.exoplayer3.composite.encoder.FrameSink;

import java.nio.ByteBuffer;

/**
 * A ComposePlayer: an ExoPlayer whose audio sink tees the decoded PCM off to the sink given to
 * setSampleSink while a compose event marks the edit range as running.
 */
public class DefaultComposePlayer extends SimpleExoPlayer implements ComposePlayer, ComposeEventSink {

    /**
     * Shared with the audio sink built in the constructor; holds the frame sink and the timing of
     * the samples.
     */
    private final SampleTap tap;
    private final AudioRenderer audioRenderer = new AudioRenderer() {
        @Override
        public void setVolume(float volume) {
            DefaultComposePlayer.this.setVolume(volume);
        }

        @Override
        public void setSampleSink(FrameSink sink) {
            // Set on the caller's thread and read on the playback thread, hence volatile; null
            // stops delivery from the next buffer on.
            tap.sink = sink;
        }
    };

    public DefaultComposePlayer(Context context) {
        // The tap must exist before super() builds the renderers, so it is made here and passed
        // through; a field initializer would run too late.
        this(context, new SampleTap());
    }

    private DefaultComposePlayer(Context context, SampleTap tap) {
        super(new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context) {
            @Override
            protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput,
                                               boolean enableAudioTrackPlaybackParams, boolean enableOffload) {
                // Offloaded audio would bypass the processors, so the tee is always in the path.
                return new DefaultAudioSink(AudioCapabilities.getCapabilities(context),
                        new DefaultAudioSink.DefaultAudioProcessorChain(new TeeAudioProcessor(tap)),
                        enableFloatOutput, enableAudioTrackPlaybackParams, DefaultAudioSink.OFFLOAD_MODE_DISABLED);
            }
        }));
        this.tap = tap;
    }

    @Override
    public AudioRenderer getAudioRenderer() {
        return audioRenderer;
    }

    /** Delivered on the playback thread, after the seek that the render sent before it. */
    @Override
    public void dispatchEvent(FlaggedPayload event) {
        // Sent as a player message so it runs on the playback thread, in order after the seek; the
        // timing fields are only touched there.
        createMessage(tap).setPayload(event).send();
    }

    /**
     * Runs on the playback thread, where the audio sink flushes and hands on its buffers. The
     * samples are timed from the compose event on: its range's start plus the time handed on since.
     */
    private static final class SampleTap implements TeeAudioProcessor.AudioBufferSink, PlayerMessage.Target {
        volatile FrameSink sink;
        private boolean composing;
        private long startUs;
        private long frames;
        private int sampleRate;
        private int channelCount;
        private int encoding;

        /**
         * Keeps the format that the following buffers are in, for stamping and sizing them.
         */
        @Override
        public void flush(int sampleRateHz, int channelCount, int encoding) {
            this.sampleRate = sampleRateHz;
            this.channelCount = channelCount;
            this.encoding = encoding;
        }

        @Override
        public void handleBuffer(ByteBuffer buffer) {
            // Read once, so a concurrent setSampleSink cannot change the target between the check
            // and the call.
            final FrameSink target = sink;
            if (composing && target != null) {
                final byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                // Start 2000000 us with 44100 frames handed on at 44100 Hz stamps this buffer
                // 3000000 us.
                target.onBytes(bytes, 0, bytes.length, startUs + frames * C.MICROS_PER_SECOND / sampleRate,
                        sampleRate, channelCount, encoding);
                // 16-bit stereo is 4 bytes per frame, so 4096 bytes advance the count by 1024
                // frames.
                frames += bytes.length / Util.getPcmFrameSize(encoding, channelCount);
            }
        }

        /** The compose event: its flag starts or stops the hand-on, its payload is {start, end} in ms. */
        @Override
        public void handleMessage(int messageType, Object payload) {
            final FlaggedPayload event = (FlaggedPayload) payload;
            composing = event.flag;
            // Resetting the count stamps the next buffer exactly at the range start.
            startUs = C.msToUs(((long[]) event.payload)[0]);
            frames = 0;
        }
    }
}
