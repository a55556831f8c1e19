/*
 * Answers whether a location has room for a given number of bytes. A lazily created process-wide
 * instance starts at the target file, walks up to the nearest directory that exists, reads its
 * free blocks through StatFs, and compares the resulting byte count with the request.
 */
package zentetro.norvitix.video.downloader.download;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

import zentetro.norvitix.video.logging.Logger;

public class DiskSpaceChecker {
	private static DiskSpaceChecker instance;

	public static synchronized DiskSpaceChecker getInstance(Context context) {
		if (DiskSpaceChecker.instance == null) {
			DiskSpaceChecker.instance = new DiskSpaceChecker(context);
		}
		return DiskSpaceChecker.instance;
	}

	private DiskSpaceChecker(Context context) {
	}

	public synchronized boolean hasEnoughSpace(File where, long size, int reserveSpaceMb) {
		// A zero-byte request passes without touching the filesystem.
		if (size == 0L) {
			return true;
		}
		long canUse = availableBytes(where);
		return canUse >= size;
	}

	@SuppressWarnings("deprecation")
	private long availableBytes(File where) {
		File dir = where;

		// walk up to the nearest existing directory
		while (!dir.exists() && dir.getParentFile() != null) {
			dir = dir.getParentFile();
		}

		StatFs stats = new StatFs(dir.getPath());
		// Four blocks are held back from the reported free count. For example, 100 free blocks of
		// 4096 bytes give 96 × 4096 = 393216 usable bytes.
		long blockX = stats.getAvailableBlocks() - 4L;
		long availableBytes = stats.getBlockSize() * blockX;

		Logger.i(DownloadConfig.instance.getTag(), "available space (in bytes) in filesystem rooted at: " + dir.getPath() + " is: " + availableBytes);
		return availableBytes;
	}
}
