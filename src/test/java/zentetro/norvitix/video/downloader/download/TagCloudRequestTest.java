/*
 * Loads a page in a tab, then plays a console message in which the page's sniffer script asks for
 * a POST to a local "/tags" route. The route echoes the posted word back in JSON. The test waits
 * until the WebView's shadow records JavaScript that names the callback, then checks that the
 * script passes the server's body, escaped and parsed, to "page.onTags".
 */
package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.tab.TabController;

/** From the app's start, a request that a page's sniffer script sends on the tab's console is answered to the page. */
@RunWith(RobolectricTestRunner.class)
public class TagCloudRequestTest {
    /**
     * Assigned inside the test; stop() uses it to stop the server.
     */
    private DownloadRun run;

    @After
    public void stop() {
        run.server.stop(0);
    }

    /**
     * Child 0 of the current tab's web view is the Android WebView; its shadow records the last
     * JavaScript evaluated on it.
     */
    private static ShadowWebView engine() {
        return shadowOf((android.webkit.WebView) TabController.INSTANCE.getCurrentTab().getWebView().getChildAt(0));
    }

    @Test
    public void theSniffersRequestIsPostedAndItsAnswerGoesBackToThePagesCallback() throws Exception {
        run = new DownloadRun();
        // The sniffer's server answers with the word that the request carried.
        run.server.createContext("/tags", exchange -> {
            // Reads the whole form body and keeps the decoded value of its "word" field, or ""
            // when there is none: "word=cats" answers {"code":0,"tags":["cats"]}.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String word = "";
            for (String field : body.toString(StandardCharsets.UTF_8).split("&")) {
                if (field.startsWith("word=")) {
                    word = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
                }
            }
            DownloadRun.send(exchange, ("{\"code\":0,\"tags\":[\"" + word + "\"]}").getBytes(StandardCharsets.UTF_8));
        });
        MainActivity main = run.start();
        run.openPage(main, "/page.html");

        // The message is "cloud" followed by JSON giving the address, the form data to post and
        // the page's callback name.
        DownloadRun.pageLogs("cloud{\"url\":\"" + run.url("/tags") + "\",\"data\":{\"word\":\"cats\"},\"callback\":\"page.onTags\"}");
        // The request and its answer run after the log, so the test waits; String.valueOf keeps
        // the check from failing while no script has run yet.
        DownloadRun.waitFor(() -> String.valueOf(engine().getLastEvaluatedJavascript()).contains("page.onTags"), "no answer; ");
        // The script calls the page's function with the server's answer, parsed as JSON.
        assertTrue(engine().getLastEvaluatedJavascript().endsWith("(\"page.onTags\",JSON.parse(\"{\\\"code\\\":0,\\\"tags\\\":[\\\"cats\\\"]}\"))"));
    }
}
