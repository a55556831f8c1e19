package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.activity.SpnClearTraceActivity;

/** From the app's start, the error page's command on the tab's console reaches the tab's error page handler. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPageCommandTest {
    private DownloadRun run;

    @After
    public void stop() {
        run.server.stop(0);
    }

    @Test
    public void theErrorPagesClearCacheCommandOpensTheClearDataScreen() throws Exception {
        run = new DownloadRun();
        MainActivity main = run.start();
        run.openPage(main, "/page.html");
        // This drains every screen that the start and the page opening queued, so the next started
        // screen is the command's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens that the start opened
        }

        // The message is in the form the error page logs it: the prefix, then the command.
        DownloadRun.pageLogs("$error_page_command:clear_cache");
        assertEquals(SpnClearTraceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
