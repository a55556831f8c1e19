/*
 * Lets a tap on a surrounding row flip the given checkbox, so the row and the box share one
 * checked state.
 */
package zentetro.norvitix.video.downloader.ui

import android.view.View
import android.widget.CheckBox

internal class RememberToggleListener(private val box: CheckBox) : View.OnClickListener {

    override fun onClick(view: View?) {
        box.setChecked(!box.isChecked)
    }

}
