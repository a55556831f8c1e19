package com.syrenor.videoplayer.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.syrenor.videoplayer.R;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import us.zaltemex.common.app.AppContextHolder;

/** The full player: the view and its controls over an ExoPlayer playing a local file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerViewTest.HolderApp.class)
public class PlayerViewTest {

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

    /** A screen that hosts the player the way the details screens do, with no extra controls. */
    public static class HostActivity extends Activity implements PlayerHelper {
        @Override protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }
        @Override public boolean hasExtraControls() { return false; }
        @Override public ExtraControls getExtraControls() { return null; }
        @Override public void registerBackButton(ImageView backButton) { }
        @Override public View getBackgroundView() { return null; }
        @Override public void onGestureMove(float fromX, float fromY, float toX, float toY) { }
        @Override public void endGesture() { }
        @Override public boolean isLocalFile() { return true; }
        @Override public boolean isPlaybackStarted() { return true; }
        @Override public boolean isSwipeLayout() { return false; }
        @Override public boolean isNewLayout() { return false; }
        @Override public boolean shouldShowFirstEnterGuide() { return false; }
        @Override public SeekBar getSeekBar() { return null; }
        @Override public SeekBar getFullScreenSeekBar() { return null; }
        @Override public void runWithDownloadCheck(Context context, Runnable download, String text) { download.run(); }
        @Override public void onClickToFloatingW(View v) { }
    }

    private HostActivity activity;
    private SimpleExoPlayer player;
    private PlayerView playerView;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        playerView = new PlayerView(activity);
        activity.setContentView(playerView);
        player = new SimpleExoPlayer.Builder(activity).build();
        playerView.setPlayer(player);
        player.prepare(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(activity, "test"))
                .createMediaSource(Uri.fromFile(localFile(20))));
        runUntil(() -> player.getPlaybackState() == Player.STATE_READY, 60000);
    }

    @After
    public void tearDown() {
        playerView.stop();
        player.release();
    }

    /** seconds of silence as a 16-bit mono WAV file. */
    private File localFile(int seconds) throws Exception {
        int bytes = 8000 * 2 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(bytes);
        File file = new File(activity.getCacheDir(), "clip.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    private void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The player's own thread runs in real time.
        java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
    }

    /** Lets the player run until the condition holds or the time (real time) is up. */
    private void runUntil(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            step();
        }
    }

    @Test
    public void playAndPauseButtonsDriveThePlayerAndItsPositionMoves() {
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        playerView.getControllerView().findViewById(R.id.full_screen_play).performClick();
        runUntil(() -> player.isPlaying() && player.getCurrentPosition() > 0, 60000);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() > 0);

        playerView.getControllerView().findViewById(R.id.full_screen_pause).performClick();
        run(100);
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void fifteenSecondSeeksStopAtTheStartAndTheEnd() {
        player.seekTo(3000);
        run(100);
        playerView.findViewById(R.id.exo_prev15_sec).performClick();
        run(100);
        assertEquals(0, player.getCurrentPosition());

        player.seekTo(10000);
        run(100);
        playerView.findViewById(R.id.exo_next15_sec).performClick();
        run(100);
        // The player reports the last millisecond before the end.
        assertEquals(player.getDuration(), player.getCurrentPosition(), 1);
    }

    @Test
    public void aChosenSpeedReachesThePlayerAndBothSpeedLabels() {
        playerView.setSpeed(1.5f);
        run(100);
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);
        assertEquals("1.5x", ((TextView) playerView.findViewById(R.id.full_screen_speed_text)).getText().toString());
        assertEquals("1.5x", ((TextView) playerView.findViewById(R.id.screen_speed_text)).getText().toString());
    }

    /** A sideways drag across half the view's height, as a finger does it. */
    private void dragSidewaysHalfTheHeight() {
        float height = playerView.getHeight();
        float y = height / 2;
        playerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        playerView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, y, 0));
        playerView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10 + height / 2, y, 0));
        playerView.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10 + height / 2, y, 0));
        run(100);
    }

    @Test
    public void inFullScreenASidewaysDragSeeksUnlessTheScreenIsLocked() {
        playerView.onFullScreenChanged(true, true);
        run(100);
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.full_screen_bottom_layout).getVisibility());
        assertEquals(View.GONE, playerView.findViewById(R.id.exo_bottom_layout).getVisibility());
        assertTrue(playerView.getHeight() > 0);

        playerView.findViewById(R.id.lock_image_full).performClick();
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.lockOutRLayout).getVisibility());
        dragSidewaysHalfTheHeight();
        assertEquals(0, player.getCurrentPosition());

        playerView.findViewById(R.id.unlock_image).performClick();
        dragSidewaysHalfTheHeight();
        // Half the height moves a quarter of the duration.
        assertEquals(player.getDuration() / 4, player.getCurrentPosition(), 1);
    }
}
