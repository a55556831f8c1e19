/*
 * Handles a JavaScript dialog closed by cancelling instead of a button: cancels the page's
 * JsResult, then dismisses.
 */
package zentetro.norvitix.video.downloader.tab

import android.content.DialogInterface

import com.tx.webkit.JsResult

internal class JsCancelListener(
    private val result: JsResult
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        result.cancel()
        dialog.dismiss()
    }
}
