package zentetro.norvitix.video.downloader.ui

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.airbnb.lottie.LottieAnimationView
import zentetro.norvitix.video.downloader.R

/**
 * A bar along the bottom of the screen that tells a download has started or is waiting: an icon
 * or an animation, a message and an action. It closes itself after a few seconds.
 */
class DownloadToast(activity: Activity) : AppCompatDialog(activity, R.style.CustomDialogStyle) {

    private var actionListener: View.OnClickListener? = null

    init {
        setContentView(R.layout.toast_download)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.download_toast_action)!!.setOnClickListener { view ->
            actionListener?.onClick(view)
            dismiss()
        }
    }

    fun setupWithIcon(iconRes: Int, message: String, actionRes: Int) {
        val icon = findViewById<ImageView>(R.id.download_toast_icon)!!
        icon.setImageResource(iconRes)
        icon.visibility = View.VISIBLE
        findViewById<View>(R.id.download_toast_anim)!!.visibility = View.GONE
        setTexts(message, actionRes)
    }

    fun setupWithAnimation(animationRes: Int, message: String, actionRes: Int) {
        val animation = findViewById<LottieAnimationView>(R.id.download_toast_anim)!!
        animation.setAnimation(animationRes)
        animation.visibility = View.VISIBLE
        animation.playAnimation()
        findViewById<View>(R.id.download_toast_icon)!!.visibility = View.GONE
        setTexts(message, actionRes)
    }

    fun setOnActionClickListener(listener: View.OnClickListener) {
        actionListener = listener
    }

    override fun show() {
        super.show()
        window?.decorView?.postDelayed({ if (isShowing) dismiss() }, SHOW_MILLIS)
    }

    private fun setTexts(message: String, actionRes: Int) {
        findViewById<TextView>(R.id.download_toast_text)!!.text = message
        findViewById<TextView>(R.id.download_toast_action)!!.setText(actionRes)
    }

    private companion object {
        const val SHOW_MILLIS = 3000L
    }
}
