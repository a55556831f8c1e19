/*
 * Pauses each listed row through pauseTask, which cancels its work and saves paused status. It
 * returns the list unchanged.
 */
package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.dao.gen.DownloadItemData

object PauseEachTaskAction : Function1<List<DownloadItemData>, List<DownloadItemData>> {
    override fun invoke(p1: List<DownloadItemData>): List<DownloadItemData> {
        p1.forEach {
            DownloadScheduler.pauseTask(it)
        }
        return p1
    }
}
