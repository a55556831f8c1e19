/*
 * Builds and shows a bottom-anchored popup with an icon or Lottie animation, a description and one
 * or two text buttons, then dismisses it after a delay. A companion field tracks the popup
 * currently on screen, so showing a new one first dismisses the old one, and the delayed dismissal
 * always acts on whichever popup is current. The setContent, setAnimationContent and
 * setSingleButton calls configure views inflated once in init, and both text buttons dismiss the
 * popup before handing the click to the listener set through setListener.
 */
package zentetro.norvitix.video.downloader.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView

import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.postOnMain
import zentetro.norvitix.video.downloader.download.DownloadMenuDialog
import zentetro.norvitix.video.downloader.home.HomeContainer
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.logging.ScreenUtils

class ClickPopupMenu(private val mContext: Context) : ImmersivePopupWindow(mContext), View.OnClickListener {

    private val TAG = "ClickPopupMenu"

    /**
     * Receives clicks from both text buttons after the popup has closed; when null, tapping a
     * button only dismisses.
     */
    private var listener: View.OnClickListener? = null

    private val progressIcon: LottieAnimationView
    private val progressDesc: TextView
    private val exitIcon: ImageView
    private val leftClickable: TextView
    private val rightClickable: TextView
    private val clickContent: View

    init {
        val view = (mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.click_popup_menu, null)
        setContentView(view)
        setBackgroundDrawable(ColorDrawable(mContext.resources.getColor(R.color.transparent)))
        // Portrait uses the full width; any other orientation uses 360dp converted to pixels.
        width = if (mContext.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            ScreenUtils.dpToPx(mContext, 360f)
        }

        height = ViewGroup.LayoutParams.WRAP_CONTENT
        progressIcon = view.findViewById<LottieAnimationView>(R.id.progress_icon_iv)!!
        progressDesc = view.findViewById<TextView>(R.id.progress_desc_tv)!!
        exitIcon = view.findViewById<ImageView>(R.id.progress_icon_exit)!!
        exitIcon.setOnClickListener(this)
        leftClickable = view.findViewById<TextView>(R.id.progress_clickable)!!
        // The tapped view is forwarded, so one listener can tell the left and right buttons apart
        // by id.
        leftClickable.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                listener?.onClick(v)
            }
        })
        rightClickable = view.findViewById<TextView>(R.id.right_clickable)!!
        rightClickable.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                listener?.onClick(v)
            }
        })
        clickContent = view.findViewById<View>(R.id.click_content)!!
        isOutsideTouchable = false
        isTouchable = true
        isFocusable = true
    }

    /**
     * Does nothing while the download menu dialog is showing, when the foreground activity is not
     * MainActivity, or when this popup's context is not a MainActivity.
     */
    fun show(delayTime: Long = 6000) {
        if (DownloadMenuDialog.isDialogShowing() || AppGlobals.getCurrentActivity() !is MainActivity) {
            return
        }
        val activity = mContext as? MainActivity ?: return
        dismissCurrent()
        val homeView = activity.homeRoot
        // When true the popup sits at the very bottom instead of above the bottom menu bar
        val isWeb = if (homeView?.getPageState() == HomeContainer.HomeTabs.TabKind.WEB) {
            true
        } else {
            // A positive translationY means the home pager is shifted down; missing views count as
            // 0, which keeps the popup above the menu bar unless the network flag is set.
            val currentYPos: Float = activity.homeRoot?.getHomePager()?.getView()?.translationY ?: 0f
            currentYPos > 0 || BrowserSettings.instance.networkChangedFlag
        }
        // The y offset is measured up from the bottom, so a non-web page lifts the popup by
        // exactly the bottom menu bar height.
        showAtLocation(activity.window?.decorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0,
            if (isWeb) {
                0
            } else {
                (mContext as MainActivity).resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height)
            })
        currentInstance = this
        // With the default of 6000, the popup closes after six seconds unless it was dismissed
        // earlier.
        postOnMain(delayTime, DismissRunnable)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.progress_icon_exit) {
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Clears the tracked instance even if another popup has become current since this one was
        // shown.
        currentInstance = null
    }

    fun setContent(iconRes: Int, des: String, clickable: Int) {
        // A resource id of 0 hides the icon; a later non-zero id sets the image but does not make
        // it visible again.
        if (iconRes == 0) {
            progressIcon.visibility = View.GONE
        } else {
            progressIcon.setImageResource(iconRes)
        }
        progressDesc.text = des
        leftClickable.setText(clickable)
    }

    fun setAnimationContent(animationRes: Int, des: String, clickable: Int) {
        progressIcon.setAnimation(animationRes)
        progressDesc.text = des
        leftClickable.setText(clickable)
    }

    /**
     * Switches to a compact one-line layout with a 48dp minimum height: the icon, left button and
     * exit icon are hidden, and only the right button is shown.
     */
    fun setSingleButton(des: Int, clickable: Int) {
        clickContent.minimumHeight = ScreenUtils.dpToPx(mContext, 48f)
        progressIcon.visibility = View.GONE
        leftClickable.visibility = View.GONE
        progressDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        progressDesc.setText(des)
        rightClickable.visibility = View.VISIBLE
        exitIcon.visibility = View.GONE
        rightClickable.setText(clickable)
    }

    fun setListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    /**
     * Calls dismissCurrent when it fires, so it closes whatever popup is current at that moment,
     * not necessarily the one that posted it.
     */
    private object DismissRunnable : Runnable {
        override fun run() {
            dismissCurrent()
        }
    }

    companion object {
        private var currentInstance: ClickPopupMenu? = null

        fun dismissCurrent() {
            // The isShowing check keeps dismiss from running on a popup that is already closed.
            val showing = currentInstance?.isShowing == true
            if (showing) {
                currentInstance?.dismiss()
            }
        }
    }
}
