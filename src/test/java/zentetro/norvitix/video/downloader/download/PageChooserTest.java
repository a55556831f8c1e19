package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.downwebvideo.DragView;
import zentetro.norvitix.video.downloader.home.HomeEvent;
import zentetro.norvitix.video.downloader.tab.TabController;

/** From the app's start, media that a page's sniffer finds offers the chooser; the quality picked is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class PageChooserTest {
    private DownloadRun run;

    @After
    public void stop() {
        run.server.stop(0);
    }

    @Test
    public void mediaFoundOnAPageOffersItsQualitiesAndThePickedOneDownloads() throws Exception {
        byte[] clip = new byte[100_000];
        run = new DownloadRun();
        run.server.createContext("/clip720.mp4", exchange -> DownloadRun.send(exchange, clip));
        MainActivity main = run.start();

        // The home tab of the bottom bar, then a typed address.
        main.getHomeRoot().getBottomBarManager().getBottomMenuBar().selectTab(HomeEvent.BottomTab.MainHome, true, true);
        TabController.INSTANCE.searchOrOpen(run.url("/page.html"), "input", "");
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView engine =
                (android.webkit.WebView) TabController.INSTANCE.getCurrentTab().getWebView().getChildAt(0);
        // The engine's part: the page's sniffer script logs the media that it found.
        String media = "{\"media\":[{\"list\":[{\"quality\":\"360p\",\"src\":\"" + run.url("/clip360.mp4")
                + "\",\"type\":\"mp4\"},{\"quality\":\"720p\",\"src\":\"" + run.url("/clip720.mp4") + "\",\"type\":\"mp4\"}]}]}";
        shadowOf(engine).getWebChromeClient().onConsoleMessage("cloud" + media, 1, run.url("/page.html"));
        shadowOf(Looper.getMainLooper()).idle();

        View button = find(main.getHomeRoot().getBrowserView());
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertArrayEquals(new CharSequence[] {"360p", "720p"}, shadowOf(chooser).getItems());

        shadowOf(chooser).clickOnItem(1);
        DownloadItemData row = DownloadRun.waitForRow(DownloadRun.firstRowIs(TaskStatus.SucceededStatus.INSTANCE));
        assertEquals(run.url("/clip720.mp4"), row.getUrl());
        assertEquals(clip.length, new File(row.getFileAbsName()).length());
    }

    private static View find(View view) {
        if (view instanceof DragView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
