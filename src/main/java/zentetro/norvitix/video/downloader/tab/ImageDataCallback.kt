/*
 * Saves image bytes fetched by the web view extension to the default download directory. It is
 * installed as the browser tab's image listener, and each callback unregisters it first, so one
 * request leads to at most one save. The bytes are probed for type and size, and the shared name
 * gets a matching extension. The file is then written on a background coroutine; on the main
 * thread, and only with storage permission, the image is registered through ShareHelper and a
 * success toast is shown.
 */
package zentetro.norvitix.video.downloader.tab

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import com.tx.webkit.MimeUtils
import com.tx.webkit.WebView
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.check.FileNames
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.share.ShareHelper
import zentetro.norvitix.video.downloader.ui.ToastUtils
import zentetro.norvitix.video.downloader.workAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.BufferedSink
import okio.Okio
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * fileName is a Ref shared with the caller, so the extension rewrite done here is visible through
 * the same object.
 */
internal class ImageDataCallback(
    private val tab: Tab,
    private val fileName: Ref.ObjectRef<String>
) : TabExtensionClient.ImageQueryCallback {

    override fun onAsyncQueryImages(webview: WebView?, imageurls: Array<String>?) {
        (tab.getContent() as? BrowserTab)?.getExtensionClient()?.setImageListener(null)
    }

    /**
     * 这里返回的数据就是需要的图片数据，可以直接写入本地
     */
    override fun onAsyncGetImageDataForUrl(webview: WebView?, url: String?, data: ByteArray?) {
        (tab.getContent() as? BrowserTab)?.getExtensionClient()?.setImageListener(null)

        // Payloads under 16 bytes are dropped silently, with no file and no toast.
        if (data == null || data.size < 16) {
            return
        }

        // With inJustDecodeBounds set, decoding fills only outMimeType, outWidth and outHeight and
        // allocates no bitmap; these values are reused later for registration.
        val opts = BitmapFactory.Options().apply {
            this.inJustDecodeBounds = true
        }

        BitmapFactory.decodeByteArray(data, 0, data.size, opts) // 此处只获取信息

        val imageMimeType = opts.outMimeType

        if (imageMimeType != null) {
            val extension = MimeUtils.guessExtensionFromMimeType(imageMimeType)
            if (extension != null) {
                // For example, "photo.jpg" whose bytes decode as PNG becomes "photo.png" if the
                // lookup returns png; with no type or no extension the name stays as it is.
                fileName.element = FileNames.removeExtension(fileName.element!!) + "." + extension
            }
        }

        val downloadDir = File(BrowserSettings.instance.getDefaultDownloadDir())
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }

        var fileName1 = BrowserSettings.instance.getDefaultDownloadDir() + "/" + fileName.element
        if (File(fileName1).exists()) {
            // A clash is avoided by prefixing the current Unix seconds and an underscore, so
            // "cat.png" becomes "1234_cat.png" at second 1234; only the path changes, and the name
            // passed at registration stays unprefixed.
            fileName1 = BrowserSettings.instance.getDefaultDownloadDir() + "/" + System.currentTimeMillis() / 1000 + "_" + fileName.element
        }

        val registerFileName = fileName1

        // The file is written off the main thread. A write failure skips registration below.
        workAsync {
            var sink: BufferedSink? = null
            try {
                val file = File(registerFileName)
                sink = Okio.buffer(Okio.sink(file))
                sink.write(data)
                sink.flush()
            } catch (e: Exception) {
                // a failed write is not registered
                return@workAsync
            } finally {
                if (sink != null) {
                    sink.close()
                }
            }

            withContext(Dispatchers.Main) {
                if (ContextCompat.checkSelfPermission(
                        AppGlobals.getAppContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val mimeType = if (opts.outMimeType != null) {
                        opts.outMimeType!!
                    } else {
                        "image/*"
                    }
                    ShareHelper.INSTANCE.insertImage(AppGlobals.getAppContext(), registerFileName, fileName.element!!, mimeType, opts.outWidth, opts.outHeight)
                    ToastUtils.instance.showMessageRes(AppGlobals.getAppContext(), R.string.contextmenu_save_image_success)
                }
            }
        }
    }
}
