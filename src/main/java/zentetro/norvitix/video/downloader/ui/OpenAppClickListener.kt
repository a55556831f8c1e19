/*
 * Click handler for the dial confirmation that starts the prepared intent.
 */
package zentetro.norvitix.video.downloader.ui

import android.content.Context
import android.content.Intent
import android.view.View

internal class OpenAppClickListener(private val context: Context, private val intent: Intent) : View.OnClickListener {

    override fun onClick(view: View?) {
        try {
            context.startActivity(intent)
        } catch (e: Throwable) {
            ToastUtils.showMessage(context, "应用拒绝打开")
        }
    }
}
