package zentetro.norvitix.download.turbo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdActivity;

import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.dialog.QuitAppDialog;
import zentetro.norvitix.video.downloader.ui.BaseDialog;

/**
 * The start path as users take it: the application from the manifest, the launcher's start-up and
 * its delay and its start ad (closed as a user closes it), then the main screen with its home
 * shell; Back on the main screen opens the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void launcherOpensMainScreenWithHomeShellAndBackOpensExitDialog() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DvbApplication);

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertNotNull("the launcher started no screen", next);
        if (AdActivity.class.getName().equals(next.getComponent().getClassName())) {
            // The start ad, as the launcher's code decides: the user closes it.
            Robolectric.buildActivity(AdActivity.class, next).setup().pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(loading).getNextStartedActivity();
            assertNotNull("closing the start ad led nowhere", next);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, AppGlobals.getMainActivity());
        assertNotNull("the home shell is not shown", main.findViewById(R.id.home_page_container));

        // MainActivity selects the VPN tab at start; Back from it returns to the home tab first.
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_vpn_container).getVisibility());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.home_vpn_container).getVisibility());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Back opened no exit dialog",
                BaseDialog.visiblePopupClasses.contains(QuitAppDialog.class.getName()));
    }
}
