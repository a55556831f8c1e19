package zentetro.norvitix.video.downloader.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.valtavo.ping.VpnLinkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The VPN badge (no layout of the build places it, so the test puts it on the main screen) follows
 * the states that the main screen's VPN listener hands to VpnManager while the VPN tab connects,
 * and shows its connected dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnLayoutTest {

    @Test
    public void theBadgeShowsTheConnectionThatTheVpnTabMakes() throws Exception {
        MainActivity main = VpnTab.open(null);
        VpnLayout badge = new VpnLayout(main, null);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(badge);
        View connected = badge.findViewById(R.id.ivConn);
        View disconnected = badge.findViewById(R.id.ivDisConn);
        // Before any connect the badge shows only its disconnected icon.
        assertEquals(View.VISIBLE, disconnected.getVisibility());

        VpnTab.startService();
        // Waits for the listener's state to reach the badge, which happens off the test's own
        // call.
        Screens.waitFor(() -> "connected".equals(badge.state));
        assertEquals("connected", badge.state);
        assertEquals(View.VISIBLE, connected.getVisibility());
        assertEquals(View.GONE, disconnected.getVisibility());

        VpnLinkManager.getInstance().disconnect();
        // Must match the badge's state string exactly, spelling included, or the wait never sees
        // it.
        Screens.waitFor(() -> "disconect".equals(badge.state));
        assertEquals(View.GONE, connected.getVisibility());
        assertEquals(View.VISIBLE, disconnected.getVisibility());

        // A connect that it sees begin (the tab's button) brings its connected dialog, and
        // the shown flag is kept (the dialog shows once).
        main.findViewById(R.id.rlVpnConn).performClick();
        VpnTab.startService();
        Screens.waitFor(() -> "connected".equals(badge.state));
        // The latest dialog shown must be the connected one, and it must still be on screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VpnConnectedDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The flag stays set after the dialog shows, which keeps it from showing again.
        assertTrue(AppPrefs.getBoolean("VpnConnDialogHasShowedKey", false));
    }
}
