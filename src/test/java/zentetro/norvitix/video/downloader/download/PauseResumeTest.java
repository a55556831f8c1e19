package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.calmeto.main.myfile.download.ui.DownloadViewModel;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus;

/** A running download paused keeps its row and part of its file; resumed from the downloads list, it finishes. */
@RunWith(RobolectricTestRunner.class)
public class PauseResumeTest {
    /**
     * Held until the download is paused; the server blocks every later range on it.
     */
    private final CountDownLatch paused = new CountDownLatch(1);
    private DownloadRun run;

    @After
    public void stop() {
        // Released in teardown too, so a failed test leaves no handler waiting up to 60 seconds
        // while the server stops.
        paused.countDown();
        run.server.stop(0);
    }

    @Test
    public void aPausedDownloadKeepsItsRowAndFinishesWhenResumed() throws Exception {
        // 2,000,000 bytes; half of it, 1,000,000, is where the test pauses.
        byte[] clip = new byte[2_000_000];
        run = new DownloadRun();
        // A server that serves ranges, as the engine needs for resuming (a clip of 2 MB, which it
        // fetches in two). Until the download is paused it holds back every range but the first,
        // then drops those.
        run.server.createContext("/clip.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = clip.length - 1;
            // Only "bytes=from-" and "bytes=from-to" are parsed; any other request gets the whole
            // clip.
            if (range != null && range.matches("bytes=\\d+-\\d*")) {
                // substring(6) drops "bytes="; the -1 limit keeps an empty end, e.g.
                // "bytes=1000000-" splits into "1000000" and "".
                String[] bounds = range.substring(6).split("-", -1);
                from = Integer.parseInt(bounds[0]);
                // An open or too large end is clamped to the last byte, 1,999,999.
                to = bounds[1].isEmpty() ? to : Math.min(to, Integer.parseInt(bounds[1]));
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + clip.length);
            }
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            // Before the pause, a range not starting at 0 is held, then closed without a response,
            // so only the first part arrives.
            if (from > 0 && paused.getCount() > 0) {
                try {
                    paused.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                exchange.close();
                return;
            }
            // 200 for a plain request, 206 for a ranged one; the length is to - from + 1, e.g.
            // 1000000-1999999 is 1,000,000 bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(clip, from, to - from + 1);
            } catch (IOException hungUp) {
                // the paused download closed its connection
            }
        });
        run.start();

        run.pageOffersFile("/clip.mp4", "video/mp4", clip.length);
        // Paused once the first range is in, as the second waits.
        DownloadItemData running = DownloadRun.waitForRow(() -> !DownloadRun.rows().isEmpty()
                && DownloadRun.rows().get(0).getCurrentBytes() >= clip.length / 2);
        // Paused once the row holds at least half the clip, while the second range is still held.
        DownloadScheduler.INSTANCE.pauseTaskAsync(running);
        DownloadItemData row = DownloadRun.waitForRow(DownloadRun.firstRowIs(TaskStatus.PausedStatus.INSTANCE));
        // Released only after the row shows Paused, so the held range is dropped, not served.
        paused.countDown();
        // The paused row holds part of the clip, not all of it.
        assertTrue(row.getCurrentBytes() < clip.length);

        // The downloads list's resume.
        new DownloadViewModel().resumeAll(Collections.singletonList(row));
        // Once resumed the ranges are served, so the same row reaches Succeeded.
        DownloadItemData done = DownloadRun.waitForRow(DownloadRun.firstRowIs(TaskStatus.SucceededStatus.INSTANCE));
        assertEquals(1, DownloadRun.rows().size());
        // The finished file has all 2,000,000 bytes, so the resume filled in the rest of the
        // partial file.
        assertEquals(clip.length, new File(done.getFileAbsName()).length());
    }
}
