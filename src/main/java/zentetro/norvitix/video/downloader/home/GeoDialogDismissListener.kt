/*
 * Clears BrowserView's dialog slot when the geolocation dialog closes, so
 * ShowGeoPermissionRunnable can show the next one.
 */
package zentetro.norvitix.video.downloader.home

import android.content.DialogInterface

internal class GeoDialogDismissListener(private val showGeo: ShowGeoPermissionRunnable) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        showGeo.events.browserView.setDialog(null)
    }
}
