package zentetro.norvitix.video.downloader.download.ui.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.check.FileNames
import zentetro.norvitix.video.downloader.download.DownloadFacade
import java.io.File

/**
 * What the download screens and the engine ask about a downloaded file: its kind from its name or
 * MIME type, the icon of that kind, and the item that just succeeded or failed, which goes to the
 * facade's single-item feed.
 */
object DownloadViewModel {

    @JvmField
    val instance: DownloadViewModel = this

    const val TYPE_OTHER = 0
    const val TYPE_VIDEO = 1
    const val TYPE_MUSIC = 2
    const val TYPE_PHOTO = 3
    const val TYPE_APK = 4

    private fun mimeOf(name: String?): String =
        if (name.isNullOrEmpty()) "" else if (name.contains('/') && !name.contains('.')) name else FileNames.getMimeType(name)

    fun isPhoto(name: String?) = mimeOf(name).startsWith("image/")

    fun isMusic(name: String?) = mimeOf(name).startsWith("audio/")

    fun isVideo(name: String?) = mimeOf(name).startsWith("video/")

    /** An HLS playlist or a transport-stream segment. */
    fun isVideoStream(name: String?): Boolean {
        val ext = FileNames.getExtension(name).lowercase()
        return ext == "m3u8" || ext == "ts"
    }

    fun isVideoFile(name: String?) = isVideo(name) || isVideoStream(name)

    /** Whether a download of this format may be saved as a hidden (private) file: media only. */
    fun shouldShowHidden(format: String?): Boolean {
        if (format.isNullOrEmpty()) return false
        val name = "file.$format"
        return isVideo(name) || isMusic(name) || isPhoto(name) || isVideoStream(name)
    }

    /** A dot-prefixed name is saved as a hidden file. */
    fun isHiddenFile(name: String?) = name != null && name.startsWith(".")

    fun getFileType(mime: String?): Int = when {
        mime == null -> TYPE_OTHER
        mime.startsWith("video/") -> TYPE_VIDEO
        mime.startsWith("audio/") -> TYPE_MUSIC
        mime.startsWith("image/") -> TYPE_PHOTO
        mime == "application/vnd.android.package-archive" -> TYPE_APK
        else -> TYPE_OTHER
    }

    fun getIcon(context: Context, type: Int): Bitmap? = BitmapFactory.decodeResource(
        context.resources, when (type) {
            TYPE_VIDEO -> R.drawable.download_ic_video
            TYPE_MUSIC -> R.drawable.download_ic_music
            TYPE_PHOTO -> R.drawable.download_ic_jpg
            TYPE_APK -> R.drawable.download_ic_apk
            else -> R.drawable.download_ic_unknow
        }
    )

    fun containsFile(path: String?) = !path.isNullOrEmpty() && File(path).exists()

    fun markSucceeded(data: DownloadItemData) {
        DownloadFacade.getInstance().getSingleItemLiveData().postValue(data)
    }

    fun markFailed(data: DownloadItemData) {
        DownloadFacade.getInstance().getSingleItemLiveData().postValue(data)
    }
}
