/*
 * Confirm-button handler for a JavaScript dialog: a prompt result is confirmed with the EditText's
 * current text, any other result with no value, then the dialog is dismissed.
 */
package zentetro.norvitix.video.downloader.tab

import android.content.DialogInterface
import android.widget.EditText
import com.tx.webkit.JsPromptResult
import com.tx.webkit.JsResult

internal class ConfirmClickListener(
    private val result: JsResult,
    private val value: EditText
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (result is JsPromptResult) {
            val v = value.text.toString()
            result.confirm(v)
        } else {
            result.confirm()
        }
        dialog.dismiss()
    }
}
