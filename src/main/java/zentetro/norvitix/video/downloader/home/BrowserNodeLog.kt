/*
 * Builds a log line describing the tab a web view is bound to; a null node prints "null" for both
 * the node and its extension client.
 */
package zentetro.norvitix.video.downloader.home

import com.badlogic.utils.LogHelper
import zentetro.norvitix.video.downloader.tab.BrowserTab

internal class BrowserNodeLog(private val node: BrowserTab?) : LogHelper.LogMessage {
    override fun log(): String {
        return "200104b-BrowserView-boundWebView-node->" + node + "-node?.getWebViewExtensionClient()->" + node?.extensionClient
    }
}
