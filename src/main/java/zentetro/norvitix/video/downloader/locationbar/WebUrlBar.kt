/*
 * A browser address bar that keeps its title text, load progress, refresh/stop button,
 * search-engine icon and status-bar color in step with the current tab of TabController. The
 * constructor inflates the layout and adds four nested callback objects (page, chrome, extension
 * and tab listener) to TabController. Those objects call back into the bar's private helpers as
 * pages start, report progress, finish or receive titles, and as tabs change. onDestroy removes
 * the same four instances, and onPause/onResume toggle the flag that gates status-bar mode
 * changes. A sticky settings observer keeps the left engine icon current, and its popup re-runs
 * the current query through SearchPopupListener.
 */
package zentetro.norvitix.video.downloader.locationbar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.common.unit.util.EventBusUtils
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.observable.StickyFlowObserver
import com.sysatro.request.bindLifecycle
import com.sysatro.cache.Fetcher.UrlScheme
import com.tx.webkit.WebChromeClient
import com.tx.webkit.WebView
import com.tx.webkit.WebViewClient
import com.tx.webkit.extension.WebViewExtensionClient
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.TxActivity
import zentetro.norvitix.video.downloader.home.HomeEvent
import zentetro.norvitix.video.downloader.inject.VideoEventTracker
import zentetro.norvitix.video.downloader.settings.SettingObservable
import zentetro.norvitix.video.downloader.tab.BrowserTab
import zentetro.norvitix.video.downloader.tab.CustomWebView
import zentetro.norvitix.video.downloader.tab.Tab
import zentetro.norvitix.video.downloader.tab.TabController
import zentetro.norvitix.video.downloader.tab.TabContent
import zentetro.norvitix.video.downloader.tab.TabListenerAdapter
import zentetro.norvitix.video.downloader.ui.ActionPopupMenu
import zentetro.norvitix.video.downloader.ui.PopupItemListener
import com.common.unit.ClickThrottle
import zentetro.norvitix.video.logging.ScreenUtils
import zentetro.norvitix.video.logging.SystemBarHelper
import us.zaltemex.common.utils.AppPrefs
import java.net.URLDecoder
import kotlin.math.max
import kotlin.math.min

class WebUrlBar : RelativeLayout, View.OnClickListener, RightFunctionBtn.ModeListener {
    /**
     * Floor for the progress shown during a load. For example, onProgressChanged(5) still sets the
     * bar to max(15, 5) = 15.
     */
    private val maxProgress = 15

    /**
     * These ids are passed to addPopItem and matched again in onPopItemSelected, so the four
     * values must stay distinct.
     */
    private val forwardItemId = 1000

    private val refreshItemId = 1001

    private val downloadItemId = 1002

    private val vpnItemId = 1003
    /**
     * The same instances are added to TabController in init and removed in onDestroy, so they must
     * not be replaced.
     */
    private val pageClient = PageClient(this)
    private val extensionClient = ExtensionClient(this)
    private val chromeClient = ChromeClient(this)
    private val tabListener = TabListener(this)
    var statusBarView: View? = null
    private val refreshButton: RightFunctionBtn
    private val offlineUrlText: TextView
    private val offlineUrlDivider: View
    private val urlText: TextView
    private val progressBar: UrlProgressBar
    private val contentLayout: ViewGroup
    /**
     * Set by onResume and cleared by onPause. applyThemeColor only changes the status-bar light
     * mode while it is true.
     */
    private var resumed = false
    private val downloadButton: ImageView
    /**
     * Holds the last text written by setUrlText.
     */
    var mUrlBarTitle: String? = null
    private val moreButton: ImageView
    private val homeButton: ImageView
    lateinit var mUrlBarLottie: LottieAnimationView
    lateinit var mUrlBarIconLayout: RelativeLayout
    lateinit var mUrlBarIconIv: ImageView
    lateinit var ivAdBlock: ImageView

    constructor(context: Context) : super(context)

