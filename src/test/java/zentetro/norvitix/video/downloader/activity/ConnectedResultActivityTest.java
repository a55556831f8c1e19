/*
 * Connects from the VPN tab and takes the intent that MainActivity started, then builds
 * ConnectedResultActivity from that same intent through Robolectric. The screen is expected to
 * show the selected server's host and a duration in three two-digit groups. Its disconnect view is
 * expected to finish the screen at once and end the link afterwards.
 */
package zentetro.norvitix.video.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.download.corevpn.GeoLocator;
import com.valtavo.ping.VpnLinkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.vpn.VpnTab;
import zentetro.norvitix.download.turbo.start.Screens;

/** A connect made by the VPN tab opens the connected result screen, whose Disconnect ends the link. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedResultActivityTest {

    @Test
    public void aConnectOpensTheResultScreenAndItsDisconnectEndsTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = VpnTab.open(null);
        VpnLinkManager link = VpnLinkManager.getInstance();
        VpnTab.startService();
        // waitFor polls until the link reports connected, which is when the result screen has been
        // started.
        Screens.waitFor(link::isConnected);

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ConnectedResultActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the screen is built
        // from the captured intent and run through setup.
        ActivityController<ConnectedResultActivity> controller = Robolectric.buildActivity(ConnectedResultActivity.class, open).setup();
        ConnectedResultActivity result = controller.get();
        assertFalse(result.isFinishing());
        TextView ip = result.findViewById(R.id.connected_ip_tv);
        // The address shown is the host of the server that GeoLocator has selected.
        assertEquals(GeoLocator.getInstance(app).getSelectedServer().host, ip.getText().toString());
        TextView duration = result.findViewById(R.id.connected_duration_tv);
        assertTrue(duration.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        result.findViewById(R.id.connected_disconnect_tv).performClick();
        assertTrue(result.isFinishing());
        // The link drops after the click returns, so the test waits for it rather than asserting
        // straight away.
        Screens.waitFor(() -> !link.isConnected());
    }
}
