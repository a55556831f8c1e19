package zentetro.norvitix.video.downloader.download.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The disk-space check before a download: the free space of the folder's file system, less four blocks. */
@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDownloadFitsWhileTheFreeSpaceLessFourBlocksHoldsIt() {
        File root = folder.getRoot();
        // 1000 blocks in all, with 100 free and 100 available. ShadowStatFs blocks are 4096 bytes.
        ShadowStatFs.registerStats(root, 1000, 100, 100);
        StorageManager storage = StorageManager.getInstance(RuntimeEnvironment.getApplication());
        // a folder that does not exist yet is measured through its nearest existing parent
        File target = new File(root, "Download/videos");
        // (100 - 4) * 4096 = 393,216 bytes: the largest download that fits.
        long free = (100 - 4) * 4096L;
        assertTrue(storage.findSpace(target, free, 0));
        assertFalse(storage.findSpace(target, free + 1, 0));
        // An empty download always fits.
        assertTrue(storage.findSpace(target, 0, 0));
    }
}
