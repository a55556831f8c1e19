/*
 * Builds and handles the long-press menu for web pages. showContextMenu fills an ActionPopupMenu
 * by hit type and passes selections to ContextMenuItemListener. Link actions do not use the hit
 * result's URL directly; they ask the web view for the focused node's href. That reply comes back
 * later as a Message on the shared handler, and handleMessage dispatches it by the request code
 * carried in arg1. Image saving asks for storage permission when needed, then requests the image
 * bytes through the web view extension and installs an ImageDataCallback to write them.
 */
package zentetro.norvitix.video.downloader.tab

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.tx.webkit.WebView
import com.tx.webkit.extension.WebViewExtension.HitTestResultExt
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.ClipboardHelper
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.download.ui.dialog.DownloadDialogHelper
import zentetro.norvitix.video.downloader.share.ShareHelper
import zentetro.norvitix.video.downloader.ui.ActionPopupMenu
import zentetro.norvitix.video.downloader.ui.PopupItemListener
import zentetro.norvitix.video.downloader.ui.ToastUtils
import zentetro.norvitix.video.storage.util.FileUtils
import zentetro.norvitix.video.storage.util.ScreenUtils
import kotlin.jvm.internal.Ref

object WebViewContextMenu : Handler.Callback {

    /**
     * This is the only message what the handler accepts; handleMessage throws for anything else.
     */
    private const val MSG_REQUEST_NODE_HREF = 102

    /**
     * Request codes travel in Message.arg1 from postNodeHrefRequest to handleMessage.
     */
    private const val REQUEST_NODE_HREF_URL = 1
    private const val REQUEST_NODE_HREF_NEW_TAB = 2
    private const val REQUEST_NODE_HREF_COPY_URL = 3
    private const val REQUEST_NODE_HREF_DOWNLOAD = 4

    /**
     * The handler is built with this object as its callback on the thread that first touches
     * WebViewContextMenu, so replies are handled on that thread.
     */
    private val handler = Handler(this)

    /**
     * 弹出长按网页菜单
     */
    fun showContextMenu(context: Context,
                        tab: Tab,
                        x: Int,
                        y: Int,
                        resultExt: HitTestResultExt) {
        val type = resultExt.type
        val extra = resultExt.extra

        val popupMenu = ActionPopupMenu(context, ScreenUtils.dpToPx(context, 200f))
        when (type) {
            // Only hit types 7 and 8 add items, so other types show an empty menu. The numbers
            // given to addPopItem are the ids handled in ContextMenuItemListener.
            7, 8 -> {
                popupMenu.addPopItem(R.string.contextmenu_openlink_newwindow, 1)
                popupMenu.addPopItem(R.string.contextmenu_copylink, 4)
            }
        }

        popupMenu.setOnItemSelectListener(createMenuListener(resultExt, tab))
        popupMenu.showPopupWindowAtLocation(x, y)
    }

    private fun createMenuListener(resultExt: HitTestResultExt, tab: Tab): PopupItemListener {
        return ContextMenuItemListener(resultExt, tab)
    }

    /**
     * A null web view means nothing is requested. The map holding the web view goes along as the
     * message obj, and handleMessage reads url, title and src from the returned message's data
     * bundle.
     */
    private fun postNodeHrefRequest(webView: WebView?, what: Int) {
        if (webView == null) return

        val map = HashMap<String, Any>()
        map["webview"] = webView
        webView.requestFocusNodeHref(handler.obtainMessage(MSG_REQUEST_NODE_HREF, what, 0, map))
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what != MSG_REQUEST_NODE_HREF) {
            throw RuntimeException("Should not post any other messages to this handler ")
        }

        // When url is empty or a void javascript link, the src value is used instead, so an image
        // link falls back to the image address; if both are empty, nothing happens.
        var url = msg.data["url"] as? String
        val title = msg.data["title"] as? String
        val extra = msg.data["src"] as? String

        if (url.isNullOrEmpty() || UrlUtils.isVoidJavascriptUrl(url)) {
            url = extra
        }

        if (url.isNullOrEmpty()) {
            return true
        }

        when (msg.arg1) {
            REQUEST_NODE_HREF_URL -> TabController.loadUrl(url!!, true, true)
            REQUEST_NODE_HREF_NEW_TAB -> TabController.loadUrl(url!!, true, inBackground = false)
            // This branch ignores the resolved url and triggers the extension's selectCopy on the
            // current web view.
            REQUEST_NODE_HREF_COPY_URL -> {
                TabController.currentWebView?.webViewExtension?.selectCopy()
            }
            // This branch copies the resolved url to the clipboard; menu item 4, labelled copy
            // link, ends up here.
            REQUEST_NODE_HREF_DOWNLOAD -> ClipboardHelper.copyToClipboard(AppGlobals.getAppContext(), url!!)
        }

        return true
    }

    private class ContextMenuItemListener(private val resultExt: HitTestResultExt, private val tab: Tab) : PopupItemListener {
        /**
         * Ids 0, 2, 3 and 5 are handled here, though showContextMenu only adds items 1 and 4.
         */
        override fun onPopItemSelected(id: Int, anchor: Any?) {
            when (id) {
                0 -> {
                    val activity = AppGlobals.getCurrentActivity()
                    // Without a current activity the permission check is skipped and the download
                    // starts directly.
                    if (activity != null && ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ShareHelper.INSTANCE.requestStoragePermission(activity) { permitted ->
                            downloadImage(resultExt.getExtra(), tab)
                        }
                    } else {
                        downloadImage(resultExt.getExtra(), tab)
                    }
                }
                1 -> postNodeHrefRequest(tab.getWebView(), REQUEST_NODE_HREF_URL)
                // A script link cannot open in a new tab: a toast is shown and no new tab is
                // requested.
                2 -> if (UrlUtils.isJavaScriptUrl(resultExt.focusAnchorUrl)) {
                    ToastUtils.instance.showMessageRes(AppGlobals.getAppContext(), R.string.not_creat)
                } else {
                    postNodeHrefRequest(tab.getWebView(), REQUEST_NODE_HREF_NEW_TAB)
                }
                3 -> postNodeHrefRequest(tab.getWebView(), REQUEST_NODE_HREF_COPY_URL)
                4 -> postNodeHrefRequest(tab.getWebView(), REQUEST_NODE_HREF_DOWNLOAD)
                5 -> {
                    DownloadDialogHelper.instance.show(AppGlobals.getAppContext(), tab)
                }
            }
        }
    }

    private fun downloadImage(url: String, tab: Tab) {
        var imageName = FileUtils.getFileNameFromUrl(url)
        // Keeps the last 30 characters so the extension survives; for example, a 40-character name
        // loses its first 10.
        if (imageName.length > 30) {
            imageName = imageName.substring(imageName.length - 30)
        }

        val imageNameRef = Ref.ObjectRef<String>()
        imageNameRef.element = imageName

        // Nothing is requested unless external storage is mounted; otherwise a toast asks the user
        // to check the card.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            ToastUtils.instance.showMessageRes(AppGlobals.getAppContext(), R.string.contextmenu_check_sd_card)
            return
        }

        // 图片数据通过扩展回调异步返回
        val webView = tab.getWebView() ?: return
        val webViewExtension = webView.webViewExtension ?: return
        // The bytes arrive later in ImageDataCallback.onAsyncGetImageDataForUrl, which writes them
        // and updates imageNameRef.
        webViewExtension.asyncGetImageDataForUrl(url)

        (tab.getContent() as? BrowserTab)?.getExtensionClient()?.setImageListener(ImageDataCallback(tab, imageNameRef))
    }
}
