package zentetro.norvitix.video.downloader.download

import com.common.unit.CacheDirectories
import zentetro.norvitix.video.dao.gen.DownloadItemData
import us.zaltemex.common.app.AppContextHolder

/**
 * Deletes through CacheDirectories, holding the item lock.
 */
class DeleteFileAction(private val download: DownloadItemData) : Function0<Unit>{
    override fun invoke() {
        synchronized(download){
            CacheDirectories.deletePath(download.getFileAbsName())
        }
    }
}
