package zentetro.norvitix.download.turbo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.dialog.QuitAppDialog;
import zentetro.norvitix.video.downloader.ui.BaseDialog;

/**
 * The start path as users take it (the README's start, {@link AppStart}): the application from the
 * manifest, the launcher and its start ad (closed as a user closes it), then the main screen with its home
 * shell; Back on the main screen opens the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void launcherOpensMainScreenWithHomeShellAndBackOpensExitDialog() throws Exception {
        // Robolectric builds the application class the manifest names, so this checks the manifest
        // entry itself.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DvbApplication);

        List<Activity> screens = new ArrayList<>();
        // The callback gets each screen in the order the start path reaches it, so index 0 is the
        // first screen opened.
        MainActivity main = AppStart.follow((number, screen) -> screens.add(screen));
        assertNotNull("the main screen did not open", main);
        assertTrue(screens.get(0) instanceof LoadingActivity);
        // The launcher finishes once the main screen is up, so it stays out of the back stack.
        assertTrue(screens.get(0).isFinishing());
        assertEquals(main, AppGlobals.getMainActivity());
        assertNotNull("the home shell is not shown", main.findViewById(R.id.home_page_container));

        // MainActivity selects the VPN tab at start; Back from it returns to the home tab first.
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_vpn_container).getVisibility());
        main.onBackPressed();
        // Back's work may be posted to the main looper; idling runs it before the visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.home_vpn_container).getVisibility());
        // This second Back, now on the home tab, is the one that must open the exit dialog.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Back opened no exit dialog",
                BaseDialog.visiblePopupClasses.contains(QuitAppDialog.class.getName()));
    }
}
