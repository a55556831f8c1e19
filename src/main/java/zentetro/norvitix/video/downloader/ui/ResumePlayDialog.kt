package zentetro.norvitix.video.downloader.ui

import android.content.Context
import zentetro.norvitix.video.downloader.R

/**
 * Asks whether to go on playing the page's video; the answer goes to the callback once.
 */
object ResumePlayDialog {

    fun show(context: Context, callback: (Boolean) -> Unit) {
        val dialog = CustomDialog(context)
        dialog.setTitle(R.string.resume_play_title)
        dialog.setCancelButton(R.string.dialog_cancel) {
            it.dismiss()
            callback(false)
        }
        dialog.setConfirmButton(R.string.resume_play_continue) {
            it.dismiss()
            callback(true)
        }
        // Back or an outside tap answers false; dismiss() in the buttons does not fire this, so
        // one answer is given.
        dialog.setOnCancelListener { callback(false) }
        dialog.showTagged("resume_play")
    }
}
