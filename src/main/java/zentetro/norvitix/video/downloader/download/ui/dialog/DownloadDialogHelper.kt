package zentetro.norvitix.video.downloader.download.ui.dialog

import android.content.Context
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.download.DownloadHelper
import zentetro.norvitix.video.downloader.download.ui.DownloadParam
import zentetro.norvitix.video.downloader.tab.Tab

/**
 * Downloads what a browser tab shows (the menus' download and save-page items): the tab's address
 * goes to DownloadHelper as a task, as a link the page starts would.
 */
class DownloadDialogHelper private constructor() {

    companion object {
        @JvmStatic
        val instance: DownloadDialogHelper by lazy { DownloadDialogHelper() }

        @JvmStatic
        fun showDialog(context: Context, tab: Tab) = instance.show(context, tab)
    }

    fun show(context: Context, tab: Tab) = saveTab(context, tab)

    fun saveTab(context: Context, tab: Tab) {
        val url = tab.url
        if (url.isNullOrEmpty()) {
            return
        }
        val activity = BrowserHelper.findActivity(context) ?: AppGlobals.getCurrentActivity() ?: return
        val param = DownloadParam().setUrl(url).setReferer(url).setSrcUrlTitle(tab.title ?: "").setCaller("webpage")
        DownloadHelper.startDownload(activity, param)
    }
}
