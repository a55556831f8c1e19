/*
 * Keeps the browser's tabs for normal and private mode in two parallel sets of lists, current-tab
 * fields, visit queues and key maps, and every public call works on whichever set
 * PrivateModeManager reports at that moment. Each tab gets a preference key, and tab order, the
 * current key and per-tab saved paths are written to CustomPreferences; tabs are paused and
 * persisted when the bound activity pauses. URL loads and searches flow from searchOrOpen, openUrl
 * and searchWords through recordSearch into loadUrl, and then into the search history table.
 * bindActivity must run first, because every tab-creation path returns null while no activity is
 * bound.
 */
package zentetro.norvitix.video.downloader.tab

import android.app.Activity
import android.content.Context
import android.os.Message
import android.text.TextUtils
import com.common.unit.AnalyticsLogger
import com.common.unit.AppLogger
import com.sysatro.lifecycle.ContextRegistry
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.observable.Observable
import com.tx.webkit.WebChromeClient
import com.tx.webkit.WebView
import com.tx.webkit.WebViewClient
import com.tx.webkit.extension.WebViewExtensionClient
import zentetro.norvitix.calmeto.main.search.api.SearchHistory
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.dao.gen.HistoryRecord
import zentetro.norvitix.video.dao.gen.SearchWordDao
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.inject.VideoEventTracker
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager
import zentetro.norvitix.video.downloader.privatemode.PrivateModeManager
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.settings.CustomPreferences
import zentetro.norvitix.video.downloader.ui.ToastUtils
import org.media.url.parse.QueryParser
import org.media.url.parse.VideoUrlUtils
import us.zaltemex.common.utils.AppPrefs
import java.util.HashMap
import java.util.Hashtable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

object TabController {
    /**
     * The single bound activity; it is the Context for every new tab, and binding a different one
     * tears down all tabs first.
     */
    private var mainActivity: Activity? = null
    private var tabSession: Lifecycle? = null

    /**
     * Normal-mode tabs in display order, capped at 12 by createTab; privateTabs mirrors it for
     * private mode.
     */
    private val tabs: ArrayList<Tab> = ArrayList(12)
    private val privateTabs: ArrayList<Tab> = ArrayList(12)
    private var currentTab: Tab? = null
    private var currentPrivateTab: Tab? = null
    /**
     * Most-recently-selected order, newest last; switchToTab keeps at most 4 entries and rebuilds
     * the tab it drops from its saved state.
     */
    private val visitQueue: ArrayList<Tab> = ArrayList(4)
    private val privateVisitQueue: ArrayList<Tab> = ArrayList(4)
    /**
     * Only ever incremented, so each nextTabKey call yields a new suffix for the life of the
     * process.
     */
    private var keySequence: AtomicInteger = AtomicInteger(0)
    private var nativeViewRestore: NativeViewProvider? = null
    private val intCache: Observable<Int> = Observable<Int>()
    private val stringCache: Observable<String> = Observable<String>()
    /**
     * Copy-on-write lists let the loops below call out to clients and listeners while another one
     * is added or removed, since iteration runs over a snapshot.
     */
    private val webViewClients: MutableList<WebViewClient> = CopyOnWriteArrayList()
    private val webChromeClients: MutableList<WebChromeClient> = CopyOnWriteArrayList()
    private val webViewExtensionClients: MutableList<WebViewExtensionClient> = CopyOnWriteArrayList()
    private val listeners: MutableList<TabListener> = CopyOnWriteArrayList()

    /**
     * Maps a tab's id to its preference key, and the same key string is reused for the tab's saved
     * path in CustomPreferences.
     */
    private val tabKeys: MutableMap<Int, String> = Hashtable()
    private val privateTabKeys: MutableMap<Int, String> = Hashtable()


    //======================================================================
    // 生命周期
    //======================================================================
    private fun onPause() {
        // The current tab is always paused and persisted, even when it already has a saved path.
        var current = if (isPrivate()) currentPrivateTab else currentTab
        var tempTabs = if (isPrivate()) privateTabs else tabs
        if (current != null) {
            current.pause()
            Tab.persist(current)
        }
        for (i in 0 until getTabCount()) {
            // Other tabs are persisted only while their key has no saved path yet, so state
            // written earlier is not overwritten here.
            if (current !== tempTabs[i] && !TextUtils.isEmpty(tempTabs[i].getTabKey())) {
                if (TextUtils.isEmpty(CustomPreferences.INSTANCE.getString(tempTabs[i].getTabKey(), ""))) {
                    tempTabs[i].pause()
                    Tab.persist(tempTabs[i])
                }
            }
        }
    }

