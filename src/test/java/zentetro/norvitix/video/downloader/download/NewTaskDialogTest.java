/*
 * Drives the app from its start through a DownloadRun helper whose HTTP server serves one video
 * route and one HTML route. The test opens the downloads page and its add dialog, then pastes a
 * link into that same dialog twice. The page link must bring up the "not supported" toast and
 * leave the download table empty. The video link must end in a succeeded row whose file on disk
 * holds every served byte. The helper's server is stopped after each test.
 */
package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zentetro.norvitix.calmeto.main.view.NewTaskDialog;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/** From the app's start, the downloads page's add button takes a pasted link: a page is refused, a file downloads. */
@RunWith(RobolectricTestRunner.class)
public class NewTaskDialogTest {
    /**
     * Assigned inside the test so that the server and its routes belong to this one run; stop()
     * reads it afterwards.
     */
    private DownloadRun run;

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        run.server.stop(0);
    }

    @Test
    public void aPastedFileLinkDownloadsAndAPageLinkIsRefused() throws Exception {
        // 100 000 zero bytes; the final check compares the downloaded file's length with this
        // count.
        byte[] clip = new byte[100_000];
        run = new DownloadRun();
        // The two routes differ in path extension and Content-Type; the test expects the text/html
        // one to be refused.
        run.server.createContext("/clip.mp4", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            DownloadRun.send(exchange, clip);
        });
        run.server.createContext("/page", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            DownloadRun.send(exchange, "<html></html>".getBytes());
        });
        MainActivity main = run.start();
        // The fragment tagged "DownloadPager" may be missing or have no view right after the
        // click; openDialog needs requireView, so the test waits for both.
        main.findViewById(R.id.fl_download).performClick();
        DownloadRun.waitFor(() -> page(main) != null && page(main).getView() != null, "the downloads page did not open: ");

        NewTaskDialog dialog = openDialog(main);
        add(dialog, run.url("/page"));
        // The answer to the link does not come within the click, so the test waits until any toast
        // exists before comparing its text with the library's string.
        DownloadRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, "no answer for a page link: ");
        assertEquals(main.getString(co.android.lib.strongswan.R.string.new_task_toast_not_supported), ShadowToast.getTextOfLatestToast());
        // A refused link must create no row.
        assertTrue(DownloadRun.rows().isEmpty());

        // The same dialog instance is used again for the second link.
        add(dialog, run.url("/clip.mp4"));
        DownloadItemData row = DownloadRun.waitForRow(DownloadRun.firstRowIs(TaskStatus.SucceededStatus.INSTANCE));
        // The title is the last path segment of the link: "/clip.mp4" gives "clip.mp4".
        assertEquals("clip.mp4", row.getTitle());
        assertEquals(clip.length, new java.io.File(row.getFileAbsName()).length());
    }

    /**
     * Returns null until the downloads page has been added under its tag.
     */
    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("DownloadPager");
    }

    private static NewTaskDialog openDialog(MainActivity main) {
        page(main).requireView().findViewById(R.id.menu_add).performClick();
        // Idling the main looper lets the dialog's fragment transaction commit, so the lookup in
        // the page's child fragment manager finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return (NewTaskDialog) page(main).getChildFragmentManager().findFragmentByTag("NewTaskDialog");
    }

    /**
     * Sets the link and presses add; the dialog's view must already exist.
     */
    private static void add(NewTaskDialog dialog, String link) {
        ((EditText) dialog.requireView().findViewById(R.id.new_task_edit_filed)).setText(link);
        dialog.requireView().findViewById(R.id.new_task_add).performClick();
    }
}
