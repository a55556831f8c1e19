/*
 * Starts the app, then denies write storage on the shadow application before a page offers a file.
 * The offer must end in a permission request with code 3000 and no row yet. Granting the
 * permission and delivering the result to the activity by hand must let the waiting download
 * finish.
 */
package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus;
import zentetro.norvitix.video.downloader.MainActivity;

/** Without storage permission a page's file waits for the permission request, and runs once it is granted. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionDownloadTest {
    /**
     * Assigned inside the test; stop() uses it to stop the server.
     */
    private DownloadRun run;

    @After
    public void stop() {
        run.server.stop(0);
    }

    @Test
    public void aGrantedStorageRequestStartsTheWaitingDownload() throws Exception {
        byte[] clip = new byte[50_000];
        run = new DownloadRun();
        run.server.createContext("/clip.mp4", exchange -> DownloadRun.send(exchange, clip));
        MainActivity main = run.start();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denied only after start, so the app's start runs as usual.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);

        run.pageOffersFile("/clip.mp4", "video/mp4", clip.length);
        // The request code seen here is the one the result below must carry.
        assertEquals(3000, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(0, DownloadRun.rows().size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The grant is set on the shadow first, then the result is passed to the activity directly
        // with the same code 3000.
        main.onRequestPermissionsResult(3000, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadItemData row = DownloadRun.waitForRow(DownloadRun.firstRowIs(TaskStatus.SucceededStatus.INSTANCE));
        // The finished row's total equals the 50 000 bytes served.
        assertEquals(clip.length, row.getTotalBytes());
    }
}
