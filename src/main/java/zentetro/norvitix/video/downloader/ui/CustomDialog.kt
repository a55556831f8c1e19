/*
 * Inflates one layout when the dialog is built, then finds the title, content frame and buttons by
 * id each time a setter runs. Binding a button shows it, sets its text and attaches a click
 * handler. Each handler gets the dialog itself, and the dialog never closes on its own, so each
 * action must dismiss it. showTagged checks a map shared by all instances, keyed by tag, before
 * showing.
 */
package zentetro.norvitix.video.downloader.ui

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import java.lang.ref.WeakReference
import zentetro.norvitix.video.downloader.R

/**
 * The app's alert dialog: a title, a content area that callers fill, and up to three buttons
 * (neutral, cancel, confirm). A button's action decides itself whether the dialog closes.
 */
open class CustomDialog(context: Context?) : AppCompatDialog(context, R.style.CustomDialogStyle) {

    /**
     * This must run before any getter or setter, or findViewById returns null and the !! below
     * throws.
     */
    init {
        setContentView(R.layout.custom_dialog)
    }

    /**
     * These getters look the view up again on every access; they keep no cached copy.
     */
    private val titleView: TextView get() = findViewById(R.id.custom_dialog_title)!!
    private val contentView: FrameLayout get() = findViewById(R.id.custom_dialog_content)!!

    override fun setTitle(title: CharSequence?) {
        titleView.text = title
        // A null or empty title hides the title row, so it takes up no space.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun setTitle(titleId: Int) {
        // Goes through the CharSequence overload, so the same hide-when-empty rule applies.
        setTitle(context.getText(titleId))
    }

    /**
     * Replaces whatever the frame holds; addContent below appends instead.
     */
    fun setContent(view: View) {
        contentView.removeAllViews()
        contentView.addView(view)
    }

    fun addContent(view: View, params: ViewGroup.LayoutParams) {
        contentView.addView(view, params)
    }

    fun setContentLayout(layoutRes: Int) {
        contentView.removeAllViews()
        // With attachToRoot set to true, the inflated views go straight into the frame.
        layoutInflater.inflate(layoutRes, contentView, true)
    }

    /** Sides left out keep their current padding. */
    fun setContentPadding(
        left: Int = contentView.paddingLeft,
        top: Int = contentView.paddingTop,
        right: Int = contentView.paddingRight,
        bottom: Int = contentView.paddingBottom
    ) {
        contentView.setPadding(left, top, right, bottom)
    }

    /**
     * Unlike setContentPadding, sides left out become 0 here and do not keep their old margin.
     */
    fun setMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
        val params = contentView.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(left, top, right, bottom)
        contentView.layoutParams = params
    }

    fun setConfirmButton(textRes: Int, action: (CustomDialog) -> Unit) {
        bind(R.id.custom_dialog_confirm, textRes) { action(this) }
    }

    fun setConfirmButton(textRes: Int, listener: DialogInterface.OnClickListener) {
        // The listener gets BUTTON_POSITIVE as which; the cancel variant passes BUTTON_NEGATIVE.
        bind(R.id.custom_dialog_confirm, textRes) { listener.onClick(this, DialogInterface.BUTTON_POSITIVE) }
    }

    fun setPositiveAction(textRes: Int, action: (CustomDialog) -> Unit) {
        setConfirmButton(textRes, action)
    }

    fun setCancelButton(textRes: Int, action: (CustomDialog) -> Unit) {
        bind(R.id.custom_dialog_cancel, textRes) { action(this) }
    }

    fun setCancelButton(textRes: Int, listener: DialogInterface.OnClickListener) {
        bind(R.id.custom_dialog_cancel, textRes) { listener.onClick(this, DialogInterface.BUTTON_NEGATIVE) }
    }

    fun setNeutralButton(textRes: Int, action: (CustomDialog) -> Unit) {
        bind(R.id.custom_dialog_neutral, textRes) { action(this) }
    }

    fun setConfirmEnabled(enabled: Boolean) {
        val confirm = findViewById<TextView>(R.id.custom_dialog_confirm)!!
        confirm.isEnabled = enabled
        // A disabled button is drawn at 40% opacity.
        confirm.alpha = if (enabled) 1f else 0.4f
    }

    /** Shows the dialog unless another dialog with the same tag is already on screen. */
    fun showTagged(tag: String) {
        // This is null when the tag has no entry or its dialog has been garbage collected.
        val shown = showing[tag]?.get()
        // For example, if dialog A is on screen with tag "rate", B.showTagged("rate") returns
        // here. Once A is dismissed, B takes over the entry and shows.
        if (isShowing || (shown != null && shown.isShowing && shown.window?.decorView?.isAttachedToWindow == true)) {
            return
        }
        showing[tag] = WeakReference(this)
        show()
    }

    private fun bind(buttonId: Int, textRes: Int, onClick: () -> Unit) {
        val button = findViewById<TextView>(buttonId)!!
        button.setText(textRes)
        button.visibility = View.VISIBLE
        // The click handler does not dismiss the dialog; the action decides.
        button.setOnClickListener { onClick() }
    }

    private companion object {
        val showing = HashMap<String, WeakReference<CustomDialog>>()
    }
}