    private fun onResume() {
        var current = if (isPrivate()) currentPrivateTab else currentTab
        if (current != null) {
            current.resume()
        }
    }

    /**
     * Cast of the current tab's web view to the platform WebView type; null when there is no
     * current tab.
     */
    val currentWebView: WebView?
        get() {
            val tab = getCurrentTab()
            return tab?.getWebView() as WebView?
        }

    val currentIndex: Int
        get() {
            // Index of the current tab within its mode's list, or -1 when no tab is current.
            var tab: Tab?
            var tabList: List<Tab>
            if (isPrivate()) {
                tabList = privateTabs
                tab = currentPrivateTab
            } else {
                tabList = tabs
                tab = getCurrentTab()
            }
            return tabList.indexOf(tab)
        }

    fun canGoBack(): Boolean {
        val current = getCurrentTab()
        return current?.canGoBack() ?: false
    }

    fun goBack() {
        val current = getCurrentTab()
        if (current != null) {
            // Any content that is not a RestoredTab casts to null, and null differs from
            // UnknownViewType, so such tabs always go back; only a restored tab whose native view
            // type is unknown skips the call.
            val restoredTab = current.getContent() as? RestoredTab
            if (restoredTab?.getNativeViewType() != RestoredTab.NativeViewType.UnknownViewType.instance) {
                current.goBack()
            }
        } else {
            // With no current tab, going back instead selects the first tab, or creates one when
            // the mode has none.
            getOrCreateCurrentTab(true)
        }
    }

    fun notifyListenersOfRefresh() {
        for (listener in listeners) {
            listener.onTabsChanged()
        }
    }

    private fun shouldRestore(): Boolean {
        // Returns true when the restore-last-tabs setting is off; onDestroy passes this on as the
        // flag that clears saved tab state.
        return !BrowserSettings.instance.restoreLastUnclosedTab
    }

    /**
     * Returns whether the page load started; opening in a new tab is only attempted when the mode
     * already has a tab.
     */
    fun loadUrl(url: String, openInNewTab: Boolean, inBackground: Boolean = false, openMode: TabContent.OpenMode? = null): Boolean {
        AppLogger.i("201104b-TabController-loadUrl-url->" + url)
        var current = getCurrentTab()
        var tabs = if (isPrivate()) privateTabs else this.tabs
        var tab: Tab? = null
        var failed = false
        var result = false

        if (openInNewTab && getTabCount() > 0) {
            // Example: with the current tab at index 2, the new tab is inserted at 3, right after
            // it; with no current tab indexOf gives -1 and it goes to index 0.
            tab = newTabWithUrl(tabs.indexOf(current) + 1, url, !inBackground, openMode)
            // When the new tab cannot be made (12-tab limit or no activity), failed stays true and
            // the URL is not loaded anywhere.
            failed = tab == null
            result = !failed
        }

        if (!failed && tab == null) {
            // Without a current tab this selects the first tab; only an empty mode gives null
            // here.
            var current2 = getOrCreateCurrentTab(false)
            if (current2 == null) {
                // A home-page URL gets a plain tab, while any other URL gets preloaded RestoredTab
                // content.
                current2 = newTab(-1, !BrowserHelper.isNewTabUrl(url), true)
            }
            result = current2?.loadUrl(url, null, openMode, url) ?: false
        }
        return result
    }

    fun searchOrOpen(urlOrWord: String, action: String, ext: String) {
        val searchText = urlOrWord.trim()
        // Web-looking input is opened directly; anything else goes to search history and becomes a
        // search-engine query.
        if (UrlUtils.isWebUrl(searchText)) {
            val target = UrlUtils.fixUrlIfNeeded(searchText)
            openUrl(target, "", TabContent.OpenMode.InputTabType.INPUT)
        } else {
            SearchHistory.getInstance().addHistory(urlOrWord)
            searchWords(searchText, action, ext, TabContent.OpenMode.OtherTabType.OTHER);
        }
    }

