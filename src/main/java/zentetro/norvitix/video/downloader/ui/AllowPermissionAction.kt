/*
 * Handles the Allow button of the geolocation prompt. It closes the dialog, asks the system for
 * coarse and fine location, and then reports the outcome for the origin to the web callback,
 * passing the remember checkbox state as the third argument.
 */
package zentetro.norvitix.video.downloader.ui

import android.Manifest
import android.app.Activity
import android.widget.CheckBox
import com.tx.webkit.GeolocationPermissions
import zentetro.norvitix.video.storage.permission.PermissionCallback
import zentetro.norvitix.video.storage.permission.PermissionManager

internal class AllowPermissionAction(private val activity: Activity, private val callback: GeolocationPermissions.Callback, private val origin: String,
                                    private val box: CheckBox) : Function1<CustomDialog, Unit> {

    override fun invoke(p1: CustomDialog) {
        dismissAndRequestPermission(p1)
    }

    /**
     * The checkbox is read when the permission result arrives, not when Allow was tapped. The web
     * callback gets true only through onGranted and false only through onDenied.
     */
    fun dismissAndRequestPermission(dialog: CustomDialog) {
        dialog.dismiss()
        PermissionManager.getInstance().requestPermissions(
                activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                object : PermissionCallback {
                    override fun onGranted() {
                        callback.invoke(origin, true, box.isChecked())
                    }

                    // The name of the denied permission is not used; any denial reports the origin
                    // as not allowed.
                    override fun onDenied(permission: String) {
                        callback.invoke(origin, false, box.isChecked())
                    }
                })
    }
}
