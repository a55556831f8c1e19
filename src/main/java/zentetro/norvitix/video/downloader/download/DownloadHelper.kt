/*
 * Turns a download request into a scheduled download. startDownload first checks the storage
 * permission. prepareDownload works out a file name and MIME type, and onDownloadStarted posts the
 * work and shows a popup. processDownloads then checks each request: storage state, free space,
 * URL parsing, cookie and header attachment, and hidden or HLS placement, before a callback
 * decides how the scheduler is called. The DownloadParam objects are changed in place at each
 * step, so later steps read the values set by earlier ones.
 */
package zentetro.norvitix.video.downloader.download

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.view.View
import com.sysatro.async.BusyManager
import com.tx.webkit.CookieManager
import com.tx.webkit.CookieSyncManager
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.check.FileNames
import zentetro.norvitix.video.downloader.download.base.DownloadUtil
import zentetro.norvitix.video.downloader.download.ui.DownloadParam
import zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.share.ShareHelper
import zentetro.norvitix.video.downloader.ui.ClickPopupMenu
import zentetro.norvitix.video.downloader.ui.ToastUtils
import zentetro.norvitix.video.logging.Logger
import zentetro.norvitix.video.storage.util.EncodingUtils
import zentetro.norvitix.video.storage.util.FileUtils
import zentetro.norvitix.video.storage.util.RomChecker
import zentetro.norvitix.video.downloader.utils.FileManager
import android.webkit.URLUtil
import android.net.WebAddress
import java.io.File
import java.net.URLDecoder
import java.util.UUID

object DownloadHelper {

    private var URL_PATTERN = "^htt(?:p|ps)://(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)/youku/.*"

