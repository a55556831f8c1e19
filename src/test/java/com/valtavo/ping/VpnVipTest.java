package com.valtavo.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.download.corevpn.ACVpnService;
import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.VpnInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.vpn.VpnTab;
import zentetro.norvitix.download.turbo.start.Screens;

/** VIP servers on the VPN tab's list: refused without VIP time, and a VIP session ends when its time runs out. */
@RunWith(RobolectricTestRunner.class)
public class VpnVipTest {

    /**
     * The order matters: the refusal is checked before the test grants any VIP time.
     */
    @Test
    public void aVipServerNeedsVipTimeAndItsSessionEndsWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = VpnTab.open(null);
        VpnLinkManager link = VpnLinkManager.getInstance();
        // Runs the service for the tab's first connect, so later picks reuse this same instance.
        ServiceController<ACVpnService> service = VpnTab.startService();
        Screens.waitFor(link::isConnected);
        // The automatic pick is always a free server.
        assertFalse(GeoLocator.getInstance(app).getSelectedServer().isVip);

        // Without VIP time a VIP server tapped on the list falls back to auto mode and a free server.
        VpnTab.pickOnServerList(main, server -> server.isVip && "2".equals(server.type));
        // The fallback reconnect starts the service again.
        Screens.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Each new start goes to the same service instance with the next start id: 2 here, 3
        // below.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        Screens.waitFor(link::isConnected);
        // The tapped VIP server is refused, which sets auto mode again.
        assertTrue(link.isAutoMode());
        assertFalse(GeoLocator.getInstance(app).getSelectedServer().isVip);

        // With 60 s of VIP time (the test's own grant) the VIP server is taken, and dropped when it ends.
        UserInfoUtils.putVipExpire(60);
        // Lets the new VIP time be seen before the VIP server is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        VpnInfo vip = VpnTab.pickOnServerList(main, server -> server.isVip && "2".equals(server.type));
        Screens.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        // Waits for both the link and the VIP selection, since the link may report connected
        // before the selection changes.
        Screens.waitFor(() -> link.isConnected() && GeoLocator.getInstance(app).getSelectedServer().isVip);
        assertEquals(vip, GeoLocator.getInstance(app).getSelectedServer());

        // 59 s is one second short of the 60 s grant, so the link must still be up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(link.isConnected());
        // The last second uses up the grant, and the session ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.waitFor(() -> !link.isConnected());
        assertFalse(link.isConnected());
        // Ending the session also takes the service out of the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
