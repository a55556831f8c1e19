/*
 * Drives a real VPN connect through VpnTab, waits until VpnLinkManager reports connected, and then
 * looks up the reports that Screens.report captured, matching each by kind and connect_status. The
 * client report with status "3" and the server report with status "1" must both carry the device,
 * mid and sign fields. The server report's address and ping must also match the server that
 * GeoLocator selected.
 */
package com.valtavo.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.VpnInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zentetro.norvitix.calmeto.main.language.ChannelUtils;
import zentetro.norvitix.video.downloader.vpn.VpnTab;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The VPN tab's connect is reported to the backend: its start and its success to vpn/ddclient,
 * the server's link (address, time, status, ping) to vpn/dd, each with the signed device fields.
 */
@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {

    @Test
    public void aConnectReachesTheClientAndServerReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VpnTab.open(null);
        VpnTab.startService();
        Screens.waitFor(VpnLinkManager.getInstance()::isConnected);
        VpnInfo server = GeoLocator.getInstance(app).getSelectedServer();

        // The reports arrive asynchronously, so the test waits for this one first. The other two
        // are then read without waiting, which assumes they are in by then.
        Screens.waitFor(() -> report("vpn_client_stat", "connect_status", "1") != null);
        JsonObject start = report("vpn_client_stat", "connect_status", "3");
        JsonObject link = report("vpn_server_stat", "connect_status", "1");
        for (JsonObject report : new JsonObject[] {start, link}) {
            assertEquals("android", report.get("device").getAsString());
            assertEquals(ChannelUtils.getM2(app), report.get("mid").getAsString());
            assertTrue(report.has("sign"));
        }
        assertEquals(server.host, link.get("vpn_ip").getAsString());
        // The ping field is compared as the string form of the selected server's delay.
        assertEquals(String.valueOf(server.delay), link.get("vpn_ping").getAsString());
        // connect_time must parse as an integer and must not be negative.
        assertTrue(Integer.parseInt(link.get("connect_time").getAsString()) >= 0);
    }

    /**
     * Screens.report returns null when no captured report matches; the waitFor above polls on that
     * null.
     */
    private static JsonObject report(String kind, String field, String value) {
        return Screens.report(0, report -> kind.equals(report.get("kind").getAsString()) && report.has(field)
                && value.equals(report.get(field).getAsString()));
    }
}
