package zentetro.norvitix.video.downloader.home

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import zentetro.norvitix.calmeto.main.account.pager.UserCenterPager
import zentetro.norvitix.calmeto.main.try_.ShareDialog
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.home.pager.DownloadPager
import zentetro.norvitix.video.downloader.home.search.HomeSearchSource
import zentetro.norvitix.video.downloader.locationbar.UrlBarLayout
import zentetro.norvitix.video.downloader.tab.BrowserTab
import zentetro.norvitix.video.downloader.tab.Tab
import zentetro.norvitix.video.downloader.tab.TabContent
import zentetro.norvitix.video.downloader.tab.TabController
import zentetro.norvitix.video.downloader.tab.TabListenerAdapter
import zentetro.norvitix.video.downloader.tab.TabView
import zentetro.norvitix.video.downloader.vpn.VpnDrawerViewHelper

/**
 * The home shell of the main screen: a page area that shows the selected bottom tab's page (the
 * home feed with its header, a web page, the VPN page), the search page over it, and the bottom
 * bar. The bottom bar tells it which tab was picked; the main screen asks it about back presses,
 * the VPN page and the browser.
 */
class HomeContainer(private val activity: MainActivity) {

    /** What the page area shows. */
    sealed class HomeTabs {
        /** The home tab with nothing over it. */
        object DefaultState : HomeTabs()

        /** The page of the home tab: the home feed or a web page. */
        sealed class TabKind : HomeTabs() {
            object HOME : TabKind()
            object WEB : TabKind()
        }
    }

    private val rootLayout: FrameLayout =
        LayoutInflater.from(activity).inflate(R.layout.layout_home_container, null) as FrameLayout
    private val pageLayout: FrameLayout = rootLayout.findViewById(R.id.home_page_container)!!
    private val vpnLayout: FrameLayout = rootLayout.findViewById(R.id.home_vpn_container)!!
    private val homePager: HomePagerNew = HomePagerNew(activity)
    private val bottomBarManager: BottomBarManager = BottomBarManager(activity)
    private var browserView: BrowserView? = null
    private var downloadPager: DownloadPager? = null
    private var userCenterPager: UserCenterPager? = null
    private var vpnController: VpnDrawerViewHelper? = null
    private var selectedTab: HomeEvent.BottomTab = HomeEvent.BottomTab.MainHome
    private var browserShown = false
    private var vpnPageVisible = false

    /** The search page, laid over the page area while it is open. */
    val searchSource: HomeSearchSource = HomeSearchSource(activity, pageLayout)

    /** The home tab's page follows the current tab: its web page, or the home feed on its home node. */
    private val tabListener = object : TabListenerAdapter() {
        override fun onTabSelected(tab: Tab) = followTab(tab)

        override fun onNodeChanged(tab: Tab, curNode: TabContent, isNewNode: Boolean) {
            // Changes in a tab that is not current leave the page area alone.
            if (TabController.isCurrentTab(tab)) followTab(tab)
        }
    }

