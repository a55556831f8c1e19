/*
 * Mirrors OkDownload callbacks for one download onto the DownloadItemData kept in the task's tag
 * under key 251168624, which each state-changing callback reads back and casts. taskStart and
 * infoReady record start and resume times, fill in the expected size and send analytics. progress
 * turns byte offsets into a progress value on a 1000 scale, a speed label, a running average speed
 * and a one-time media duration, then saves with cnUpdate. taskEnd settles the outcome: HLS and
 * group items go back to DownloadScheduler, plain files are marked succeeded, errors are retried
 * on BusyManager before the item is marked failed, and cancels become pauses.
 */
package zentetro.norvitix.video.downloader.download.listener

import android.media.MediaMetadataRetriever
import com.common.unit.util.DebugLog
import com.common.unit.util.EventBusUtils
import com.sysatro.async.BusyManager
import com.download.corevpn.DeviceInfo
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.downloader.check.MediaTypeDetector
import zentetro.norvitix.video.downloader.check.FileNames
import zentetro.norvitix.video.downloader.download.DownloadAnalytics
import zentetro.norvitix.video.downloader.download.DownloadScheduler
import zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel
import zentetro.norvitix.video.logging.Logger
import us.zaltemex.common.app.AppContextHolder
import us.zaltemex.common.utils.AppPrefs
import us.zaltemex.common.utils.LogUtil
import us.zaltemex.common.utils.Md5Util

/**
 * Extends DownloadListener4WithSpeed, which passes SpeedCalculator and block info to the callbacks
 * below. The class is open, so any single callback can be overridden.
 */
open class DownloadTaskListener : DownloadListener4WithSpeed() {

    override fun taskStart(task: DownloadTask) {
        Logger.i("DownloadManager", "OkDownloadListener taskStart task:$task")
        val data = task.getTag(251168624) as DownloadItemData
        // A start time under 100 ms counts as unset, so a resumed task keeps the time of its first
        // start.
        if (data.startDownloadTime < 100L) {
            data.startDownloadTime = System.currentTimeMillis()
        }
        if (data.isM3u8) {
            // M3u8TaskListener raises both segment counters as segments finish. An HLS start is
            // reported only while both are still zero, so a resumed HLS item does not report it
            // again.
            if (data.m3u8RemainCount == 0L && data.m3u8TotalCount == 0L) {
                DownloadAnalytics.DownloadEventReporter.reportDownloadStart(data)
            }
        } else {
            DownloadAnalytics.DownloadEventReporter.reportDownloadStart(data)
        }
    }

    override fun infoReady(
        task: DownloadTask,
        info: BreakpointInfo,
        fromBreakpoint: Boolean,
        model: Listener4SpeedAssistExtend.Listener4SpeedModel
    ) {
        Logger.i("DownloadManager", "OkDownloadListener infoReady task:$task ; breakpointInfo:$info ; fromBreakpoint:$fromBreakpoint")
        val data = task.getTag(251168624) as DownloadItemData
        // An item already marked succeeded is left unchanged, with no field writes, no save and no
        // report.
        if (data.status == DownloadItemData.TaskStatus.SucceededStatus) {
            return
        }
        // The server's length is used only when no size is known yet, so a size set earlier
        // survives a resume.
        if (data.totalBytes <= 0L) {
            data.totalBytes = info.getTotalLength()
        }
        // Zero marks a fresh start. A resume from a breakpoint records the current time instead.
        data.lastRealResumeTime = if (fromBreakpoint) System.currentTimeMillis() else 0L
        data.lastmod = System.currentTimeMillis()
        // Resets groupStatus to 0, the same value that progress() writes for group items.
        data.groupStatus = 0
        data.cnUpdate()

        if (data.isM3u8) {
            // The flag is true once at least one segment has finished, that is, when fewer remain
            // than the total.
            DownloadAnalytics.DownloadEventReporter.reportDownloadSuccess(
                data,
                data.m3u8RemainCount < data.m3u8TotalCount
            )
        } else {
            DownloadAnalytics.DownloadEventReporter.reportDownloadSuccess(data)
        }
    }

    /**
     * The block and connection callbacks only log and never touch the item.
     */
    override fun progressBlock(
        task: DownloadTask,
        blockIndex: Int,
        currentBlockOffset: Long,
        blockSpeed: SpeedCalculator
    ) {
        Logger.i("DownloadManager", "OkDownloadListener progressBlock task:$task ; blockIndex:$blockIndex ; currentBlockOffset:$currentBlockOffset ")
    }

