package zentetro.norvitix.video.downloader.downwebvideo

import android.content.Context
import android.os.Bundle

/** The chooser for a TikTok page: WebDownloadDialog reads its qualities from the bundle's web_down_tiktok data. */
class TikTokDownloadDialog(context: Context, bundle: Bundle) : DownloadDialog(context) {

    init {
        // The bundle is set as soon as the dialog is made, before it can be shown.
        setData(bundle)
    }

    fun setCallback(callback: () -> Unit) = setDownloadCallback { callback() }
}
