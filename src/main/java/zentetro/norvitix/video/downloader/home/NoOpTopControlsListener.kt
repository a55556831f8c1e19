/*
 * Implements TabExtensionClient.TopControlsListener while ignoring both top-control and bottom-bar
 * offset changes, so neither callback has any effect.
 */
package zentetro.norvitix.video.downloader.home

import com.tx.webkit.WebView
import zentetro.norvitix.video.downloader.tab.TabExtensionClient

class NoOpTopControlsListener : TabExtensionClient.TopControlsListener {
    override fun onTopControlsChanged(view: WebView?, topControlsOffsetY: Float, topContentOffsetY: Float) {
    }

    override fun onBottomBarChanged(view: WebView?, urlBarOffset: Float, contentOffset: Float) {
    }
}
