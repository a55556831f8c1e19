/*
 * Records which page media player index is active and can intercept playback start when there is
 * no network.
 */
package zentetro.norvitix.video.downloader.home

import com.tx.webkit.WebView
import com.tx.webkit.extension.WebViewExtensionClient
import zentetro.norvitix.video.downloader.settings.BrowserSettings

class MediaPlayerListener(private val browserView: BrowserView) : WebViewExtensionClient() {
    override fun onMediaPlayerShouldOverrideStart(view: WebView?, index: Int): Boolean {
        browserView.currentIndex = index
        // When the net type is NoNetType and checkConnectedViewSetting() is false, it calls
        // callObserveMediaPlayback and returns true; any other network state returns false.
        if (BrowserSettings.instance.currentNetType == BrowserSettings.NetType.NoNetType.instance &&
            !BrowserSettings.instance.checkConnectedViewSetting()
        ) {
            browserView.callObserveMediaPlayback()
            return true
        }
        return false
    }

    override fun onMediaPlayerRelease(view: WebView?, index: Int) {
        browserView.currentIndex = browserView.defaultOrientation
    }
}
