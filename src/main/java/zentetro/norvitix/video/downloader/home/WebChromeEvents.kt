package zentetro.norvitix.video.downloader.home

import android.view.View
import com.evnotor.http.MediaUrlUtils
import com.syravel.down.webdata.bean.instagram.InstagramParser
import com.tx.webkit.GeolocationPermissions
import com.tx.webkit.WebChromeClient
import com.tx.webkit.WebView
import zentetro.norvitix.calmeto.main.api.HttpApi
import zentetro.norvitix.video.downloader.downwebvideo.VideoDownloadInfo
import zentetro.norvitix.video.downloader.utils.CommenUtil

/**
 * BrowserView's web chrome client, registered on every tab through TabController: the page that
 * the current tab shows, the page's request for the location (one prompt at a time, for the site
 * the tab shows), its fullscreen video and its script's console: media that it found, an Instagram
 * page's data, and the sniffer's requests (answered through JsTagCloudCallback).
 */
class WebChromeEvents(val browserView: BrowserView) : WebChromeClient() {

    /**
     * The current tab's page as it loads: the web view and address that the download button's chooser reads.
     * A loaded Instagram page gets the scripts that log its data and the media tapped on it (at most every two seconds).
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // This runs on every progress step, so the chooser sees the tab that last reported
        // progress. A null view gives a null address.
        browserView.mWebView = view
        browserView.mUrl = view?.url
        // The scripts are added only at 100, when the page has finished loading. A page that
        // reports 100 again gets them again.
        if (view != null && newProgress == 100 && InstagramParser.isInstagramUrl(view.url)) {
            browserView.injectInstagramJs(view)
            browserView.injectHtmlJs(view)
        }
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        // The prompt is posted, so it is shown from the view's message queue rather than inside
        // the web view's callback.
        browserView.post(ShowGeoPermissionRunnable(this, origin, callback))
    }

    override fun onGeolocationPermissionsHidePrompt() {
        // With no dialog showing, nothing is dismissed.
        browserView.getDialog()?.dismiss()
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        browserView.callShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        browserView.callHideCustomView()
    }

    /**
     * The tab hands its page's console on here. A "cloud" message with a callback is the sniffer's request
     * (url, data, callback), posted and answered to that callback; an Instagram page's html holds its posts;
     * any other message may be media that the sniffer found.
     */
    override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
        // A message is parsed only when it starts with the tag directly followed by a JSON object.
        // Every other message leaves request null.
        val request = if (message?.startsWith(CommenUtil.jsTagCloud + "{") == true) VideoDownloadInfo.parseJsonMap(message, CommenUtil.jsTagCloud) else null
        when {
            // A parsed request without a callback falls through to the checks below.
            request?.get("callback") != null -> HttpApi.postJsData(request, JsTagCloudCallback(this, request))
            // This tests the address last taken in onProgressChanged, not the message's source.
            message?.startsWith("<head>") == true && MediaUrlUtils.isInstagramUrl(browserView.mUrl) -> browserView.post(InsertUrlRunnable(this, message))
            else -> browserView.onSniffMessage(message)
        }
    }
}
