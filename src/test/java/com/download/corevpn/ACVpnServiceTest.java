package com.download.corevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.download.corevpn.model.VpnInfo;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

/** Connecting and disconnecting through the VPN service that GeoLocator starts, with the ShadowsocksR engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACVpnServiceTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void connectsToTheServerShowsItAndDisconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);
        try (ServerSocket server = new ServerSocket(0)) {
            VpnInfo dallas = new VpnInfo();
            dallas.type = "2";
            dallas.host = "127.0.0.1";
            dallas.port = server.getLocalPort();
            dallas.ssr_pwd = "standin";
            dallas.city = "Dallas";
            GeoLocator geo = GeoLocator.getInstance(app);
            geo.setSelectedServer(dallas);

            assertTrue(geo.connect(false));
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals("protocol_ssr", start.getStringExtra("protocol_type"));
            assertEquals("127.0.0.1", start.getStringExtra("EXTRA_KEY_SERVER_ADDRESS"));
            ServiceController<ACVpnService> service = Robolectric.buildService(ACVpnService.class, start).create().startCommand(0, 1);

            waitFor(geo::isConnected);
            assertTrue(geo.isConnected());
            Notification shown = shadowOf(service.get()).getLastForegroundNotification();
            assertEquals("Connected to Dallas", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            waitFor(() -> shadowOf(service.get()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null);
            assertTrue(shadowOf(service.get()).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("/s"));

            geo.disconnect();
            waitFor(() -> shadowOf(service.get()).isForegroundStopped());
            assertFalse(geo.isConnected());
            assertTrue(shadowOf(service.get()).isForegroundStopped());
        }
    }
}