    fun openUrl(url: String, extra: String?, from: TabContent.OpenMode) {
        // Address is recorded as a video URL only when it has no "v" query parameter.
        if (!TextUtils.isEmpty(url) && ((!TextUtils.isEmpty(VideoUrlUtils.getVideoId(url))) || !TextUtils.isEmpty(url)) && TextUtils.isEmpty(QueryParser.getParam(url, "v"))) {
            VideoUrlUtils.recordVideoUrl(url);
        }

        val fixedUrl = UrlUtils.fixUrlIfNeeded(url)
        // The fixed URL is what loads; the raw URL keys the history row and extra becomes its
        // title.
        recordSearch(fixedUrl, url, extra ?: "", HistoryRecord.BookmarkType.Url.URL, from)
    }

    fun searchWords(words: String, action: String, ext: String, from: TabContent.OpenMode) {
        VideoEventTracker.INSTANCE.reportEventWithArgs(action, words, ext)

        if (!TextUtils.isEmpty(words) && ((!TextUtils.isEmpty(VideoUrlUtils.getVideoId(words))) || !TextUtils.isEmpty(words)) && TextUtils.isEmpty(QueryParser.getParam(words, "v"))) {
            VideoUrlUtils.recordVideoUrl(words);
        }
        // Example: "cats" becomes the search URL built by the configured engine, and the words
        // travel along as the history title.
        var url = SearchEngineManager.INSTANCE.buildSearchUrl(words);
        AppLogger.i("201209s-TabController-url_will->" + url)
        searchFor(words, url, from)
    }

    fun searchFor(words: String, searchUrl: String, from: TabContent.OpenMode = TabContent.OpenMode.OtherTabType.OTHER) {
        // Search entries are stored as FOLDER type with an empty log URL and matched by their
        // title.
        recordSearch(searchUrl, "", words, HistoryRecord.BookmarkType.Folder.FOLDER, from)
    }

    private fun recordSearch(url: String, logUrl: String, keyWords: String, type: HistoryRecord.BookmarkType, from: TabContent.OpenMode?) {
        // A search with no words returns here, before anything is loaded.
        if(type == HistoryRecord.BookmarkType.Folder.FOLDER && keyWords.length == 0) {
            return
        }
        // Analytics errors are swallowed so that a failing event never stops the page from loading
        // below.
        try {
            val eventMap: MutableMap<String, String> = HashMap<String, String>()
            if (AppPrefs.getBoolean("mmkv_key_need_show_ses_content", true)) {
                eventMap["sq_switch"] = "visible"
            } else {
                eventMap["sq_switch"] = "invisible"
            }
            eventMap["type"] = "browser"
            eventMap["word"] = keyWords
            eventMap["url"] = url
            eventMap["source"] = "browser_manual input"
            eventMap["state"] = "normal"
            AnalyticsLogger.logEventWithParams("browser_search_result", eventMap)
        } catch (e: Exception) {

        }
        // Always loads in the current tab; a new tab is created only when the mode has none.
        loadUrl(url, false, false, from)
        if (!BrowserSettings.instance.searchHistoryToggle) return
        // The load above has already happened; history is skipped when the setting is off or in
        // private mode.
        if (isPrivate()) return
        val dao = DaoManager.INSTANCE.session.searchWordDao
        val queryBuilder = dao.queryBuilder()
        val columns = SearchWordDao.SearchWordProperties.instance
        // URL entries are looked up by the raw URL they were opened with, search entries by their
        // words, so each yields at most one row per value.
        val builder = if (type == HistoryRecord.BookmarkType.Url.URL) {
            queryBuilder.where(columns.typeProperty.eq(type.getId())).where(columns.urlProperty.eq(logUrl))
        } else {
            queryBuilder.where(columns.typeProperty.eq(type.getId())).where(columns.titleProperty.eq(keyWords))
        }
        builder.limit(1).listFlow()
            .map { exist ->
                return@map if (!exist.isEmpty()) {
                    exist.get(0).updateDate = System.currentTimeMillis()
                    if (type == HistoryRecord.BookmarkType.Url.URL) {
                        exist.get(0).title = keyWords
                    } else {
                        exist.get(0).url = logUrl
                    }
                    exist.get(0)
                } else {
                    val searchWord = HistoryRecord()
                    searchWord.title = keyWords
                    searchWord.setUrl(logUrl)
                    searchWord.updateDate = System.currentTimeMillis()
                    searchWord.type = type
                    searchWord
                }
            }.map { dao.save(it) }.onAsync().param(null)
    }

