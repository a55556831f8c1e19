/*
 * Shows a geolocation permission dialog for a requesting origin. It drops requests whose host
 * differs from the current tab's host, then builds the dialog with a dismiss listener that frees
 * BrowserView's dialog slot, and shows it.
 */
package zentetro.norvitix.video.downloader.home

import android.app.Activity
import com.tx.webkit.GeolocationPermissions
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.ui.BrowserActions

internal class ShowGeoPermissionRunnable(
    val events: WebChromeEvents,
    private val origin: String?,
    private val callback: GeolocationPermissions.Callback?
) : Runnable {

    override fun run() {
        // An empty host becomes null, which skips the host check; a tab at a.com ignores a request
        // from b.com.
        val tabSiteHost: String? = UrlUtils.getHost(events.browserView.getCurrentTab()?.url).ifEmpty { null }
        val originHost: String? = UrlUtils.getHost(origin).ifEmpty { null }
        if (originHost != null && tabSiteHost != null && originHost != tabSiteHost) {
            return
        }

        // We allow one dialog at a time
        if (origin != null && callback != null && events.browserView.getDialog() == null) {
            val dialog =
                BrowserActions.createGeolocationDialog(events.browserView.context as Activity, origin, callback)
            dialog.setOnDismissListener(GeoDialogDismissListener(this))
            events.browserView.setDialog(dialog)
            dialog.show()
        }
    }
}
