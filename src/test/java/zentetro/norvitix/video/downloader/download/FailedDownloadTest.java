/*
 * Serves a 404 with no body for the link, and checks that the first download row ends in the
 * failed status, still titled after the path's file name.
 */
package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus;

/** From the app's start, a file link whose server refuses it is retried twice, then its row is marked failed. */
@RunWith(RobolectricTestRunner.class)
public class FailedDownloadTest {
    private DownloadRun run;

    @After
    public void stop() {
        run.server.stop(0);
    }

    @Test
    public void aRefusedLinkEndsFailedAfterItsRetries() throws Exception {
        run = new DownloadRun();
        run.server.createContext("/gone.mp4", exchange -> {
            // A length of -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        run.start();

        // The 1000-byte length is only what the page claims; the server never sends a body.
        run.pageOffersFile("/gone.mp4", "video/mp4", 1000);
        DownloadItemData row = DownloadRun.waitForRow(DownloadRun.firstRowIs(TaskStatus.FailedStatus.INSTANCE));
        assertEquals("gone.mp4", row.getTitle());
    }
}
