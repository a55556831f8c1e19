/*
 * Replaces the platform context menu on the browser's web view with the app's own menu. It closes
 * the supplied menu, reads the hit test result from the CustomWebView extension, and shows
 * WebViewContextMenu at the last touch point for the current tab. A view that is not a
 * CustomWebView, a missing result, those hit types, or no current tab all give no menu.
 */
package zentetro.norvitix.video.downloader.home

import android.view.ContextMenu
import android.view.View
import zentetro.norvitix.video.downloader.tab.CustomWebView
import zentetro.norvitix.video.downloader.tab.WebViewContextMenu

internal class BrowserContextMenuListener(private val browserView: BrowserView) :
    View.OnCreateContextMenuListener {
    override fun onCreateContextMenu(
        menu: ContextMenu?,
        v: View?,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        menu?.close()
        val cust = v as? CustomWebView ?: return
        val result = cust.webViewExtension.hitTestResult

        // no menu for hit types 9 and 0
        if (result == null || result.type == 9 ||
            result.type == 0
        ) {
            return
        }

        val tab = browserView.getCurrentTab() ?: return
        WebViewContextMenu.showContextMenu(
            browserView.context,
            tab,
            browserView.getTouchPoint().x,
            browserView.getTouchPoint().y,
            result
        )
    }
}
