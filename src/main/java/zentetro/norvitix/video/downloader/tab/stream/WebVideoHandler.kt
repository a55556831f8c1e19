/*
 * Handles two in-page video player commands for a tab: download and share. For download, it reads
 * a JavaScript stream list from the tab's web view, parseStreams picks one mp4 stream, and
 * downloadStream builds a download request named after the tab and logs an analytics event. When
 * no stream qualifies, it shows a toast and logs a failure event instead. For share, it builds
 * share data from the tab's title and url with a bundled icon and shows a dialog. Analytics calls
 * cast the constructor's context to Activity.
 */
package zentetro.norvitix.video.downloader.tab.stream

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.tx.webkit.MimeUtils
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.download.DownloadHelper
import zentetro.norvitix.video.downloader.download.ui.DownloadParam
import zentetro.norvitix.video.downloader.share.ShareDialog
import zentetro.norvitix.video.downloader.share.ShareManager
import zentetro.norvitix.video.downloader.tab.Tab
import zentetro.norvitix.video.downloader.tab.TabController
import zentetro.norvitix.video.downloader.ui.ToastUtils
import zentetro.norvitix.video.storage.util.FileUtils
import org.json.JSONArray

class WebVideoHandler(val tab: Tab, val context: Context) : CommandHandler {

    override fun handleCommand(
        tabId: Int,
        command: String?,
        index: Int,
        arg: String?
    ): Boolean {
        // Commands are matched by prefix, so anything after the command name is ignored.
        if (command != null && command.startsWith("\$app_cmd_web_video_download")) {
            val webView = tab.webView
            // The result arrives in a callback, and true is returned right away, even when the tab
            // has no web view and nothing runs.
            webView?.evaluateJavascript("window.__localVideosUrlCache__") {
                val videoSource = parseStreams(it)
                if (videoSource != null) {
                    downloadStream(videoSource)
                } else {
                    ToastUtils.showMessage(context, "The current video does not support downloading")
                    AnalyticsProxy.onEventWithValues(
                        context as Activity,
                        "sdj_web_video",
                        "click",
                        "videoplayer",
                        "downloadfalse",
                        Uri.parse(tab.url).host
                    )
                }
            }
            return true
        } else if (command != null && command.startsWith("\$app_cmd_web_video_share_wx")) {
            try {
                val opts = BitmapFactory.Options()
                opts.inTargetDensity = 480
                // With inScaled false, the decoded icon keeps the resource's own pixel size.
                opts.inScaled = false
                val resID = R.drawable.share_icon_youtube
                val thumbnail = BitmapFactory.decodeResource(context.resources, resID, opts)
                val description = context.resources.getString(R.string.share_web_description)
                val shareData = ShareManager.COMPANION.builder(context)
                    .setTitle(tab.title)
                    .setBitmap(thumbnail)
                    .setDescription(description)
                    .setUrl(tab.url)
                    .build()
                ShareDialog(context, shareData).show()


                AnalyticsProxy.onEventWithValues(
                    context as Activity,
                    "sdj_web_video",
                    "click",
                    "videoplayer",
                    "share",
                    "youtube"
                )
                // Reached only if every step, including the Activity cast, succeeds; any exception
                // falls through to return false, possibly after the dialog was already shown.
                return true

            } catch (e: Exception) {
            }
        }
        return false
    }

    // Picks the best mp4 stream up to 1080p; itag 22 is taken right away
    private fun parseStreams(streamUrls: String?): VideoSource? {
        streamUrls?: return null
        var bestVideo: VideoSource? = null
        try {
            val list = JSONArray(streamUrls)
            for (i in 0 until list.length()) {
                val item = list.getJSONObject(i)
                val mimeType = item.optString("mimeType")
                if (mimeType.contains("video/mp4")) {
                    val qualityLabel = item.optString("qualityLabel")
                    // A label like "720p" gives 720; a label that does not parse stays 0 and is
                    // then rejected by the check against the current pick, which is at least 0.
                    var currentQuality = 0
                    try {
                        val q = qualityLabel.replace("p", "")
                        currentQuality = q.toInt()
                    } catch (e: Exception) {
                    }
                    // Only qualities up to 1080 and strictly above the current pick replace it, so
                    // a tie keeps the earlier stream.
                    if (currentQuality <= 1080 && currentQuality > (bestVideo?.quality ?: 0)) {
                        val uri = item.optString("url")
                        val audioQuality = item.optString("audioQuality")
                        val itag = item.optInt("itag")
                        // An entry needs both a url and an audio quality to be picked.
                        if (uri.isNotEmpty() && audioQuality.isNotEmpty()) {
                            val temp = VideoSource(uri, currentQuality, "video/mp4")
                            // An itag of 22 that passes the checks above ends the scan at once,
                            // even if a higher quality follows.
                            if (itag == 22) {
                                bestVideo = temp
                                break
                            } else {
                                bestVideo = temp
                            }
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
        }
        // Null when no entry qualified or the string was not a JSON array.
        return bestVideo
    }

    private class VideoSource(
      val url: String,
      val quality: Int,
      val mimeType: String
    )

    private fun downloadStream(bestVideo: VideoSource) {
        /**
         * Falls back to mp4 when the MIME type maps to no extension.
         */
        val extension = MimeUtils.guessExtensionFromMimeType(bestVideo.mimeType) ?: "mp4"
        var title = FileUtils.fileNameFilter(tab.title)
        /**
         * An empty filtered title falls back to the filtered url, then to a fixed name.
         */
        if (title.isNullOrEmpty()) {
            title = FileUtils.fileNameFilter(tab.url) ?: "youtube_video"
        }
        val downloadParam = DownloadParam()
            .setSrcUrl(tab.url)
            .setUrl(bestVideo.url)
            .setMimeType(bestVideo.mimeType)
            .setFileName("$title.$extension")
            .setReferer(TabController.getCurrentTabKey())
            .setUseCache(true)
            .setCaller("webpage")

        val webView = tab.webView
        /**
         * Without an Activity behind the web view, the download is only prepared.
         */
        val activity = webView?.context as? Activity
        if (activity != null) {
            DownloadHelper.startDownload(activity, downloadParam)
        } else {
            DownloadHelper.prepareDownload(downloadParam)
        }
        val host = Uri.parse(tab.url).host
        AnalyticsProxy.onEventWithValues(
            context as Activity,
            "sdj_web_video",
            "click",
            "videoplayer",
            "download",
            host
        )
    }

    companion object
}
