package zentetro.norvitix.video.downloader.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.download.corevpn.ACVpnService;
import com.download.corevpn.model.VpnInfo;
import com.valtavo.ping.VpnLinkManager;

import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.download.turbo.start.Screens;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.activity.ServerSelActivity;

/**
 * The VPN tests' start: the app's server settings point at the backend stand-in (or at the given
 * api server), the launcher runs with its start ad closed, and the main screen opens on its VPN
 * tab. The VPN consent is granted as the host's part.
 */
public final class VpnTab {

    private VpnTab() {
    }

    public static MainActivity open(String apiServer) {
        Screens.useBackend();
        if (apiServer != null) {
            // Set before the app starts, so that its server settings read the given api server.
            AppPrefs.putString("v2mate_debug_server_key", apiServer);
        }
        // A null prepare result means no consent dialog is needed, so a connect goes ahead without
        // a user step.
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = zentetro.norvitix.download.turbo.start.AppStart.toMainScreen();
        // The VPN tests all click inside this container, so it must be visible before they go on.
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_vpn_container).getVisibility());
        return main;
    }

    /** The VPN service that the tab started, once it starts it, created and started as the system does. */
    public static ServiceController<ACVpnService> startService() {
        Application app = RuntimeEnvironment.getApplication();
        // Waits for the app's start request, so that the service is built from exactly the intent
        // the app sent.
        Screens.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // No flags and start id 1, as the first start of a service gets.
        return Robolectric.buildService(ACVpnService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** Opens the server list from the VPN tab's server line and taps the first server that is wanted. */
    public static VpnInfo pickOnServerList(MainActivity main, Predicate<VpnInfo> wanted) {
        main.findViewById(R.id.rlVpnLine).performClick();
        // The click only records the activity start, so the list is built by hand from that
        // intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerSelActivity.class.getName(), open.getComponent().getClassName());
        ServerSelActivity list = Robolectric.buildActivity(ServerSelActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_server);
        // 720 by 4000 px makes the rows bound and present as children; a row that falls below 4000
        // px cannot be picked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView city = rows.getChildAt(i).findViewById(R.id.tv_city);
            for (VpnInfo server : VpnLinkManager.getInstance().getServerList()) {
                // The returned server is the first one in the manager's list with that row's city
                // that is wanted, so two servers in one city may not match the clicked row.
                if (city != null && server.city.equals(city.getText().toString()) && wanted.test(server)) {
                    rows.getChildAt(i).findViewById(R.id.server_item_layout).performClick();
                    // Picking a server closes the list.
                    assertTrue(list.isFinishing());
                    return server;
                }
            }
        }
        fail("no such server on the list");
        // Not reached, since fail throws; the return only satisfies the compiler.
        return null;
    }
}
