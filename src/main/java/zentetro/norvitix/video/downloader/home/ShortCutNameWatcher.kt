/*
 * Keeps the shortcut dialog's confirm button in step with the name field. Confirm is enabled only
 * when the text, trimmed of spaces and control characters, is not empty. The other two callbacks
 * do nothing.
 */
package zentetro.norvitix.video.downloader.home

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import zentetro.norvitix.video.downloader.ui.CustomDialog

class ShortCutNameWatcher(private val dialog: CustomDialog) : TextWatcher {

   override fun onTextChanged(chars: CharSequence?, start: Int, before: Int, count: Int) {
        dialog.setConfirmEnabled(!TextUtils.isEmpty(chars.toString().trim { it <= ' ' }))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }
}
