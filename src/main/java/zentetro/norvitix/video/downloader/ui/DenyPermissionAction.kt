/*
 * Handles the Don't allow button of the geolocation prompt by reporting the origin as not allowed,
 * carrying the remember checkbox state, and then closing the dialog.
 */
package zentetro.norvitix.video.downloader.ui

import com.tx.webkit.GeolocationPermissions
import android.widget.CheckBox

internal class DenyPermissionAction(private val callback: GeolocationPermissions.Callback, private val origin: String,
                                   private val box: CheckBox) : Function1<CustomDialog, Unit> {
    override fun invoke(p1: CustomDialog) {
        dismissAndDeny(p1)
    }


    fun dismissAndDeny(dialog: CustomDialog) {
        // The callback runs before dismiss, so the checkbox state is read while the dialog is
        // still open.
        callback.invoke(origin, false, box.isChecked())
        dialog.dismiss()
    }
}
