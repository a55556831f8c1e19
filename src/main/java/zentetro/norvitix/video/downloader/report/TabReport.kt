/*
 * Sends a single analytics event, using the application context, when the tab grid is shown.
 */
package zentetro.norvitix.video.downloader.report

import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.AppGlobals

/** Analytics events of the tab screens. */
object TabReport {
    @JvmStatic
    fun onGridShown() {
        // The event name is fixed, so every call logs the same event with no extra data.
        AnalyticsProxy.onEvent(AppGlobals.getAppContext(), "tab_grid_show")
    }
}
