package zentetro.norvitix.video.downloader.downwebvideo

import android.app.AlertDialog
import android.content.Context
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.download.DownloadFacade

/**
 * The chooser for a page with several media (the browser's array case): every item can be picked,
 * and the picked ones start together.
 */
class MultiDownloadDialog(context: Context) : DownloadDialog(context) {

    private var multiCallback: ((Boolean, String, Float, Float, Boolean) -> Unit)? = null

    fun setDownloadCallback(callback: (Boolean, String, Float, Float, Boolean) -> Unit) {
        multiCallback = callback
    }

    override fun show() {
        val list = choices()
        if (list.isEmpty()) {
            NoVideoDialog(context).show()
            return
        }
        val checked = BooleanArray(list.size)
        AlertDialog.Builder(context)
            .setTitle(extras.getString("web_down_title") ?: context.getString(R.string.downloading_text))
            .setMultiChoiceItems(list.map { it.title ?: it.downloadurl }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.credit_click_to_get_more) { _, _ ->
                val picked = list.filterIndexed { index, _ -> checked[index] }
                if (picked.isNotEmpty()) {
                    DownloadFacade.getInstance().startDownloadBatch(picked.map { paramFor(it) })
                }
                multiCallback?.invoke(picked.isNotEmpty(), picked.firstOrNull()?.thumb ?: "", 0f, 0f, false)
            }
            .show()
    }
}
