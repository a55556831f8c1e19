package com.download.corevpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;

import com.valtavo.ping.VpnLinkManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.vpn.VpnTab;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * A server picked on the VPN tab's server list: the main screen switches the service over to it,
 * and the service's notification names it and shows the traffic speed.
 */
@RunWith(RobolectricTestRunner.class)
public class ACVpnServiceTest {

    /**
     * Returns the named extra of the latest foreground notification, or an empty string when that
     * extra is missing, so callers can compare or search it without a null check.
     */
    private static String notificationText(ServiceController<ACVpnService> service, String key) {
        CharSequence text = shadowOf(service.get()).getLastForegroundNotification().extras.getCharSequence(key);
        return text == null ? "" : text.toString();
    }

    @Test
    public void aServerPickedOnTheListTakesOverTheConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = VpnTab.open(null);
        VpnLinkManager link = VpnLinkManager.getInstance();
        ServiceController<ACVpnService> service = VpnTab.startService();
        Screens.waitFor(link::isConnected);
        String first = GeoLocator.getInstance(app).getSelectedServer().city;

        // The server line opens the list; a free server other than the connected one is tapped.
        String city = VpnTab.pickOnServerList(main, server -> !server.isVip && !server.city.equals(first)).city;

        // The link drops the first server and starts the service again for the picked one.
        Screens.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Robolectric only records the restart, so the recorded intent is delivered by hand to the
        // same service; flags 0, start id 2 for its second start.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        Screens.waitFor(() -> link.isConnected() && city.equals(GeoLocator.getInstance(app).getSelectedServer().city));
        assertNotEquals(first, GeoLocator.getInstance(app).getSelectedServer().city);
        assertEquals("Connected to " + city, notificationText(service, Notification.EXTRA_TITLE));
        // Main-looper time moves on so that delayed posts can rewrite the text. The speed is
        // checked only by its "/s" unit, never by a value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.waitFor(() -> notificationText(service, Notification.EXTRA_TEXT).contains("/s"));
        assertTrue(notificationText(service, Notification.EXTRA_TEXT).contains("/s"));
    }
}
