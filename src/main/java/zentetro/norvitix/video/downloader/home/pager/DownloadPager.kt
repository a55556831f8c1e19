/*
 * Hosts a file-list fragment inside a home tab page that is shown and hidden. Each constructor
 * inflates the pager layout, creates a fragment instance and tries to add it, tagged with the
 * class's simple name. Because add does nothing until the view is attached to a window, show
 * checks the fragment manager for that tag and adds the fragment when it is missing. Showing also
 * logs a page-show event. The context must be a FragmentActivity, since show and add cast it.
 */
package zentetro.norvitix.video.downloader.home.pager

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.common.unit.report.StatReport.ReportEvent.SegBean
import zentetro.norvitix.calmeto.main.myfile.MyFileFragmentV2
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.downwebvideo.WebVideoUtils
import zentetro.norvitix.video.downloader.home.HomeContainer
import zentetro.norvitix.video.downloader.tab.TabView

class DownloadPager : RelativeLayout, TabView {

    /**
     * One instance per pager; show re-adds this same instance when no fragment carries the tag.
     */
    private var myFileFragment: MyFileFragmentV2
    private var initialized = false
    var homeRoot: HomeContainer? = null

    private val statusBarView: View

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.download_pager_layout, this)
        statusBarView = findViewById<View>(R.id.status_bar_space)!!
        myFileFragment = MyFileFragmentV2.newInstance(false, "home")
        add()
        initialized = true
        isClickable = true
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.download_pager_layout, this)
        statusBarView = findViewById<View>(R.id.status_bar_space)!!
        myFileFragment = MyFileFragmentV2.newInstance(false, "home")
        add()
        initialized = true
        isClickable = true
    }

    /**
     * Returns the fragment's edit-mode state, which resetEditMode clears.
     */
    fun isFragmentLoaded(): Boolean {
        return myFileFragment.isEditMode()
    }

    fun resetEditMode() {
        myFileFragment.setEditMode(false)
    }

    fun show() {
        if ((context as FragmentActivity).supportFragmentManager.findFragmentByTag(
                DownloadPager::class.java.simpleName
            ) == null
        ) {
            add()
        }
        visibility = View.VISIBLE
        val segBean = SegBean("home")
        AnalyticsProxy.fetchConfigCompat("tvp_browser_dl_page_show", segBean)
    }

    fun hide() {
        // INVISIBLE keeps the page laid out while it is hidden.
        visibility = View.INVISIBLE
    }

    private fun add() {
        if (!isAttachedToWindow) {
            return
        }
        val fragment: Fragment = myFileFragment
        // Any exception from the cast or the transaction is swallowed, leaving the fragment
        // unadded until a later show retries.
        try {
            if (WebVideoUtils.isActivityAlive(context as Activity)) {
                (context as FragmentActivity).supportFragmentManager.beginTransaction()
                    .add(
                        R.id.download_pager_container, fragment,
                        DownloadPager::class.java.simpleName
                    ).commitAllowingStateLoss()
            }
        } catch (e: Exception) {
        }
    }
}
