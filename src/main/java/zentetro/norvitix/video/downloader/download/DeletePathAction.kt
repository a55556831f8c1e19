package zentetro.norvitix.video.downloader.download

import com.common.unit.EncryptHelper
import us.zaltemex.common.app.AppContextHolder

/**
 * Deletes through EncryptHelper without any item lock.
 */
class DeletePathAction(private val path : String) : Function0<Unit>{
    override fun invoke() {
        EncryptHelper.deleteFile(AppContextHolder.getContext(), path)
    }
}
