/*
 * Hands one row to the notifier's stopTaskAsync while holding the row object's lock.
 */
package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.dao.gen.DownloadItemData

class StopTaskAction(private val download: DownloadItemData) : Function0<Unit>{
    override fun invoke() {
        synchronized(download){
            DownloadScheduler.getDownloadEngine().stopTaskAsync(download)
        }
    }
}
