package zentetro.norvitix.video.downloader.download

import zentetro.norvitix.video.util.file.FileSizeUtils
import java.io.File

/**
 * Directories are removed recursively. Missing paths are ignored.
 */
class DeleteDownloadingFilesAction(private val downloadingList : ArrayList<String>) : Function0<Unit> {
    override fun invoke() {
        downloadingList.forEach {
            File(it).also {
                if (it.isDirectory) FileSizeUtils.deleteDirectory(it)
                else if (it.exists()) it.delete()
            }
        }
    }
}
