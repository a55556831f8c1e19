package zentetro.norvitix.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.valtavo.ping.VpnLinkManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.backend.BackendStandIn;
import zentetro.norvitix.video.downloader.vpn.VpnTab;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The analytics sink: the VPN tab's connect and disconnect reach the backend's connection report
 * (vpn/dd), and Firebase gets each event once, the ad events from their tracker alone.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    @Test
    public void theVpnTabsConnectAndDisconnectReachTheConnectionReport() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        int before;
        // The count is read under the store's lock; later lookups start from it, so reports from
        // earlier tests never match.
        synchronized (backend.store) {
            before = backend.store.reports.size();
        }
        MainActivity main = VpnTab.open(null);
        VpnTab.startService();
        Screens.waitFor(VpnLinkManager.getInstance()::isConnected);

        // The success is reported 2 s after the connect, with the time it took.
        Screens.waitFor(() -> connectionReport(before, "1") != null);
        JsonObject connected = connectionReport(before, "1");
        // connect_time arrives as a string and must parse as a whole number of at least zero.
        assertTrue(Long.parseLong(connected.get("connect_time").getAsString()) >= 0);

        // Advances the main looper 2 s, so delayed work the connect posted runs before the
        // disconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.rlVpnConn).performClick();
        // Disconnect goes through a confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_disconnect).performClick();
        Screens.waitFor(() -> connectionReport(before, "4") != null);

        // Exactly one: the same event sent again from another path would make this 2.
        assertEquals(1, logged("event tvp_vpn_connect_success "));
        // The trailing space stops a longer event name with the same beginning from counting.
        assertEquals(1, logged("event tvp_ad_show_success_all ABTest= action=app_start "));
    }

    /** A report on vpn/dd from HttpApi (whose device field is "1"; StatReporter's is "android"). */
    private static JsonObject connectionReport(int from, String status) {
        // kind and device together tell HttpApi's report from StatReporter's on the same endpoint.
        return Screens.report(from, report -> "vpn_server_stat".equals(report.get("kind").getAsString())
                && "1".equals(report.get("device").getAsString()) && status.equals(report.get("connect_status").getAsString()));
    }

    /** How many events Firebase analytics got that begin so. */
    private static int logged(String start) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            count += item.msg.startsWith(start) ? 1 : 0;
        }
        return count;
    }
}
