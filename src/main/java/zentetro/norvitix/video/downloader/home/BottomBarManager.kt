/*
 * Builds and runs the browser's bottom menu bar for MainActivity. The initializer creates one
 * BottomMenuBar and sets this manager as its HomeEvent listener; the first read of view wraps that
 * bar with a shadow strip in a bottom-gravity layout. Taps come in through dispatchEvent, which
 * filters them by group code and passes them to handleAction; that method then acts on the current
 * tab, the home container or a dialog. EventBus events on the main thread switch the bar between
 * the home and refresh tabs, and waitingForRefresh links a refresh tap to the later refresh-done
 * event. Download LiveData starts and stops the bar's download animation, and the activity must
 * forward pause, resume, stop and destroy so that the bar, the subscriptions and the observers are
 * released.
 */
package zentetro.norvitix.video.downloader.home

import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.common.unit.AnalyticsLogger
import com.common.unit.util.EventBusUtils
import com.tx.webkit.WebView
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.download.DownloadFacade
import zentetro.norvitix.video.downloader.inject.VideoEventTracker
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager
import zentetro.norvitix.video.downloader.locationbar.UrlBarLayout
import zentetro.norvitix.video.downloader.tab.CustomWebView
import zentetro.norvitix.video.downloader.tab.Tab
import zentetro.norvitix.video.downloader.tab.TabController
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BottomBarManager(private val hostActivity: MainActivity) : HomeEvent {

    private val TAG = "BottomBarManager"
    private var bottomContainer: FrameLayout? = null
    /**
     * Read only in onResume, where a true value makes the bar reset its selection once before the
     * flag is cleared.
     */
    private var pendingReset = false
    private var homeMenuDialog: HomeMenuDialog? = null
    private var menuDialog: MenuDialog? = null
    var bottomMenuBar: BottomMenuBar? = null
        private set
    private var container: FrameLayout? = null
    /**
     * When false, handleAction returns before it dismisses dialogs or acts, so every bottom bar
     * tap is ignored.
     */
    private var eventsEnabled = true
    private val pendingTasks: io.reactivex.rxjava3.disposables.CompositeDisposable = io.reactivex.rxjava3.disposables.CompositeDisposable()
    /**
     * State of the download observer's loop, kept between callbacks, so an empty list leaves the
     * previous value in place.
     */
    private var lastItemIdle = false
    private var observerPaused = false

    /**
     * Pixel height of the home bar, read once in init from bottom_menu_bar_height_home.
     */
    private val bottomBarHeight: Int

    //切换到xbottombar时等到主页刷新完成后切回主页
    private var waitingForRefresh = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.GoHomeEvent) {
        // The guard keeps an already selected home tab from being selected again.
        if (bottomMenuBar?.mBottomBarSelected != HomeEvent.BottomTab.MainHome) {
            bottomMenuBar?.selectTab(HomeEvent.BottomTab.MainHome, true, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.ChangeBottomBarToRefreshEvent) {
        Log.d(TAG, "ChangeBottomBarToRefreshEvent: ")
        // Only moves from MainHome to MainRefresh; any other selected tab is left as it is.
        if (bottomMenuBar?.mBottomBarSelected == HomeEvent.BottomTab.MainHome) {
            bottomMenuBar?.selectTab(HomeEvent.BottomTab.MainRefresh, true, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.VideoListRefreshDoneEvent) {
        Log.d(TAG, "onEvent: video list refresh done")
        // Only the refresh tap (65536013) sets this flag, so only a refresh that tap started sends
        // the bar back to MainHome. The flag is cleared first, so a second done event does
        // nothing.
        if (waitingForRefresh) {
            waitingForRefresh = false
            bottomMenuBar?.selectTab(HomeEvent.BottomTab.MainHome, true, false)
        }
    }

    val view: View?
        get() {
            // Built only once, and later reads return the same container, so the observer below is
            // registered once for each manager.
            if (container == null) {
                container = FrameLayout(hostActivity)
                container!!.layoutParams =
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                (container!!.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM
                if (bottomContainer == null) {

                    bottomContainer = FrameLayout(hostActivity)
                    bottomContainer!!.layoutParams =
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // 设置布局位置 -- 主页面设置为底部
                    (bottomContainer!!.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM
                    // img padding宽高
                    val mImageViewArrow = ImageView(hostActivity)
                    mImageViewArrow.setBackgroundResource(R.drawable.abc_menu_shadow)
                    val isViewLayoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        hostActivity.resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height_shadow)
                    )
                    isViewLayoutParams.gravity = Gravity.BOTTOM
                    // The margin lifts the shadow off the bottom by bottom_menu_bar_height pixels.
                    // The bar is added after it, so it is drawn over the shadow where the two
                    // overlap.
                    isViewLayoutParams.bottomMargin = hostActivity.resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height)
                    bottomContainer!!.addView(mImageViewArrow, isViewLayoutParams)
                    val menuBar = bottomBarOrCreate
                    // Replaces the home_page_bottommenu id that the bar got when it was created.
                    menuBar.id = R.id.bottom_bar

                    val bottomMenuBarLayoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, hostActivity.resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height_home)
                    )
                    bottomMenuBarLayoutParams.gravity = Gravity.BOTTOM
                    bottomContainer!!.addView(menuBar, bottomMenuBarLayoutParams)
                }

                container!!.addView(bottomContainer)
                val allDownloadingLiveData: LiveData<List<DownloadItemData>> =
                    DownloadFacade.getInstance().allDownloadingLiveData

                // 订阅数据
                allDownloadingLiveData.observe(hostActivity, object : Observer<List<DownloadItemData>> {
                    override fun onChanged(downloadItemData: List<DownloadItemData>?) {
                        if (observerPaused) {
                            return
                        }
                        // Traces: [idle, running] sets the flag true, then false, starts the
                        // animation and breaks; [running, idle] breaks at once with false; [idle,
                        // idle] ends true and stops the animation. The list must not be null,
                        // because !! throws on null.
                        for (downloadItemData1 in downloadItemData!!) {
                            if (downloadItemData1.status.id == DownloadItemData.TaskStatus.RunningStatus.id) {
                                lastItemIdle = false
                                startDownloadAnimation()
                                break
                            }
                            lastItemIdle = true
                        }
                        // An empty list never enters the loop, so the size check is what stops the
                        // animation in that case.
                        if (lastItemIdle || downloadItemData.size == 0) stopDownloadAnimation()
                    }
                })
                ViewModelProvider(hostActivity)
            }
            return container
        }

    /**
     * A newly built bar is not stored in bottomMenuBar; only init stores one. After onDestroy,
     * each read therefore builds a fresh bar that is never attached.
     */
    val bottomBarOrCreate: BottomMenuBar
        get() {
            var menuBar = bottomMenuBar
            if (menuBar == null) {
                menuBar = BottomMenuBar(hostActivity)
                menuBar.id = R.id.home_page_bottommenu
                menuBar.setWebMenuListener(this)
            }
            return menuBar
        }

    override fun dispatchEvent(eventCode: Int, vararg args: Any) {
        // only events of the bottom menu group are handled here
        val groupCode = eventCode and 0xffff.inv()
        if (groupCode == 65536000) {
            handleAction(eventCode, *args)
        }
    }

    private fun handleAction(code: Int, vararg args: Any) {
        if (!eventsEnabled) {
            return
        }
        // Open dialogs are dismissed before every action, even for codes that match no branch.
        EventBusUtils.post(EventbusEvents.DismissDialogEvent.dismissAll())
        val currentTab: Tab? = TabController.getCurrentTab()
        when (code) {
            65536001 -> {
                currentTab?.goBack()
                val currentWebView: WebView? = TabController.currentWebView
                if (currentWebView != null) {
                    val currentUrl = currentWebView.url
                    // If going back lands on the bundled error page, the tab moves two more
                    // entries back.
                    if ((currentUrl?.contains("android_asset/error_vpn_page.dat") == true)) {
                        TabController.getCurrentTab()?.goBack()
                        TabController.getCurrentTab()?.goBack()
                    }
                }
            }

            // Forward steps only when the tab has forward history; otherwise the tab handles the
            // empty case itself.
            65536002 -> {
                // If there is no current tab, the else branch runs and its optional call does
                // nothing.
                if (currentTab?.canGoForward() == true) {
                    currentTab?.goForward()
                } else {
                    currentTab?.onNoForwardHistory()
                }
            }

            65536003 -> {
                currentTab?.stop()
            }

            65536004 -> {
                VideoEventTracker.INSTANCE.reportBrowserMenuClick("home")
                // The home container is reset before TabController.goBack runs.
                hostActivity.homeRoot?.resetToHome()
                TabController.goBack()
            }

            65536005 -> {
                VideoEventTracker.INSTANCE.reportBrowserMenuClick("multipage")
                AnalyticsLogger.logEvent("browser_multi_page_enter")
                hostActivity.showGridTabSwitcher()
            }

            65536006 -> {
                // Applies only on API 23 and lower: the script blurs the focused page element
                // before the menu dialog opens.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    // clear the focused element of the current page
                    val webView: CustomWebView? = TabController.getCurrentTab()?.webView
                    webView?.evaluateJavascript("javascript:document.activeElement.blur()", null)
                }
                VideoEventTracker.INSTANCE.reportBrowserMenuClick("menu")
                val menuDialog = MenuDialog(hostActivity)
                menuDialog.showWithTag("create_dialog_menu_tag")
                // The new dialog replaces the earlier reference without dismissing the old one.
                this.menuDialog = menuDialog
            }

            65536008 -> {
                VideoEventTracker.INSTANCE.reportBrowserHomeSearchClick("address")
                val rootView: HomeContainer? = hostActivity.homeRoot
                if (rootView != null) {
                    val key = TabController.getCurrentTabKey()
                    // If the key parses as a search query, the input shows its word instead of the
                    // whole key; otherwise it shows the key itself.
                    val webpage = SearchEngineManager.INSTANCE.parseSearchQuery(key)
                    if (webpage == null) {
                        rootView.showSearchPagerIn(key, UrlBarLayout.ShowType.Input)
                    } else {
                        rootView.showSearchPagerIn(webpage.word, UrlBarLayout.ShowType.Input)
                    }
                }
            }

            65536009 -> {
                VideoEventTracker.INSTANCE.reportBrowserMenuClick("vpn")
                hostActivity.homeRoot?.setTabsVisible(true)
                hostActivity.homeRoot?.getHomePager()?.showHomeInfoFlow(false)
            }

            65536011 -> {
                VideoEventTracker.INSTANCE.reportBrowserMenuClick("myfiles")
                // Turns off the tab highlight before My Files is shown.
                bottomMenuBar?.setTabHighlight(false)
                hostActivity.homeRoot?.showMyFiles()
            }

            65536012 -> {
                VideoEventTracker.INSTANCE.reportBrowserMenuClick("home")
                val rootView1: HomeContainer? = hostActivity.homeRoot
                if (rootView1 != null) {
                    rootView1.setHomeVisible()
                }
            }

            65536013 -> {
                VideoEventTracker.INSTANCE.reportBrowserMenuClick("refresh")
                Log.d(TAG, "handleBottomMenuBarAction: MAIN_REFRESH")
                // Set before the post, so that VideoListRefreshDoneEvent, handled above, switches
                // back to MainHome when the refresh finishes.
                waitingForRefresh = true
                EventBusUtils.post(EventbusEvents.BottomBarRefreshEvent())
            }

            65536014 -> {
                VideoEventTracker.INSTANCE.reportBrowserMenuClick("me")
                val handler = hostActivity.homeRoot
                if (handler != null) {
                    handler.showProfile()
                }
            }

            else -> {}
        }
    }

    fun onPause() {
        if (bottomMenuBar != null) {
            bottomMenuBar!!.onPause()
        }
    }

    fun onResume() {
        if (bottomMenuBar != null) {
            bottomMenuBar!!.onResume()
            // A pending reset is applied only when a bar exists; without one, the flag stays set
            // for a later resume.
            if (pendingReset) {
                bottomMenuBar!!.resetSelection()
                pendingReset = false
            }
        }
    }

    fun onStop() {
        if (homeMenuDialog != null) {
            // Only homeMenuDialog is dismissed here; the menuDialog stored by the menu action is
            // not touched.
            homeMenuDialog!!.dismissAll()
        }
    }

    fun onDestroy() {
        if (bottomMenuBar != null) {
            bottomMenuBar!!.onDestroy()
            bottomMenuBar!!.destroyDrawingCache()
            bottomMenuBar!!.removeAllViews()
        }
        // Once the field is null, startDownloadAnimation, stopDownloadAnimation, onPause and
        // onResume do nothing.
        bottomMenuBar = null
        pendingTasks.clear()
        EventBusUtils.unregister(this)
        // removeObservers(owner) removes every observer this activity has on that LiveData, not
        // only the one added in view.
        DownloadFacade.getInstance().allDownloadingLiveData.removeObservers(hostActivity)
    }

    fun startDownloadAnimation() {
        bottomMenuBar?.startDownloadAnimation()
    }

    fun stopDownloadAnimation() {
        bottomMenuBar?.stopDownloadAnimation()
    }

    init {
        // Kotlin runs property initializers and init blocks in declaration order, so this block
        // runs after all the fields above. Registering here lets the @Subscribe methods receive
        // events before view is ever read.
        EventBusUtils.register(this)
        bottomMenuBar = bottomBarOrCreate
        bottomBarHeight = hostActivity.resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height_home)
    }
}
