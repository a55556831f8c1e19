package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.downwebvideo.WebDownloadDialog;

/** From the app's start, an Instagram page's data reaches the tab; the post tapped on it offers its media, and the one kept downloads. */
@RunWith(RobolectricTestRunner.class)
public class InstagramChooserTest {
    private DownloadRun run;

    @After
    public void stop() {
        run.server.stop(0);
    }

    /**
     * One album child as the page's JSON gives it: the picture's link and its width, as a string.
     * The chooser shows the width as the resolution, so 1080 reads "1080P".
     */
    private String picture(String path, int width) {
        return "{\"node\":{\"display_url\":\"" + run.url(path) + "\",\"dimensions\":{\"width\":\"" + width + "\"}}}";
    }

    @Test
    public void aPostTappedOnAnInstagramPageOffersItsPicturesAndTheKeptOneDownloads() throws Exception {
        // Kept to compare with the file on disk. Its size (40,000) differs from the second
        // picture's (20,000), so the length check shows which picture was fetched.
        byte[] first = new byte[40_000];
        run = new DownloadRun();
        run.server.createContext("/cdninstagram/a1.jpg", exchange -> DownloadRun.send(exchange, first));
        run.server.createContext("/cdninstagram/a2.jpg", exchange -> DownloadRun.send(exchange, new byte[20_000]));
        MainActivity main = run.start();
        run.openPage(main, "/instagram/feed/");

        // The engine's part: the page's html, which the app's script logs, holds the feed: one album of two pictures.
        DownloadRun.pageLogs("<head><script>window.__additionalDataLoaded('feed',{\"user\":{\"username\":\"someone\","
                + "\"edge_web_feed_timeline\":{\"edges\":[{\"node\":{\"display_url\":\"" + run.url("/cdninstagram/a1.jpg")
                + "\",\"edge_sidecar_to_children\":{\"edges\":[" + picture("/cdninstagram/a1.jpg", 1080) + ","
                + picture("/cdninstagram/a2.jpg", 640) + "]}}}]}}});</script></head>");
        // Then the user taps the album's picture, which the script logs with its mark.
        DownloadRun.pageLogs(run.url("/cdninstagram/a1.jpg") + "ins&%&download");

        DownloadRun.downloadButton(main).performClick();
        // Runs what the click posted, so the chooser is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebDownloadDialog chooser = (WebDownloadDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = chooser.findViewById(R.id.music_rcy);
        List<String> pictures = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            pictures.add(((TextView) list.getChildAt(i).findViewById(R.id.item_resolution)).getText().toString());
        }
        // The rows follow the album's order, not their size.
        assertEquals(List.of("1080P", "640P"), pictures);

        // Both come checked; the second is unchecked, so only the first downloads.
        list.getChildAt(1).performClick();
        chooser.findViewById(R.id.down_btn).performClick();
        DownloadItemData row = DownloadRun.waitForRow(DownloadRun.firstRowIs(TaskStatus.SucceededStatus.INSTANCE));
        // A single row proves that the unchecked picture was never queued.
        assertEquals(1, DownloadRun.rows().size());
        assertEquals(run.url("/cdninstagram/a1.jpg"), row.getUrl());
        assertEquals(first.length, new File(row.getFileAbsName()).length());
    }
}
