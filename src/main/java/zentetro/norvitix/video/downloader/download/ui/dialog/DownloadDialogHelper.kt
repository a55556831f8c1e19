package zentetro.norvitix.video.downloader.download.ui.dialog

import android.content.Context
import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject
import zentetro.norvitix.video.downloader.download.DownloadFacade
import zentetro.norvitix.video.downloader.download.ui.DownloadParam
import zentetro.norvitix.video.downloader.downwebvideo.DownloadDialog
import zentetro.norvitix.video.downloader.tab.Tab

/**
 * What the browser's menus call to download from a tab: the chooser for the tab's address, and
 * the page itself saved as an HTML file.
 */
class DownloadDialogHelper private constructor() {

    companion object {
        @JvmField
        val instance = DownloadDialogHelper()

        @JvmStatic
        fun showDialog(context: Context, tab: Tab) {
            instance.show(context, tab)
        }
    }

    /** Opens the chooser on the tab's address, handed on as one media item (as the detail screens hand theirs). */
    fun show(context: Context, tab: Tab) {
        // Builds {"media":[{"list":[{"src":URL}]}]}. With a null url, org.json's put leaves "src"
        // out.
        val media = JSONObject().put("media", JSONArray().put(JSONObject().put("list", JSONArray().put(JSONObject().put("src", tab.url)))))
        val bundle = Bundle()
        bundle.putString("web_down_key", "Cloud_Download")
        // The JSON text follows the prefix with no separator between them:
        // cloud_download{"media":...}.
        bundle.putString("web_down_cloud_download", "cloud_download$media")
        bundle.putString("web_down_title", tab.title)
        bundle.putString("down_src_url", tab.url)
        bundle.putString("down_from_key", "menu")
        val dialog = DownloadDialog(context)
        dialog.setData(bundle)
        dialog.show()
    }

    /** Downloads the tab's page as TITLE.html. */
    fun saveTab(context: Context, tab: Tab) {
        // A tab without an address saves nothing.
        val url = tab.url ?: return
        // A null or empty title gives "page.html".
        val title = tab.title.takeUnless { it.isNullOrEmpty() } ?: "page"
        val param = DownloadParam().setUrl(url).setFileName("$title.html").setMimeType("text/html")
            .setSrcUrl(url).setSrcUrlTitle(title).setSource("save_page")
        DownloadFacade.getInstance().startDownload(param, 0)
    }
}
