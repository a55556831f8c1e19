/*
 * Treats releasing the Back key on the geolocation dialog as a denial, reporting the origin as not
 * allowed along with the remember checkbox state.
 */
package zentetro.norvitix.video.downloader.ui

import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.CheckBox
import com.tx.webkit.GeolocationPermissions

internal class CancelKeyListener(private val callback: GeolocationPermissions.Callback, private val origin: String, private val box: CheckBox) : DialogInterface.OnKeyListener {

    override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent?.action == KeyEvent.ACTION_UP) {
            callback.invoke(origin, false, box.isChecked())
        }
        // Returning false leaves the key event unconsumed, so the dialog's normal Back handling
        // still runs. Only ACTION_UP triggers the report, so the down event does not report twice.
        return false
    }
}
