package com.valtavo.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.download.corevpn.ACVpnService;
import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.VpnInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;

/** VIP servers: refused without VIP time, and a VIP session ends when its time runs out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VpnTestApp.class)
public class VpnVipTest {

    @Test
    public void aVipServerNeedsVipTimeAndItsSessionEndsWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);
        VpnLinkManager link = VpnLinkManager.getInstance();
        VpnLinkManagerTest.Heard heard = new VpnLinkManagerTest.Heard();
        link.addListener(heard);
        link.resetServerList();
        VpnLinkManagerTest.waitFor(() -> heard.events.contains("list"));
        VpnInfo vip = link.pickVipServer();
        assertTrue(vip.isVip);

        // Without VIP time the choice falls back to auto mode and a free server.
        link.startConnect(vip, false);
        assertTrue(link.isAutoMode());
        assertFalse(GeoLocator.getInstance(app).getSelectedServer().isVip);
        link.disconnect2();
        shadowOf(app).clearStartedServices();

        // With 60 s of VIP time (the test's own grant) the VIP server is taken, and dropped when it ends.
        UserInfoUtils.putVipExpire(60);
        link.startConnect(vip, false);
        assertEquals(vip, GeoLocator.getInstance(app).getSelectedServer());
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ACVpnService.class, start).create().startCommand(0, 1);
        VpnLinkManagerTest.waitFor(link::isConnected);
        assertTrue(heard.events.contains("connected " + vip.city));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(link.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VpnLinkManagerTest.waitFor(() -> !link.isConnected());
        assertFalse(link.isConnected());
        assertTrue(heard.events.contains("disconnected " + vip.city));
    }
}
