package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zentetro.norvitix.calmeto.main.myfile.MyFileActivity;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.ui.ClickPopupMenu;

/**
 * A download started from a page shows the bottom pop-up (ClickPopupMenu) on the main screen: it
 * closes itself after its six seconds, and its button opens the downloads; it does not show while
 * the download menu is open.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPopupTest {
    private DownloadRun run;

    @After
    public void stop() {
        if (run != null) {
            run.server.stop(0);
        }
    }

    @Test
    public void aStartedDownloadShowsThePopUpThatClosesByItselfAndOpensTheDownloads() throws Exception {
        byte[] clip = new byte[200_000];
        run = new DownloadRun();
        run.server.createContext("/clip.mp4", exchange -> DownloadRun.send(exchange, clip));
        run.server.createContext("/song.mp3", exchange -> DownloadRun.send(exchange, clip));
        MainActivity main = run.start();

        run.pageOffersFile("/clip.mp4", "video/mp4", clip.length);
        PopupWindow popup = popUp();
        assertEquals(main.getString(R.string.downloading_text),
                ((TextView) popup.getContentView().findViewById(R.id.progress_desc_tv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(popup.isShowing());

        run.pageOffersFile("/song.mp3", "audio/mpeg", clip.length);
        popup = popUp();
        TextView button = popup.getContentView().findViewById(R.id.progress_clickable);
        assertEquals(main.getString(R.string.credit_click_to_get_more), button.getText().toString());
        button.performClick();
        assertFalse(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFileActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The download menu, once open, keeps the pop-up from showing over it. */
    @Test
    public void thePopUpDoesNotShowOverTheOpenDownloadMenu() {
        AppGlobals.setMainActivity(null); // the main screen of an earlier test is gone with it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadMenuDialog menu = new DownloadMenuDialog(main);
        menu.setContentView(new View(main));
        menu.showAtLocation(main.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        new ClickPopupMenu(main).show(6000);
        assertSame(menu, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        menu.dismiss();
    }

    /** The pop-up that the download showed last: it shows as the download starts. */
    private static PopupWindow popUp() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }
}