    /**
     * An empty URL leaves visibility as it is. The selected engine's host comes from the stored
     * index when the engine list is non-empty, and from the default engine otherwise. A plain
     * substring test then shows the icon layout for any URL containing that host. The ad-block
     * icon is hidden in both cases.
     */
    private fun updateIconVisibility(url: String) {
        if (url.isEmpty()) return
        val searchEngineHost = if (SearchEngineManager.INSTANCE.searchEngines.size > 0) {
            val i = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0)
            SearchEngineManager.INSTANCE.searchEngines[i].host
        } else {
            SearchEngineManager.INSTANCE.defaultType.engine.host
        }
        if (url.contains(searchEngineHost)) {//如果是在线搜索引擎URL
            mUrlBarIconLayout.visibility = View.VISIBLE
            ivAdBlock.visibility = View.GONE
        } else {
            mUrlBarIconLayout.visibility = View.GONE
            ivAdBlock.visibility = View.GONE
        }
    }

    /**
     * Only items whose value contains "%s" are handled. The query is taken from the current tab
     * key by skipping as many characters as the template has before "%s".
     */
    class SearchPopupListener : PopupItemListener {
        override fun onPopItemSelected(viewId: Int, o: Any?) {
            val string = o.toString()
            if (string.contains("%s")) {
                // Any exception, such as a substring range past the key's end when the key is
                // shorter than the template prefix, is caught and ignored, so the selection then
                // does nothing.
                try {
                    //获取当前tabkey 里面的搜索关键词
                    var query = ""
                    // The query ends at the first "&" when the prefix is shorter than the text
                    // before it. For example, a prefix of 10 characters and the key
                    // "abcdefghijfoo&x=1" give "foo". A "-full" suffix is cut off in the same way.
                    if (TabController.getCurrentTabKey().contains("&")) {
                        //get到第一个&之前的关键词
                        query = if (string.substringBefore("%s")!!.length < TabController.getCurrentTabKey().substringBefore(
                                "&"
                            )!!.length
                        ) {
                            TabController.getCurrentTabKey().substring(
                                string.substringBefore("%s")!!.length,
                                TabController.getCurrentTabKey().substringBefore("&")!!.length
                            )
                        } else {
                            TabController.getCurrentTabKey().substring(
                                string.substringBefore("%s")!!.length,
                                TabController.getCurrentTabKey().length
                            )
                        }
                    } else if (TabController.getCurrentTabKey().contains("-full")) {
                        //get到-full
                        query =
                            TabController.getCurrentTabKey().substring(
                                string.substringBefore("%s")!!.length,
                                TabController.getCurrentTabKey().substringBefore("-full")!!.length
                            )
                    } else {
                        // With neither "&" nor "-full" present, the query is the whole remainder
                        // of the key after the prefix length.
                        query =
                            TabController.getCurrentTabKey().substring(
                                string.substringBefore("%s")!!.length,
                                TabController.getCurrentTabKey().length
                            )
                    }
                    // The query is percent-decoded as UTF-8 (for example, "a%20b" becomes "a b")
                    // so that buildSearchUrl does not encode it twice.
                    query = URLDecoder.decode(query, "UTF-8")
                    val builtSearchUrl = SearchEngineManager.INSTANCE.buildSearchUrl(query)
                    // Both the decoded query and the rebuilt URL are passed on.
                    TabController.searchFor(query, builtSearchUrl)
                } catch (e: Exception) {
                }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Runs for both constructors after the RelativeLayout super call, so every non-lateinit view
     * field is assigned here.
     */
    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val inflater = LayoutInflater.from(context)
        // The layout is attached to this view so that the findViewById calls below resolve. The !!
        // assertions throw if the layout lacks any of these ids.
        inflater.inflate(R.layout.urlbar, this, true)
        refreshButton = findViewById(R.id.web_url_bar_refresh_button)!!
        offlineUrlText = findViewById(R.id.web_url_bar_offline_url)!!
        offlineUrlDivider = findViewById(R.id.web_url_bar_offline_url_divider)!!
        urlText = findViewById(R.id.web_url_bar_text)!!
        progressBar = findViewById(R.id.web_url_bar_progressbar)!!
        contentLayout = findViewById(R.id.web_url_bar_content_layout)!!
        downloadButton = findViewById(R.id.url_bar_download)!!
        moreButton = findViewById(R.id.url_bar_more)!!
        homeButton = findViewById(R.id.url_bar_home)!!
        mUrlBarLottie = findViewById(R.id.url_bar_lottie)!!
        downloadButton.setOnClickListener(this)
        homeButton.setOnClickListener(this)
        moreButton.setOnClickListener(this)
        refreshButton.setListener(this)
        urlText.setOnClickListener(this)
        val key = TabController.getCurrentTabKey()
        // The title is empty here, so the current key itself is shown unless it is a new-tab URL.
        setUrlText(key, "")
        // From here on, page, progress, title, media and tab events reach this bar through the
        // nested callback classes.
        TabController.addWebViewClient(pageClient)
        TabController.addWebChromeClient(chromeClient)
        TabController.addListener(tabListener)
        TabController.addWebViewExtensionClient(extensionClient)
        val needShowDownloadButton = AppPrefs.getBoolean("mmkv_key_need_show_download_button", true)
        if (needShowDownloadButton) {
            downloadButton.visibility = View.GONE
        } else {
            downloadButton.visibility = View.GONE
        }
        mUrlBarIconLayout = findViewById(R.id.web_url_bar_left_icon_layout)!!
        mUrlBarIconIv = findViewById(R.id.web_url_bar_left_icon)!!
        ivAdBlock = findViewById(R.id.iv_ad_block)!!
        // Closes the top dialog first, then anchors the engine popup on the icon layout. The
        // chosen item is handled by SearchPopupListener.
        mUrlBarIconLayout.setOnClickListener {
            EventBusUtils.post(EventbusEvents.DismissDialogEvent.dismissTop())
            if (mUrlBarIconLayout != null) {
                SearchEngineManager.INSTANCE.showPopup(
                    context,
                    mUrlBarIconLayout,
                    SearchPopupListener(),
                    "browser"
                )
            }
        }

        // With a non-empty engine list, Glide loads the selected engine's icon with a placeholder.
        // Otherwise the icon resource comes from the type carried by the settings update. The
        // lambda must return Unit, which the first branch gives explicitly.
        val settingObserver = StickyFlowObserver<SettingObservable.SearchEngineType, Unit> { _, param ->
            if (SearchEngineManager.INSTANCE.searchEngines.size > 0) {
                val i = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0)
                mUrlBarIconIv?.let {
                    val options = RequestOptions()
                    options.fitCenter()
                    options.placeholder(R.drawable.abc_search_switch_default)
                    Glide.with(context)
                        .load(SearchEngineManager.INSTANCE.searchEngines[i].icon)
                        .apply(options)
                        .into(it)
                }
                Unit
            } else {
                mUrlBarIconIv.setImageResource(
                    param.type.getIconResId()
                )
            }
        }
        settingObserver.onMain()
        settingObserver.bindLifecycle(
            Lifecycle().bindActivity(context).bindView(mUrlBarIconIv)
        )
        // Registration happens only after binding, and the left icon's visibility is then set for
        // the current key.
        SettingObservable.registerObserver(settingObserver)
        updateIconVisibility(TabController.getCurrentTabKey())
    }

    /**
     * Called on page starts and tab changes so that the offline label and divider follow the URL's
     * scheme (file or content versus any other).
     */
    private fun updateOfflineUrl(url: String?) {
        val scheme = UrlScheme.parse(url)
        if (scheme == UrlScheme.FileScheme || scheme == UrlScheme.ContentScheme) {
            offlineUrlText.visibility = View.GONE
            offlineUrlDivider.visibility = View.GONE
        } else {
            offlineUrlText.visibility = View.GONE
            offlineUrlDivider.visibility = View.GONE
        }
    }

    /**
     * New-tab URLs leave the bar untouched. Titles over 50 characters are cut to 50, and a null or
     * empty title falls back to the URL, with "" when both are null. For example, the title ""
     * with the URL "a/b" shows "a/b". The result is stored and pushed to the string cache's
     * observers.
     */
    private fun setUrlText(url: String?, title: String?) {
        if (BrowserHelper.isNewTabUrl(url)) {
            return
        }
        var text = title ?: ""
        if (text.length > 50) {
            text = text.substring(0, 50)
        }
        if (TextUtils.isEmpty(text)) {
            text = url ?: ""
        }
        urlText.text = text
        mUrlBarTitle = text
        TabController.getStringCache().notifyObservers(text)
    }

    /**
     * Stop mode needs a current tab that is loading and whose key is not a new-tab URL. Every
     * other case shows refresh, and onModeClick acts on whichever mode is set.
     */
    private fun updateRefreshMode() {
        val tab = TabController.getCurrentTab()
        val key = TabController.getCurrentTabKey()
        if (tab != null && tab.isLoading && !BrowserHelper.isNewTabUrl(key)) {
            refreshButton.mode = RightFunctionBtn.Mode.MODE_STOP
        } else {
            refreshButton.mode = RightFunctionBtn.Mode.MODE_REFRESH
        }
    }

    /**
     * Progress never moves backwards and is capped at 100. With current 40, an input of 15 keeps
     * 40 and an input of 120 gives 100.
     */
    private fun setLoadProgress(progress: Int) {
        val current = progressBar.currentProgress
        progressBar.setProgress(min(max(current, progress), 100))
    }

    /**
     * Every click first posts dismissAll so that open dialogs close before the action runs.
     */
    override fun onClick(view: View) {
        EventBusUtils.post(EventbusEvents.DismissDialogEvent.dismissAll())
        // Reports the click, calls triggerDownloadWc when the guide preference is true (its
        // default), then opens the search pager with the current tab key. If the context is not
        // MainActivity or homeRoot is null, only the report happens.
        if (view == urlText) {
            VideoEventTracker.INSTANCE.reportBrowserHomeSearchClick("browser")
            val activity = context as? MainActivity
            activity?.let {
                val homeRoot = it.homeRoot
                homeRoot?.let { home ->
                    if (AppPrefs.getBoolean("home_first_guide_close_key", true)) {
                        home.getBrowserView()?.triggerDownloadWc()
                    }
                    val key = TabController.getCurrentTabKey()
                    if (SearchEngineManager.INSTANCE.parseSearchQuery(key) == null) {
                        home.showSearchPagerIn(key, UrlBarLayout.ShowType.Secondary)
                    } else {
                        home.showSearchPagerIn(key, UrlBarLayout.ShowType.Secondary)
                    }
                }
            }
        } else if (view === downloadButton) {
            BrowserHelper.openDownloads(context)
        } else if (view === homeButton) {
            // The search page over the home page is closed first, and only then is the home tab
            // selected.
            (context as? MainActivity)?.homeRoot?.closeOverlay()
            (context as? MainActivity)?.selectHomeTab(HomeEvent.BottomTab.MainHome, false)
            TabController.goBack()
        } else if (view === moreButton) {
            // The menu width is 208 dp converted to pixels.
            val actionMenu = ActionPopupMenu(
                context,
                ScreenUtils.dpToPx(context, 208f)
            )
            // The forward icon is chosen from the tab's state when the menu opens: the _n drawable
            // if it can go forward, the _d drawable otherwise.
            val tab = TabController.getOrCreateCurrentTab(true)
            actionMenu.addPopItem(
                R.string.browser_forward, forwardItemId, if (tab != null && tab.canGoForward()) {
                    R.drawable.ic_arrow_forward_n
                } else {
                    R.drawable.ic_arrow_forward_d
                }
            )
            actionMenu.addPopItem(
                R.string.refresh, refreshItemId, R.drawable.ic_dialog_refresh_grey
            )
            actionMenu.addPopItem(
                R.string.my_file_tab_name_1,
                downloadItemId,
                R.drawable.b_ic_download
            )
            actionMenu.addPopItem(
                R.string.my_item_setting_mode_vpn,
                vpnItemId,
                R.drawable.b_ic_vpn
            )
            actionMenu.setOnItemSelectListener(object : PopupItemListener {
                override fun onPopItemSelected(viewId: Int, item: Any?) {
                    // The tab is read again at selection time, so forward is checked against the
                    // state at that moment, not when the menu opened.
                    val tab = TabController.getOrCreateCurrentTab(true)
                    if (viewId == forwardItemId) {
                        if (tab != null && tab.canGoForward()) {
                            tab.goForward()
                        }
                    } else if (viewId == refreshItemId) {
                        tab?.refresh()
                    } else if (viewId == downloadItemId) {
                        BrowserHelper.openDownloads(context)
                    } else if (viewId == vpnItemId) {
                        (context as? MainActivity)?.homeRoot?.closeOverlay()
                        // The VPN item closes the overlay and calls goBack, then selects the VPN
                        // bottom tab, shows the VPN page and expands the home info flow.
                        TabController.goBack()
                        (context as? MainActivity)?.selectHomeTab(
                            HomeEvent.BottomTab.MainVpn, false
                        )
                        (context as MainActivity).homeRoot?.setVpnPageVisible(true)
                        (context as MainActivity).homeRoot?.getHomePager()?.expandHomeInfoFlow()
                    }
                }
            })
            // The menu drops down below the more button.
            actionMenu.showAsDropDown(moreButton)
        }
    }

    /**
     * The color is a fixed resource, whatever page the view shows. The status-bar view is painted
     * only when the context is a TxActivity, its light mode changes only while resumed, and the
     * color is published through the int cache.
     */
    private fun applyThemeColor(view: WebView) {
        val color = resources.getColor(R.color.md_orange_A700)
        contentLayout.setBackgroundColor(color)
        (context as? TxActivity)?.let {
            statusBarView?.setBackgroundColor(color)
            if (resumed) {
                SystemBarHelper.setStatusBarLightMode(it, !isDarkColor(color))
            }
        }
        TabController.getIntCache().notifyObservers(color)
    }

    /**
     * Weighted channel sum compared to 192. Pure white gives about 252.7, so it is not dark and
     * the status bar gets light mode. Pure black gives 0, so it is dark.
     */
    private fun isDarkColor(color: Int): Boolean {
        return Color.red(color) * 0.299 + Color.green(color) * 0.578 + Color.blue(color) * 0.114 < 192
    }

    fun onPause() {
        resumed = false
        progressBar.onPause()
    }

    /**
     * The theme is reapplied only when the current tab's content is a BrowserTab with a WebView.
     */
    fun onResume() {
        resumed = true
        val tab = TabController.getCurrentTab()
        val content = tab?.content
        val view: CustomWebView? = (content as? BrowserTab)
            ?.getWebView()
        if (view != null) {
            applyThemeColor(view)
        }
        progressBar.onResume()
    }

    /**
     * Removes exactly the instances added in init.
     */
    fun onDestroy() {
        TabController.removeWebViewClient(pageClient)
        TabController.removeWebChromeClient(chromeClient)
        TabController.removeListener(tabListener)
        TabController.removeWebViewExtensionClient(extensionClient)
    }

    /**
     * Every callback ignores new-tab URLs so that the bar keeps showing the previous page's state.
     */
    class PageClient(private val bar: WebUrlBar) : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            if (BrowserHelper.startsWithNewTabUrl(url)) {
                return
            }
            // A finished bar is shown again for the new load, and the progress is raised to at
            // least 15. The URL doubles as the title until onReceivedTitle or onPageFinished
            // supplies a real one.
            if (bar.progressBar.isFinished()) {
                bar.progressBar.show()
            }
            val progress =
                max(bar.maxProgress, bar.progressBar.currentProgress)
            bar.setLoadProgress(progress)
            bar.updateRefreshMode()
            bar.setUrlText(url, url)
            bar.updateOfflineUrl(url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            if (BrowserHelper.startsWithNewTabUrl(url)) {
                return
            }
            // The text comes from the current tab's url and title rather than the callback's url.
            val tab = TabController.getCurrentTab()
            if (tab != null) {
                bar.setUrlText(tab.url, tab.title)
            }
            bar.updateRefreshMode()
            bar.setLoadProgress(100)
            if (view != null) {
                bar.applyThemeColor(view)
            }
        }

        /**
         * History updates only re-evaluate the refresh mode and theme. Text and progress stay as
         * they are.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            if (BrowserHelper.startsWithNewTabUrl(url)) {
                return
            }
            bar.updateRefreshMode()
            if (view != null) {
                bar.applyThemeColor(view)
            }
        }
    }

    /**
     * Only enabled plays count, and they are recorded on the current tab. With no current tab,
     * nothing happens.
     */
    class ExtensionClient(private val bar: WebUrlBar) : WebViewExtensionClient() {
        override fun onMediaPlayerStartPlay(
            view: WebView,
            playerId: Int,
            url: String,
            enable: Boolean
        ) {
            super.onMediaPlayerStartPlay(view, playerId, url, enable)
            if (!enable) {
                return
            }
            val tab = TabController.getCurrentTab() ?: return
            tab.addPlayingUrl(url)
            bar.updateRefreshMode()
        }
    }

    class ChromeClient(private val bar: WebUrlBar) : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            // view and its url may be null, and the new-tab check is made on that possibly null
            // value.
            val url = view?.url
            if (BrowserHelper.startsWithNewTabUrl(url)) {
                return
            }
            bar.setUrlText(url, title)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (BrowserHelper.startsWithNewTabUrl(view?.url)) {
                return
            }
            // Only values below 15 re-show a finished bar, which happens at the start of a load.
            // For example, 5 shows the bar at 15, while 60 on a finished bar only updates the
            // value through setLoadProgress.
            if (newProgress < bar.maxProgress) {
                if (bar.progressBar.isFinished()) {
                    bar.progressBar.show()
                }
            }
            bar.setLoadProgress(max(bar.maxProgress, newProgress))
        }
    }

    class TabListener(private val bar: WebUrlBar) : TabListenerAdapter() {
        /**
         * The text is taken from the closed tab passed in. The progress, mode, theme and offline
         * updates need that tab to still have a WebView.
         */
        override fun onTabClosed(tab: Tab) {
            bar.setUrlText(tab.url, tab.title)
            val content = tab.content as? BrowserTab
            val view = content?.getWebView()
            if (view != null) {
                bar.progressBar.hide()
                bar.updateRefreshMode()
                bar.applyThemeColor(view)
                bar.updateOfflineUrl(tab.url)
            }
        }

        /**
         * Only the current tab updates the bar. This is also the only path that refreshes the
         * engine icon visibility.
         */
        override fun onNodeChanged(tab: Tab, curNode: TabContent, isNewNode: Boolean) {
            if (TabController.isCurrentTab(tab)) {
                bar.setUrlText(tab.url, tab.title)
                bar.progressBar.hide()
                bar.updateRefreshMode()
                tab.content?.let {
                    (it as? BrowserTab)?.getWebView()?.apply {
                        bar.applyThemeColor(this)
                    }
                }
                bar.updateOfflineUrl(tab.url)
                bar.updateIconVisibility(tab.url)
            }
        }

        /**
         * Only the current tab is handled, and unlike onNodeChanged the text is left unchanged.
         */
        override fun onTabDestroyed(tab: Tab) {
            if (TabController.isCurrentTab(tab)) {
                bar.progressBar.hide()
                bar.updateRefreshMode()
                val content = tab.content as? BrowserTab
                val view: WebView? = content?.getWebView()
                if (view != null) {
                    bar.applyThemeColor(view)
                }
                bar.updateOfflineUrl(tab.url)
            }
        }
    }

    fun onShow() {}
    fun onHide() {}
    /**
     * A click is dropped when the throttle reports that fewer than 500 ms have elapsed. Stop and
     * refresh act on the current tab, and any other mode is ignored.
     */
    override fun onModeClick(mode: RightFunctionBtn.Mode) {
        //仍然需要防重点
        if (!ClickThrottle.getInstance().isIntervalElapsed(500)) return
        when (mode) {
            RightFunctionBtn.Mode.MODE_STOP -> {
                val currentTab = TabController.getCurrentTab()
                currentTab?.stop()
            }
            RightFunctionBtn.Mode.MODE_REFRESH -> {
                TabController.getCurrentTab()?.refresh()
            }
            else -> {

            }
        }
    }
}
