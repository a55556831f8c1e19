/*
 * Hosts a search fragment inside a clickable relative layout that also serves as a tab view.
 * showSearchResult builds a new FragmentSearch from the URL bar text and the two words, and gives
 * it a search callback that does nothing. It also gives it a finish callback that asks homeRoot to
 * hide the search pager, then commits it into the container at once. remove takes that fragment
 * out again and empties the container. Every TabView method here only forwards to the interface's
 * default.
 */
package zentetro.norvitix.video.downloader.home

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity

import zentetro.norvitix.video.logging.SystemBarHelper
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.tab.TabView

class SearchPagerInternal : RelativeLayout, TabView {

    private lateinit var searchFragment: FragmentSearch
    /**
     * Status bar spacer from the inflated layout; both constructors hide it and give it a
     * background colour.
     */
    private val statusBarView: View
    var homeRoot: HomeContainer? = null

    override fun canViewBack(): Boolean {
        return super.canViewBack()
    }

    override fun canViewForward(): Boolean {
        return super.canViewForward()
    }

    override fun getView(): View {
        return super.getView()
    }

    override fun viewBack(): Boolean {
        return super.viewBack()
    }

    override fun viewDestroy() {
        super.viewDestroy()
    }

    override fun viewForward(): Boolean {
        return super.viewForward()
    }

    override fun viewPause() {
        super.viewPause()
    }

    override fun viewResume() {
        super.viewResume()
    }

    constructor(context: Context) : super(context) {
        // A clickable root consumes touches on its empty areas, so they do not reach views
        // underneath.
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.search_pager_internal_layout, this, true)
        statusBarView = findViewById<View>(R.id.status_bar_space)!!.apply {
            visibility = GONE
            setBackgroundResource(R.color.g6_d)
        }
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.search_pager_internal_layout, this, true)
        statusBarView = findViewById<View>(R.id.status_bar_space)!!.apply {
            visibility = GONE
            setBackgroundResource(R.color.g6_d)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The context must be an Activity, or this cast throws when the view is attached.
        SystemBarHelper.setStatusBarLightMode(context as Activity, true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * The first argument becomes empty when the trimmed text contains the error page path or
     * "guide_download", ignoring case. The source becomes "tutorial_page" only on a case-sensitive
     * match. Example: "x/GUIDE_DOWNLOAD" gives "" and "address".
     */
    fun showSearchResult(urlBarText: String, word: String, notificationWord: String) {
        searchFragment = FragmentSearch.newInstanceWithExtras(
            if (urlBarText.trim()
                    .contains("file:///android_asset/error_vpn_page.dat", ignoreCase = true) || urlBarText.trim()
                    .contains("guide_download", ignoreCase = true)) "" else urlBarText.trim(),
            if (urlBarText.contains("guide_download")) "tutorial_page" else "address",
            word,
            notificationWord
        )
        searchFragment.setSearchCallback(NoOpSearchCallback)
        searchFragment.setFinishCallback(object : FragmentSearch.FinishCallback {
            override fun onFinish() {
                homeRoot?.hideSearchPager()
            }
        })
        // replace drops any fragment already in the container, and commitNowAllowingStateLoss runs
        // the commit synchronously. Any exception, including a failed FragmentActivity cast, is
        // swallowed, leaving the container as it was.
        try {
            (context as FragmentActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.search_pager_container, searchFragment)
                .commitNowAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    fun remove() {
        // If showSearchResult never ran, reading the lateinit field throws inside this try. In
        // that case only the view clearing below takes effect.
        try {
            (context as FragmentActivity).supportFragmentManager.beginTransaction()
                .remove(searchFragment)
                .commitNowAllowingStateLoss()
        } catch (e: Exception) {
        }
        findViewById<ViewGroup>(R.id.search_pager_container)!!.removeAllViews()
    }
}
