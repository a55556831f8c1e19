package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.dao.gen.DownloadItemData

/**
 * The finish step of a download that succeeded (after its file, playlist or merge is complete):
 * hands it to the notifier, holding the item lock.
 */
class DeleteFileAction(private val download: DownloadItemData) : Function0<Unit>{
    override fun invoke() {
        synchronized(download){
            DownloadScheduler.getDownloadEngine().onDownloadFinished(download)
        }
    }
}
