package com.syrenor.videoplayer.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import us.zaltemex.common.app.AppContextHolder;

/** The inline player of the home feed, which needs no PlayerHelper host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NoPlayerHelperPlayerViewTest.HolderApp.class)
public class NoPlayerHelperPlayerViewTest {

    /** The app's base Application, which the player's helpers read the context through. */
    public static class HolderApp extends AppContextHolder {
        @Override
        public void onCreate() {
            super.onCreate();
            MMKV.initialize(this);
        }

        @Override
        protected void onProcessNameResolved(String processName) {
        }

        @Override
        protected void onBackgroundInit(String processName) {
        }
    }

    private int ends;

    private void runUntil(BooleanSupplier condition) {
        for (int step = 0; step < 200 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The player's own thread runs in real time.
            LockSupport.parkNanos(10_000_000L);
        }
    }

    @Test
    public void aFeedCardPlaysItsClipWithoutControlsAndHearsItsEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        NoPlayerHelperPlayerView playerView = new NoPlayerHelperPlayerView(activity, null);
        activity.setContentView(playerView);
        // As the feed's card does it.
        playerView.setUseController(false);
        playerView.setResizeMode(4);
        playerView.setPlayEndListener(() -> {
            ends++;
            return true;
        });

        int bytes = 8000 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(bytes);
        File clip = new File(activity.getCacheDir(), "card.wav");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(wav.array());
        }

        SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
        playerView.setPlayer(player);
        player.prepare(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(activity, "test"))
                .createMediaSource(Uri.fromFile(clip)));
        player.setPlayWhenReady(true);
        runUntil(() -> player.getPlaybackState() == Player.STATE_ENDED);

        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
        assertTrue(player.getCurrentPosition() > 0);
        assertEquals(1, ends);
        player.release();
    }
}
