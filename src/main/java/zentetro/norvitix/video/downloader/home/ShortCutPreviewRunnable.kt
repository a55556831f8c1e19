/*
 * Runs once, posted after a delay, to focus the shortcut name field in shortCutView and open the
 * soft keyboard for it. It uses the field's own context, so no activity reference is needed.
 */
package zentetro.norvitix.video.downloader.home

import zentetro.norvitix.video.downloader.R

import android.view.View
import zentetro.norvitix.video.downloader.ui.SpannableEditText
import zentetro.norvitix.video.logging.KeyboardUtils

class ShortCutPreviewRunnable(private val shortCutView: View) : Runnable {
    override fun run() {
        shortCutView.findViewById<SpannableEditText>(R.id.short_cut_pop_icon_title)!!.requestFocus()
        KeyboardUtils.showKeyboard(
            shortCutView.findViewById<SpannableEditText>(R.id.short_cut_pop_icon_title)!!.context,
            shortCutView.findViewById<SpannableEditText>(R.id.short_cut_pop_icon_title)!!
        )
    }
}
