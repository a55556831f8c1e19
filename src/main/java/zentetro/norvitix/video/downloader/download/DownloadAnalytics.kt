/*
 * Reports download lifecycle events for a DownloadItemData. Each of the four reporters builds a
 * string map of source, website and media type and sends it through logEvent. The success, fail
 * and finish reporters also fill a SegBean with size, new-or-again status, download and source
 * URLs, hosts and digests, and pass it to AnalyticsProxy.fetchConfig. Every value comes from the
 * item or the current clock, and nothing is stored between calls.
 */
package zentetro.norvitix.video.downloader.download

import android.util.Base64
import com.common.unit.AppStateChecker
import com.common.unit.CacheDirectories
import com.common.unit.AnalyticsLogger.logEventWithParams as logEvent
import com.common.unit.report.StatReport.ReportEvent.SegBean
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel
import us.zaltemex.common.utils.normalizeUrl
import kotlin.math.roundToInt

/**
 * Unified Analytics Facade
 *
 */
class DownloadAnalytics {

    /**
     * Event Reporter
     */
    companion object DownloadEventReporter {

        /** Download started */
        fun reportDownloadStart(item: DownloadItemData) {
            // The start report sends only the map, with no SegBean.
            val eventMap = HashMap<String, String>()
            eventMap.put("source", item.source)
            item.url?.let { eventMap.put("website", it) }
            when {
                DownloadViewModel.isPhoto(item.getFileAbsName())-> eventMap.put("type", "photo")
                DownloadViewModel.isMusic(item.getFileAbsName())-> eventMap.put("type", "music")
                DownloadViewModel.isVideo(item.getFileAbsName()) || DownloadViewModel.isVideoStream(item.getFileAbsName()) -> eventMap.put("type", "video")
                else -> eventMap.put("type", "${item.url}")
            }
            logEvent("dl_download_start", eventMap)
        }

        /** Download successfully */
        fun reportDownloadSuccess(item: DownloadItemData,retry:Boolean?=null) {
            val eventMap = HashMap<String, String>()
            eventMap.put("source", item.source)
            item.url?.let { eventMap.put("website", it) }
            when {
                DownloadViewModel.isPhoto(item.getFileAbsName()) -> eventMap.put("type", "photo")
                DownloadViewModel.isMusic(item.getFileAbsName()) -> eventMap.put("type", "music")
                DownloadViewModel.isVideo(item.getFileAbsName()) || DownloadViewModel.isVideoStream(item.getFileAbsName()) -> eventMap.put("type", "video")
                else -> eventMap.put("type", "${item.url}")
            }
            // These keys carry a trailing comma, so any consumer must match that spelling.
            // download_duration is milliseconds since startDownloadTime: started at 10,000 and
            // reported at 70,000 gives 60000.
            eventMap.put("duration,", "${item.duration}")
            eventMap.put("video_size,", "${item.totalBytes}")
            eventMap.put("resolution,", item.resolution)
            eventMap.put("download_duration,", "${System.currentTimeMillis() - item.startDownloadTime}")
            logEvent("dl_download_success", eventMap)
            val segBean = SegBean()
             // A positive lastRealResumeTime marks a resumed download. It decides between "new"
             // and "again" only when retry is null.
             val isReload = item.lastRealResumeTime > 0L
            segBean.setAction(item.source)
            // retry参数：如果外部指定了retry，优先使用；否则根据lastRealResumeTime推断
            if (retry == null) {
                segBean.setArrt(if (!isReload) "new" else "again")
            } else {
                segBean.setArrt(if (retry) "again" else "new")
            }
            // Bytes become megabytes (divisor 1,000,000) rounded to two decimals. For example,
            // 12,345,678 bytes gives 1234.5678 after the scaling, rounds to 1235, and yields
            // 12.35.
            val sizeMB = (item.totalBytes / 1000000f * 100.0f).roundToInt() / 100.0f
            segBean.setSize(sizeMB)
            segBean.setExt(CacheDirectories.getExtension(item.getFileAbsName())) // 传递扩展名

            segBean.setDownName(item.title)
            segBean.setDownUrl(item.url)
            segBean.setDownHost(UrlUtils.getHost(item.url))
            // downMid digests the raw download URL, while ext3 below digests the normalized URL.
            // Two URLs that normalize alike therefore share ext3 but may differ in downMid.
            segBean.setDownMid(AppStateChecker.digest(item.url))
            segBean.setTitle(item.srcUrlTitle)
            segBean.url = item.srcUrl
            segBean.setHost(UrlUtils.getHost(item.srcUrl))
            try {
                // A null URL is encoded as an empty string, so the fallback text is set only if
                // encoding throws. With Base64.DEFAULT the output is line-wrapped and ends with a
                // newline.
                val urlText = item.url ?: ""
                val b64Url: String = Base64.encodeToString(
                    urlText.toByteArray(Charsets.UTF_8), Base64.DEFAULT
                )
                segBean.setExt2(b64Url)
            } catch (e: Exception) {
                segBean.setExt2("url is null")
            }


            segBean.setExt3(AppStateChecker.digest(normalizeUrl(item.url ?: "")))
            AnalyticsProxy.fetchConfig("tvp_browser_dl_start", segBean)
        }

        /** Download failed */
        fun reportDownloadFail(item: DownloadItemData, cause: String) {
            val eventMap = HashMap<String, String>()
            eventMap.put("error", cause)
            eventMap.put("source", item.source)
            item.url?.let { eventMap.put("website", it) }
            when {
                // Unlike the other reporters, the failure report classifies the type from the URL
                // rather than the file name.
                DownloadViewModel.isPhoto(item.url) -> eventMap.put("type", "photo")
                DownloadViewModel.isMusic(item.url) -> eventMap.put("type", "music")
                DownloadViewModel.isVideo(item.url) || DownloadViewModel.isVideoStream(item.url) -> eventMap.put("type", "video")
                else -> eventMap.put("type", "${item.url}")
            }
            logEvent("dl_download_fail", eventMap)


            val segBean = SegBean()
            val isReload = item.lastRealResumeTime > 0L
            segBean.setAction(item.source)
            // Here the status always follows lastRealResumeTime, with no caller override.
            segBean.setArrt(if (!isReload) "new" else "again")
            val sizeMB = (item.totalBytes / 1000000f * 100.0f).roundToInt() / 100.0f
            segBean.setSize(sizeMB)
            // Speed is averageSpeed divided by 1024, rounded to two decimals; 5120 gives 5.0.
            val speedKBps = (item.averageSpeed / 1024 * 100.0f).roundToInt() / 100.0f

            segBean.setSpeed(speedKBps)
            segBean.setExt(CacheDirectories.getExtension(item.getFileAbsName())) // 传递扩展名

            // The cause is recorded twice, as error in the map and as errcode in the bean.
            segBean.setErrcode(cause)
            segBean.setDownName(item.title)
            segBean.setDownUrl(item.url)
            segBean.setDownHost(UrlUtils.getHost(item.url))
            segBean.setDownMid(AppStateChecker.digest(item.url))

            segBean.setTitle(item.srcUrlTitle)
            segBean.url = item.srcUrl
            segBean.setHost(UrlUtils.getHost(item.srcUrl))

            // Elapsed milliseconds are counted from the last real resume for a resumed download,
            // otherwise from the download start. For example, resumed at 50,000 and failing at
            // 80,000 gives 30000.
            segBean.segTimes = System.currentTimeMillis() - if (isReload) item.lastRealResumeTime else item.startDownloadTime

            try {
                val urlText = item.url ?: ""
                val b64Url: String = Base64.encodeToString(
                    urlText.toByteArray(Charsets.UTF_8), Base64.DEFAULT
                )
                segBean.setExt2(b64Url)
            } catch (e: java.lang.Exception) {
                segBean.setExt2("url is null")
            }
            segBean.setExt3(AppStateChecker.digest(normalizeUrl(item.url ?: "")))
            AnalyticsProxy.fetchConfig("tvp_browser_dl_fail", segBean)
        }

        /** Download finish */
        fun reportDownloadFinish(item: DownloadItemData) {
            // The map matches the success report's fields but is logged as dl_download_finish. The
            // bean here also carries speed and segTimes.
            val eventMap = HashMap<String, String>()
            eventMap.put("source", item.source)
            item.url?.let { eventMap.put("website", it) }
            when {
                DownloadViewModel.isPhoto(item.getFileAbsName())-> eventMap.put("type", "photo")
                DownloadViewModel.isMusic(item.getFileAbsName())-> eventMap.put("type", "music")
                DownloadViewModel.isVideo(item.getFileAbsName()) || DownloadViewModel.isVideoStream(item.getFileAbsName()) -> eventMap.put("type", "video")
                else -> eventMap.put("type", "${item.url}")
            }
            eventMap.put("duration,", "${item.duration}")
            eventMap.put("video_size,", "${item.totalBytes}")
            eventMap.put("resolution,", item.resolution)
            eventMap.put("download_duration,", "${System.currentTimeMillis() - item.startDownloadTime}")
            logEvent("dl_download_finish", eventMap)


            val segBean = SegBean()
            val isReload = item.lastRealResumeTime > 0L
            segBean.setAction(item.source)
            segBean.setArrt(if (!isReload) "new" else "again")
            val sizeMB = (item.totalBytes / 1000000f * 100.0f).roundToInt() / 100.0f
            segBean.setSize(sizeMB)

            val speedKBps = (item.averageSpeed / 1024 * 100.0f).roundToInt() / 100.0f
            segBean.setSpeed(speedKBps)
            segBean.setExt(CacheDirectories.getExtension(item.getFileAbsName())) // 传递扩展名

            segBean.setDownName(item.title)
            segBean.setDownUrl(item.url)
            segBean.setDownHost(UrlUtils.getHost(item.url))
            segBean.setDownMid(AppStateChecker.digest(item.url))

            segBean.setTitle(item.srcUrlTitle)
            segBean.url = item.srcUrl
            segBean.setHost(UrlUtils.getHost(item.srcUrl))
            // Uses the same elapsed-time rule as the failure report, choosing resume time or start
            // time by isReload.
            segBean.segTimes = System.currentTimeMillis() - if (isReload) item.lastRealResumeTime else item.startDownloadTime
            try {
                val urlText = item.url ?: ""
                val b64Url: String = Base64.encodeToString(
                    urlText.toByteArray(Charsets.UTF_8), Base64.DEFAULT
                )
                segBean.setExt2(b64Url)
            } catch (e: java.lang.Exception) {
                segBean.setExt2("url is null")
            }
            // An empty string is digested when the URL is null, so every null-URL item gets the
            // same ext3.
            segBean.setExt3(AppStateChecker.digest(normalizeUrl(item.url ?: "")))


            AnalyticsProxy.fetchConfig("tvp_browser_dl_succ", segBean)
        }
    }
}
