/*
 * Builds a full-screen, two-column grid of the open browser tabs, each with a snapshot, a title
 * and a highlight on the current tab, plus header buttons for back, add, close all, private-mode
 * switching and burn. Construction runs initView, which inflates the layout and picks the normal
 * or private backgrounds. It then has buildTabItems fill the shared tabItems list with snapshots
 * captured now or a default bitmap, hands that same list to TabGridAdapter, and finally calls
 * loadPendingTabs. The asynchronous RequestManager loads started there call back on the main
 * thread, rewrite entries of tabItems and refresh the adapter. Leaving the grid, whether by the
 * back, add, mode or close-all buttons or by adapter callbacks, goes through
 * MainActivity.closeGridTabSwitcher.
 */
package zentetro.norvitix.video.downloader.tab.grid

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding4.view.clicks
import com.common.unit.AnalyticsLogger
import com.common.unit.util.DensityUtils
import com.sysatro.cache.RequestManager
import com.sysatro.cache.ImageRequest
import com.sysatro.cache.RequestBuilderKt
import com.sysatro.for_.request.BitmapCallback
import com.sysatro.for_.request.FailureCallback
import com.sysatro.request.mainThread
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.inject.VideoEventTracker
import zentetro.norvitix.video.downloader.privatemode.PrivateModeManager
import zentetro.norvitix.video.downloader.tab.Tab
import zentetro.norvitix.video.downloader.tab.TabController
import zentetro.norvitix.video.downloader.tab.TabSwitcherRoot
import zentetro.norvitix.video.downloader.tab.TabSwitcherView
import zentetro.norvitix.video.logging.SystemBarHelper
import zentetro.norvitix.video.storage.util.ViewSnapshot
import us.zaltemex.common.app.AppContextHolder
import java.util.concurrent.TimeUnit

/**
 * Serves as its own click listener for the header buttons and as the adapter's TabActionListener;
 * it needs a MainActivity because it reads homeRoot and getTabRect and calls closeGridTabSwitcher
 * on it.
 */
