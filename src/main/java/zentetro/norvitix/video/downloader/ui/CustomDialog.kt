package zentetro.norvitix.video.downloader.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import zentetro.norvitix.video.downloader.R

/**
 * The app's dialog: a title, a content area and up to three buttons (cancel, neutral, confirm).
 * A button only runs its action; the action closes the dialog when it should.
 */
open class CustomDialog(context: Context) : Dialog(context, R.style.BrowserCustomDialog) {

    private val root: LinearLayout = layoutInflater.inflate(R.layout.custom_dialog, null) as LinearLayout
    private val titleView: TextView = root.findViewById(R.id.custom_dialog_title)!!
    private val contentView: FrameLayout = root.findViewById(R.id.custom_dialog_content)!!
    private val cancelButton: TextView = root.findViewById(R.id.custom_dialog_cancel)!!
    private val neutralButton: TextView = root.findViewById(R.id.custom_dialog_neutral)!!
    private val confirmButton: TextView = root.findViewById(R.id.custom_dialog_confirm)!!
    private var tag: String? = null

    init {
        setContentView(root)
    }

    override fun setTitle(title: CharSequence?) {
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun setTitle(titleId: Int) {
        setTitle(context.getText(titleId))
    }

    /** Shows view as the whole content. */
    fun setContent(view: View) {
        contentView.removeAllViews()
        contentView.addView(view)
    }

    fun addContent(view: View, params: ViewGroup.LayoutParams) {
        contentView.addView(view, params)
    }

    fun setContentLayout(layoutId: Int) {
        contentView.removeAllViews()
        layoutInflater.inflate(layoutId, contentView, true)
    }

    /** Padding of the content area; a side given as KEEP keeps its padding. */
    fun setContentPadding(left: Int = KEEP, top: Int = KEEP, right: Int = KEEP, bottom: Int = KEEP) {
        contentView.setPadding(
            if (left == KEEP) contentView.paddingLeft else left,
            if (top == KEEP) contentView.paddingTop else top,
            if (right == KEEP) contentView.paddingRight else right,
            if (bottom == KEEP) contentView.paddingBottom else bottom
        )
    }

    /** Margins around the content area; a side given as KEEP keeps its margin. */
    fun setMargins(left: Int = KEEP, top: Int = KEEP, right: Int = KEEP, bottom: Int = KEEP) {
        val params = contentView.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(
            if (left == KEEP) params.leftMargin else left,
            if (top == KEEP) params.topMargin else top,
            if (right == KEEP) params.rightMargin else right,
            if (bottom == KEEP) params.bottomMargin else bottom
        )
        contentView.layoutParams = params
    }

    fun setConfirmButton(textId: Int, action: (CustomDialog) -> Unit) {
        bindButton(confirmButton, textId) { action(this) }
    }

    fun setConfirmButton(textId: Int, listener: DialogInterface.OnClickListener) {
        bindButton(confirmButton, textId) { listener.onClick(this, DialogInterface.BUTTON_POSITIVE) }
    }

    fun setCancelButton(textId: Int, action: (CustomDialog) -> Unit) {
        bindButton(cancelButton, textId) { action(this) }
    }

    fun setCancelButton(textId: Int, listener: DialogInterface.OnClickListener) {
        bindButton(cancelButton, textId) { listener.onClick(this, DialogInterface.BUTTON_NEGATIVE) }
    }

    fun setNeutralButton(textId: Int, action: (CustomDialog) -> Unit) {
        bindButton(neutralButton, textId) { action(this) }
    }

    fun setConfirmEnabled(enabled: Boolean) {
        confirmButton.isEnabled = enabled
        confirmButton.alpha = if (enabled) 1f else 0.4f
    }

    private fun bindButton(button: TextView, textId: Int, onClick: () -> Unit) {
        button.setText(textId)
        button.visibility = View.VISIBLE
        button.setOnClickListener { onClick() }
    }

    /** Shows the dialog unless another dialog shown under the same tag is still on screen. */
    fun showTagged(tag: String) {
        val showing = shownByTag[tag]
        if (showing != null && showing !== this && showing.isShowing) {
            return
        }
        this.tag = tag
        shownByTag[tag] = this
        show()
    }

    override fun dismiss() {
        tag?.let { if (shownByTag[it] === this) shownByTag.remove(it) }
        super.dismiss()
    }

    companion object {
        /** Leaves a padding or margin side as it is. */
        const val KEEP = -1

        private val shownByTag = HashMap<String, CustomDialog>()
    }
}
