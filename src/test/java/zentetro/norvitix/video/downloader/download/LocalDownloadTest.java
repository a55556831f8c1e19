/*
 * Serves a 200,000-byte clip and lets the page hand it to the web view's download listener. It
 * then checks the one succeeded row's title and byte count, and the size of the file on disk.
 */
package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus;

/** From the app's start, a file link on a page is downloaded: its row in the download table and its file on disk. */
@RunWith(RobolectricTestRunner.class)
public class LocalDownloadTest {
    private DownloadRun run;

    @After
    public void stop() {
        run.server.stop(0);
    }

    @Test
    public void aFileLinkOnAPageIsDownloadedToDiskWithItsRow() throws Exception {
        byte[] clip = new byte[200_000];
        run = new DownloadRun();
        run.server.createContext("/clip.mp4", exchange -> DownloadRun.send(exchange, clip));
        run.start();

        run.pageOffersFile("/clip.mp4", "video/mp4", clip.length);
        DownloadItemData row = DownloadRun.waitForRow(DownloadRun.firstRowIs(TaskStatus.SucceededStatus.INSTANCE));
        // Exactly one row: the single link produced a single download.
        assertEquals(1, DownloadRun.rows().size());
        assertEquals("clip.mp4", row.getTitle());
        assertEquals(clip.length, row.getTotalBytes());
        // Comparing the file's length checks what was actually written, not only the row's byte
        // counter.
        assertEquals(clip.length, new File(row.getFileAbsName()).length());
    }
}
