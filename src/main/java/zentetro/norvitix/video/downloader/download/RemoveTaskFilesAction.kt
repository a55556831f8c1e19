/*
 * Hands one row to the notifier's removeTaskFilesAsync while holding the row object's lock, so
 * other row actions wait.
 */
package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.dao.gen.DownloadItemData

class RemoveTaskFilesAction(private val download: DownloadItemData) : Function0<Unit> {
    override fun invoke() {
        synchronized(download){
            DownloadScheduler.getDownloadEngine().removeTaskFilesAsync(download)
        }
    }
}
