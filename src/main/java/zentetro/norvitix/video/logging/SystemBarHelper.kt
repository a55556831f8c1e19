package zentetro.norvitix.video.logging

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.common.unit.util.DensityUtils

/**
 * Status bar height, transparency and icon colour.
 */
object SystemBarHelper {

    fun getStatusBarHeight(context: Context): Int = DensityUtils.getStatusBarHeight(context)

    /** Content is laid out under a transparent status bar. */
    fun makeStatusBarTransparent(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.TRANSPARENT
        val decor = window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** Light mode gives dark status bar icons, for a light background. */
    fun setStatusBarLightMode(activity: Activity?, light: Boolean) {
        val window = activity?.window ?: return
        DensityUtils.setStatusBarDarkFont(window, light)
    }

    fun setTranslucentStatus(activity: Activity, translucent: Boolean) {
        if (translucent) {
            makeStatusBarTransparent(activity.window)
        } else {
            val decor = activity.window.decorView
            decor.systemUiVisibility = decor.systemUiVisibility and
                    (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE).inv()
        }
    }
}
