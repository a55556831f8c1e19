/*
 * Tracks an HLS download whose segments run as tasks of one OkDownload DownloadContext, writing
 * everything into the single DownloadItemData it was built with. taskEnd runs as each segment
 * ends. On success it updates the remaining count, progress on a 1000 scale and the byte total. On
 * errors it stops the whole context and marks the item failed, and on cancel it marks the item
 * paused. queueEnd runs after the context's queue is done: it checks that every segment file is on
 * disk, then writes a local M3U playlist over them with the iheartradio m3u8 library and marks the
 * item succeeded, or marks it failed.
 */
package zentetro.norvitix.video.downloader.download.listener

import android.media.MediaMetadataRetriever
import android.net.Uri
import com.common.unit.DebugLog
import com.badlogic.utils.LogHelper
import com.iheartradio.m3u8.Encoding
import com.iheartradio.m3u8.Format
import com.iheartradio.m3u8.PlaylistWriter
import com.iheartradio.m3u8.data.MediaPlaylist
import com.iheartradio.m3u8.data.Playlist
import com.iheartradio.m3u8.data.TrackData
import com.iheartradio.m3u8.data.TrackInfo
import com.liulishuo.okdownload.DownloadContextListener
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.downloader.download.DownloadAnalytics
import zentetro.norvitix.video.downloader.download.DownloadScheduler
import zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel
import zentetro.norvitix.video.downloader.utils.FileManager
import us.zaltemex.common.utils.Md5Util
import java.io.File
import java.io.FileOutputStream

/**
 * M3U8 segment context listener.
 */
class M3u8TaskListener(val dbTask: DownloadItemData) : DownloadContextListener {

    /**
     * remainCount is the number of segments the context still has to finish after this one.
     */
    override fun taskEnd(
        context: DownloadContext,
        task: DownloadTask,
        cause: EndCause,
        e: Exception?,
        remainCount: Int
    ) {
        when (cause) {
            EndCause.COMPLETED -> {
                // While segments download, totalBytes holds the segment count. It becomes a real
                // byte total only after the last segment.
                dbTask.totalBytes = context.tasks.size.toLong()
                dbTask.lastmod = System.currentTimeMillis()
                // Progress in integer math. For example, 10 segments with 7 remaining gives 1000 -
                // 700 = 300, and 3 segments with 1 remaining gives 1000 - 333 = 667.
                dbTask.setProgress(1000 - remainCount * 1000 / context.tasks.size, true)
                DebugLog.logLazy(object : LogHelper.LogMessage {
                    override fun log(): String {
                        return "20210202s-M3U8ContextListener-taskEnd-dbTask.m3u8RemainCount->" +
                                dbTask.m3u8RemainCount + "-remainCount->" +
                                remainCount
                    }
                })
                dbTask.m3u8TotalCount = context.tasks.size.toLong()

                // In-order case: the stored count is exactly one above the new one, so only this
                // segment's size is added.
                if (dbTask.m3u8RemainCount.toInt() == remainCount + 1) {
                    dbTask.m3u8RemainCount = remainCount.toLong()
                    val segFile = task.getFile()
                    // A task with no file adds 0 bytes.
                    val segSize = if (segFile != null) segFile.length() else 0L
                    dbTask.setCurrentBytes(dbTask.currentBytes + segSize, true)
                } else {
                    // Out-of-order completion: recount the bytes of every finished segment.
                    dbTask.m3u8RemainCount = remainCount.toLong()
                    var totalBytes = 0L
                    val tasks = context.tasks
                    var i = 0
                    val len = tasks.size
                    while (i < len) {
                        val segTask = context.tasks[i]
                        val segFile = segTask?.getFile()
                        if (segFile != null && segFile.exists()) {
                            totalBytes += segFile.length()
                        }
                        i++
                    }
                    dbTask.setCurrentBytes(totalBytes, true)
                }

                // After the last segment, totalBytes switches from the segment count to the summed
                // bytes.
                if (remainCount == 0) {
                    dbTask.totalBytes = dbTask.currentBytes
                    DownloadAnalytics.DownloadEventReporter.reportDownloadFinish(dbTask)
                }
                DebugLog.logLazy(M3u8TaskEndLog(context, remainCount, task))
                dbTask.cnUpdate()
                if (DownloadScheduler.DownloadStore.getRunningCount() == 1) {
                    DownloadScheduler.DownloadStore.removeTaskFilesAsync(dbTask)
                } else {
                    DownloadScheduler.DownloadStore.stopTaskAsync(dbTask)
                }
            }
            EndCause.ERROR,
            EndCause.SAME_TASK_BUSY,
            EndCause.FILE_BUSY,
            EndCause.PRE_ALLOCATE_FAILED -> {
                // Stops the remaining segment tasks so that one bad segment fails the whole item.
                context.stop()
                dbTask.lastmod = System.currentTimeMillis()
                dbTask.status = DownloadItemData.TaskStatus.FailedStatus
                dbTask.cnUpdate()
                DownloadScheduler.DownloadStore.stopTaskAsync(dbTask)
            }
            EndCause.CANCELED -> {
                // A cancel only changes the status. It does not stop the context or notify the
                // scheduler.
                if (dbTask.status != DownloadItemData.TaskStatus.PausedStatus) {
                    dbTask.lastmod = System.currentTimeMillis()
                    dbTask.status = DownloadItemData.TaskStatus.PausedStatus
                    dbTask.cnUpdate()
                }
            }
            else -> {}
        }
    }

