package zentetro.norvitix.video.downloader.downwebvideo

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.format.Formatter
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.check.FileNames
import zentetro.norvitix.video.downloader.download.DownloadFacade
import zentetro.norvitix.video.downloader.download.ui.DownloadParam

/**
 * The download chooser that the browser opens on a page with media: it reads the page's media from
 * the bundle (the same keys as WebDownloadDialog: web_down_key and the site's data), lists each
 * quality, and starts the one the user picks through DownloadFacade.
 */
open class DownloadDialog(protected val context: Context) {

    protected var extras: Bundle = Bundle()
    private var downloadCallback: ((Boolean) -> Unit)? = null
    private var loadListener: (() -> Unit)? = null
    var dialog: AlertDialog? = null
        private set

    /** What a detail screen hears back: whether the user started downloads. */
    interface Callback {
        fun downloadCallBack(isSuccess: Boolean)
    }

    /** Whether more than one item was started. */
    fun interface ResultListener {
        fun onResult(isMulti: Boolean)
    }

    private var resultListener: ResultListener? = null
    private var showFloat = true
    private var showTips = true

    fun setData(bundle: Bundle) {
        extras = bundle
    }

    fun setArgs(bundle: Bundle) = setData(bundle)

    fun setBundle(bundle: Bundle) = setData(bundle)

    /** Whether the floating download button shows after a start (detail screens turn it off). */
    fun setShowFloat(show: Boolean) {
        showFloat = show
    }

    fun setShowTips(show: Boolean) {
        showTips = show
    }

    fun setCallback(callback: Callback) {
        downloadCallback = { callback.downloadCallBack(it) }
    }

    fun setResultListener(listener: ResultListener) {
        resultListener = listener
    }

    fun setDownloadCallback(callback: (Boolean) -> Unit) {
        downloadCallback = callback
    }

    fun setOnLoadListener(listener: () -> Unit) {
        loadListener = listener
    }

    /** The qualities that the bundle offers, from the site's data or the single media address. */
    fun choices(): List<VideoDownloadInfo> {
        val found: List<VideoDownloadInfo>? = when (extras.getString("web_down_key")) {
            "Cloud" -> VideoDownloadInfo.parseMediaChoices(extras.getString("web_down_cloud"), "cloud")?.downCheckBeanList
            "Cloud_Download" -> VideoDownloadInfo.parseMediaChoices(extras.getString("web_down_cloud_download"), "cloud_download")?.downCheckBeanList
            "Cloud_Array" -> VideoDownloadInfo.parseMediaList(extras.getString("web_down_cloud_array"), "cloud_array")
            "TikTok" -> VideoDownloadInfo.parseTikTokJson(extras.getString("web_down_tiktok"))
            "Pornhub" -> VideoDownloadInfo.parsePornhubJson(extras.getString("web_down_porn"))
            else -> null
        }
        if (!found.isNullOrEmpty()) return found.filter { !it.downloadurl.isNullOrEmpty() }
        val url = extras.getString("web_down_url") ?: return ArrayList()
        val single = VideoDownloadInfo()
        single.downloadurl = url
        single.format = FileNames.getExtension(url)
        single.title = extras.getString("web_down_title")
        return listOf(single)
    }

    private fun label(info: VideoDownloadInfo): String {
        val quality = if (info.resolution.isNullOrEmpty()) info.format ?: "" else info.resolution
        return if (info.size > 0) quality + "  " + Formatter.formatShortFileSize(context, info.size) else quality
    }

    /** The download of one choice, named after the page title and typed by the choice's format (as WebDownloadDialog does). */
    fun paramFor(info: VideoDownloadInfo): DownloadParam {
        val title = extras.getString("web_down_title").takeUnless { it.isNullOrEmpty() } ?: info.title ?: FileNames.getBaseName(info.downloadurl)
        val format = if (info.format.isNullOrEmpty()) FileNames.getExtension(info.downloadurl) else info.format
        val param = DownloadParam().setUrl(info.downloadurl).setFileName(if (format.isEmpty()) title else "$title.$format")
            .setSrcUrl(extras.getString("down_src_url") ?: "").setSrcUrlTitle(extras.getString("web_down_title") ?: "")
            .setSource(extras.getString("down_from_key") ?: "").setUseCache(true).setMimeType("$format/*")
        info.resolution?.let { param.setResolution(it) }
        info.thumb?.let { param.setCover(it) }
        info.referer?.let { param.setReferer(it) }
        if (info.size > 0) param.setTotalBytes(info.size)
        return param
    }

    fun start(info: VideoDownloadInfo) {
        DownloadFacade.getInstance().startDownload(paramFor(info), 0)
        downloadCallback?.invoke(true)
        resultListener?.onResult(false)
    }

    open fun show() {
        val list = choices()
        if (list.isEmpty()) {
            NoVideoDialog(context).show()
            downloadCallback?.invoke(false)
            return
        }
        dialog = AlertDialog.Builder(context)
            .setTitle(extras.getString("web_down_title") ?: context.getString(R.string.downloading_text))
            .setItems(list.map { label(it) }.toTypedArray()) { _, which -> start(list[which]) }
            .show()
        loadListener?.invoke()
    }
}
