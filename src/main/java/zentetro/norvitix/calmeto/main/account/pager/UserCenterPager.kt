/*
 * Hosts a user-center fragment inside its own layout as one home tab, and adds that fragment only
 * the first time the tab is shown. Either constructor inflates the layout, sizes the status-bar
 * spacer and then sets the initialized flag that show() checks. show() adds the fragment into
 * user_center_container through the activity's support fragment manager and makes the view
 * visible. hide() only changes visibility. remove() detaches the fragment and clears the
 * container. Fragment transactions assume the context is a FragmentActivity.
 */
package zentetro.norvitix.calmeto.main.account.pager

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity

import zentetro.norvitix.calmeto.main.account.fragment.UserCenterFragment
import zentetro.norvitix.video.logging.SystemBarHelper
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.home.HomeContainer
import zentetro.norvitix.video.downloader.tab.TabView

class UserCenterPager : RelativeLayout, TabView {

    /**
     * Created on the first show(). While it is non-null, add() neither creates nor adds another
     * instance.
     */
    private var userCenterFragment: UserCenterFragment? = null
    /**
     * Set only after the layout is inflated and the spacer is sized, so show() never touches the
     * container before it exists.
     */
    private var initialized = false
    private val statusBarView: View
    var homeRoot: HomeContainer? = null

    constructor(context: Context) : super(context) {
        // A clickable view consumes touches, so taps on empty areas of this pager do not fall
        // through to views beneath it.
        isClickable = true
        LayoutInflater.from(getContext()).inflate(R.layout.usercenter_pager_layout, this, true)
        statusBarView = findViewById<View>(R.id.status_bar_space)!!
        // The spacer takes the status bar's height so the content below starts under the bar.
        statusBarView.layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext())
        statusBarView.visibility = VISIBLE
        initialized = true
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        isClickable = true
        LayoutInflater.from(getContext()).inflate(R.layout.usercenter_pager_layout, this, true)
        statusBarView = findViewById<View>(R.id.status_bar_space)!!
        statusBarView.layoutParams.height = SystemBarHelper.getStatusBarHeight(getContext())
        statusBarView.visibility = VISIBLE
        initialized = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }


    private fun add() {
        if (userCenterFragment == null) {
            userCenterFragment = UserCenterFragment.newInstance("me")
            userCenterFragment?.let {

                // commitAllowingStateLoss lets the add go through even after the activity saved
                // its state. Any exception, including a failed cast of the context, is silently
                // ignored.
                try {
                    (context as FragmentActivity).supportFragmentManager.beginTransaction()
                        .add(R.id.user_center_container, it).commitAllowingStateLoss()
                } catch (e: Exception) {

                }
            }
        }
    }

    fun show() {
        if (initialized) {
            add()
            visibility = VISIBLE
        } else {
            Log.d("DownloadPager", "add: View初始化未完成")
        }
    }

    /**
     * The fragment stays attached, so a later show() reuses it without another transaction.
     */
    fun hide() {
        visibility = INVISIBLE
    }

    fun remove() {
        userCenterFragment?.let {
            try {
                (context as FragmentActivity).supportFragmentManager.beginTransaction().remove(it)
                    .commitAllowingStateLoss()
            } catch (e: Exception) {

            }
        }
        // Clears views left in the container after the fragment transaction is queued.
        try {
            val userCenterContainer = findViewById<ViewGroup>(R.id.user_center_container)
            userCenterContainer!!.removeAllViews()
        } catch (e: Exception) {

        }
    }

}