    fun nextTabKey(): String {
        // Example: the third call returns the home URL followed by "3".
        return BrowserHelper.getHomeUrl() + keySequence.incrementAndGet()
    }

    fun getCurrentTab(): Tab? {
        return if (isPrivate()) currentPrivateTab else currentTab
    }

    /** The current tab; with none, the first tab, or a new one when createIfEmpty allows. */
    fun getCurrentTab(createIfEmpty: Boolean): Tab? = getOrCreateCurrentTab(createIfEmpty)

    fun getActiveTab(): Tab? = getCurrentTab()

    /**
     * Guards negative indexes, which getTabAt would pass straight to the list.
     */
    fun getTab(index: Int): Tab? = if (index < 0) null else getTabAt(index)

    fun selectTab(tab: Tab?) = switchToTab(tab)

    /** Turns private mode on, then opens a new tab in it. */
    fun newIncognitoTab(preloadContent: Boolean, inBackground: Boolean): Tab? {
        if (!isPrivate()) {
            // toggle is only called when private mode is off, so an already-private session stays
            // private.
            PrivateModeManager.getInstance().toggle()
        }
        // -1 inserts after the current private tab, or at the end when none is current.
        return newTab(-1, preloadContent, !inBackground)
    }

    fun openUrl(url: String, openInNewTab: Boolean, inBackground: Boolean, from: TabContent.OpenMode?): Boolean =
        loadUrl(url, openInNewTab, inBackground, from)

    fun search(words: String, action: String, ext: String, from: TabContent.OpenMode) =
        searchWords(words, action, ext, from)

    fun getCurrentTabKey(): String {
        var tab = if (isPrivate()) currentPrivateTab else currentTab
        // Returns the current tab's URL, not its preference key, and the home URL when no tab is
        // current.
        return tab?.getUrl() ?: BrowserHelper.getHomeUrl()
    }

    private fun isPrivate(): Boolean {
        return PrivateModeManager.getInstance().isEnabled
    }

    /**
     * Also persists the new current tab's key, except when tab is null, which leaves the stored
     * key unchanged.
     */
    private fun setCurrentTab(tab: Tab?) {
        if (isPrivate()) {
            currentPrivateTab = tab
        } else {
            currentTab = tab
        }
        saveCurrentKey()
    }


    fun getTabCount(): Int {
        return (if (isPrivate()) privateTabs else tabs).size
    }

    fun getPrivateTabCount(): Int {
        return privateTabs.size
    }

    fun getWebViewClients(): List<WebViewClient> {
        return webViewClients
    }

    fun getWebChromeClients(): List<WebChromeClient> {
        return webChromeClients
    }

    fun getWebViewExtensionClients(): List<WebViewExtensionClient> {
        return webViewExtensionClients
    }

    fun getListeners(): List<TabListener> {
        return listeners
    }

    fun getIntCache(): Observable<Int> {
        return intCache
    }

    fun getStringCache(): Observable<String> {
        return stringCache
    }

    fun bindActivity(activity: Activity) {
        // Binding the same activity again is a no-op, so repeated calls keep the existing tabs.
        if (activity == mainActivity) {
            return
        }

        // A different activity first detaches the old lifecycle and destroys all tabs of both
        // modes, then the recursive call takes the else branch.
        if (mainActivity != null) {
            val session = tabSession
            if (session != null) {
                ContextRegistry.INSTANCE.unobserve(session)
            }
            onDestroy()
            mainActivity = null
            tabSession = null
            bindActivity(activity)
        } else {
            mainActivity = activity
            val session = Lifecycle().bindActivity(activity)
            tabSession = session
            // Pause and resume drive onPause and onResume; destroy unbinds and clears the tabs so
            // they do not outlive the activity.
            session.setStateListener { event ->
                if (event == Lifecycle.ActivityEvent.ActivityPaused.ACTIVITY_PAUSED) {
                    onPause()
                } else if (event == Lifecycle.ActivityEvent.ActivityResumed.ACTIVITY_RESUMED) {
                    onResume()
                } else if (event == Lifecycle.ActivityEvent.ActivityDestroyed.ACTIVITY_DESTROYED) {
                    tabSession?.let { ContextRegistry.INSTANCE.unobserve(it) }
                    onDestroy()
                    mainActivity = null
                    tabSession = null
                }
            }
            ContextRegistry.INSTANCE.observe(session)
            // Replays the last event the registry holds for this activity, so binding after the
            // activity already paused or resumed still runs the matching handler.
            val lastEvent = ContextRegistry.INSTANCE.getState(session.activityHash)
            if (lastEvent != null) {
                if (lastEvent == Lifecycle.ActivityEvent.ActivityPaused.ACTIVITY_PAUSED) {
                    onPause()
                } else if (lastEvent == Lifecycle.ActivityEvent.ActivityResumed.ACTIVITY_RESUMED) {
                    onResume()
                }
            }
        }
    }

