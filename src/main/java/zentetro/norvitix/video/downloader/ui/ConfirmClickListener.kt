/*
 * Adapts a no-argument lambda to View.OnClickListener for TitleLayout's confirm icon area; the
 * clicked view is not used.
 */
package zentetro.norvitix.video.downloader.ui

import android.view.View

internal class ConfirmClickListener : View.OnClickListener {

    private val callback: () -> Unit

    constructor(callback: () -> Unit) : super() {
        this.callback = callback
    }


    override fun onClick(view: View?) {
        this.callback.invoke()
    }
}