    override fun progress(
        task: DownloadTask,
        currentOffset: Long,
        taskSpeed: SpeedCalculator
    ) {
        val data = task.getTag(251168624) as DownloadItemData
        val spend = taskSpeed.speedText("GlobalDownloaderListener-progress", data.isM3u8)
        Logger.i("DownloadManager", "OkDownloadListener progress task:${task} ; currentOffset:$currentOffset ; taskSpeed:${spend}  ${Thread.currentThread().name}")

        // Running average in which each new sample weighs half. For example, average 0 with a
        // current speed of 400 gives 400/1 = 400, and a next sample of 200 gives (400+200)/2 =
        // 300.
        data.averageSpeed = (data.averageSpeed + taskSpeed.bytesPerSecond(data.isM3u8)) / if (data.averageSpeed == 0L) 1 else 2
        // Fraction of the expected size. For example, offset 500 of 2000 gives 0.25, which becomes
        // progress 250 for a plain task or 175 for a group task.
        val percent = currentOffset * 1.0f / data.totalBytes
        data.setCurrentBytes(currentOffset)

        // A group task's download fills only the first 70% of the 1000 scale (0..700), leaving the
        // rest for its later stage.
        if (data.isGroupTask) {
            data.groupStatus = 0
            data.setProgress((percent * 1000 * 0.7f).toInt())
            // hintCounter rises on every call, so the "Video Downloading" or "Music Downloading"
            // placeholder appears only on the first call, and only if progress is still under 70.
            // Later calls show the measured speed.
            if (data.hintCounter >= 1 || data.progress >= 70) {
                if (!data.isM3u8) {
                    data.speed = spend
                }
            } else {
                data.speed = "Video Downloading"
                data.mimeType?.let {
                    if (it.contains("m4a") || it.contains("mp3")) {
                        data.speed = "Music Downloading"
                    }
                }
            }
            data.hintCounter = data.hintCounter + 1
        } else {
            data.setProgress((percent * 1000).toInt())
            // HLS items keep whatever speed text they already have, because this callback does not
            // set it.
            if (!data.isM3u8) {
                data.speed = spend
            }
        }

        data.lastmod = System.currentTimeMillis()
        data.lastDownloadTime = System.currentTimeMillis()

        // The duration is read from the partly written file only while it is still 0. If reading
        // fails, it stays 0 and is tried again on the next progress call.
        if (data.duration == 0) {
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(data.getFileAbsName())
                val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // extractMetadata can return null, and the exception this throws is caught below.
                // The retriever is released in either case.
                data.duration = duration!!.toInt()
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                mmr.release()
            }
        }
        // Saves every field changed above in one cnUpdate.
        data.cnUpdate()