    private fun createTab(index: Int, context: Context, key: String?, content: TabContent?): Tab? {
        // Limit is per mode: 12 normal and 12 private tabs can exist side by side.
        if (getTabCount() >= 12) {
            val msgRes = R.string.max_tab_count
            ToastUtils.showMessageRes(AppGlobals.getAppContext(), msgRes);
            return null
        }
        // With no content given, a fresh BrowserTab is made.
        var tab = Tab(context, content ?: BrowserTab(context, null))
        tab.setPrivate(isPrivate())
        tab.setTabKey(generateKey(tab.getId(), key))

        var tabList = if(isPrivate()) privateTabs else tabs
        var cur = if(isPrivate()) currentPrivateTab else currentTab

        if (index < 0) {
            // Example: current tab at index 1 of 3 puts the new tab at 2; no current tab appends
            // it at the end.
            tabList.add(if(cur != null) tabList.indexOf(cur) + 1 else tabList.size, tab)
        } else {
            tabList.add(index, tab)
        }
        // The order is rewritten before listeners run, so it already includes the new tab when
        // onTabCreated fires.
        saveTabOrder()

        var size = listeners.size
        for (i in 0 until size) {
            listeners[i].onTabCreated(tab)
        }
        return tab
    }

    fun newTab(index: Int, preloadContent: Boolean, switchToTab: Boolean): Tab? {
        if (mainActivity == null) {
            return null
        }

        // Preloaded tabs get RestoredTab content from Tab.createContent; otherwise createTab makes
        // a plain BrowserTab.
        return addTab(index, switchToTab, null, if (preloadContent) RestoredTab(mainActivity!!, Tab.createContent(), null) else null)
    }

    fun newTabWithUrl(index: Int, url: String, switchToTab: Boolean, openMode: TabContent.OpenMode?): Tab? {
        var browserTab: BrowserTab? = null
        // An empty URL skips the activity check here and leaves the content to createTab, so
        // nothing is loaded afterwards.
        if (url.length > 0) {
            if (mainActivity == null) {
                return null
            }
            browserTab = BrowserTab(mainActivity!!, null)

            openMode?.let { browserTab.setCategory(it) }
        }

        var tab = addTab(index, switchToTab, null, browserTab)
        if (tab != null) {
            var webView = browserTab?.getWebView()
            if (webView != null) {
                // The URL is loaded only after the tab is placed, so a tab refused by the limit
                // never starts a load.
                webView.loadUrl(url)
            }
        } else {
            return null
        }
        return tab
    }

    private fun addTab(index: Int, switchToTab: Boolean, key: String?, content: TabContent?): Tab? {
        if (mainActivity == null) {
            return null
        }
        var tab = createTab(index, mainActivity as Context, key, content)
        if (tab != null) {
            // When not switching, a BrowserTab created in the background is measured and laid out
            // to the visible tab's bounds so its WebView has a size before it is shown.
            if (switchToTab) {
                switchToTab(tab)
            } else if (getCurrentTab() != null) {
                var current = getCurrentTab()!!
                var currentView = current.getContent().getView().getView()
                var browserTab = tab.getContent() as? BrowserTab
                if (browserTab != null) {
                    browserTab.getWebView()
                        .measure(
                            currentView.getMeasuredWidthAndState(),
                            currentView.getMeasuredHeightAndState()
                        )
                    browserTab.getWebView()
                        .layout(currentView.getLeft(), currentView.getTop(), currentView.getRight(), currentView.getBottom())
                }
            }
        }
        return tab
    }

