package zentetro.norvitix.video.downloader.downwebvideo

import android.content.Context
import android.os.Bundle

/**
 * The chooser that the browser and the detail screens open: WebDownloadDialog, which reads the
 * bundle (web_down_key and the site's data), under the setter names its callers use.
 */
open class DownloadDialog(context: Context) : WebDownloadDialog(context) {

    /** What a detail screen hears back once the picked items are queued. */
    interface Callback : WebDownloadDialog.DownloadCallback

    /** isMulti: whether the chooser let several items be picked. */
    fun interface ResultListener {
        fun onResult(isMulti: Boolean)
    }

    /**
     * setData, setArgs and setBundle are three names for the same setExtras call.
     */
    fun setData(bundle: Bundle) = setExtras(bundle)

    fun setArgs(bundle: Bundle) = setExtras(bundle)

    fun setBundle(bundle: Bundle) = setExtras(bundle)

    /**
     * setCallback and setResultListener both go through setDownloadCallback.
     */
    fun setCallback(callback: Callback) = setDownloadCallback(callback)

    fun setResultListener(listener: ResultListener) = setDownloadCallback { listener.onResult(singleSelect) }

    /** WebDownloadDialog shows no floating button after a start, so there is nothing to turn off. */
    fun setShowFloat(show: Boolean) {}

    /** WebDownloadDialog shows no tips after a start, so there is nothing to turn off. */
    fun setShowTips(show: Boolean) {}
}
