/*
 * Loads the captured URL through TabController on click, passing false for both flags.
 */
package zentetro.norvitix.video.downloader.home

import android.view.View
import zentetro.norvitix.video.downloader.tab.TabController

internal class OpenUrlClickListener(private val url: String?) : View.OnClickListener {
    override fun onClick(v: View?) {
        TabController.loadUrl(url, false, false)
    }
}
