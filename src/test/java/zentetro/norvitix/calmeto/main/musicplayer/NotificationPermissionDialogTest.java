/*
 * Checks the notification prompt of the music player. A bare Activity acts only as the launcher:
 * MusicUtils records a start intent on it, and that intent is replayed into a MusicPlayerActivity.
 * The main looper is drained after start-up and again after the taps, so the dialog and its
 * dismissal are both in place before each assertion.
 */
package zentetro.norvitix.calmeto.main.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import us.zaltemex.common.utils.SharedPrefsUtil;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.music.MusicUtils;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The music player opened as the details screen's audio button opens it (MusicUtils), on the real
 * application: with notifications off it asks for them; "don't ask again" and cancel stop the asking.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionDialogTest {

    @Test
    public void theMusicPlayerAsksForNotificationsUntilTheUserSaysNotAgain() throws Exception {
        // A plain Activity is enough here, because the test only needs the intent that MusicUtils
        // starts on it.
        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        // Turns notifications off on the shadow NotificationManager, so the player finds them
        // disabled and has a reason to show its prompt.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        // A second of silence.
        File song = Screens.writeSilence(new File(details.getCacheDir(), "song.wav"), 1);
        // Nothing is opened directly here; the intent this call starts on details is read back on
        // the next line.
        MusicUtils.startMusicPlayerActivity(details, "song", 0, "", song.getAbsolutePath(), "", true, "videoPlayer", false);
        Intent started = shadowOf(details).getNextStartedActivity();
        // setup() drives the player through create, start and resume with the recorded intent, the
        // same way the system would launch it.
        ActivityController<MusicPlayerActivity> controller = Robolectric.buildActivity(MusicPlayerActivity.class, started).setup();
        MusicPlayerActivity music = controller.get();
        // Runs everything posted to the main looper during start-up; the prompt is only on screen
        // after this.
        shadowOf(Looper.getMainLooper()).idle();

        // Takes the most recent dialog, on the assumption that the notification prompt is the last
        // one opened.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The "don't ask again" row is ticked before cancel is pressed, so the cancel handler
        // already sees that choice when it stores the result.
        shown.findViewById(R.id.no_notify_layout).performClick();
        shown.findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shown.isShowing());
        // The read defaults to true, so false can only come from a value the dialog actually
        // wrote.
        assertEquals(false, SharedPrefsUtil.getDownData(music, "KEY_ASKFOR_NOTIFICATION_NEW", true));
        // Takes the player through pause, stop and destroy, so its teardown callbacks run before
        // the test ends.
        controller.pause().stop().destroy();
    }
}
