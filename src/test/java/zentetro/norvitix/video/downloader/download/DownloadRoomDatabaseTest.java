package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;


import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download table that the download screens list: rows go in and come back by status, url and file name. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRoomDatabaseTest {

    /**
     * This runs the work on a fresh single thread and waits for its result. An exception inside it
     * comes back wrapped in an ExecutionException.
     */
    private static <T> T offMain(Callable<T> work) throws Exception {
        // Room refuses queries on the main thread, as the app's own callers know.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Each item lies in /sdcard/Download with a url that ends in its title, which the url and
     * file-name queries below rely on.
     */
    private static DownloadItem item(long id, String title, int status) {
        DownloadItem item = new DownloadItem();
        item.id = id;
        item.title = title;
        item.parentFolder = "/sdcard/Download";
        item.url = "https://media.example/" + title;
        item.status = status;
        return item;
    }

    @Test
    public void rowsComeBackByStatusAndUrl() throws Exception {
        DownloadDao dao = DownloadRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).downloadDao();
        offMain(() -> {
            // The statuses are 1, 2 and 4. Only the first two match the running query below.
            dao.insertItem(item(1, "a.mp4", 1), item(2, "b.mp4", 2), item(3, "c.mp4", 4));
            return null;
        });

        // c.mp4 has status 4, so only a.mp4 and b.mp4 come back.
        List<DownloadItem> running = offMain(() -> dao.findRunningItems(1, 2));
        assertEquals(2, running.size());
        assertEquals("b.mp4", offMain(() -> dao.findItemByUrl("https://media.example/b.mp4")).title);
        // DownloadManager asks by file name, then folder.
        List<DownloadItem> named = offMain(() -> dao.findItemByFileName("c.mp4", "/sdcard/Download"));
        assertEquals(1, named.size());
        assertEquals(3L, named.get(0).id);
    }
}
