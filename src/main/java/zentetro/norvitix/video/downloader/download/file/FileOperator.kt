package zentetro.norvitix.video.downloader.download.file

import java.io.File

/** File moves and deletes of the merge step. */
object FileOperator {

    /** Deletes the file, or with recursive set a folder and what it holds. */
    @JvmStatic
    fun deleteFile(path: String?, recursive: Boolean): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        // deleteRecursively may remove part of a folder and still return false.
        return if (recursive) file.deleteRecursively() else file.delete()
    }

    /** Moves from to to, making to's folder; copies and deletes when a rename is refused. */
    @JvmStatic
    fun moveFile(from: String, to: String): Boolean {
        val source = File(from)
        val target = File(to)
        // The target's folder has to exist for both the rename and the copy.
        target.parentFile?.mkdirs()
        // renameTo can fail, for example across file systems; the copy below covers that case.
        if (source.renameTo(target)) return true
        return try {
            source.copyTo(target, overwrite = true)
            // The result is the delete's: false means the copy was made but the source is still
            // there.
            source.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
