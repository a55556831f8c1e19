package zentetro.norvitix.video.downloader.setup

import zentetro.norvitix.video.downloader.download.DownloadScheduler

/**
 * Run by the splash once the app has started: the download engine starts the queued downloads
 * that fit its parallel limit.
 */
object DownloaderSetup {
    fun setup() {
        // Nothing is started here; the scheduler decides which downloads run.
        DownloadScheduler.scheduleDownloads()
    }
}
