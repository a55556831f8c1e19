/*
 * Serves a 4096-byte body from a local HttpServer and asks PreloadManager for its URL before and
 * after preloading. It also checks the cache file that VideoCacheHolder keeps for that URL. Before
 * the preload the proxy URL is the origin. The preload runs asynchronously, so the test polls for
 * the cache file, then expects its full length and a file: URL.
 */
package zentetro.norvitix.video.downloader.shorts.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import zentetro.norvitix.download.turbo.start.Screens;

@RunWith(RobolectricTestRunner.class)
public class PreloadManagerTest {

    @Test
    public void preloadKeepsTheVideoInTheCacheAndPlaysItFromThere() throws Exception {
        byte[] video = new byte[4096];
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v.mp4", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
            PreloadManager manager = PreloadManager.getInstance(RuntimeEnvironment.getApplication());
            assertEquals("not cached yet: the origin", url, manager.getProxyUrl(url, true));
            manager.preload(url, 0, true);
            File cached = VideoCacheHolder.getCache(RuntimeEnvironment.getApplication()).getCacheFile(url);
            Screens.waitFor(cached::exists);
            assertEquals(video.length, cached.length());
            assertTrue(manager.getProxyUrl(url, true).startsWith("file:"));
        } finally {
            // Stopped in finally so the server ends even when an assertion fails, and 0 means no
            // wait for open exchanges.
            server.stop(0);
        }
    }
}
