/*
 * Serves a fixed JSON reply from a local HttpServer and points VpnTab at it, so the server list
 * that the VPN tab fetches cannot be read. Once the connect stops, it checks that the list is
 * empty, that no VPN service was started, and that the tab's hint reads Connect. The backend is
 * stopped in a finally block so a failed assertion still frees its port.
 */
package com.valtavo.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.vpn.VpnTab;
import zentetro.norvitix.download.turbo.start.Screens;

/** A server list reply that does not decrypt: the VPN tab's connect ends without a server, and the tab shows Connect again. */
@RunWith(RobolectricTestRunner.class)
public class VpnServerListErrorTest {

    @Test
    public void aReplyThatDoesNotDecryptEndsTheConnectWithoutAServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A backend whose list was sealed with another key.
        byte[] reply = "{\"code\":0,\"data\":{\"info\":\"00112233445566778899aabbccddeeff0011\",\"nonce\":\"000102030405060708090a0b\"}}"
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port; the real port is read back from getAddress()
        // when VpnTab is opened.
        HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same reply, with status 200 and its exact byte length; close ends
        // each exchange.
        backend.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        backend.start();
        try {
            MainActivity main = VpnTab.open("http://127.0.0.1:" + backend.getAddress().getPort() + "/");
            VpnLinkManager link = VpnLinkManager.getInstance();
            // The test waits until the connect ends, then idles two seconds of main-looper time so
            // that delayed updates to the tab land before the hint is read.
            Screens.waitFor(() -> !link.isConnecting());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            assertTrue(link.getServerList().isEmpty());
            assertFalse(link.isConnecting());
            // Null means no VPN service start was ever requested, because no server was chosen.
            assertNull(shadowOf(app).getNextStartedService());
            assertEquals("Connect", ((TextView) main.findViewById(R.id.tvHint)).getText().toString());
        } finally {
            backend.stop(0);
        }
    }
}
