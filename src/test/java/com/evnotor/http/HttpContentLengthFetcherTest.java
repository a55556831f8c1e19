/*
 * Runs a local HTTP server that serves one 1234-byte file and answers 404 for another path. Each
 * check drives HttpContentLengthFetcher against one path and waits for the first callback. A size
 * becomes "size N" and an error becomes its own text, while redirects are ignored.
 */
package com.evnotor.http;

import static org.junit.Assert.assertEquals;


import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The link check behind the sniffed-video list: the size of a media link, or why there is none. */
@RunWith(RobolectricTestRunner.class)
public class HttpContentLengthFetcherTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; check reads the chosen port back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            byte[] body = new byte[1234];
            // A positive length makes the server send Content-Length: 1234 with a body of exactly
            // that many bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/gone.mp4", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String check(String path) throws Exception {
        // The future is completed from whatever thread runs the callback. complete keeps only the
        // first answer.
        CompletableFuture<String> result = new CompletableFuture<>();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        new HttpContentLengthFetcher(url, new HttpContentLengthFetcher.Callback2() {
            @Override
            public void onContentLength(long size) {
                result.complete("size " + size);
            }

            @Override
            public void onRedirect(String redirectedUrl) {
            }

            @Override
            public void onError(String error) {
                result.complete(error);
            }
        }).send();
        // Waits at most 20 seconds, so a callback that never comes fails with TimeoutException
        // instead of hanging the test.
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void reportsTheSizeOfAMediaLinkAndUrlErrorForAMissingOne() throws Exception {
        assertEquals("size 1234", check("/clip.mp4"));
        // A 404 reaches onError with the text url_error rather than a size.
        assertEquals("url_error", check("/gone.mp4"));
    }
}
