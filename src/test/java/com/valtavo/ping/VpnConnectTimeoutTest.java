package com.valtavo.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.download.corevpn.BroadcastActions;
import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.VpnInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

/** A server chosen by hand that fails: the next one of its group is tried, until the 40 s window closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VpnTestApp.class)
public class VpnConnectTimeoutTest {

    private static void engineFails(Application app) {
        app.sendBroadcast(new Intent(BroadcastActions.statusAction(app)).putExtra("status", 2));
        app.sendBroadcast(new Intent(BroadcastActions.statusAction(app)).putExtra("status", 13));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailedServerRetriesTheNextOfItsGroupUntilTheWindowCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);
        VpnLinkManager link = VpnLinkManager.getInstance();
        VpnLinkManagerTest.Heard heard = new VpnLinkManagerTest.Heard();
        link.addListener(heard);
        link.resetServerList();
        VpnLinkManagerTest.waitFor(() -> heard.events.contains("list"));

        VpnInfo chosen = link.pickNextServer(null, false);
        VpnInfo next = link.pickNextServer(chosen, false);
        link.startConnect(chosen, false);
        assertFalse(link.isAutoMode());
        assertEquals(chosen, GeoLocator.getInstance(app).getSelectedServer());
        assertNotNull(shadowOf(app).getNextStartedService());

        // The engine reports a failure: two seconds later the next free server is tried.
        engineFails(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(next, GeoLocator.getInstance(app).getSelectedServer());
        assertNotNull(shadowOf(app).getNextStartedService());

        // 40 s after the connect began the attempt is dropped: a failure reported after that is not retried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(38));
        assertFalse(link.isPendingConnect());
        engineFails(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(next, GeoLocator.getInstance(app).getSelectedServer());
        assertTrue(heard.events.contains("disconnected " + next.city));
        assertFalse(link.isConnected());
    }
}
