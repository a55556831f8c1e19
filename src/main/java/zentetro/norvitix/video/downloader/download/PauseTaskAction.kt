/*
 * Pauses one row through the scheduler while holding that row object's lock.
 */
package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.dao.gen.DownloadItemData

class PauseTaskAction(private val download: DownloadItemData) : Function0<Unit>{
    override fun invoke() {
        synchronized(download){
            DownloadScheduler.pauseTask(download)
        }
    }
}
