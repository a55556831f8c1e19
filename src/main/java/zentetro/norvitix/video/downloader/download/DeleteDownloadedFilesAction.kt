/*
 * Deletes each listed path: directories through FileManager.deleteDir, existing plain files
 * directly, and paths that do not exist are skipped.
 */
package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.downloader.utils.FileManager
import java.io.File

class DeleteDownloadedFilesAction(private val downloadedList : ArrayList<String>) : Function0<Unit> {
    override fun invoke() {
        downloadedList.forEach {
            File(it).also {
                if (it.isDirectory) FileManager.deleteDir(it)
                else if (it.exists()) it.delete()
            }
        }
    }
}
