package zentetro.norvitix.video.downloader.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.download.corevpn.model.VpnInfo;
import com.valtavo.ping.VpnLinkManager;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVpnService;

import standin.backend.BackendStandIn;
import us.zaltemex.common.utils.AppPrefs;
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
        for (Map.Entry<String, String> setting : BackendStandIn.shared().settings().entrySet()) {
            AppPrefs.putString(setting.getKey(), setting.getValue());
        }
        if (apiServer != null) {
            AppPrefs.putString("v2mate_debug_server_key", apiServer);
        }
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = zentetro.norvitix.download.turbo.start.AppStart.toMainScreen();
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_vpn_container).getVisibility());
        return main;
    }

    /** Opens the server list from the VPN tab's server line and taps the first server that is wanted. */
    public static VpnInfo pickOnServerList(MainActivity main, Predicate<VpnInfo> wanted) {
        main.findViewById(R.id.rlVpnLine).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerSelActivity.class.getName(), open.getComponent().getClassName());
        ServerSelActivity list = Robolectric.buildActivity(ServerSelActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_server);
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView city = rows.getChildAt(i).findViewById(R.id.tv_city);
            for (VpnInfo server : VpnLinkManager.getInstance().getServerList()) {
                if (city != null && server.city.equals(city.getText().toString()) && wanted.test(server)) {
                    rows.getChildAt(i).findViewById(R.id.server_item_layout).performClick();
                    assertTrue(list.isFinishing());
                    return server;
                }
            }
        }
        fail("no such server on the list");
        return null;
    }

    /**
     * Runs the main looper, its clock 10 ms a step, until the condition holds (the list, ping and
     * engine work on other threads; the screens wait on the clock).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
