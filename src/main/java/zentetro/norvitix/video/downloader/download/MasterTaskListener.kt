/*
 * Reports group child downloads onto the master row. infoReady works out byte bases from the
 * master's totals. progress then turns the child's offset plus its base into the master's current
 * bytes, a progress value in tenths of a percent, and speed text. Both callbacks save rows with
 * cnUpdate as they run.
 */
package zentetro.norvitix.video.downloader.download

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.download.listener.DownloadTaskListener
import zentetro.norvitix.video.downloader.download.listener.speedText
import zentetro.norvitix.video.logging.Logger

/**
 * Listener for a group child task. Tag cl holds the master row, and tag tag_model holds the child row.
 */
class MasterTaskListener : DownloadTaskListener() {
    override fun infoReady(
        task: DownloadTask,
        info: BreakpointInfo,
        fromBreakpoint: Boolean,
        model: Listener4SpeedModel
    ) {
        Logger.i("DownloadManager", "OkDownloadListener infoReady task:$task ; breakpointInfo:$info ; fromBreakpoint:$fromBreakpoint")
        val masterTask = task.getTag(R.id.cl) as DownloadItemData
        val audioTask = task.getTag(R.id.tag_model) as DownloadItemData
        // In the RunningAudioDownloadStatus state, the child's base is the master's total so far.
        // Otherwise the base is that total minus this child's length; for example, 1000 minus 200
        // gives 800.
        audioTask.totalBytes = if (masterTask.groupStatus == TaskStatus.RunningAudioDownloadStatus.id) {
            masterTask.totalBytes
        } else {
            masterTask.totalBytes - info.totalLength
        }
        audioTask.lastmod = System.currentTimeMillis()
        audioTask.groupStatus = 0
        audioTask.cnUpdate()
        // Only the first child seen in that state grows the master's total, for example 800 plus
        // 200 gives 1000. It also moves the master to the next state so the total is not added
        // twice.
        if (masterTask.groupStatus == TaskStatus.RunningAudioDownloadStatus.id) {
            masterTask.groupStatus = TaskStatus.RunningAudioDownloadRunningStatus.id
            masterTask.totalBytes = masterTask.totalBytes + info.totalLength
            masterTask.speed = "Music Downloading"
            masterTask.cnUpdate()
        }
    }


    override fun taskStart(task: DownloadTask) {
        val masterTask = task.getTag(R.id.cl) as DownloadItemData
    }


    override fun taskEnd(
        task: DownloadTask,
        cause: EndCause,
        realCause: Exception?,
        taskSpeed: SpeedCalculator
    ) {
        val masterTask = task.getTag(R.id.cl) as DownloadItemData
    }

    override fun progress(
        task: DownloadTask,
        currentOffset: Long,
        taskSpeed: SpeedCalculator
    ) {
        val completeVideoTask = task.getTag(R.id.cl) as DownloadItemData
        val speed = taskSpeed.speedText("DownloadManager-progress", completeVideoTask.isM3u8)
        val completeAudioTask = task.getTag(R.id.tag_model) as DownloadItemData
        // For example, a base of 800, an offset of 100 and a master total of 1000 give a percent
        // of 0.9.
        val now = currentOffset * 1.0f + completeAudioTask.totalBytes
        val percent = now / completeVideoTask.totalBytes
        completeVideoTask.setCurrentBytes(currentOffset + completeAudioTask.totalBytes)
        // The first callback shows "Music Downloading". Later callbacks show measured speed only
        // for non-m3u8 masters.
        if (completeVideoTask.hintCounter < 1) {
            completeVideoTask.speed = "Music Downloading"
        } else if (!completeVideoTask.isM3u8) {
            completeVideoTask.speed = speed
        }
        completeVideoTask.hintCounter = completeVideoTask.hintCounter + 1
        // 0.9 becomes 899. Progress only rises, so a lower value never overwrites a higher one.
        val p = ((percent * 1000).toInt()) - 1
        if (p > completeVideoTask.progress) {
            completeVideoTask.setProgress(p)
        }
        completeVideoTask.lastmod = System.currentTimeMillis()
        completeVideoTask.lastDownloadTime = System.currentTimeMillis()
        completeVideoTask.cnUpdate()
    }
}
