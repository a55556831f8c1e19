package zentetro.norvitix.video.downloader.download

import com.liulishuo.okdownload.DownloadContext

/**
 * Calls do__6 with null on the given context.
 */
class ClearContextTaskAction(private val contextTask: DownloadContext) : Function0<Unit> {
    override fun invoke() {
        contextTask.do__6(null)
    }
}
