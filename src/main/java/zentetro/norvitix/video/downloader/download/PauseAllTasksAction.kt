/*
 * Sets every listed row to paused in memory only, and returns the same list for the update step
 * that follows.
 */
package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus

object PauseAllTasksAction : Function1<List<DownloadItemData>, List<DownloadItemData>> {
    override fun invoke(p1: List<DownloadItemData>): List<DownloadItemData> {
        p1.forEach {
            it.status = TaskStatus.PausedStatus
        }
        return p1
    }
}
