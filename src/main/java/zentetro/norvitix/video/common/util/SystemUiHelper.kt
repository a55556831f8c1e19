package zentetro.norvitix.video.common.util

import android.app.Activity
import android.view.View
import zentetro.norvitix.video.downloader.utils.StatusBarManager

/**
 * Hides and shows the system bars around a fullscreen web video: the status bar through
 * StatusBarManager, the navigation bar through the decor view's system UI flags.
 */
object SystemUiHelper {

    private const val HIDE_NAVIGATION_FLAGS =
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

    @JvmStatic
    fun hideStatusBar(activity: Activity) = StatusBarManager.hideStatusBar(activity)

    @JvmStatic
    fun showStatusBar(activity: Activity) = StatusBarManager.showStatusBar(activity)

    @JvmStatic
    fun hideNavigationBar(activity: Activity) {
        // Without a window there is nothing to change.
        val decorView = activity.window?.decorView ?: return
        // OR keeps the other visibility flags. With IMMERSIVE_STICKY, a swipe shows the bar
        // briefly and it hides again.
        decorView.systemUiVisibility = decorView.systemUiVisibility or HIDE_NAVIGATION_FLAGS
    }

    @JvmStatic
    fun showNavigationBar(activity: Activity) {
        val decorView = activity.window?.decorView ?: return
        // Clears only these two bits, so fullscreen and other flags set elsewhere stay.
        decorView.systemUiVisibility = decorView.systemUiVisibility and HIDE_NAVIGATION_FLAGS.inv()
    }
}