internal class GridTabSwitcher constructor (
   private val mainActivity: MainActivity,
   attrs: AttributeSet? = null,
   defStyleAttr: Int = 0) : RelativeLayout(mainActivity, attrs, defStyleAttr), View.OnClickListener, TabGridAdapter.TabActionListener {

    private lateinit var rootView: View
    private lateinit var llBurn: LinearLayout
    private lateinit var tvCloseAll: TextView
    private lateinit var llChangeMode: LinearLayout
    private lateinit var ivChangeMode: ImageView
    private lateinit var tvChangeMode: TextView
    private lateinit var ivBurnAnim: ImageView

    /**
     * Lazily created 10x20 placeholder shared by every tab whose snapshot could not be captured;
     * see getDefBitmap.
     */
    private var defBitmap: Bitmap? = null

    /**
     * Set while the shared home-page snapshot load is in flight, so several replaceable tabs issue
     * only one request; cleared by buildTabItems and after updateActiveTabBitmap runs.
     */
    private var privateLoading: Boolean = false

    private lateinit var flContainerRv: FrameLayout

    private lateinit var rvTabs: RecyclerView
    private lateinit var ivBack: ImageView
    private lateinit var ivAdd: ImageView

    /**
     * Same list instance that buildTabItems returns and the adapter displays, so edits made by
     * load callbacks show up after notifyDataSetChanged.
     */
    private val tabItems: ArrayList<TabSwitcherView.TabItem> = ArrayList()

    private lateinit var tabAdapter: TabGridAdapter

    private lateinit var rlBgDefault: RelativeLayout
    private lateinit var rlBgPrivate: RelativeLayout
    private lateinit var rlPrivateContent: RelativeLayout

    private lateinit var llCloseAll: LinearLayout

    init {
        init()
    }

    private fun init() {
        // Renders the whole switcher into a hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        initView()
    }

    private fun initView() {
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, SystemBarHelper.getStatusBarHeight(context))
        layoutParams.addRule(ALIGN_PARENT_TOP)
        rootView = LayoutInflater.from(mainActivity).inflate(R.layout.tab_switcher_grid, null)
        // Pads the content by the status bar height so the header starts below the status bar.
        rootView.setPadding(0, SystemBarHelper.getStatusBarHeight(context), 0, 0)
        addView(rootView)
        rvTabs = rootView.findViewById<RecyclerView>(R.id.rv_tab_switcher)!!
        flContainerRv = rootView.findViewById<FrameLayout>(R.id.fl_container_tabs)!!


        ivBack = rootView.findViewById(R.id.iv_back)!!
        ivBack.setOnClickListener(this)

        llChangeMode = rootView.findViewById(R.id.ll_change_mode)!!
        ivChangeMode = rootView.findViewById(R.id.iv_change_mode)!!
        tvChangeMode = rootView.findViewById(R.id.tv_change_mode)!!
        llChangeMode.setOnClickListener(this@GridTabSwitcher)
        updateModeButton()

        rlBgPrivate = rootView.findViewById(R.id.rl_bg_private)!!
        rlBgDefault = rootView.findViewById(R.id.rl_bg_default)!!
        rlPrivateContent = rootView.findViewById(R.id.rl_private_content)!!
        llBurn = rootView.findViewById(R.id.ll_burn)!!
        llBurn.setOnClickListener(this@GridTabSwitcher)

        tvCloseAll = rootView.findViewById(R.id.tv_close_all)!!
        llCloseAll = rootView.findViewById(R.id.ll_close_all)!!
        llCloseAll.setOnClickListener(this@GridTabSwitcher)

        // In private mode the grid is shown only with two or more tabs; with one tab or none the
        // private placeholder content is shown instead. Outside private mode the grid is always
        // visible.
        if (PrivateModeManager.getInstance().isEnabled) {
            rlBgPrivate.visibility = VISIBLE
            rlBgDefault.visibility = GONE
            if (TabController.getTabCount() > 1) {
                flContainerRv.visibility = VISIBLE
                rlPrivateContent.visibility = GONE
            } else {
                flContainerRv.visibility = GONE
                rlPrivateContent.visibility = VISIBLE
            }
        } else {
            flContainerRv.visibility = VISIBLE
            rlBgPrivate.visibility = GONE
            rlBgDefault.visibility = VISIBLE
        }

        ivAdd = rootView.findViewById(R.id.tab_switch_add_tab)!!

        // throttleFirst keeps only the first click in each 500 ms window, so a quick double tap
        // calls closeGridTabSwitcher once; the current tab count is passed as the index.
        ivAdd.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe {
            mainActivity.closeGridTabSwitcher(TabController.getTabCount(), true, false, true)
        }

        // Full-size hidden image added after rootView, so it draws above the grid once made
        // visible.
        ivBurnAnim = ImageView(context)
        ivBurnAnim.scaleType = ImageView.ScaleType.CENTER_CROP
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        ivBurnAnim.layoutParams = params
        ivBurnAnim.visibility = GONE
        addView(ivBurnAnim)

        rvTabs.layoutManager = GridLayoutManager(mainActivity, 2)
        rvTabs.addItemDecoration(GridSpacingDecoration(DensityUtils.dp2px(AppContextHolder.getContext(), 16f), DensityUtils.dp2px(AppContextHolder.getContext(), 26f), 0))
        // buildTabItems must run before the adapter is created because it fills the list the
        // adapter receives; loadPendingTabs runs last so its callbacks find the adapter attached.
        val items = buildTabItems()
        tabAdapter = TabGridAdapter(mainActivity, PrivateModeManager.getInstance().isEnabled, items)
        tabAdapter.setActionListener(this)
        rvTabs.adapter = tabAdapter

        this.loadPendingTabs()
    }


    /**
     * The background follows the current private-mode state, while the icon tint and text color
     * are set to the same purple in both states.
     */
    private fun updateModeButton() {
        val isPrivate = PrivateModeManager.getInstance().isEnabled
        llChangeMode.setBackgroundResource(
            if (isPrivate) R.drawable.bg_private_selected else R.drawable.bg_private_normal
        )
        ivChangeMode.imageTintList = ColorStateList.valueOf(getColor(R.color.md_purple_A700))
        tvChangeMode.setTextColor(getColor(R.color.md_purple_A700))
    }

    private fun getColor(colorRes: Int): Int {
        return resources.getColor(colorRes)
    }

    /**
     * Walks tabItems by position and requests each item that has isBitmapSet and has not been
     * requested yet; isLoadRequested keeps a repeated call from issuing duplicate loads.
     * Replaceable (home-page) items all load from the shared BITMAP_CACHE_KEY entry and others
     * from their own tabKey. The list position is passed on as the index later used to look the
     * tab up in TabController.
     */
    private fun loadPendingTabs() {
        var i: Int = 0
        val length = this.tabItems.size
        while (i < length) {
            val item: TabSwitcherView.TabItem = this.tabItems[i]
            if (item.isBitmapSet && !item.isLoadRequested) {
                item.isLoadRequested = true
                val tabId: Int = i
                val tabKey: String
                if (item.isReplaceable) {
                    tabKey = TabSwitcherRoot.BITMAP_CACHE_KEY
                } else {
                    tabKey = item.tabKey
                }
                this.loadTabPage(tabKey, tabId)
            }
            i++
        }
    }

    /**
     * Creates one TabItem per tab in TabController order, highlights the item at currentIndex and
     * titles home-page tabs with the home_page string. Tabs on a new-tab URL share one snapshot
     * and rect: the first capture is reused, and if it returned null the next such tab tries
     * again. A null snapshot falls back to the default bitmap with a 10x20 range. Otherwise the
     * capture goes to bitmap and, for non-home tabs only, the tab's stored snapshot goes to
     * pendingBitmap.
     */
    private fun buildTabItems(): ArrayList<TabSwitcherView.TabItem> {
        // Clears the in-flight flag so the shared home-page snapshot can be loaded again for this
        // new list.
        privateLoading = false
        val tabCount = TabController.getTabCount()
        val curTabIndex = TabController.currentIndex
        Log.e("yhdx", "tabCount : " + tabCount.toString())
        Log.e("yhdx", "curTabIndex : " + curTabIndex.toString())
        var fallbackBitmap: Bitmap? = null
        var fallbackRect = Rect()
        for (i in 0..< tabCount) {
            val item = TabSwitcherView.TabItem()
            val tab = TabController.getTabAt(i)!!
            var rect = Rect()
            var bitmap: Bitmap? = null
            var originalBitmap: Bitmap? = null
            if (BrowserHelper.isNewTabUrl(tab.url)) {
                if (fallbackBitmap == null) {
                    fallbackBitmap = this.captureTabBitmap(tab, 10, 20, fallbackRect)
                }
                rect.set(fallbackRect)
                bitmap = fallbackBitmap
            } else {
                bitmap = this.captureTabBitmap(tab, 10, 20, rect)
                originalBitmap = tab.getSnapshot()
            }
            if (bitmap == null) {
                val defBitmap = getDefBitmap()
                rect.set(0, 0, defBitmap.width, defBitmap.height)
                item.setLoadedBitmap(defBitmap)
            } else {
                item.bitmap = bitmap
                item.pendingBitmap = originalBitmap
            }
            item.setBitmapRange(rect)
            item.tabKey = tab.tabKey
            item.isHighlighted = curTabIndex == i
            item.title = this.getTabTitle(tab)
            item.isReplaceable = BrowserHelper.isNewTabUrl(tab.url)
            this.tabItems.add(item)
        }
        return this.tabItems
    }

    /**
     * Returns a fresh snapshot, stores it in the RequestManager cache and writes the tab's area
     * into rect. Only the current tab is captured live: a home-page tab from the home pager under
     * the shared BITMAP_CACHE_KEY, and any other tab from the browser view under its own tabKey. A
     * non-current tab returns null when it is on a new-tab URL or already has a cache entry, so
     * buildTabItems falls back to the default bitmap. Otherwise it is captured through
     * Tab.captureBitmap.
     */
    private fun captureTabBitmap(tab: Tab?, width: Int, height: Int, rect: Rect): Bitmap? {
        var bitmap: Bitmap? = null
        if (tab == null) {
            return null
        }
        val currentTab = TabController.getCurrentTab()
        if (currentTab == tab) {
            if (BrowserHelper.isNewTabUrl(tab.url)) {
                val root = this.mainActivity.homeRoot
                val view: View? = root?.getHomePager()
                if (view != null) {
                    rect.set(this.mainActivity.getTabRect(tab))
                    // The fifth argument is the space left below the tab rect inside the pager, or
                    // -1 when the rect is as tall as the pager. For a pager 1000 px high and a
                    // rect with top 100 and height 800, it is 100.
                    bitmap = ViewSnapshot.captureView(
                        width,
                        height,
                        -1,
                        -1,
                        if (rect.height() < view.height) (view.height - rect.height() - rect.top) else -1,
                        TabSwitcherRoot.SCALE,
                        view
                    )
                    if (bitmap != null) {
                        rect.set(this.mainActivity.getTabRect(tab))
                        // scaleRect mutates rect in place, so the caller's rect ends up scaled
                        // too; if the scaled width still exceeds the bitmap, it is replaced by the
                        // bitmap bounds. The rect and URL are stored with the image as its tag,
                        // which parseTabResult later reads back.
                        val scaledRect = scaleRect(rect, TabSwitcherRoot.SCALE)
                        if (scaledRect.width() > bitmap.width) {
                            scaledRect.set(0, 0, bitmap.width, bitmap.height)
                        }
                        RequestManager.saveBitmap(RequestManager.toLocalUrl(TabSwitcherRoot.BITMAP_CACHE_KEY), bitmap, TabSwitcherRoot.encodeCacheEntry(scaledRect, tab.url))
                    }
                }
            } else {
                val root = this.mainActivity.homeRoot!!
                // showBrowser runs before the browser view is fetched and captured; both homeRoot
                // and the view are asserted non-null here.
                root.showBrowser()
                val browserView = root.getBrowserView()!!
                bitmap = browserView.captureBitmap(width, height, TabSwitcherRoot.SCALE)
                if (bitmap != null) {
                    rect.set(this.mainActivity.getTabRect(tab))
                    val scaledRect = scaleRect(rect, TabSwitcherRoot.SCALE)
                    if (scaledRect.width() > bitmap.width) {
                        scaledRect.set(0, 0, bitmap.width, bitmap.height)
                    }
                    RequestManager.saveBitmap(RequestManager.toLocalUrl(tab.tabKey), bitmap, TabSwitcherRoot.encodeCacheEntry(scaledRect, tab.url))
                }
            }
        } else {
            if (BrowserHelper.isNewTabUrl(tab.url)) {
                return null
            }
            if (RequestManager.cacheExists(RequestManager.toLocalUrl(tab.tabKey))) {
                return null
            }
            bitmap = tab.captureBitmap(width, height, TabSwitcherRoot.SCALE)
            if (bitmap != null) {
                // A non-current capture records the whole bitmap as its range rather than a scaled
                // tab rect.
                rect.set(0, 0, bitmap.width, bitmap.height)
                RequestManager.saveBitmap(RequestManager.toLocalUrl(tab.tabKey), bitmap, TabSwitcherRoot.encodeCacheEntry(rect, tab.url))
            }
        }
        return bitmap
    }

    private fun getTabTitle(tab: Tab): String {
        val title: String
        if (BrowserHelper.isNewTabUrl(tab.url)) {
            title = this.resources.getString(R.string.home_page)
        } else {
            title = tab.title
        }
        return title
    }

    /**
     * Created once and cached in defBitmap; -0x1 is 0xFFFFFFFF, so the 10x20 ARGB_8888 bitmap is
     * filled opaque white.
     */
    private fun getDefBitmap(): Bitmap {
        var bitmap = defBitmap
        if (bitmap != null) {
            return bitmap
        }
        bitmap = Bitmap.createBitmap(0xa, 0x14, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(-0x1)
        this.defBitmap = bitmap
        return bitmap
    }

    /**
     * Puts the shared home-page snapshot into every replaceable item, first recycling an item's
     * previous bitmap when its isBitmapSet is false, then refreshes the whole grid. Null or
     * recycled bitmaps and a null rect are ignored.
     */
    private fun updateActiveTabBitmap(bitmap: Bitmap?, rect: Rect?) {
        if (bitmap == null || bitmap.isRecycled || rect == null) {
            return
        }
        val length = this.tabItems.size
        for (i in 0..<length) {
            val item = this.tabItems[i]
            if (!item.isReplaceable) {
                continue
            }
            if (!item.isBitmapSet) {
                item.bitmap!!.recycle()
            }
            item.bitmap = bitmap
            item.setBitmapRange(rect)
        }
        rvTabs.adapter?.notifyDataSetChanged()
    }

    /**
     * Applies a loaded snapshot to the first item whose tabKey equals url and returns true; it
     * returns false for a null, recycled or empty input or when no item matches. The old bitmap is
     * recycled only for a non-replaceable item without isBitmapSet whose bitmap differs from the
     * new one and is not yet recycled.
     */
    private fun applyTabBitmaps(url: String?, bitmap: Bitmap?, originalBitmap: Bitmap?, rect: Rect?): Boolean {
        if (bitmap == null || bitmap.isRecycled || rect == null || TextUtils.isEmpty(url)) {
            return false
        }
        val length = this.tabItems.size
        for (i in 0..<length) {
            val item = this.tabItems[i]
            if (url == item.tabKey) {
                if (!item.isReplaceable && !item.isBitmapSet && item.bitmap != bitmap && !item.bitmap!!.isRecycled) {
                    item.bitmap!!.recycle()
                }
                item.bitmap = bitmap
                item.pendingBitmap = originalBitmap
                item.setBitmapRange(rect)
                rvTabs.adapter?.notifyDataSetChanged()
                return true
            }
        }
        return false
    }

    /**
     * Loads the cached snapshot for tabKey and, on the main thread, reads its tag back into a rect
     * and a URL. The result is dropped if no tab exists at index or the tab's URL no longer
     * contains the cached URL. The shared home-page key updates all replaceable items. Any other
     * key starts a second, center-cropped, progressive load of the page itself through
     * PathBitmapLoader, using the WebView's originalUrl when there is one.
     */
    private fun loadTabPage(tabKey: String, index: Int) {
        // Only one shared home-page load may be pending at a time.
        if (TabSwitcherRoot.BITMAP_CACHE_KEY == tabKey) {
            if (this.privateLoading) {
                return
            }
            this.privateLoading = true
        }
        val builder = ImageRequest.Builder()
        builder.url = RequestManager.toLocalUrl(tabKey)
        builder.setExecutor(BitmapCallback {  result ->
            val rect = Rect()
            val urlBuffer = StringBuffer()
            val tags = result.tags
            if (tags is ByteArray) {
                this.parseTabResult(tags, rect, urlBuffer)
            }
            val tab = TabController.getTabAt(index)
            val resultUrl = urlBuffer.toString()
            if (tab == null) {
            } else if (!TextUtils.isEmpty(resultUrl) && !tab.url.contains(resultUrl)) {
            } else {
                // An empty rect, which comes from a missing or unparsable tag, becomes the bitmap
                // bounds, or 10x20 when there is no bitmap.
                if (rect.height() == 0 && rect.width() == 0) {
                    rect.set(0, 0, result.bitmap?.width ?: 10, result.bitmap?.height ?: 20)
                }
                if (TabSwitcherRoot.BITMAP_CACHE_KEY == tabKey) {
                    this.updateActiveTabBitmap(result.bitmap, rect)
                    this.privateLoading = false
                    return@BitmapCallback
                }
                val loader = PathBitmapLoader.INSTANCE
                val pageBuilder = ImageRequest.Builder()
                RequestBuilderKt.applyRequest(pageBuilder, tab.webView?.originalUrl ?: tab.url, loader)
                pageBuilder.setCenterCrop(true)
                pageBuilder.setProgressive(true)
                // Success and failure both end in applyTabBitmaps with the cached snapshot; on
                // success the page image becomes pendingBitmap, and on failure pendingBitmap is
                // set to null.
                pageBuilder.setExecutor(
                    BitmapCallback { re ->
                        this.applyTabBitmaps(tabKey, result.bitmap, re.bitmap, rect)
                    }.mainThread()
                )
                pageBuilder.callback = FailureCallback { _ ->
                    this.applyTabBitmaps(tabKey, result.bitmap, null, rect)
                }.mainThread()
                RequestManager.loadBitmap(pageBuilder.build())
            }

        }.mainThread())
        // The cached snapshot itself is loaded without center cropping.
        builder.setCenterCrop(false)
        RequestManager.loadBitmap(builder.build())
    }

    // The cached tag holds "<flattened rect>|<url>".
    private fun parseTabResult(bs: ByteArray, rect: Rect, buffer: StringBuffer) {
        // Example: the bytes of "0 0 540 960|page" give rect (0, 0, 540, 960) and buffer "page".
        // Only the piece between the first and any second separator is kept, and trailing empty
        // pieces are dropped. An unparsable rect leaves rect unchanged.
        val flags = String(bs, Charsets.UTF_8)
        val arr = flags.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (arr.isNotEmpty()) {
            Rect.unflattenFromString(arr[0])?.let { rect.set(it) }
        }
        if (arr.size > 1) {
            buffer.append(arr[1])
        }
    }

    /**
     * Scales all four edges in place, rounding each one, and returns the same Rect. With a scale
     * of 0.5, (10, 21, 110, 221) becomes (5, 11, 55, 111).
     */
    private fun scaleRect(r: Rect, scale: Float): Rect {
        r.left = java.lang.Math.round(r.left * scale)
        r.top = java.lang.Math.round(r.top * scale)
        r.right = java.lang.Math.round(r.right * scale)
        r.bottom = java.lang.Math.round(r.bottom * scale)
        return r
    }

    /**
     * True when TabController reports at least one private tab.
     */
    private fun hasOpenTabs(): Boolean {
        return TabController.getPrivateTabCount() > 0
    }

    override fun onClick(v: View?) {
        if (v ==  ivBack) {
            mainActivity.closeGridTabSwitcher(TabController.getTabCount(), false, false, true)
        } else if (v == llChangeMode) {
             // When leaving normal mode with no private tab, private mode is switched on just long
             // enough to create one new tab at the end of the list, then switched back. The state
             // is therefore unchanged when closeGridTabSwitcher is called below.
             if (!PrivateModeManager.getInstance().isEnabled && !hasOpenTabs()) {
                PrivateModeManager.getInstance().toggle()
                TabController.newTab(TabController.getTabCount(), true, true)
                PrivateModeManager.getInstance().toggle()
            }
            // The state checked here is still the one before the switch, so being private logs the
            // exit event and not being private logs the enter event.
            if (PrivateModeManager.getInstance().isEnabled) {
                VideoEventTracker.INSTANCE.reportReserved3()
                AnalyticsLogger.logEvent("browser_private_mode_exit")
            } else {
                VideoEventTracker.INSTANCE.reportBrowserNavClick("button")
                AnalyticsLogger.logEventWithParam(
                    "browser_private_mode_enter",
                    "source", "button"
                )
            }
           mainActivity.closeGridTabSwitcher(TabController.getTabCount(), false, false, true, true)
        } else if (v == llCloseAll) {
            VideoEventTracker.INSTANCE.reportReserved2();
            // Passing -1 with the third flag true is the same call that onTabsEmpty makes.
            mainActivity.closeGridTabSwitcher(-1, false, true, true)
        } else if (v == llBurn) {
            // Burn only reports events and leaves the switcher open.
            VideoEventTracker.INSTANCE.reportReserved4();
            AnalyticsLogger.logEvent(
                "browser_private_mode_burn",
            )
        }
    }
    override fun onTabsEmpty() {
        mainActivity.closeGridTabSwitcher(-1, false, true, true)
    }

    override fun onTabClick(index: Int) {
        // The adapter position is passed as the tab index, matching the order buildTabItems used.
        mainActivity.closeGridTabSwitcher(index, false, false, true)
    }
}