    /**
     * Runs after the context's queue has ended. The playlist is written only if every segment file
     * exists.
     */
    override fun queueEnd(context: DownloadContext) {
        val filePaths = ArrayList<String>()
        var hasError = false
        for (task in context.tasks) {
            val segFile = task.getFile()
            // Stops at the first missing file, so one gap fails the item and skips the playlist.
            if (segFile != null && segFile.exists()) {
                filePaths.add(segFile.absolutePath)
            } else {
                hasError = true
                break
            }
        }
        if (hasError) {
            dbTask.status = DownloadItemData.TaskStatus.FailedStatus
            dbTask.lastmod = System.currentTimeMillis()
            dbTask.cnUpdate()
        } else {
            writeM3u8Playlist(dbTask, filePaths)
        }
        // The scheduler is told to stop the task whether the item failed or the playlist was
        // written.
        DownloadScheduler.DownloadStore.stopTaskAsync(dbTask)
    }

    /**
     * Writes a local playlist over the downloaded segment files and marks the item as succeeded.
     */
    private fun writeM3u8Playlist(data: DownloadItemData, filePaths: ArrayList<String>) {
        try {
            // The playlist is named after the item title in its parent folder. An existing file is
            // deleted and recreated, so old content is replaced.
            val playlistFile = File(data.parentFolder, data.title)
            if (playlistFile.exists()) {
                playlistFile.delete()
                playlistFile.createNewFile()
            } else {
                playlistFile.createNewFile()
            }
            val segments = ArrayList<TrackData>()
            var totalDuration = 0
            for (path in filePaths) {
                val file = File(path)
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(path)
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // A segment with no readable duration throws here, and the outer catch then marks
                // the whole item failed.
                totalDuration += duration!!.toInt()
                val segment = TrackData.Builder()
                    .withTrackInfo(TrackInfo(duration.toFloat() / 1000, file.name))
                    .withUri(Uri.fromFile(file).toString())
                    .build()
                segments.add(segment)
            }
            val playList = MediaPlaylist.Builder()
                .withTracks(segments)
                .withTargetDuration(15)
                .build()
            val hlsPlaylist = Playlist.Builder()
                .withMediaPlaylist(playList)
                .build()
            try {
                // The writer's stream is not closed here. A write error is logged and rethrown,
                // so the outer catch marks the item failed.
                val outputStream = PlaylistWriter(
                    FileOutputStream(playlistFile),
                    Format.EXT_M3U,
                    Encoding.UTF_8
                )
                outputStream.write(hlsPlaylist)
            } catch (ioe: Exception) {
                ioe.printStackTrace()
                throw ioe
            }
            // The saved size is the whole segment folder on disk, not the sum counted during
            // download.
            val folderSize = FileManager.getFolderSize(File(data.m3u8Folder))
            data.duration = totalDuration
            data.totalBytes = folderSize
            data.status = DownloadItemData.TaskStatus.SucceededStatus
            // Success is saved with cnUpdate before markSucceeded is called, and the md5 is taken
            // from the playlist file.
            data.md5 = Md5Util.md5FromPath(data.getFileAbsName())
            data.lastmod = System.currentTimeMillis()
            data.cnUpdate()
            DownloadViewModel.markSucceeded(data)
            DownloadScheduler.DownloadStore.deleteTaskFileAsync(data)
        } catch (ex: Exception) {
            ex.printStackTrace()
            data.status = DownloadItemData.TaskStatus.FailedStatus
            data.lastmod = System.currentTimeMillis()
            data.cnUpdate()
            DownloadViewModel.markFailed(data)
        }
    }
}
