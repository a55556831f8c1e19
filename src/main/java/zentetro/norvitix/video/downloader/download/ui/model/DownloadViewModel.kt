package zentetro.norvitix.video.downloader.download.ui.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.downloader.download.base.DownloadUtil
import zentetro.norvitix.video.downloader.download.DownloadFacade
import java.io.File

/**
 * What the download screens and the engine ask about a downloaded file: its kind and icon from its
 * name (DownloadUtil's), and the item that just succeeded or failed, which goes to the facade's
 * single-item feed.
 */
object DownloadViewModel {

    @JvmField
    val instance: DownloadViewModel = this

    fun isPhoto(name: String?) = DownloadUtil.isImage(name)

    fun isMusic(name: String?) = DownloadUtil.isMusic(name)

    fun isVideo(name: String?) = DownloadUtil.isVideo(name)

    /** An HLS playlist. */
    fun isVideoStream(name: String?) = DownloadUtil.isM3U8(name)

    fun isVideoFile(name: String?) = DownloadUtil.isVideo(name)

    /** Whether a download of this format may be saved as a hidden (private) file: media only. */
    fun shouldShowHidden(format: String?): Boolean {
        // A null or empty format is never hidden.
        if (format.isNullOrEmpty()) return false
        // The format is judged through a made-up name, so "mp4" is checked as "file.mp4".
        val name = "file.$format"
        return isVideo(name) || isMusic(name) || isPhoto(name) || isVideoStream(name)
    }

    /** A dot-prefixed name is saved as a hidden file. */
    fun isHiddenFile(name: String?) = name != null && name.startsWith(".")

    /**
     * BitmapFactory gives null when the resource cannot be decoded as a bitmap.
     */
    fun getIcon(context: Context, name: String?): Bitmap? = BitmapFactory.decodeResource(context.resources, DownloadUtil.getFileIcon(name))

    fun containsFile(path: String?) = !path.isNullOrEmpty() && File(path).exists()

    fun markSucceeded(data: DownloadItemData) {
        // Success and failure post the same way to the same feed, so only the row's own state
        // tells them apart.
        DownloadFacade.getInstance().getSingleItemLiveData().postValue(data)
    }

    fun markFailed(data: DownloadItemData) {
        DownloadFacade.getInstance().getSingleItemLiveData().postValue(data)
    }
}
