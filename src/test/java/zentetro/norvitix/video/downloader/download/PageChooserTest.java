/*
 * Loads a page in a tab and plays the sniffer script's console log of a media item listing a 360p
 * and a 720p mp4. Pressing the download button opens the chooser, whose rows show the qualities in
 * the JSON's order. Picking the second row and confirming must produce a succeeded row for the
 * 720p address with the full file.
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

/** From the app's start, media that a page's sniffer finds offers the chooser; the quality picked is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class PageChooserTest {
    /**
     * Assigned inside the test; stop() uses it to stop the server.
     */
    private DownloadRun run;

    @After
    public void stop() {
        run.server.stop(0);
    }

    @Test
    public void mediaFoundOnAPageOffersItsQualitiesAndThePickedOneDownloads() throws Exception {
        // Only the 720p route serves these 100 000 bytes; the 360p route serves 50 000, so a wrong
        // pick fails the length check.
        byte[] clip = new byte[100_000];
        run = new DownloadRun();
        run.server.createContext("/clip360.mp4", exchange -> DownloadRun.send(exchange, new byte[50_000]));
        run.server.createContext("/clip720.mp4", exchange -> DownloadRun.send(exchange, clip));
        MainActivity main = run.start();
        run.openPage(main, "/page.html");

        // The engine's part: the page's sniffer script logs the media that it found.
        String media = "{\"media\":[{\"list\":[{\"quality\":\"360p\",\"src\":\"" + run.url("/clip360.mp4")
                + "\",\"type\":\"mp4\"},{\"quality\":\"720p\",\"src\":\"" + run.url("/clip720.mp4") + "\",\"type\":\"mp4\"}]}]}";
        // The logged message is the prefix "cloud" followed by the media JSON: one item whose list
        // holds two qualities.
        DownloadRun.pageLogs("cloud" + media);

        DownloadRun.downloadButton(main).performClick();
        // Idling lets the chooser dialog show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        WebDownloadDialog chooser = (WebDownloadDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = chooser.findViewById(R.id.music_rcy);
        List<String> qualities = new ArrayList<>();
        // Collects the resolution label of every laid-out row; the JSON's "360p" and "720p" are
        // shown as "360P" and "720P".
        for (int i = 0; i < list.getChildCount(); i++) {
            qualities.add(((TextView) list.getChildAt(i).findViewById(R.id.item_resolution)).getText().toString());
        }
        assertEquals(List.of("360P", "720P"), qualities);

        // Child 1 is the 720p entry, second in the JSON list, and is selected before the download
        // button is pressed.
        list.getChildAt(1).performClick();
        chooser.findViewById(R.id.down_btn).performClick();
        DownloadItemData row = DownloadRun.waitForRow(DownloadRun.firstRowIs(TaskStatus.SucceededStatus.INSTANCE));
        // The row keeps the picked address and the file holds its 100 000 bytes.
        assertEquals(run.url("/clip720.mp4"), row.getUrl());
        assertEquals(clip.length, new File(row.getFileAbsName()).length());
    }
}
