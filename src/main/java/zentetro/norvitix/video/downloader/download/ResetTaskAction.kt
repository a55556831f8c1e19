package zentetro.norvitix.video.downloader.download

import com.sysatro.chain.FlowContext
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus
import java.io.File

/**
 * Always sets the status to pending. With deleteOld, the file is removed and bytes and progress
 * are zeroed. It runs under the map lock, so a pause still under way (which persists its paused
 * status under that lock) ends before the row turns pending.
 */
class ResetTaskAction(private val deleteOld: Boolean) : Function2<FlowContext<DownloadItemData>, DownloadItemData, DownloadItemData> {
    override fun invoke(p1: FlowContext<DownloadItemData>, input : DownloadItemData): DownloadItemData = synchronized(DownloadScheduler.getRunningTaskMap()) {
        val dbTask = input
        if(deleteOld){
            File(dbTask.getFileAbsName()).delete()
            dbTask.setCurrentBytes(0L)
            dbTask.setProgress(0)
        }
        dbTask.status = TaskStatus.PendingStatus
        dbTask
    }
}
