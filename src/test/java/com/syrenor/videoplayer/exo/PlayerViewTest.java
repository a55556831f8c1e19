package com.syrenor.videoplayer.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.syrenor.videoplayer.R;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The full player of the details screen, opened from the main screen on a downloaded file the way
 * the file lists do (VideoDetailsActiv.playDownloadItem), on the real application.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {

    private PlayerView playerView;
    private Player player;
    private ActivityController<VideoDetailsActiv> details;

    @Before
    public void setUp() throws Exception {
        Activity files = AppStart.toMainScreen();
        DownloadItemData item = new DownloadItemData();
        item.setParentFolder(files.getCacheDir().getAbsolutePath());
        item.setTitle("clip.wav");
        Screens.writeSilence(new File(item.getFileAbsName()), 60);
        VideoDetailsActiv.playDownloadItem(files, item, true);
        // The started activity is only recorded, so it is built below from the same intent.
        Intent started = shadowOf(files).getNextStartedActivity();
        assertEquals(VideoDetailsActiv.class.getName(), started.getComponent().getClassName());

        details = Robolectric.buildActivity(VideoDetailsActiv.class, started).setup();
        playerView = Screens.find(details.get().getWindow().getDecorView(), PlayerView.class);
        assertNotNull("the details screen shows no player", playerView);
        // The screen plays the file at once; the player's audio output here takes the samples as
        // fast as they come, so the file is soon played through.
        Screens.waitFor(() -> playerView.getPlayer() != null
                && playerView.getPlayer().getPlaybackState() == Player.STATE_ENDED);
        player = playerView.getPlayer();
    }

    /**
     * The screen is closed as a user leaves it, releasing its player, so that no earlier test's
     * player still plays beside the next test's (a CI run once timed out in the next setUp).
     */
    @After
    public void closeScreen() {
        if (details != null) {
            details.pause().stop().destroy();
        }
    }

    private void run(long millis) {
        // 50 ms of main-looper time per step, so run(100) is two steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The player's own thread runs in real time.
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
        }
    }

    /**
     * The end screen's replay button, tapped after the pause button (as the play-through test
     * does), so that the replayed file waits paused at its start and cannot play through first.
     */
    private void replayPaused() {
        playerView.getControllerView().findViewById(R.id.full_screen_pause).performClick();
        playerView.findViewById(R.id.exo_rePlay).performClick();
        run(100);
    }

    @Test
    public void aDownloadedFilePlaysThroughAndTheReplayPauseAndPlayButtonsDriveIt() {
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
        // Within 1 ms of the duration.
        assertEquals(player.getDuration(), player.getCurrentPosition(), 1);
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.exo_end_layouyt).getVisibility());

        // Paused first: a replay that plays on runs the silent file through at once on a busy machine.
        playerView.getControllerView().findViewById(R.id.full_screen_pause).performClick();
        playerView.findViewById(R.id.exo_rePlay).performClick();
        run(100);
        assertFalse(player.getPlayWhenReady());
        assertEquals(View.GONE, playerView.findViewById(R.id.exo_end_layouyt).getVisibility());
        long start = player.getCurrentPosition();
        assertTrue(start < player.getDuration());

        playerView.getControllerView().findViewById(R.id.full_screen_play).performClick();
        Screens.waitFor(() -> player.getCurrentPosition() > start);
        assertTrue(player.getPlayWhenReady());
        assertTrue(player.getCurrentPosition() > start);
    }

    @Test
    public void fifteenSecondSeeksStopAtTheEndsAndAChosenSpeedReachesThePlayerAndItsLabels() {
        replayPaused();
        player.seekTo(3000);
        run(100);
        playerView.findViewById(R.id.exo_prev15_sec).performClick();
        run(100);
        // Fifteen seconds back from 3000 stops at 0.
        assertEquals(0, player.getCurrentPosition());

        // 5000 before the end, so fifteen seconds forward stops at the end.
        player.seekTo(player.getDuration() - 5000);
        run(100);
        playerView.findViewById(R.id.exo_next15_sec).performClick();
        run(100);
        // The player reports the last millisecond before the end.
        assertEquals(player.getDuration(), player.getCurrentPosition(), 1);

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
        // The finger moves half the view's height to the side, from x 10 to 10 plus half the
        // height.
        playerView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10 + height / 2, y, 0));
        playerView.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10 + height / 2, y, 0));
        run(100);
    }

    @Test
    public void inFullScreenASidewaysDragSeeksUnlessTheScreenIsLocked() {
        replayPaused();
        // A downloaded file opens in full screen.
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.full_screen_bottom_layout).getVisibility());
        assertEquals(View.GONE, playerView.findViewById(R.id.exo_bottom_layout).getVisibility());
        assertTrue(playerView.getHeight() > 0);

        playerView.findViewById(R.id.lock_image_full).performClick();
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.lockOutRLayout).getVisibility());
        dragSidewaysHalfTheHeight();
        // While locked, the drag leaves the replayed file at its start.
        assertEquals(0, player.getCurrentPosition());

        playerView.findViewById(R.id.unlock_image).performClick();
        dragSidewaysHalfTheHeight();
        // Half the height moves a quarter of the duration.
        assertEquals(player.getDuration() / 4, player.getCurrentPosition(), 1);
    }

    @Test
    public void afterASidewaysDragSeekTheLiteBarFollowsThePlayerAgain() {
        replayPaused();
        dragSidewaysHalfTheHeight();
        player.seekTo(player.getDuration() / 2);
        run(100);
        // 50 is half the bar, so it shows the later seek to the middle, not the drag's position.
        assertEquals(50, ((ProgressBar) playerView.findViewById(R.id.news_video_player_lite_progress)).getProgress());
    }
}
