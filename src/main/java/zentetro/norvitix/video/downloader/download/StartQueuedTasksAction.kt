/*
 * Chain step that passes queried pending rows to the scheduler, which starts those that fit the
 * limit.
 */
package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.dao.gen.DownloadItemData

object StartQueuedTasksAction : Function1<List<DownloadItemData>, Unit> {
    override fun invoke(p1: List<DownloadItemData>) {
        DownloadScheduler.startQueuedTasksStatic(p1)
    }
}