    private fun generateKey(id: Int, key: String?): String {
        var tabKeys = if (isPrivate()) privateTabKeys else this.tabKeys
        // A caller-supplied key is reused only when no other tab holds it; restored tabs keep
        // their key this way.
        if (!TextUtils.isEmpty(key) && !tabKeys.containsValue(key)) {
            tabKeys.put(id, key!!)
            return key
        }

        // A tab id that already has a key keeps it.
        var tabKey = tabKeys.get(id) ?: ""
        if (tabKey.length > 0) return tabKey

        isPrivate()
        // Takes the first free slot from 0 to 11; example: with slots 0 and 1 taken the tab gets
        // "save_web_tab_key_2". When all 12 are taken, slot 11's name is returned without being
        // stored for this id.
        for (index in 0 until 12) {
            tabKey = (if (isPrivate()) "private_save_web_tab_key_" else "save_web_tab_key_") + index

            if (!tabKeys.containsValue(tabKey)) {
                tabKeys.put(id, tabKey)
                return tabKey
            }
        }

        return tabKey
    }

    private fun removeKey(id: Int): String? {
        var tabKeys = if (isPrivate()) privateTabKeys else this.tabKeys
        return tabKeys.remove(id)
    }

    private fun saveTabOrder() {
        var tabList = if(isPrivate()) privateTabs else tabs
        var order = StringBuilder()
        // Tabs without a key are skipped. Example: keys of slots 0 and 2 give
        // "save_web_tab_key_0|save_web_tab_key_2".
        for (i in 0 until getTabCount()) {
            if (!TextUtils.isEmpty(tabList.get(i).getTabKey())) {
                if (order.length > 0) {
                    order.append("|")
                }
                order.append(tabList.get(i).getTabKey())
            }
        }
        var key = if (isPrivate()) "private_save_web_tab_key_order_2" else "save_web_tab_key_order_2"
        var value = order.toString()
        CustomPreferences.INSTANCE.putString(
            key,
            value
        )
    }

    private fun saveCurrentKey() {
        if (isPrivate()) {
            var tab = currentPrivateTab
            if (tab != null) {
                CustomPreferences.INSTANCE.putString("private_save_web_tab_key_current", tab.getTabKey())
            }
        } else {
            var tab = currentTab
            if (tab != null) {
                CustomPreferences.INSTANCE.putString("save_web_tab_key_current", tab.getTabKey())
            }
        }
    }

    fun indexOfTab(tab: Tab): Int {
        var tabList = if(isPrivate()) privateTabs else tabs
        return tabList.indexOf(tab)
    }

    fun getOrCreateCurrentTab(createIfEmpty: Boolean): Tab? {
        // With no current tab, an empty mode gets a new tab only when createIfEmpty; otherwise the
        // first tab is selected, and an empty list gives null through switchToTab.
        if ((if (isPrivate()) currentPrivateTab else currentTab) == null) {
            if (getTabCount() == 0 && createIfEmpty) {
                newTab(-1, true, true)
            } else {
                switchToTab(getTabAt(0))
            }
        }
        return if (isPrivate()) currentPrivateTab else currentTab
    }

    fun isCurrentTab(tab: Tab): Boolean {
        return tab === getCurrentTab()
    }

    fun getTabAt(position: Int): Tab? {
        var tabList = if(isPrivate()) privateTabs else tabs
        // Checks only the upper bound; out-of-range positions past the end give null.
        return if (tabList.size > position) tabList.get(position) else null
    }

    fun switchToTab(tab: Tab?) {
        // Reselecting the current tab or a destroyed tab changes nothing and notifies no one.
        if (tab == null || getCurrentTab() === tab) {
            return
        }
        if (tab.isDestroyed()) {
            return
        }
        if (getCurrentTab() == null) {
            setCurrentTab(tab)
        } else {
            // tab switched
            val current = getCurrentTab()
            // The previous tab is paused and persisted before the new one becomes current and
            // resumes.
            if (current != null) {
                current.pause()
                Tab.persist(current)
            }
            setCurrentTab(tab)
            tab.resume()
        }
        var size = listeners.size
        for (i in 0 until size) {
            listeners[i].onTabSelected(tab)
        }

        var tempVisitQueue = if (isPrivate()) privateVisitQueue else visitQueue
        // Moving the tab to the end keeps the queue in visit order without duplicates.
        tempVisitQueue.remove(tab)
        tempVisitQueue.add(tab)

        // Replace the least recently visited tab with content restored from its saved state
        val activity = mainActivity
        // Once a fifth tab enters the queue, the oldest is dropped; if it has a saved path it is
        // destroyed without deleting its state and rebuilt at the same index under the same key.
        if (activity != null && tempVisitQueue.size > 4) {
            var inactive = tempVisitQueue.removeAt(0)
            var path = CustomPreferences.INSTANCE.getString(inactive.getTabKey(), "")
            if (path.length > 0) {
                var key = inactive.getTabKey()
                var index = indexOfTab(inactive)
                // removeTab drops the id's key mapping, so generateKey accepts the old key again
                // for the rebuilt tab.
                removeTab(inactive, false)
                addTab(index, false, key, Tab.restoreContent(activity, key, path))
            }
        }
    }

