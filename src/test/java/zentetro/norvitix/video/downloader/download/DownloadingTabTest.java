/*
 * Holds the server's answer on a latch, so the download stays running long enough to be seen on
 * the Downloading tab. The test opens the downloads page with the bottom bar's button and finds
 * the list in the child tagged "f0" of the "DownloadPager" fragment. It waits for the adapter to
 * hold one row titled after the path. Only then does it release the latch, and it waits for the
 * row to succeed and drop out of the list. The latch is also counted down in @After, so a handler
 * still blocked on it is freed whenever the test ends.
 */
package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.calmeto.main.myfile.MyFileFragmentV2;
import zentetro.norvitix.calmeto.main.myfile.download.DownloadFragment;
import zentetro.norvitix.calmeto.main.myfile.download.ui.DownloadAdapter;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/**
 * The downloads page's Downloading tab shows the download list that DownloadListObserver keeps: a running
 * download is listed there, and once finished it leaves the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadingTabTest {
    /**
     * One count: the handler thread blocks until the test counts it down or 60 seconds pass.
     */
    private final CountDownLatch listed = new CountDownLatch(1);
    private DownloadRun run;

    @After
    public void stop() {
        // Counting down before stopping frees any handler still waiting; a second countDown on a
        // zero latch does nothing.
        listed.countDown();
        run.server.stop(0);
    }

    @Test
    public void aRunningDownloadIsListedInTheDownloadingTabUntilItFinishes() throws Exception {
        byte[] clip = new byte[50_000];
        run = new DownloadRun();
        // The server answers once the test has seen the running download listed.
        run.server.createContext("/clip.mp4", exchange -> {
            try {
                // The result of await is ignored, so after 60 seconds the clip is sent anyway.
                listed.await(60, TimeUnit.SECONDS);
                DownloadRun.send(exchange, clip);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; no response is sent on this path.
                Thread.currentThread().interrupt();
            } catch (IOException timedOut) {
                // an attempt that the engine gave up on
            }
        });
        MainActivity main = run.start();

        run.pageOffersFile("/clip.mp4", "video/mp4", clip.length);
        // The bottom bar's downloads button opens the page on its Downloading tab.
        main.findViewById(R.id.fl_download).performClick();
        RecyclerView list = downloadingList(main);
        // waitFor runs the main looper between checks, which lets the list's adapter pick up the
        // new row.
        DownloadRun.waitFor(() -> list.getAdapter().getItemCount() == 1, "the Downloading tab lists no row: ");
        assertEquals("clip.mp4", ((DownloadAdapter) list.getAdapter()).getDataList().get(0).getTitle());

        // Releases the server's answer, so the download can now complete.
        listed.countDown();
        DownloadItemData done = DownloadRun.waitForRow(DownloadRun.firstRowIs(TaskStatus.SucceededStatus.INSTANCE));
        // The finished row counts all 50,000 bytes of the clip.
        assertEquals(clip.length, done.getTotalBytes());
        DownloadRun.waitFor(() -> list.getAdapter().getItemCount() == 0, "the finished row stays on the Downloading tab: ");
    }

    private static RecyclerView downloadingList(MainActivity main) throws InterruptedException {
        // Both the page and its child are looked up by tag. Both must exist before the casts
        // below, because findFragmentByTag returns null for a missing tag.
        DownloadRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("DownloadPager") != null
                && ((MyFileFragmentV2) main.getSupportFragmentManager().findFragmentByTag("DownloadPager"))
                        .getChildFragmentManager().findFragmentByTag("f0") != null, "the downloads page did not open: ");
        MyFileFragmentV2 page = (MyFileFragmentV2) main.getSupportFragmentManager().findFragmentByTag("DownloadPager");
        DownloadFragment downloading = (DownloadFragment) page.getChildFragmentManager().findFragmentByTag("f0");
        // requireView throws if the fragment has no view yet.
        return downloading.requireView().findViewById(R.id.df_rcView);
    }
}
