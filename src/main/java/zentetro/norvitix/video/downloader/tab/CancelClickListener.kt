/*
 * Cancel-button handler for a JavaScript dialog: cancels the page's JsResult, then dismisses the
 * dialog.
 */
package zentetro.norvitix.video.downloader.tab

import android.content.DialogInterface

import com.tx.webkit.JsResult

internal class CancelClickListener(
    private val result: JsResult
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        result.cancel()
        dialog.dismiss()
    }
}
