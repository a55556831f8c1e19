package com.valtavo.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.download.corevpn.BroadcastActions;
import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.VpnInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.vpn.VpnTab;
import zentetro.norvitix.download.turbo.start.Screens;

/** The VPN tab's connect fails on its server: the next one of its group is tried, until the 40 s window closes. */
@RunWith(RobolectricTestRunner.class)
public class VpnConnectTimeoutTest {

    /** The engine's reports through the service's status broadcast: connecting, then failed. */
    private static void engineFails(Application app) {
        // Both broadcasts are queued on the main looper, in this order, and nothing reacts until
        // the idle below runs their receivers.
        app.sendBroadcast(new Intent(BroadcastActions.statusAction(app)).putExtra("status", 2));
        app.sendBroadcast(new Intent(BroadcastActions.statusAction(app)).putExtra("status", 13));
        // Runs the receivers now, so the failure is handled before the test moves the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The clock runs from the tab's connect: the failure at 0 s, the retry at 2 s, and the
     * window's close at 40 s. A failure after that is not retried.
     */
    @Test
    public void aFailedServerRetriesTheNextOfItsGroupUntilTheWindowCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = VpnTab.open(null);
        VpnLinkManager link = VpnLinkManager.getInstance();
        // The tab's own connect starts the service. Clearing that start leaves only a retry's
        // start for the checks below.
        Screens.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        shadowOf(app).clearStartedServices();
        VpnInfo first = GeoLocator.getInstance(app).getSelectedServer();
        // Taken from the tab's first pick before any failure, so it is the server a retry must
        // choose.
        VpnInfo next = link.pickNextServer(first, false);

        // The engine reports a failure: two seconds later the next free server is tried.
        engineFails(app);
        // The retry waits two seconds after the failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(next, GeoLocator.getInstance(app).getSelectedServer());
        // This is the retry's start, seen only because the first start was cleared.
        assertNotNull(shadowOf(app).getNextStartedService());

        // 40 s after the connect began the attempt is dropped: a failure reported after that is not retried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(38));
        // 2 s plus 38 s is 40 s since the connect began, so the attempt is no longer pending.
        assertFalse(link.isPendingConnect());
        engineFails(app);
        // 3 s is past the 2 s retry delay, so a retry would have started by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The retry's start was taken at the earlier check, so any start found here would be a
        // second retry.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(next, GeoLocator.getInstance(app).getSelectedServer());
        assertFalse(link.isConnected() || link.isConnecting());
        assertEquals("Connect", ((TextView) main.findViewById(R.id.tvHint)).getText().toString());
    }
}
