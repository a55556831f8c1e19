package com.google.android.exoplayer3;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer3.composite.encoder.FlaggedPayload;
import com.google.android.exoplayer3.composite.encoder.FrameSink;

/**
 * A ComposePlayer over an ExoPlayer. The player decodes its audio straight to the device, so no
 * samples reach a sink: it reports no audio format, and renders record the video alone.
 */
public class DefaultComposePlayer implements ComposePlayer, ComposeEventSink {

    private final SimpleExoPlayer player;
    private final AudioRenderer audioRenderer = new AudioRenderer() {
        @Override
        public void setVolume(float volume) {
            player.setVolume(volume);
        }

        @Override
        public void setSampleSink(FrameSink sink) {
            // No samples leave the player's audio output, so there is nothing to hand on.
        }
    };

    public DefaultComposePlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public AudioRenderer getAudioRenderer() {
        return audioRenderer;
    }

    @Override
    public void dispatchEvent(FlaggedPayload event) {
        // The range is already applied through seekTo and setPlayWhenReady; without audio samples
        // the player has nothing more to cut.
    }

    public Format getVideoFormat() {
        return player.getVideoFormat();
    }

    /** Null: the player's audio samples cannot be handed on. */
    public Format getAudioFormat() {
        return null;
    }
}
