/*
 * Serves three mp4 paths from the run's local server and opens a page. It then feeds the page log
 * a cloud_array of three entries, two at low quality and one at high. The download button is
 * expected to open SnifferArrayDialog listing only the low-quality titles. Tapping each listed row
 * must produce exactly two succeeded download rows whose files hold the full bytes served.
 */
package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.downwebvideo.SnifferArrayDialog;

/** From the app's start, a page with several media offers them in the list chooser; each one tapped downloads. */
@RunWith(RobolectricTestRunner.class)
public class CloudArrayChooserTest {
    /**
     * Set inside the test so that stop can close its server after the test, whether it passes or
     * fails.
     */
    private DownloadRun run;

    @After
    public void stop() {
        // stop(0) shuts the server without waiting for exchanges still in progress.
        run.server.stop(0);
    }

    /**
     * Builds one cloud_array item: a title and one media list with a single quality, a source on
     * the run's server and type mp4.
     */
    private String entry(String title, String quality, String path) {
        return "{\"title\":\"" + title + "\",\"media\":[{\"list\":[{\"quality\":\"" + quality + "\",\"src\":\"" + run.url(path)
                + "\",\"type\":\"mp4\"}]}]}";
    }

    @Test
    public void aPageWithSeveralMediaListsThemAndTheTappedOnesDownload() throws Exception {
        run = new DownloadRun();
        for (String name : new String[] {"a", "b", "c"}) {
            // Each path answers with 30,000 zero bytes, the size the saved files are later checked
            // against.
            run.server.createContext("/" + name + ".mp4", exchange -> DownloadRun.send(exchange, new byte[30_000]));
        }
        MainActivity main = run.start();
        run.openPage(main, "/gallery.html");

        // The engine's part: the page's sniffer script logs its media, two at low quality and one at high.
        DownloadRun.pageLogs("cloud_array[" + entry("First", "low", "/a.mp4") + "," + entry("Second", "low", "/b.mp4")
                + "," + entry("Third", "high", "/c.mp4") + "]");
        // With the media logged, the button opens the chooser; idling the main looper lets the
        // dialog show.
        DownloadRun.downloadButton(main).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The chooser opens on its low-quality filter.
        SnifferArrayDialog chooser = (SnifferArrayDialog) ShadowDialog.getLatestDialog();
        // Only rows laid out as children are read, which here are the two low-quality titles.
        RecyclerView list = chooser.findViewById(R.id.video_rcy);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        assertEquals(List.of("First.mp4", "Second.mp4"), names);

        for (int i = 0; i < list.getChildCount(); i++) {
            // Each click starts one download; Third is high quality, is absent from the list and
            // never downloads.
            list.getChildAt(i).findViewById(R.id.layout_content).performClick();
        }
        // Waits until exactly two rows exist and both have succeeded.
        DownloadRun.waitForRow(() -> DownloadRun.rows().size() == 2
                && DownloadRun.rows().stream().allMatch(row -> row.getStatus() == TaskStatus.SucceededStatus.INSTANCE));
        Map<String, Long> files = new TreeMap<>();
        for (DownloadItemData row : DownloadRun.rows()) {
            // Maps each row's url to its file's size on disk; both must be 30,000 bytes, and c.mp4
            // must not appear.
            files.put(row.getUrl(), new File(row.getFileAbsName()).length());
        }
        assertEquals(Map.of(run.url("/a.mp4"), 30_000L, run.url("/b.mp4"), 30_000L), files);
    }
}
