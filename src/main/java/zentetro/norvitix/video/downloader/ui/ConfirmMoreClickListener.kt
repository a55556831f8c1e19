/*
 * Adapts a no-argument lambda to View.OnClickListener for TitleLayout's second confirm icon area;
 * the clicked view is not used.
 */
package zentetro.norvitix.video.downloader.ui

import android.view.View

internal class ConfirmMoreClickListener : View.OnClickListener {

    private val callback: () -> Unit

    constructor(call: () -> Unit) : super() {
        this.callback = call
    }


    override fun onClick(view: View?) {
        this.callback.invoke()
    }
}
