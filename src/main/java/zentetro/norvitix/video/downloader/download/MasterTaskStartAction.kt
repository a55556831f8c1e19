/*
 * Starts a group's context in parallel, and each child task reports to a new MasterTaskListener.
 */
package zentetro.norvitix.video.downloader.download

import com.liulishuo.okdownload.DownloadContext

class MasterTaskStartAction(private val contextTask: DownloadContext) : Function0<Unit> {
    override fun invoke() {
        contextTask.startOnParallel(MasterTaskListener())
    }

}
