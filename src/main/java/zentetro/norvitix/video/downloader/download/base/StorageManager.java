package zentetro.norvitix.video.downloader.download.base;

import android.content.Context;
import android.os.StatFs;

import zentetro.norvitix.lib.util.BLog;

import java.io.File;

public class StorageManager {

    private final static String TAG = "StorageManager";

    private static StorageManager sSingleton = null;

    public static synchronized StorageManager getInstance(Context context) {
        if (sSingleton == null) {
            sSingleton = new StorageManager(context);
        }
        return sSingleton;
    }

    private StorageManager(Context context) {

    }

    /**
     * Returns true when the free space at root is at least totalBtyes; pos is not read here.
     */
    public synchronized boolean findSpace(File root,long totalBtyes,int pos){

        // A zero size is treated as always fitting, so unknown-length downloads skip the disk
        // check.
        if (totalBtyes == 0) {
            return true;
        }

        return (getAvailableBytesInFileSystemAtGivenRoot(root) >= totalBtyes);

    }

    /**
     * Finds the available space (in bytes) in the file system rooted at the
     * given root (e.g. /data or /sdcard).
     *
     * @param root {@link File} representing the root of the file system
     */
    private long getAvailableBytesInFileSystemAtGivenRoot(File root) {
        // StatFs needs an existing path, so a not-yet-created download folder is measured through
        // its nearest existing ancestor.
        while (!root.exists() && (root.getParentFile() != null)) {
            // go up to the first ancestor that actually exists
            root = root.getParentFile();
        }
        StatFs stat = new StatFs(root.getPath());
        long totalBlocks = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();
        // Keeps four blocks in reserve; with 4096-byte blocks and 1000 free, 996 * 4096 = 4079616
        // bytes are reported.
        totalBlocks -= 4; /* for safety */
        long bytesAvaialable = totalBlocks * blockSize;
        BLog.i(TAG,"available space (in bytes) in filesystem rooted at: " +
                         root.getPath() + " is: " + bytesAvaialable);
        return bytesAvaialable;
    }

}
