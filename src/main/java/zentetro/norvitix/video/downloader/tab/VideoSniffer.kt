/*
 * Intercepts a web view's download request for two specific hosts and, for any path not ending in
 * .mp4, reads a page-side JavaScript cache to swap in a better video url and file name.
 * onDownloadRequest filters the request, evaluates the global cache object, and passes the
 * resulting string to findCachedVideo. findCachedVideo parses that string as a JSON object of url
 * groups and returns the highest-bitrate mp4 entry from the group that contains the requested url.
 * stripTitle turns that entry's text into a file name.
 */
package zentetro.norvitix.video.downloader.tab

import android.app.Activity
import android.net.Uri
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.download.DownloadHelper
import zentetro.norvitix.video.downloader.download.ui.DownloadParam
import zentetro.norvitix.video.storage.util.FileUtils
import zentetro.norvitix.video.storage.util.RegexPatterns
import org.json.JSONObject
import java.util.regex.Pattern

class VideoSniffer {

    fun onDownloadRequest(
        webView: CustomWebView?,
        webUrl: String,
        downloadUrl: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        title: String,
        contentLength: Long
    ): Boolean {
        if (webView == null) return false
        // The request is handled if either the page host or the download host matches, and is
        // rejected only when both differ.
        if (UrlUtils.getHost(webUrl) != "mobile.twitter.com" &&
            UrlUtils.getHost(downloadUrl) != "video.twimg.com"
        ) return false
        try {
            // This holds the whole path, not just its last segment; a path ending in .mp4 goes to
            // the default handler, and a parse failure just continues.
            val lastPathSegment = Uri.parse(downloadUrl).path
            if (lastPathSegment?.endsWith(".mp4") == true) return false
        } catch (e: Exception) {
        }
        // The cache lookup runs asynchronously, so the method returns true below before the
        // download has actually started.
        webView.evaluateJavascript("window.__localVideosUrlCache__") { localVideoUrl ->
            val cachedVideo = findCachedVideo(downloadUrl, localVideoUrl)
            // Without a cache match the original url is kept and the file name stays empty; the
            // content disposition is always cleared.
            val d = DownloadParam()
                .setSource("detect")
                .setSrcUrl(webUrl)
                .setUrl(cachedVideo?.url ?: downloadUrl)
                .setSrcUrlTitle(title)
                .setUserAgent(userAgent)
                .setContentDisposition("")
                .setMimeType(mimetype)
                .setReferer(webUrl)
                .setFileName(cachedVideo?.fileName ?: "")
                .setTotalBytes(contentLength)
                .setUseCache(true)
                .setCaller("webpage")
            // A web view not hosted by an Activity only gets the download prepared, not started.
            val activity = webView.context as? Activity
            if (activity != null) {
                DownloadHelper.startDownload(activity, d)
            } else {
                DownloadHelper.prepareDownload(d)
            }
        }
        return true
    }

    // Finds the cached entry group containing the url and returns its highest-bitrate mp4
    private fun findCachedVideo(url: String, jsonSource: String?): CachedVideo? {
        jsonSource ?: return null
        try {
            val jsonRoot = JSONObject(jsonSource)
            val keyIt = jsonRoot.keys()
            while (keyIt.hasNext()) {
                val key = keyIt.next()
                val cachedUrls = jsonRoot.getJSONArray(key)
                // First pass: a group qualifies only if one of its entries has exactly the
                // requested url, and the first such group ends the search even if it holds no mp4.
                var knownTweetIdComes = false
                for (i in 0 until cachedUrls.length()) {
                    val cachedItem = cachedUrls.getJSONObject(i)
                    val cachedUrl = cachedItem.optString("url")
                    if (url == cachedUrl) {
                        knownTweetIdComes = true
                        break
                    }
                }
                if (!knownTweetIdComes) continue
                var cachedVideo: CachedVideo? = null
                for (i in 0 until cachedUrls.length()) {
                    val cachedItem = cachedUrls.getJSONObject(i)
                    if (cachedItem.optString("content_type") == "video/mp4") {
                        val cachedVideoUrl = cachedItem.optString("url")
                        val bitrate = cachedItem.optInt("bitrate")
                        val fullText = cachedItem.optString("full_text")
                        // best restarts from the current pick on each entry, so an entry must beat
                        // the highest bitrate seen so far; because the start is 0, entries with a
                        // missing or zero bitrate are never chosen. Example: bitrates 832000 then
                        // 2176000 pick the second.
                        var best = cachedVideo?.bitrate ?: 0
                        var fileName = stripTitle(fullText)
                        // Names are capped at 40 characters before the extension is added.
                        if (fileName.length > 40) {
                            fileName = fileName.substring(0, 40)
                        }
                        fileName = "$fileName.mp4"
                        if (best < bitrate && !cachedVideoUrl.isNullOrEmpty()) {
                            best = bitrate
                            cachedVideo = CachedVideo(best, cachedVideoUrl, fileName)
                        }
                    }
                }
                return cachedVideo
            }
        } catch (e: Throwable) {
        }
        // Any JSON error, including a result that is not an object, ends here with null.
        return null
    }

    private fun stripTitle(fullText: String): String {
        var video_title = fullText
        video_title = RegexPatterns.WEB_URL.matcher(video_title).replaceAll("")
        // Common HTML entities such as &amp; are removed entirely rather than decoded.
        video_title = Pattern.compile("&{1}(amp;|lt;|gt;|apos;|quot;|nbsp;|copy;|reg;|ensp;){1}")
            .matcher(video_title).replaceAll("")
        video_title = FileUtils.fileNameFilter(video_title)
        video_title = video_title.replace("\n", "")
        return video_title
    }

    private class CachedVideo(
        val bitrate: Int,
        val url: String,
        val fileName: String
    )

    companion object
}
