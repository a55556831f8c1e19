/*
 * Drives MainActivity's bottom bar. With storage not granted, a Downloads tap starts
 * PermissionExternalStorageActivity and leaves the home tab selected. The guide dialog's positive
 * button makes that screen request permissions; granting them and passing the result back finishes
 * the screen and deselects the home tab, and a later Downloads tap starts no request screen.
 */
package zentetro.norvitix.video.downloader.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/** The storage permission request behind the main screen's Downloads button, with its guide screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    /** The bar drops a tap within 500 ms (wall clock) of the one before, as a user's taps are spaced. */
    private static void tap(MainActivity main, int id) throws InterruptedException {
        // 600 ms clears the 500 ms window with margin; a real sleep is used because idling the
        // looper does not move the wall clock.
        Thread.sleep(600);
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDownloadsButtonAsksForStorageAndTheUsersYesLeavesTheHomeTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View homeTab = main.findViewById(R.id.tv_main_home);
        // Home is tapped first so that its tab is selected before Downloads is tried.
        tap(main, R.id.fl_main_home);
        tap(main, R.id.fl_download);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionExternalStorageActivity.class.getName(), started.getComponent().getClassName());
        assertTrue("the button acted before the permission", homeTab.isSelected());

        PermissionExternalStorageActivity screen =
                Robolectric.buildActivity(PermissionExternalStorageActivity.class, started).setup().get();
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        shadowOf(screen.getApplication()).grantPermissions(asked);
        // The result is delivered by calling the callback directly, with request code 1 and two
        // granted entries.
        screen.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        // Home no longer being selected shows that the held-back Downloads action ran once the
        // permission came.
        assertFalse(homeTab.isSelected());

        // Once granted, the button acts at once, with no request screen.
        tap(main, R.id.fl_download);
        // Every started activity is drained, and none of them may be the request screen.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(main, PermissionExternalStorageActivity.class), next.getComponent());
        }
    }
}