    /**
     * The tab is destroyed even when it is not in the current mode's list; a null tab only touches
     * the lists and returns null.
     */
    private fun removeTab(tab: Tab?, removeKey: Boolean): Tab? {
        if (tab != null) {
            tab.destroy()
            var key: String? = removeKey(tab.getId())
            // removeKey true also blanks the saved path for the key and rewrites the stored order;
            // false keeps both for a later restore.
            if (!key.isNullOrEmpty() && removeKey) {
                CustomPreferences.INSTANCE.putString(
                    key,
                    ""
                )
            }
        }
        var visitQueue = if (isPrivate()) privateVisitQueue else this.visitQueue
        var tabs = if (isPrivate()) privateTabs else this.tabs
        visitQueue.remove(tab)
        var removed = tabs.remove(tab)
        if (removed) {
            if (removeKey) {
                saveTabOrder()
            }
            var current = if (isPrivate()) currentPrivateTab else currentTab
            // A removed current tab leaves no current tab; callers select another one before or
            // after.
            if (current === tab) {
                if (isPrivate()) {
                    currentPrivateTab = null
                } else {
                    currentTab = null
                }
            }
        }
        return if (removed) tab else null
    }

    /**
     * Clears the current mode's tabs, optionally opens one fresh tab, then tells listeners the set
     * was rebuilt.
     */
    fun resetTabs(newTabAfter: Boolean, delete: Boolean) {
        removeAllTabs(delete)
        if (newTabAfter) {
            newTab(-1,true, true)
        }
        var size = listeners.size
        for (i in 0 until size) {
            listeners[i].onTabsRestored()
        }
    }

    /**
     * Shows the home page in the current tab, creating a tab when there is none.
     */
    fun showHome() {
        getOrCreateCurrentTab(true)?.loadUrl(BrowserHelper.getNewTabUrl(), null, null, null)
    }

    /**
     * Called once the tab switcher has closed; the current tab has the focus again.
     */
    fun onSwitcherClosed() {
        val current = getCurrentTab() ?: return
        for (listener in listeners) {
            listener.onTabFocused(current)
        }
    }

    /**
     * Closes every tab of the current mode but the given one, clearing their saved state.
     */
    fun keepOnly(tab: Tab?) {
        if (tab == null) {
            return
        }
        val list = if (isPrivate()) privateTabs else tabs
        // Iterates over a copy because removeTab shrinks the live list.
        for (other in ArrayList(list)) {
            if (other !== tab) {
                removeTab(other, true)
            }
        }
        switchToTab(tab)
        notifyListenersOfRefresh()
    }

    private fun removeAllTabs(delete: Boolean) {
        var list = (if (isPrivate()) privateTabs else tabs)
        // Always takes index 0, since each removal shifts the rest down.
        while (list.size > 0) {
            removeTab(list[0], delete)
        }
    }

    /**
     * Clears the mode that is not active right now, so onDestroy together with resetTabs covers
     * both modes.
     */
    private fun removeInactiveModeTabs(delete: Boolean) {
        val inPrivate = isPrivate()
        val list = if (inPrivate) tabs else privateTabs
        val keys = if (inPrivate) tabKeys else privateTabKeys
        for (tab in list) {
            tab.destroy()
            val key = keys.remove(tab.getId())
            if (!key.isNullOrEmpty() && delete) {
                CustomPreferences.INSTANCE.putString(key, "")
            }
        }
        list.clear()
        if (delete) {
            // Clears the stored order of the inactive mode only when deleting.
            CustomPreferences.INSTANCE.putString(if (inPrivate) "save_web_tab_key_order_2" else "private_save_web_tab_key_order_2", "")
        }
        if (inPrivate) {
            visitQueue.clear()
            currentTab = null
        } else {
            privateVisitQueue.clear()
            currentPrivateTab = null
        }
    }

