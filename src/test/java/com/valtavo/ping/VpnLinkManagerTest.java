package com.valtavo.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.download.corevpn.ACVpnService;
import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.VpnInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

/** The VPN tab's connect button in auto mode: server list from the backend, ping, sort, pick, connect, disconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VpnTestApp.class)
public class VpnLinkManagerTest {

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What the VPN screens hear from the link manager. */
    static class Heard implements VpnStateListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onAuth(Intent intent) {
        }

        @Override
        public void onConnecting(VpnInfo server) {
            events.add("connecting " + server.city);
        }

        @Override
        public long onPreConnected(VpnInfo server) {
            return 0;
        }

        @Override
        public void onError(int errorCode, String message) {
            events.add("error " + errorCode);
        }

        @Override
        public void onConnectStart() {
            events.add("start");
        }

        @Override
        public void onConnected(VpnInfo server) {
            events.add("connected " + server.city);
        }

        @Override
        public void onDisconnected(VpnInfo server, boolean notConnected) {
            events.add("disconnected " + (server == null ? null : server.city));
        }

        @Override
        public void onServerListUpdated() {
            events.add("list");
        }
    }

    @Test
    public void autoConnectLoadsPingsAndSortsTheServersThenConnectsToAFreeOneAndDisconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);
        VpnLinkManager link = VpnLinkManager.getInstance();
        Heard heard = new Heard();
        link.addListener(heard);

        link.startConnect(null, true);
        assertTrue(link.isConnecting());
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);

        // The backend's two VIP and three free servers, every one answering the ping, best score first.
        List<VpnInfo> servers = link.getServerList();
        assertEquals(5, servers.size());
        for (int i = 1; i < servers.size(); i++) {
            assertTrue(servers.get(i - 1).compareTo(servers.get(i)) <= 0);
            assertTrue(servers.get(i).delay > 0);
        }
        VpnInfo picked = GeoLocator.getInstance(app).getSelectedServer();
        assertFalse(picked.isVip);
        assertEquals(link.pickNextServer(null, false), picked);
        assertTrue(link.isAutoMode());

        Intent start = shadowOf(app).getNextStartedService();
        ACVpnService service = Robolectric.buildService(ACVpnService.class, start).create().startCommand(0, 1).get();
        waitFor(link::isConnected);
        assertTrue(heard.events.contains("connected " + picked.city));
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        link.disconnect2();
        waitFor(() -> heard.events.contains("disconnected " + picked.city));
        assertFalse(link.isConnected());
        assertTrue(heard.events.contains("disconnected " + picked.city));
    }
}
