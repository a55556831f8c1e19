package com.valtavo.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.download.corevpn.ACVpnService;
import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.VpnInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.dialog.DisconnectDialog;
import zentetro.norvitix.video.downloader.vpn.VpnDrawerViewHelper;
import zentetro.norvitix.video.downloader.vpn.VpnTab;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The VPN tab that the main screen opens on connects at once: the server list from the backend,
 * ping and sort, a free server picked, the service connected; its button then disconnects.
 */
@RunWith(RobolectricTestRunner.class)
// By name: the page's case comes last, as it leaves its screen's connect waiting for the service.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VpnLinkManagerTest {

    @Test
    public void theVpnTabConnectsToTheBestFreeServerAndItsButtonDisconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = VpnTab.open(null);
        VpnLinkManager link = VpnLinkManager.getInstance();
        Screens.waitFor(() -> shadowOf(app).peekNextStartedService() != null);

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
        ServiceController<ACVpnService> service = Robolectric.buildService(ACVpnService.class, start).create().startCommand(0, 1);
        Screens.waitFor(link::isConnected);
        TextView hint = main.findViewById(R.id.tvHint);
        assertEquals("Connected", hint.getText().toString());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // The button again: the disconnect dialog, whose Disconnect ends the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.rlVpnConn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DisconnectDialog);
        dialog.findViewById(R.id.dlg_disconnect).performClick();
        Screens.waitFor(() -> !link.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(link.isConnected());
        assertEquals("Connect", hint.getText().toString());
    }

    /** The VPN tab's page lets go of the link and the bus when its screen is destroyed. */
    @Test
    public void theVpnTabsPageLetsGoOfTheLinkWithItsScreen() throws Exception {
        MainActivity main = VpnTab.open(null);
        VpnDrawerViewHelper page = main.getHomeRoot().getVpnController();
        long listening = pageListeners();
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnDestroy(main);
        assertEquals(listening - 1, pageListeners());
        assertFalse(EventBus.getDefault().isRegistered(page));
    }

    /** The link's listeners that are the VPN tab page's. */
    private static long pageListeners() throws Exception {
        Field listeners = VpnLinkManager.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(VpnLinkManager.getInstance())).stream()
                .filter(listener -> listener.getClass().getEnclosingClass() == VpnDrawerViewHelper.class).count();
    }
}
