/*
 * Builds a deferred debug line about an HLS segment's end, so the string is assembled only when
 * the logger asks for it. It reports the counts, the item's status and progress, the context size,
 * the current thread and the task's buffer sizes and total length.
 */
package zentetro.norvitix.video.downloader.download.listener

import com.common.unit.DebugLog
import com.badlogic.utils.LogHelper
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadTask
import zentetro.norvitix.video.dao.gen.DownloadItemData

/**
 * Deferred log message describing the end of an M3U8 segment task.
 */
internal class M3u8TaskEndLog(
    private val context: DownloadContext,
    private val remainCount: Int,
    private val task: DownloadTask
) : LogHelper.LogMessage {
    /**
     * Runs only when DebugLog decides to print, so none of these lookups happen otherwise.
     */
    override fun log(): String {
        // Reads the item from the first task's tag under key 251168624. This assumes the context
        // holds at least one task that carries that tag.
        val hDownloadItemData = context.tasks[0].getTag(251168624) as DownloadItemData
        return "20210202s-M3U8ContextListener-taskEnd-remainCount->" + remainCount+
                "-remainCount->" +
                remainCount+
                "-hDownloadItemData.status->" +
                hDownloadItemData.status+
                "-hDownloadItemData.getProgress->" +
                hDownloadItemData.progress+
                "-context.tasks.size->" +
                context.tasks.size+
                "-Thread.currentThread()->" +
                Thread.currentThread()+
                "" +
                "\n-readBufferSize->" +
                task.getReadBufferSize()+
                "-flushBufferSize->" +
                task.getFlushBufferSize()+
                "-syncBufferSize->" +
                task.getSyncBufferSize()+
                "-totallength->" +
                task.info?.totalLength+
                "\n"
    }
}
