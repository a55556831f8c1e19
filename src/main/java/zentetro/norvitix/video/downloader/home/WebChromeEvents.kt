package zentetro.norvitix.video.downloader.home

import android.view.View
import com.tx.webkit.GeolocationPermissions
import com.tx.webkit.WebChromeClient
import com.tx.webkit.WebView

/**
 * BrowserView's web chrome client, registered on every tab through TabController: the page that
 * the current tab shows, the page's request for the location (one prompt at a time, for the site
 * the tab shows) and its fullscreen video.
 */
class WebChromeEvents(val browserView: BrowserView) : WebChromeClient() {

    /** The current tab's page as it loads: the web view and address that the download button's chooser reads. */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        browserView.mWebView = view
        browserView.mUrl = view?.url
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        browserView.post(ShowGeoPermissionRunnable(this, origin, callback))
    }

    override fun onGeolocationPermissionsHidePrompt() {
        browserView.getDialog()?.dismiss()
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        browserView.callShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        browserView.callHideCustomView()
    }

    /** The page's sniffer script logs the media that it finds; the tab hands its console on here. */
    override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
        browserView.onSniffMessage(message)
    }
}
