/*
 * Restarts each listed row through restartTask, keeping its files; used when the download limit
 * rises.
 */
package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.dao.gen.DownloadItemData

object RestartGroupTasksAction : Function1<List<DownloadItemData>, List<DownloadItemData>> {
    override fun invoke(p1: List<DownloadItemData>): List<DownloadItemData> {
        p1.forEach {
            DownloadScheduler.restartTask(it)
        }
        return p1
    }
}