        if (DownloadScheduler.DownloadStore.getRunningCount() == 1) {
            DownloadScheduler.DownloadStore.removeTaskFilesAsync(data)
        } else {
            DownloadScheduler.DownloadStore.stopTaskAsync(data)
        }
    }

    override fun blockEnd(
        task: DownloadTask,
        blockIndex: Int,
        info: BlockInfo,
        blockSpeed: SpeedCalculator
    ) {
        Logger.i("DownloadManager", "OkDownloadListener blockEnd task:$task ; blockIndex:$blockIndex ; info:$info")
    }

    /**
     * Runs once per attempt. On errors it may re-enqueue the same task, so it can run several
     * times for one item.
     */
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, speed: SpeedCalculator) {
        val data = task.getTag(251168624) as DownloadItemData
        Logger.i("DownloadManager", "OkDownloadListener taskEnd task:${task} ; cause:${cause}  realCause:$realCause    ${Thread.currentThread().name}  /*speed:${speed.speedText("", data.isM3u8)}*/")

        when (cause) {
            EndCause.COMPLETED -> {
                // HLS items return before any success handling. Their state is left to
                // parseM3u8Task.
                if (data.isM3u8) {
                    Logger.i("DownloadManager", "OkDownloadListener taskEnd parseM3u8PlayList:$data")
                    DownloadScheduler.DownloadStore.parseM3u8Task(data)
                    return
                }
                // A group item is not marked succeeded here. It moves to the audio phase and its
                // children are resumed instead.
                if (data.isGroupTask) {
                    data.groupStatus = DownloadItemData.TaskStatus.RunningAudioDownloadStatus.id
                    DownloadScheduler.DownloadStore.resumeGroupChildren(data)
                    return
                }
                if (MediaTypeDetector.INSTANCE.isVideoFile(data.getFileAbsName())) {
                    data.mimeType = "video/*"
                    // The counter key includes the app version name, so counting starts again for
                    // each version. The stored value stops at 4: 3 becomes 4, and 4 is kept.
                    val rateKey = DeviceInfo.getVersionName(AppContextHolder.getContext())
                    val videoCount = AppPrefs.getInt(rateKey + "rate_us_download_video", 0)
                    if (videoCount <= 3) {
                        AppPrefs.putInt(rateKey + "rate_us_download_video", videoCount + 1)
                    }
                }
                if (data.mimeType.isNullOrEmpty()) {
                    FileNames.fixMimeType(data.getFileAbsName())
                } else {
                    data.mimeType
                }
                // The status is set before markSucceeded and saved by the cnUpdate that follows,
                // together with the md5 of the whole finished file.
                data.status = DownloadItemData.TaskStatus.SucceededStatus
                data.lastmod = System.currentTimeMillis()
                data.md5 = Md5Util.md5FromPath(data.getFileAbsName())
                DownloadViewModel.markSucceeded(data)
                data.cnUpdate()
                if (!DownloadViewModel.containsFile(data.getFileAbsName())) {
                    DownloadScheduler.DownloadStore.pauseTaskAsync(data)
                }
                DownloadScheduler.DownloadStore.stopTaskAsync(data)
                DownloadScheduler.DownloadStore.deleteTaskFileAsync(data)
                if (!data.isM3u8) {
                    DownloadAnalytics.DownloadEventReporter.reportDownloadFinish(data)
                }
                DebugLog.debug("mtest", "EndCause.COMPLETED")
                // Posts DownloadFileSucEvent on the event bus so subscribers learn of the finished
                // file.
                EventBusUtils.post(EventbusEvents.DownloadFileSucEvent())
            }
            EndCause.ERROR,
            EndCause.SAME_TASK_BUSY,
            EndCause.FILE_BUSY,
            EndCause.PRE_ALLOCATE_FAILED -> {
                // A per-version failure counter that stops at 3: 2 becomes 3, and 3 is kept.
                val failKey = DeviceInfo.getVersionName(AppContextHolder.getContext())
                val failCount = AppPrefs.getInt(failKey + "rate_us_download_fail", 0)
                if (failCount <= 2) {
                    AppPrefs.putInt(failKey + "rate_us_download_fail", failCount + 1)
                }
                // The retry count lives in the task tag 251168625. A missing or non-Int value
                // counts as 0.
                val retryCount = (task.getTag(251168625) as? Int) ?: 0
                LogUtil.d("DownloadManager", "taskRetry: retryCount = $retryCount")
                // Retries wait one second. The final failure runs with no delay.
                val delayMs = if (retryCount < 2) 1000L else 0L
                // The count is captured now. The tag is raised before the task is re-enqueued, so
                // that a retry which fails at once reads its new count.
                val currentRetry = retryCount
                // Re-enqueue up to twice after a delay, then mark the item as failed.
                BusyManager.instance.postDelayed({
                    // Trace: the first error (count 0) re-enqueues with count 1, and the second
                    // error (count 1) re-enqueues with count 2. The third error (count 2) marks
                    // the item failed, so there are three attempts at most.
                    if (currentRetry < 2) {
                        LogUtil.d("DownloadManager", "taskRetry: ${task.toString()},cause: ${cause.name}")
                        task.addTag(251168625, currentRetry + 1)
                        // `this` inside the lambda is the listener itself, so the retried task
                        // reports to these same callbacks.
                        task.enqueue(this)
                    } else {
                        data.lastmod = System.currentTimeMillis()
                        data.status = DownloadItemData.TaskStatus.FailedStatus
                        DownloadViewModel.markFailed(data)
                        data.cnUpdate()
                        DownloadScheduler.DownloadStore.stopTaskAsync(data)
                        // The reason is the cause name plus the exception message, for example
                        // "ERROR::timeout". When realCause is null it becomes "ERROR::null".
                        DownloadAnalytics.DownloadEventReporter.reportDownloadFail(
                            data,
                            cause.name + "::" + realCause?.localizedMessage
                        )
                    }
                }, delayMs)
            }
            EndCause.CANCELED -> {
                // A cancel becomes a pause. lastmod and the save change only when the item was not
                // already paused.
                if (data.status != DownloadItemData.TaskStatus.PausedStatus) {
                    data.lastmod = System.currentTimeMillis()
                    data.status = DownloadItemData.TaskStatus.PausedStatus
                    data.cnUpdate()
                }
                DownloadScheduler.DownloadStore.stopTaskAsync(data)
                DownloadAnalytics.DownloadEventReporter.reportDownloadFail(
                    data,
                    cause.name + "::" + (if (data.status == DownloadItemData.TaskStatus.PausedStatus) "Paused" else "Cancel")
                )
            }
            else -> {}
        }
    }

    override fun connectStart(
        task: DownloadTask,
        blockIndex: Int,
        requestHeaderFields: Map<String, List<String>>
    ) {
        Logger.i("DownloadManager", "OkDownloadListener connectStart task:$task ; blockIndex:$blockIndex")
    }

    override fun connectEnd(
        task: DownloadTask,
        blockIndex: Int,
        responseCode: Int,
        responseHeaderFields: Map<String, List<String>>
    ) {
        Logger.i("DownloadManager", "OkDownloadListener connectEnd task:$task ; blockIndex:$blockIndex ; responseCode$responseCode")
    }
}

/** The task's speed as text ("1.2 MB/s"); an HLS item's speed is counted per segment elsewhere. */
fun SpeedCalculator.speedText(tag: String, isM3u8: Boolean): String = speed()

/** The task's bytes per second over the last second. */
fun SpeedCalculator.bytesPerSecond(isM3u8: Boolean): Long = getBytesPerSecondAndFlush()
