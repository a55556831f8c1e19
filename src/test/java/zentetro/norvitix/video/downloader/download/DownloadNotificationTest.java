/*
 * Checks that a download that completes leaves a notification whose tap opens the video details
 * screen. The test serves a 50,000-byte clip from the shared DownloadRun server and lets the page
 * hand the link to the web view's download listener. It waits for the first download row to reach
 * the succeeded status, then polls the shadowed NotificationManager for the notification filed
 * under that row. The @After step stops the server the test created.
 */
package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus;

/** A finished download shows its notification, whose tap plays the downloaded video. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {
    private DownloadRun run;

    @After
    public void stop() {
        // A delay of zero stops the server at once, without waiting for open exchanges.
        run.server.stop(0);
    }

    @Test
    public void aFinishedDownloadShowsItsNotification() throws Exception {
        byte[] clip = new byte[50_000];
        run = new DownloadRun();
        run.server.createContext("/clip.mp4", exchange -> DownloadRun.send(exchange, clip));
        run.start();

        run.pageOffersFile("/clip.mp4", "video/mp4", clip.length);
        // The returned row is the first in the table, read once its status is succeeded; its id is
        // what the notification lookup below is keyed on.
        DownloadItemData row = DownloadRun.waitForRow(DownloadRun.firstRowIs(TaskStatus.SucceededStatus.INSTANCE));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = null;
        // The notification can be posted after the row turns succeeded, so this polls every 50 ms
        // for up to five seconds of real time. It looks under the row's id plus 1000: a row with
        // id 3 is looked up as notification 1003.
        long end = System.currentTimeMillis() + 5000;
        while (done == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            done = shadowOf(manager).getNotification((int) (row.getId() + 1000));
        }
        assertNotNull("no finished notification", done);
        // The content text is the file name taken from the served path.
        assertEquals("clip.mp4", shadowOf(done).getContentText().toString());
        // getSavedIntent returns the intent inside the PendingIntent, so its target is checked
        // without firing it.
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(VideoDetailsActiv.class.getName(), tap.getComponent().getClassName());
    }
}
