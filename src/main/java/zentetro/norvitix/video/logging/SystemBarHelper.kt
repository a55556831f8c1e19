package zentetro.norvitix.video.logging

import android.app.Activity
import android.content.Context
import android.view.Window
import com.common.unit.util.DensityUtils
import com.common.unit.util.StatusBarUtils

/**
 * Status bar height, transparency and icon colour.
 */
object SystemBarHelper {

    fun getStatusBarHeight(context: Context): Int = DensityUtils.getStatusBarHeight(context)

    /** Content is laid out under a transparent status bar (the window is an activity's). */
    fun makeStatusBarTransparent(window: Window) = StatusBarUtils.setTransparentStatusBar(window.context as Activity)

    /** Light mode gives dark status bar icons, for a light background. */
    fun setStatusBarLightMode(activity: Activity?, light: Boolean) {
        // A null activity, or one without a window, does nothing.
        val window = activity?.window ?: return
        DensityUtils.setStatusBarDarkFont(window, light)
    }
}
