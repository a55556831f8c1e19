package zentetro.norvitix.video.downloader.download

import com.liulishuo.okdownload.DownloadContext

/**
 * Starts the segment context in parallel with no per-task listener; the context's own listener
 * still gets every callback.
 */
class ClearContextTaskAction(private val contextTask: DownloadContext) : Function0<Unit> {
    override fun invoke() {
        contextTask.startOnParallel(null)
    }
}
