package com.valtavo.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.zaltemex.common.utils.AppPrefs;

/** A server list reply that does not decrypt: the list stays empty and the waiting connect ends as disconnected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VpnTestApp.class)
public class VpnServerListErrorTest {

    @Test
    public void aReplyThatDoesNotDecryptEndsTheConnectWithoutAServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A backend whose list was sealed with another key.
        byte[] reply = "{\"data\":{\"info\":\"00112233445566778899aabbccddeeff0011\",\"nonce\":\"000102030405060708090a0b\"}}"
                .getBytes(StandardCharsets.UTF_8);
        HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        backend.start();
        try {
            AppPrefs.putString("v2mate_debug_server_key", "http://127.0.0.1:" + backend.getAddress().getPort() + "/");
            VpnLinkManager link = VpnLinkManager.getInstance();
            VpnLinkManagerTest.Heard heard = new VpnLinkManagerTest.Heard();
            link.addListener(heard);

            link.startConnect(null, true);
            VpnLinkManagerTest.waitFor(() -> heard.events.contains("list"));

            assertEquals("disconnected null", heard.events.get(heard.events.size() - 1));
            assertTrue(link.getServerList().isEmpty());
            assertFalse(link.isConnecting());
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            backend.stop(0);
        }
    }
}