    /**
     * 将编码的文件名解码
     */
    private fun decodeFileName(fileName: String?): String? {
        // Null or empty input returns null. If convertCharset throws, the value already
        // URL-decoded on the line before it is returned instead.
        var decodeFileName: String? = null

        if (fileName != null && fileName.isNotEmpty()) {
            try {
                val charset = EncodingUtils.detectCharset(fileName)

                //if charset is UTF-8
                if ("UTF-8".equals(charset ?: "", ignoreCase = true)) {
                    decodeFileName = URLDecoder.decode(fileName, "UTF-8")
                } else {
                    decodeFileName = URLDecoder.decode(
                            EncodingUtils.convertToUtf8(fileName, "UTF-8"), "UTF-8")
                    decodeFileName = EncodingUtils.convertCharset(decodeFileName, charset)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return decodeFileName
    }

    fun startDownload(activity: Activity, request: DownloadParam) {
        // When the permission is missing, prepareDownload is handed to ShareHelper as the callback
        // instead of being called here.
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ShareHelper.INSTANCE.requestStoragePermission(activity) { prepareDownload(request) }
        } else {
            prepareDownload(request)
        }
    }

    /**
     * The order matters: decode, then guess only if the result is empty, then truncate, then
     * derive the MIME type from the final name's extension, and only then start.
     */
    fun prepareDownload(request: DownloadParam) {
        //对于文件名直接编码情况进行转码
        var fileName = decodeFileName(request.fileName) ?: ""
        if (fileName.isEmpty()) {
            fileName = guessFileName(request.url, request.contentDisposition, request.mimeType)
        }
        // Keeps the last 128 characters so the extension survives; a 200-character name keeps
        // characters 72 through 199.
        if (fileName.length > 128) {
            fileName = fileName.substring(fileName.length - 128)
        }

        request.setFileName(fileName)
        val extName = FileNames.getExtension(fileName)
        request.setMimeType(fixMimeType(request.mimeType, extName))
        onDownloadStarted(request)
    }

    // 对 application/octet-stream 按扩展名修正 mimetype
    private fun fixMimeType(mimeType: String, extName: String): String {
        var mimeType = mimeType
        if ("application/octet-stream" == mimeType) {
            if ("pdf".equals(extName, ignoreCase = true)) {
                return "application/pdf"
            }
            if ("doc".equals(extName, ignoreCase = true)) {
                mimeType = "application/msword"
            }
        }

        return mimeType
    }

    /**
     * Guess file name by url, mimetype and Content-disposition header.
     */
    private fun guessFileName(url: String, contentDisposition: String?, mimeType: String?): String {
        // fileName starts as the raw header and is replaced step by step. Any branch that finds a
        // usable name returns it; otherwise URLUtil.guessFileName is given whatever fileName holds
        // at the end.
        var fileName: String? = contentDisposition
        var charset: String? = null
        if (!TextUtils.isEmpty(contentDisposition)) {
            // Handles a Base64 encoded-word. Splitting "filename==?UTF-8?B?YWJj?=" on '?' gives
            // five pieces; the second-to-last, "YWJj", is the payload that gets decoded.
            if (contentDisposition!!.contains("?UTF-8?B?")) {
                val s = contentDisposition.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val decode = Base64.decode(s[s.size - 2], 0)
                fileName = String(decode)
                return fileName
            }
        }
        // Runs even when the header is empty. The conversion path then depends on a Meizu ROM
        // check and on API level 15.
        charset = EncodingUtils.detectCharset(contentDisposition)
        if (charset != null) {
            if (RomChecker.INSTANCE.isMeizu()) {
                val convertToUtf8 = EncodingUtils.convertToUtf8(contentDisposition, charset)
                fileName = if (contentDisposition == convertToUtf8) convertToUtf8
                else EncodingUtils.convertCharset(contentDisposition, charset)
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                fileName = EncodingUtils.convertToUtf8(contentDisposition, charset)
            } else {
                fileName = EncodingUtils.convertCharset(contentDisposition, charset)
            }
        }
        try {
            // Extract file name
            if (!TextUtils.isEmpty(fileName)) {

                // The header is URL-decoded before searching for "filename=".
                val fileNameBak = URLDecoder.decode(fileName, "UTF-8")
                // parsing the file name
                var index = fileNameBak.indexOf("filename=")
                if (index != -1 && index + 9 < fileNameBak.length) {
                    // For `attachment; filename="a.mp4"`, the quote after "filename=" bumps index
                    // by one, so adding 9 lands after the quote. end drops the trailing quote,
                    // giving "a.mp4".
                    if (fileNameBak[index + 9] == '"') {
                        index++
                    }
                    val end = if (fileNameBak[fileNameBak.length - 1] == '"') fileNameBak.length - 1 else fileNameBak.length
                    index += 9
                    val tmpFileName = fileNameBak.substring(index, end)

                    val split = tmpFileName.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // If the extracted value still contains ';'-separated parts, parsing is left
                    // to URLUtil with the decoded header.
                    if (split.size > 1) {
                        return URLUtil.guessFileName(url, fileNameBak, mimeType)
                    }
                    val urlGuess = FileUtils.getFileNameFromUrl(url)
                    // 优先使用带扩展名的文件名
                    if (!TextUtils.isEmpty(tmpFileName)) {
                        // A header name with a dot wins. A name without a dot wins only when the
                        // URL's name exists and also lacks a dot. Otherwise a non-empty URL name
                        // is used, and if neither applies, the query parameter is tried next.
                        if (tmpFileName.indexOf('.') >= 0) {
                            return tmpFileName
                        } else if (!TextUtils.isEmpty(urlGuess) && urlGuess.indexOf('.') < 0) {
                            return tmpFileName
                        }
                    }
                    if (!TextUtils.isEmpty(urlGuess)) {
                        return urlGuess
                    }
                }
            }

            //for url with filename parameter
            val uri = Uri.parse(url)
            // For URLs carrying a filename query parameter, the value is URL-decoded and the part
            // after the last '/' is kept, so "dir/clip.mp4" gives "clip.mp4". A value ending in
            // '/' is skipped.
            var queryFileName = uri.getQueryParameter("filename")

            if (!TextUtils.isEmpty(queryFileName)) {
                queryFileName = URLDecoder.decode(queryFileName, "UTF-8")
                if (!queryFileName!!.endsWith("/")) {
                    val startIndex = queryFileName.lastIndexOf('/') + 1
                    if (startIndex >= 0) {
                        return queryFileName.substring(startIndex)
                    }
                }
            }
        } catch (e: Exception) {
            // Decoding failures land here and fall through to URLUtil. It receives the
            // charset-converted header, not the URL-decoded one.
            e.printStackTrace()
        }

        return URLUtil.guessFileName(url, fileName, mimeType)
    }

    /**
     * Cleans the name of characters that are invalid for folders, posts the download, shows the
     * popup, then records an analytics event chosen by the caller field.
     */
    private fun onDownloadStarted(param: DownloadParam) {

        // 替换文件名中不能用作目录名的字符
        if (FileManager.isInvalidFileName(param.fileName)) {
            val fileName = FileManager.replaceInvalidFolderName(param.fileName)
            param.setFileName(fileName)
        }

        postDownload(AppGlobals.getAppContext(), param)
        showDownloadingBar(param)

        if ("newsVideo" == param.caller) {
            AnalyticsProxy.onEventWithValues(
                    AppGlobals.getCurrentActivity(),
                    "sdj_newsdetail",
                    "click",
                    "videodetail",
                    "",
                    "confirm")
        } else if ("playVideo" == param.caller) {
            AnalyticsProxy.onEventWithValues(
                    AppGlobals.getCurrentActivity(),
                    "sdj_newsdetail_player",
                    "click",
                    "videoplayer",
                    "",
                    "confirm")
        } else {
            // Callers other than "newsVideo" and "playVideo" log a generic start event carrying
            // the extension and the URL.
            AnalyticsProxy.onEventWithValues(
                    AppGlobals.getCurrentActivity(),
                    "sdj_download",
                    "start",
                    "",
                    FileNames.getExtension(param.fileName),
                    param.url
            )
        }
    }

    /**
     * Shows the toast and logs a fail event tagged with the MIME type.
     */
    private fun showFailure(errorMessageId: Int, mimeType: String?) {
        ToastUtils.showMessageRes(AppGlobals.getAppContext(), errorMessageId)
        AnalyticsProxy.onEventValues(
                "sdj_download",
                "fail",
                mimeType,
                null)
    }

    fun postDownload(context: Context, dp: DownloadParam) {
        // The checks in processDownloads run when BusyManager runs this Runnable, not inline in
        // the caller.
        BusyManager.post(Runnable { downloadSingle(context, dp) })
    }

    fun downloadSingle(context: Context, dp: DownloadParam) {
        // downloadSingle and startTask differ only in the scheduler call made once the checks
        // pass.
        processDownloads(context, listOf(dp)) { DownloadScheduler.createAndStartDownload(dp) }
    }

    fun startTask(context: Context, dp: DownloadParam) {
        processDownloads(context, listOf(dp)) { DownloadScheduler.createAndStartUniqueDownload(dp) }
    }

    fun downloadAll(context: Context, dps: List<DownloadParam>) {
        // The callback does nothing per item. saveGroupTasks receives the full list after
        // processDownloads returns, whatever happened to each item.
        processDownloads(context, dps) {}
        DownloadScheduler.saveGroupTasks(dps)
    }

    /**
     * Any failed check returns from the whole method, so the remaining items are not processed and
     * doneTask is not called for them. doneTask runs once for each item that passes, after its
     * fields are set.
     */
    fun processDownloads(
            context: Context,
            dps: List<DownloadParam>,
            doneTask: () -> Unit) {
        for (param: DownloadParam in dps) {
            // The mounted-storage check applies only when the MIME type is empty.
            if (TextUtils.isEmpty(param.mimeType) && Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                showFailure(R.string.download_no_sdcard1, param.mimeType)
                return
            }

            if (TextUtils.isEmpty(param.parentFolder)) {
                param.setParentFolder(BrowserSettings.instance.defaultDownloadDir)
            }

            var contentLength = param.totalBytes
            // A size at or below 1 MiB, including an unknown 0, is treated as 5 MiB for the space
            // check. 3 MiB stays 3 MiB.
            if (contentLength <= 1048576L) {
                contentLength = 5242880L
            }

            val checker = DiskSpaceChecker.getInstance(context)
            if (!checker.hasEnoughSpace(File(param.parentFolder), contentLength, 4)) {
                showFailure(R.string.download_check_space_toast, param.mimeType)
                Logger.e("DownloadHelper", " download no enough space.")
                return
            }

            // The path is escaped through escapePath and the URL is rebuilt. A parse failure is
            // only logged and skips the item without a toast.
            var webAddress: WebAddress? = null
            try {
                webAddress = WebAddress(param.url)
                val path = webAddress!!.path
                webAddress.path = escapePath(path)
            } catch (e: Exception) {
                Logger.e("DownloadHelper", "Exception trying to parse url:" + param.url)
                return
            }

            val addressString = webAddress!!.toString()
            val uri = Uri.parse(addressString).toString()
            param.setUrl(uri)

            var cookie: String
            try {
                // An explicit cookie wins. Otherwise the cookie store is read for the normalized
                // URL, which must already be set above. Any exception leaves the cookie empty.
                if (param.cookie.isEmpty()) {
                    CookieSyncManager.createInstance(context)
                    cookie = CookieManager.getInstance().getCookie(param.url)
                } else {
                    cookie = param.cookie
                }
            } catch (e: Exception) {
                cookie = ""
            }

            // Headers are added only for non-empty values.
            if (!TextUtils.isEmpty(cookie)) {
                param.addHeader("cookie", cookie)
            }
            if (!TextUtils.isEmpty(param.userAgent)) {
                param.addHeader("User-Agent", param.userAgent)
            }
            if (!TextUtils.isEmpty(param.referer)) {
                param.addHeader("Referer", param.referer)
            }

            if (DownloadViewModel.isHiddenFile(param.fileName)) {
                param.setHidden(true)

                // The file goes to parentFolder + "/." + 32 hex characters, the UUID without its
                // dashes, giving it a dot-prefixed name.
                param.setFilePath(param.parentFolder + File.separator + "." + UUID.randomUUID().toString().replace("-", ""))
            }

            // An HLS playlist is fetched into a hidden folder of its own, where its segments
            // follow; the local playlist is then written under the file name.
            if (DownloadUtil.isM3U8(param.fileName) || DownloadUtil.isM3U8(Uri.parse(param.url).path)) {
                param.setM3u8(true)
                param.setM3u8Folder(param.parentFolder + File.separator + "." + UUID.randomUUID().toString().replace("-", ""))
            }

            doneTask()
        }


    }


    /**
     * Nothing is shown without a current activity. At or above maxDownloadNum running downloads, a
     * fault icon and the "unfinished running" text appear; below it, the download animation plays.
     */
    fun showDownloadingBar(dp: DownloadParam) {
        val activity = AppGlobals.getCurrentActivity()
        if (activity != null) {
            val toast = ClickPopupMenu(activity)
            if (DownloadScheduler.runningCount >= DownloadScheduler.maxDownloadNum) {
                val string = AppGlobals.getAppContext().getString(R.string.unfinished_running)
                toast.setContent(R.drawable.abc_download_fault, string, R.string.credit_click_to_get_more)
            } else {
                val string = AppGlobals.getAppContext().getString(R.string.downloading_text)
                toast.setAnimationContent(R.raw.download, string, R.string.credit_click_to_get_more)
            }

            // A click logs a check_detail event with the URL and opens the download list from the
            // clicked view's context.
            toast.setListener(View.OnClickListener { view ->
                AnalyticsProxy.onEventWithValues(
                        AppGlobals.getCurrentActivity(),
                        "sdj_download",
                        "check_detail",
                        "",
                        "",
                        dp.url)

                val context = view.context

                BrowserHelper.openDownloads(context)
            })
            toast.show()
        }

    }

    // 将路径中的 [ ] | 转成 %xx
    fun escapePath(path: String): String {
        // Returns the same string when none of the three characters occur. Otherwise each one
        // becomes '%' plus lowercase hex: '[' becomes "%5b", ']' becomes "%5d", '|' becomes "%7c".
        // All other characters, spaces included, are kept as they are.
        val cs = path.toCharArray()
        if (!cs.any { it == '[' || it == ']' || it == '|' }) return path
        val buf = StringBuilder("")
        for (c in cs) {
            if (c == '[' || c == ']' || c == '|') {
                buf.append('%').append(Integer.toHexString(c.toInt()))
            } else {
                buf.append(c)
            }
        }
        return buf.toString()
    }
}
