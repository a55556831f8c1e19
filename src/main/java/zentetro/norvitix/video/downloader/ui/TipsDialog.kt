package zentetro.norvitix.video.downloader.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import zentetro.norvitix.video.downloader.R

/**
 * A tip shown along the bottom of the screen: a message and one button. The button runs its
 * listener and closes the tip.
 */
class TipsDialog(context: Context) : AppCompatDialog(context, R.style.CustomDialogStyle) {

    private var buttonListener: View.OnClickListener? = null

    init {
        setContentView(R.layout.dialog_tips)
        // Pinned to the bottom at full width, so every caller gets the same placement.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tips_button)!!.setOnClickListener { view ->
            buttonListener?.onClick(view)
            dismiss()
        }
    }

    fun setContent(messageRes: Int, buttonRes: Int) {
        findViewById<TextView>(R.id.tips_message)!!.setText(messageRes)
        findViewById<TextView>(R.id.tips_button)!!.setText(buttonRes)
    }

    fun setOnButtonClick(listener: View.OnClickListener) {
        buttonListener = listener
    }
}
