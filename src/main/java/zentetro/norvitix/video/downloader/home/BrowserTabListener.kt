/*
 * Keeps BrowserView in step with tab events. On a close or a content change it first saves the
 * current mUrl as the pending URL, then either resets the current tab or rebinds the web node.
 */
package zentetro.norvitix.video.downloader.home

import zentetro.norvitix.video.downloader.tab.BrowserTab
import zentetro.norvitix.video.downloader.tab.Tab
import zentetro.norvitix.video.downloader.tab.TabContent
import zentetro.norvitix.video.downloader.tab.TabListenerAdapter

class BrowserTabListener(private val browserView: BrowserView) : TabListenerAdapter() {
    override fun onTabClosed(tab: Tab) {
        browserView.setPendingUrl(browserView.mUrl)
        browserView.callSetCurrentTab(tab)
    }

    override fun onNodeChanged(tab: Tab, curNode: TabContent, isNewNode: Boolean) {
        browserView.setPendingUrl(browserView.mUrl)
        if (tab == browserView.getCurrentTab()) {
            // Content that is not a BrowserTab is passed on as null.
            browserView.callBindWebNode(curNode as? BrowserTab)
        }
    }
}
