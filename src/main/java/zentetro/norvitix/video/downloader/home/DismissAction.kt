/*
 * Defines a reusable dialog button action that only dismisses the CustomDialog it receives.
 * DISMISS is one shared instance used as a cancel-button callback.
 */
package zentetro.norvitix.video.downloader.home

import zentetro.norvitix.video.downloader.ui.CustomDialog

class DismissAction : Function1<CustomDialog, Unit> {

    override fun invoke(dialog: CustomDialog) {
        dismissAction(dialog)
    }

    private fun dismissAction(dialog: CustomDialog) {
        dialog.dismiss()
    }

    companion object {
        val DISMISS = DismissAction()
    }
}
