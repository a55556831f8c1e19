/*
 * Holds fixed download settings in one eagerly created instance: the log tag used by the download
 * classes and a concurrency limit of 1000.
 */
package zentetro.norvitix.video.downloader.download;

public final class DownloadConfig {

	public final static DownloadConfig instance = new DownloadConfig();
	private final static String TAG = "DownloadManager";
	private static int maxConcurrent = 1000;

	private DownloadConfig() {
	}

	public final String getTag() {
		return TAG;
	}

	public final int getMaxConcurrent() {
		return maxConcurrent;
	}

}
