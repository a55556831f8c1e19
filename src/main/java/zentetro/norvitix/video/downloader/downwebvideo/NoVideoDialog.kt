package zentetro.norvitix.video.downloader.downwebvideo

import android.app.AlertDialog
import android.content.Context
import zentetro.norvitix.video.downloader.R

/** Says that the page has no media to download. */
class NoVideoDialog(private val context: Context) {
    fun show() {
        AlertDialog.Builder(context)
            .setMessage(R.string.no_video_found)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
