/*
 * Keeps the open-app dialog's positive button label in step with its option. When the option is
 * on, the button reads OK; when it is off, the button reads Open. Both labels use the UNDESIRED
 * tone.
 */
package zentetro.norvitix.video.downloader.ui

import android.content.Context
import zentetro.norvitix.video.downloader.R

internal class OpenAppToggleListener(private val context: Context) : CommonMenuDialog.OnToggleListener {

    override fun onToggle(menu: CommonMenuDialog, isOn: Boolean) {
        if (isOn) {
            menu.updatePositiveButton(context.getString(R.string.ok), CommonMenuDialog.ButtonTone.UNDESIRED)
        } else {
            menu.updatePositiveButton(context.getString(R.string.open_app_dialog_button_open), CommonMenuDialog.ButtonTone.UNDESIRED)
        }
    }
}
