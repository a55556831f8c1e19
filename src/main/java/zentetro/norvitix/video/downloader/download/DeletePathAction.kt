package zentetro.norvitix.video.downloader.download

import com.common.unit.CacheDirectories
import us.zaltemex.common.app.AppContextHolder

/**
 * Deletes through CacheDirectories without any item lock.
 */
class DeletePathAction(private val path : String) : Function0<Unit>{
    override fun invoke() {
        CacheDirectories.deletePath(path)
    }
}