    init {
        homePager.mHomeRoot = this
        // The home page's search box opens the search page, as the older home page's box did.
        homePager.homeUrlBar.onSearchDismissed = { showSearchPager("") }
        // Index 0 keeps the home feed beneath every page added later.
        pageLayout.addView(homePager, 0, FrameLayout.LayoutParams(MATCH, MATCH))
        val bar = bottomBarManager.view
        // With no bar view, nothing is added and setTabsVisible has no effect.
        if (bar != null) {
            val params = FrameLayout.LayoutParams(MATCH, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.BOTTOM
            // The bar is a child of the root and not of the page area, so showPage never hides it.
            // Only setTabsVisible does.
            rootLayout.addView(bar, params)
        }
        TabController.addListener(tabListener)
    }

    private fun followTab(tab: Tab) {
        if (tab.getContent() is BrowserTab) {
            closeOverlay()
            showBrowser()
        } else if (browserShown) {
            resetToHome()
        }
    }

    fun getRootLayout(): ViewGroup = rootLayout

    fun getHomePager(): HomePagerNew = homePager

    fun getBottomBarManager(): BottomBarManager = bottomBarManager

    fun getVpnController(): VpnDrawerViewHelper? = vpnController

    fun getBrowserView(): BrowserView? = browserView

    /** The web page view of the home tab, made the first time a page opens. */
    fun getOrCreateBrowserView(): BrowserView {
        var view = browserView
        if (view == null) {
            view = BrowserView(activity)
            // The view stays hidden until showPage picks it, so making it does not cover the
            // current page.
            view.visibility = View.GONE
            // Index 1 puts the web page just above the home feed at index 0. Children already at
            // index 1 or higher move up one place.
            pageLayout.addView(view, 1, FrameLayout.LayoutParams(MATCH, MATCH))
            browserView = view
        }
        return view
    }

    /** True while the search page covers the home tab. */
    val isHomeShowing: Boolean
        get() = searchSource.isSearchShowing

    fun getCurrentTab(): HomeTabs.TabKind =
        if (browserShown) HomeTabs.TabKind.WEB else HomeTabs.TabKind.HOME

    fun getPageState(): HomeTabs =
        if (!browserShown && !vpnPageVisible && !isHomeShowing) HomeTabs.DefaultState else getCurrentTab()

    /** Called by the bottom bar after the user or the code picked a tab. */
    fun onTabSelected(tab: HomeEvent.BottomTab, execAction: Boolean) {
        selectedTab = tab
        when (tab) {
            // execAction is passed as connect, so only a selection that executes its action may
            // start a connection.
            HomeEvent.BottomTab.MainVpn -> setVpnPageVisible(true, execAction)
            HomeEvent.BottomTab.MainHome, HomeEvent.BottomTab.MainRefresh -> {
                setVpnPageVisible(false)
                showPage(if (browserShown) getOrCreateBrowserView() else homePager)
            }
            // The downloads and me pages open from the bottom bar's actions (showMyFiles,
            // showProfile), which it calls after selecting their tabs.
            HomeEvent.BottomTab.MainDownloads, HomeEvent.BottomTab.MainMe -> setVpnPageVisible(false)
        }
    }

    /** Opens the VPN tab; connect starts a connection when none is up. */
    fun openVpn(show: Boolean, connect: Boolean) {
        // A false show does nothing; it does not hide the VPN page.
        if (!show) return
        activity.selectHomeTab(HomeEvent.BottomTab.MainVpn, false)
        setVpnPageVisible(true, connect)
    }

    fun setVpnPageVisible(visible: Boolean) {
        setVpnPageVisible(visible, false)
    }

    private fun setVpnPageVisible(visible: Boolean, connect: Boolean) {
        if (visible) {
            var controller = vpnController
            // The controller is made the first time the VPN page shows and is kept afterwards.
            if (controller == null) {
                controller = VpnDrawerViewHelper(activity, vpnLayout, homePager, false)
                vpnController = controller
            }
            vpnLayout.visibility = View.VISIBLE
            vpnPageVisible = true
            controller.onPageShow(false, connect)
        } else if (vpnPageVisible) {
            vpnPageVisible = false
            vpnLayout.visibility = View.GONE
            vpnController?.hide()
        }
    }

    fun onVpnConnected() {
        homePager.resumeHeader()
    }

    /** Shows the current tab's web page in the home tab. */
    fun showBrowser() {
        browserShown = true
        // On another bottom tab the flag is set but the page is not switched. The web page appears
        // when the home tab is selected again.
        if (selectedTab == HomeEvent.BottomTab.MainHome || selectedTab == HomeEvent.BottomTab.MainRefresh) {
            showPage(getOrCreateBrowserView())
        }
    }

    /** Back to the home feed of the home tab, leaving the web page. */
    fun resetToHome() {
        browserShown = false
        closeOverlay()
        showPage(homePager)
    }

    fun setHomeVisible() {
        resetToHome()
    }

    /** Shows the downloads page (the my-files lists) in the page area; it is made the first time. */
    fun showMyFiles() {
        setVpnPageVisible(false)
        closeOverlay()
        var pager = downloadPager
        if (pager == null) {
            pager = DownloadPager(activity)
            pager.homeRoot = this
            pageLayout.addView(pager, FrameLayout.LayoutParams(MATCH, MATCH))
            downloadPager = pager
        }
        showPage(pager)
        pager.show()
    }

    /** The me tab's page: the user centre, made the first time the tab opens. */
    fun showProfile() {
        var pager = userCenterPager
        if (pager == null) {
            pager = UserCenterPager(activity)
            pager.homeRoot = this
            pageLayout.addView(pager, FrameLayout.LayoutParams(MATCH, MATCH))
            userCenterPager = pager
        }
        closeOverlay()
        showPage(pager)
        pager.show()
    }

    /** The VPN page's menu button: opens the app's menu, as the bottom bar's menu button does. */
    fun openSidebar() {
        MenuDialog(activity).showWithTag("create_dialog_menu_tag")
    }

    fun setTabsVisible(visible: Boolean) {
        bottomBarManager.view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showPage(page: TabView) {
        val pageView = page.getView()
        // Only TabView children are switched; other children of the page area are left as they
        // are. A page that is already hidden is not paused again, and the chosen page is resumed
        // even if it was already showing.
        for (i in 0 until pageLayout.childCount) {
            val child = pageLayout.getChildAt(i)
            if (child is TabView) {
                if (child === pageView) {
                    child.visibility = View.VISIBLE
                    child.viewResume()
                } else if (child.visibility == View.VISIBLE) {
                    child.viewPause()
                    child.visibility = View.GONE
                }
            }
        }
    }

    /** Opens the search page with the given words in the box. */
    fun showSearchPagerIn(key: String?, type: UrlBarLayout.ShowType) {
        // A null key opens the search page with an empty box.
        searchSource.showSearchFragment(activity, key ?: "")
    }

    fun showSearchPager(key: String?) {
        showSearchPagerIn(key, UrlBarLayout.ShowType.Input)
    }

    fun hideSearchPager() {
        searchSource.hideSearchFragment(activity)
    }

    /** Closes what lies over the page area (the search page). */
    fun closeOverlay() {
        if (searchSource.isSearchShowing) {
            searchSource.hideSearchFragment(activity)
        }
    }

    fun isFullscreen(): Boolean = isHomeShowing

    /** A dialog of the home shell that a back press closes first: none is kept open. */
    fun hasPendingDialog(): Boolean = false

    fun dismissPendingDialog() {
    }

    /**
     * The tab's history is used only while the web page is showing.
     */
    fun canGoBack(): Boolean = browserShown && TabController.canGoBack()

    fun goBack(): Boolean {
        if (!canGoBack()) return false
        TabController.goBack()
        return true
    }

    /** Back press inside the shell: the search page, then the web page, then the downloads, VPN or me tab. */
    fun handleBack(): Boolean {
        if (isHomeShowing) {
            hideSearchPager()
            return true
        }
        if (browserShown) {
            resetToHome()
            return true
        }
        val pager = downloadPager
        if (pager != null && pager.visibility == View.VISIBLE) {
            // Back first leaves the downloads page's edit mode, then returns to the home tab.
            if (pager.isFragmentLoaded()) pager.resetEditMode() else activity.selectHomeTab(HomeEvent.BottomTab.MainHome, true)
            return true
        }
        // The VPN and me pages return to the home tab; they keep no inner back steps.
        if (vpnPageVisible || userCenterPager?.visibility == View.VISIBLE) {
            activity.selectHomeTab(HomeEvent.BottomTab.MainHome, true)
            return true
        }
        // False lets the main screen handle the back press.
        return false
    }

    fun onResume() {
        bottomBarManager.onResume()
        // Only the home feed or the web page is resumed here, never the downloads or me page.
        currentPage().viewResume()
    }

    fun onStop() {
        bottomBarManager.onStop()
        currentPage().viewPause()
    }

    fun destroy() {
        vpnController?.onDestroy()
        browserView?.viewDestroy()
        homePager.viewDestroy()
        bottomBarManager.onDestroy()
        // Removing the listener stops tab events from reaching the shell after it is destroyed.
        TabController.removeListener(tabListener)
    }

    /** Reloads the home feed after its templates changed. */
    fun refreshTemplates() {
        homePager.refreshChannels()
    }

    private fun currentPage(): TabView = if (browserShown) getOrCreateBrowserView() else homePager

    companion object {
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT

        /** Opens the dialog that shares the app with other apps. */
        @JvmStatic
        fun share(activity: Activity) {
            ShareDialog(activity).showDialog()
        }
    }
}