    fun findTabById(parentId: Int): Tab? {
        var list = (if (isPrivate()) privateTabs else tabs)
        // Matches each tab's hashCode against the given id.
        return list.firstOrNull { it.hashCode() == parentId }
    }

    fun closeTab(tab: Tab?) {
        if (tab == null) {
            return
        }
        // The next tab is chosen and switched to before removal, so the closing tab is paused and
        // persisted by switchToTab and is no longer current when removed.
        val parent = getTabAfterClose(tab)
        val newTab: Tab? = if (parent != null) {
            // switch to parent tab
            parent
        } else {
            // With no other tab available, a fresh tab replaces the closed one.
            newTab(-1, true, true)
        }
        switchToTab(newTab)
        removeTab(tab, true)
        for (item in listeners) {
            item.onTabClosed(tab);
        }
    }

    fun getTabAfterClose(tab: Tab?): Tab? {
        if (tab == null) {
            return getOrCreateCurrentTab(true)
        }
        // Closing a tab that is not current keeps the current tab, creating one if the mode has
        // none.
        if (tab !== getOrCreateCurrentTab(true)) {
            return getOrCreateCurrentTab(true)
        }

        // A tab opened from another one returns to the tab whose id it recorded as parent.
        var inner = findTabById(tab.parentId);
        if (inner != null) {
            return inner
        }

        var index = currentIndex;
        index -= 1
        if (index >= 0) {
            return getTabAt(index)
        }
        // Example: current index 0 gives -1 first, then 1, the tab to its right; a single tab
        // gives null.
        index += 1 + 1
        if (index < getTabCount()) {
            return getTabAt(index)
        }
        return null
    }

    fun handleNewWindow(parent: Tab?, resultMsg: Message?): Boolean {
        // Only a window request from the current tab with a transport object in the message is
        // handled; anything else returns false.
        if ((getCurrentTab() !== parent) || resultMsg == null || resultMsg.obj == null || parent == null) return false
        var index = currentIndex;
        val content = BrowserTab(parent.getContext(), null)
        // The child tab opens right after its parent and becomes current.
        val subTab = addTab(index + 1, true, null, content)
        if (subTab != null) {
            subTab.setParentId(parent.getId())
            val transport = resultMsg.obj as WebView.WebViewTransport
            // Handing the new tab's WebView to the transport and sending the message lets the
            // page's window request continue in that tab.
            transport.setWebView(content.getWebView() as WebView)
            resultMsg.sendToTarget()
            return true
        }
        return false
    }

    private fun onDestroy() {
        // When saved state is to be cleared, both the inactive and active mode tabs lose their
        // saved paths and order.
        val delete = shouldRestore()
        removeInactiveModeTabs(delete)
        resetTabs(false, delete)
        // Clients, listeners and the native view provider are dropped, so a newly bound activity
        // must register them again.
        webChromeClients.clear()
        webViewClients.clear()
        webViewExtensionClients.clear()
        listeners.clear()
        nativeViewRestore = null
    }

    fun addWebViewClient(client: WebViewClient?) {
        // Duplicates and null are ignored, so each client is registered at most once.
        if (client != null && !webViewClients.contains(client)) {
            webViewClients.add(client)
        }
    }

    fun addWebChromeClient(client: WebChromeClient?) {
        if (client != null && !webChromeClients.contains(client)) {
            webChromeClients.add(client)
        }
    }

    fun addWebViewExtensionClient(client: WebViewExtensionClient?) {
        if (client != null && !webViewExtensionClients.contains(client)) {
            webViewExtensionClients.add(client)
        }
    }

    fun addListener(listener: TabListener?) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeWebViewClient(client: WebViewClient?) {
        if (client != null) webViewClients.remove(client)
    }

    fun removeWebChromeClient(client: WebChromeClient?) {
        if (client != null) webChromeClients.remove(client)
    }

    fun removeWebViewExtensionClient(client: WebViewExtensionClient?) {
        if (client != null) webViewExtensionClients.remove(client)
    }

    fun removeListener(listener: TabListener?) {
        if (listener != null) listeners.remove(listener)
    }

    fun bindNativeViewRestore(boundActivity: Activity, nativeViewRestore: NativeViewProvider) {
        // The provider is kept only for the activity currently bound; other activities are
        // ignored.
        if (boundActivity == mainActivity) {
            this.nativeViewRestore = nativeViewRestore
        }
    }

    fun getNativeViewRestore(): NativeViewProvider? {
        return nativeViewRestore;
    }

}
