/*
 * Shows a full-screen tab switcher overlay: a white strip the height of the status bar, a bottom
 * bar, a TabSwitcherView of tab cards, a background view chosen by private mode, a shadow and a
 * hidden full-size image. show() builds one TabItem per TabController tab and refreshTab()
 * rebuilds the current tab's card; both use loadTabBitmap, which captures a half-scale snapshot
 * and saves it through RequestManager with an encoded "range|url" tag. When the card view asks for
 * an image, onBitmapRequested reads that tag back, drops snapshots whose URL no longer matches the
 * tab, and hands the snapshot to the view. TabSwitcherView's animation callbacks are passed on to
 * registered AnimationListeners, which show() and refreshTab() use to fade the bottom bar.
 */
package zentetro.norvitix.video.downloader.tab

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.unit.AnalyticsLogger
import com.sysatro.cache.ImageRequest
import com.sysatro.cache.RequestManager
import com.sysatro.cache.RequestBuilderKt
import com.sysatro.for_.request.BitmapCallback
import com.sysatro.for_.request.FailureCallback
import com.sysatro.request.mainThread
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.activity.SpnSettingActivity
import zentetro.norvitix.video.downloader.privatemode.PrivateModeManager
import zentetro.norvitix.video.downloader.tab.TabSwitcherView.TabItem
import zentetro.norvitix.video.downloader.ui.ActionPopupMenu
import zentetro.norvitix.video.downloader.ui.PopupItemListener
import zentetro.norvitix.video.storage.util.ViewSnapshot
import zentetro.norvitix.video.logging.ScreenUtils
import zentetro.norvitix.video.logging.SystemBarHelper
import java.lang.ref.WeakReference

/**
 * Root overlay that owns the TabSwitcherView, acts as its TabActionListener, and handles clicks on
 * the bottom bar and on the mode-specific background views.
 */
class TabSwitcherRoot
constructor(
    private val mainActivity: MainActivity,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(mainActivity, attrs, defStyleAttr), View.OnClickListener,
    TabSwitcherView.TabActionListener {

    // Built in a property initializer above the init block, so it already exists when initView()
    // runs.
    private val statusBarView = View(context)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setBackgroundResource(android.R.color.transparent)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    private lateinit var bottomBar: View
    private lateinit var addTabButton: ImageView
    private lateinit var more: ImageView
    private lateinit var doneText: TextView
    // The next two views are nullable because only one background layout is inflated: burnLayout
    // exists only in private mode and closeAllText only in normal mode.
    private var burnLayout: LinearLayout? = null
    private var closeAllText: TextView? = null
    private var changeModeLayout: LinearLayout? = null
    private var changeModeIcon: ImageView? = null
    private var changeModeText: TextView? = null
    private lateinit var tabSwitcherView: TabSwitcherView
    private lateinit var shadowView: View
    private var homeBitmapView: ImageView? = null

    private lateinit var bitmapRect: RectF
    /**
     * Default tab bitmap, if not specified.
     */
    private var defBitmap: Bitmap? = null
    private lateinit var tmpRect: RectF
    private lateinit var paint: Paint
    private lateinit var listeners: MutableList<AnimationListener>

    /**
     * Whether the cached home page bitmap is currently being loaded.
     */
    private var homeLoading: Boolean = false

    // Kotlin runs property initializers and init blocks in source order, so every property with an
    // initializer must stay above this block or it would be assigned after initView() has already
    // used it.
    init {
        init()
    }

    private fun init() {
        listeners = ArrayList()
        tmpRect = RectF()
        bitmapRect = RectF()
        paint = Paint()
        paint.isAntiAlias = true
        // The whole overlay draws into a hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        initView()
    }

    private fun initView() {
        // The strip matches the system status bar height and gets an id so the card list can be
        // placed BELOW it.
        val statusBarHeight = SystemBarHelper.getStatusBarHeight(context)
        val statusBarParam = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
        statusBarParam.addRule(ALIGN_PARENT_TOP)
        statusBarView.id = R.id.tab_switch_status_bar_id
        statusBarView.layoutParams = statusBarParam
        statusBarView.setBackgroundColor(resources.getColor(R.color.white))
        addView(statusBarView)
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // the whole overlay; the !! calls require those ids to exist in tab_switch_bottom_bar.
        val bottomBarParent = LayoutInflater.from(context).inflate(R.layout.tab_switch_bottom_bar, this, true)
        bottomBar = bottomBarParent.findViewById(R.id.tab_switch_bottom_bar_layout)!!
        addTabButton = bottomBarParent.findViewById(R.id.tab_switch_add_tab)!!
        more = bottomBarParent.findViewById(R.id.tab_switch_more)!!
        doneText = bottomBarParent.findViewById(R.id.tv_done)!!
        changeModeLayout = bottomBarParent.findViewById(R.id.ll_change_mode)
        changeModeIcon = bottomBarParent.findViewById(R.id.iv_change_mode)
        changeModeText = bottomBarParent.findViewById(R.id.tv_change_mode)
        addTabButton.setOnClickListener(this)
        more.setOnClickListener(this)
        doneText.setOnClickListener(this)
        // Every layout variant must contain ll_change_mode, or this throws at construction.
        changeModeLayout!!.setOnClickListener(this)
        updateChangeModeStyle()
        tabSwitcherView = TabSwitcherView(context)
        tabSwitcherView.setTabActionListener(this)
        tabSwitcherView.id = R.id.tab_switch_content_view
        val contentParam = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The card list sits 48dp below the status strip and ends above the bottom bar.
        contentParam.topMargin = ScreenUtils.dpToPx(context, 48f)
        contentParam.addRule(BELOW, R.id.tab_switch_status_bar_id)
        contentParam.addRule(ABOVE, R.id.tab_switch_bottom_bar_layout)
        tabSwitcherView.layoutParams = contentParam
        // In RelativeLayout, later children draw on top. In private mode with more than one tab,
        // the private background goes under the cards; with one tab or none, it is added after the
        // card list and covers it.
        if (PrivateModeManager.getInstance().isEnabled) {
            val privateModeView = LayoutInflater.from(context).inflate(R.layout.tab_default_private_mode, null)
            burnLayout = privateModeView.findViewById(R.id.ll_burn)
            burnLayout?.setOnClickListener(this)
            val privateModeParam = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            privateModeParam.addRule(ABOVE, R.id.tab_switch_bottom_bar_layout)
            privateModeView.layoutParams = privateModeParam
            if (TabController.getTabCount() > 1) {
                addView(privateModeView)
                addView(tabSwitcherView)
            } else {
                addView(tabSwitcherView)
                addView(privateModeView)
            }
        } else {
            val normalModeView = LayoutInflater.from(context).inflate(R.layout.tab_default, null)
            closeAllText = normalModeView.findViewById(R.id.tv_close_all)
            closeAllText?.setOnClickListener(this)
            val normalModeParam = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            normalModeParam.addRule(ABOVE, R.id.tab_switch_bottom_bar_layout)
            normalModeView.layoutParams = normalModeParam
            addView(normalModeView)
            addView(tabSwitcherView)
        }
        // An 8dp shadow sits directly above the bottom bar and is added after the content, so it
        // draws over the cards' lower edge.
        shadowView = View(context)
        shadowView.setBackgroundResource(R.drawable.abc_menu_shadow)
        val shadowHeight = ScreenUtils.dpToPx(context, 8f)
        val shadowParam = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shadowHeight)
        shadowParam.addRule(ABOVE, R.id.tab_switch_bottom_bar_layout)
        shadowView.layoutParams = shadowParam
        addView(shadowView)
        // Added last, full size and GONE, so once made visible it would draw above every other
        // child.
        homeBitmapView = ImageView(context)
        homeBitmapView?.scaleType = ImageView.ScaleType.CENTER_CROP
        val homeBitmapParam = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        homeBitmapView?.layoutParams = homeBitmapParam
        homeBitmapView?.visibility = View.GONE
        addView(homeBitmapView)
    }

    // Private mode gives the mode button a selected background with white icon and text; otherwise
    // it gets the normal background with purple tint.
    private fun updateChangeModeStyle() {
        val isPrivate = PrivateModeManager.getInstance().isEnabled
        changeModeLayout?.setBackgroundResource(if (isPrivate) R.drawable.bg_private_selected else R.drawable.bg_private_normal)
        changeModeIcon?.imageTintList = ColorStateList.valueOf(if (isPrivate) getColor(R.color.white) else getColor(R.color.md_purple_A700))
        changeModeText?.setTextColor(if (isPrivate) getColor(R.color.white) else getColor(R.color.md_purple_A700))
    }

    private fun getColor(colorRes: Int): Int {
        return resources.getColor(colorRes)
    }

    // Consumes every touch so nothing beneath the overlay receives events while it is attached.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }

    /**
     * Shows the switcher with a card for every tab.
     */
    fun show(rootView: View) {
        // Clears any earlier pending home request so its flag cannot block onBitmapRequested for
        // the shared home entry.
        homeLoading = false
        bottomBar.visibility = View.VISIBLE
        tabSwitcherView.visibility = View.VISIBLE

        // The card list is resized only when its width differs from the root, to the root width
        // and the root height minus the bottom menu bar; for example, a 1080x2200 root with a
        // 168px bar gives 1080x2032.
        if (tabSwitcherView.width != rootView.width) {
            val height = rootView.height - resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height)
            tabSwitcherView.onSizeChanged(rootView.width, height, 0, 0)
        }

        val tabCount = TabController.getTabCount()
        val curIndex = TabController.currentIndex
        val arrayList = ArrayList<TabItem>()
        val range = Rect()
        var homeBitmap: Bitmap? = null
        (0 until tabCount).forEach { i ->
            val tabItem = TabItem()
            val tab = TabController.getTabAt(i)!!
            var cachedBitmap: Bitmap? = null
            val rect = Rect()
            var bitmap: Bitmap?
            if (BrowserHelper.isNewTabUrl(tab.url)) {
                // Every new-tab page shares one snapshot. The first one calls loadTabBitmap into
                // range, and later ones reuse homeBitmap and copy the same range. If the load
                // returned null, homeBitmap stays null and the next new-tab tab tries again.
                bitmap = if (homeBitmap == null) loadTabBitmap(tab, 10, 20, range) else homeBitmap
                rect.set(range)
                homeBitmap = bitmap
            } else {
                // Other tabs get a fresh capture and also carry their stored thumbnail as the
                // pending bitmap.
                bitmap = loadTabBitmap(tab, 10, 20, rect)
                cachedBitmap = tab.thumbnail
            }
            // With no bitmap, the card gets the shared 10x20 white placeholder, and its range
            // becomes the whole placeholder (0,0,10,20).
            if (bitmap == null) {
                val def = getDefBitmap()
                rect.set(0, 0, def.width, def.height)
                tabItem.setLoadedBitmap(def)
            } else {
                tabItem.bitmap = bitmap
                tabItem.pendingBitmap = cachedBitmap
            }
            tabItem.setBitmapRange(rect)
            tabItem.tabKey = tab.tabKey
            tabItem.isHighlighted = i == curIndex
            tabItem.title = getTabTitle(tab)
            tabItem.isReplaceable = BrowserHelper.isNewTabUrl(tab.url)
            arrayList.add(tabItem)
        }
        // Fades the bottom bar in step with the card animation and removes itself at the end.
        // Removal during dispatch works because the dispatch methods iterate a copy of the list.
        addAnimationListener(object : AnimationListener() {
            override fun onAnimationEnd() {
                removeAnimationListener(this)
            }

            override fun onAnimationProgress(animProgress: Float) {
                bottomBar.alpha = animProgress
            }
        })
        tabSwitcherView.setTabs(arrayList)
        tabSwitcherView.selectTab(curIndex)
    }

    /**
     * Refresh tab 
     */
    fun refreshTab(refreshBySwitch: Boolean, contentView: View?) {
        val tab = TabController.getOrCreateCurrentTab(true)
        val curIndex = TabController.currentIndex
        var tabItem: TabItem?
        if (refreshBySwitch) {
            tabItem = TabItem()
        } else {
            tabItem = tabSwitcherView.getTab(curIndex) ?: return
        }
        val range = Rect()
        // getBitmapForTab fills range with the stored range for this key.
        var bitmap: Bitmap? = tabSwitcherView.getBitmapForTab(tab!!.tabKey, range)
        // scaleRect changes the rect from getTabRect in place. A 0,0,1080,1800 tab rect becomes
        // 0,0,540,900 at SCALE 0.5.
        val tabRect = scaleRect(mainActivity.getTabRect(tab), SCALE)
        // A recapture happens only when there is no stored bitmap or its range differs from the
        // scaled tab rect, so a 0,0,540,900 range matching the rect above keeps the stored bitmap.
        if (bitmap == null || range != tabRect) {
            // New-tab pages are not recaptured here: they keep the stored bitmap or the
            // placeholder, with the range set to the whole bitmap, and the view is not sent an
            // update.
            if (BrowserHelper.isNewTabUrl(tab.url)) {
                if (bitmap == null) {
                    bitmap = getDefBitmap()
                }
                tabRect.set(0, 0, bitmap.width, bitmap.height)
            } else {
                // The capture uses the content view's measured size, or 10x20 when no view is
                // given, and the result is pushed into the view under the tab's key.
                bitmap = loadTabBitmap(tab, contentView?.measuredWidth ?: 10, contentView?.measuredHeight ?: 20, tabRect)
                if (bitmap == null) {
                    bitmap = getDefBitmap()
                    tabRect.set(0, 0, bitmap.width, bitmap.height)
                }
                tabSwitcherView.updateTabBitmap(tab.tabKey, bitmap, null, tabRect)
            }
        }

        // When this animation ends, the listener removes itself and clears all cards from the
        // view.
        addAnimationListener(object : AnimationListener() {

            override fun onAnimationEnd() {
                removeAnimationListener(this)
                tabSwitcherView.clearTabs()
            }

            override fun onAnimationProgress(t: Float) {
                bottomBar.alpha = t
            }
        })

        // getDefBitmap returns the one cached placeholder, so a placeholder is recognised here and
        // set through setLoadedBitmap, as in show().
        if (bitmap == getDefBitmap()) {
            tabItem.setLoadedBitmap(bitmap)
        } else {
            tabItem.bitmap = bitmap
        }
        tabItem.setBitmapRange(tabRect)
        tabItem.tabKey = tab.tabKey
        tabItem.isHighlighted = true
        tabItem.isReplaceable = BrowserHelper.isNewTabUrl(tab.url)
        tabItem.title = getTabTitle(tab)

        // Without a switch, the rebuilt item is added before the old item at curIndex is removed.
        if (refreshBySwitch) {
            tabSwitcherView.prependTab(tabItem)
        } else {
            tabSwitcherView.addTab(tabItem)
            tabSwitcherView.removeTabAt(curIndex)
        }
    }

    /**
     * Loads tab bitmap
     */
    private fun loadTabBitmap(tab: Tab?, width: Int, height: Int, outRange: Rect): Bitmap? {
        // For the current tab, a live snapshot is captured and cached. For other tabs, a capture
        // happens only when no cache entry exists, and new-tab pages return null.
        if (tab == null) return null

        val curTab = TabController.getCurrentTab()

        if (curTab == tab) {
            if (BrowserHelper.isNewTabUrl(tab.url)) {
                val homeRoot = mainActivity.homeRoot
                // The home page is the view that a tab on the new-tab URL shows.
                val homeView: View? = homeRoot?.getHomePager()
                // Returns null when there is no home root or pager, so callers fall back to the
                // placeholder.
                return homeView?.let {
                    outRange.set(mainActivity.getTabRect(tab))
                    val bitmap = ViewSnapshot.captureView(width, height, -1, -1,
                            if (outRange.height() < it.height) it.height - outRange.height() - outRange.top else -1, SCALE, it)
                    if (bitmap != null) {
                        // outRange is reset from the tab rect and then scaled in place by
                        // scaleRect, so the caller receives the scaled range. If the scaled width
                        // exceeds the bitmap width (for example 540 against 500), the range
                        // becomes the whole bitmap.
                        outRange.set(mainActivity.getTabRect(tab))
                        val rect = scaleRect(outRange, SCALE)
                        if (rect.width() > bitmap.getWidth()) {
                            rect.set(0, 0, bitmap.width, bitmap.height)
                        }
                        // The home snapshot goes under the shared BITMAP_CACHE_KEY instead of
                        // tab.tabKey, so every new-tab card reads the same entry.
                        RequestManager.saveBitmap(RequestManager.toLocalUrl(BITMAP_CACHE_KEY), bitmap, encodeCacheEntry(rect, tab.url))
                    }
                    bitmap
                }
            } else {
                // The browser is shown before capture, and both !! calls require a home root and a
                // browser view.
                mainActivity.homeRoot!!.showBrowser()
                val browserView = mainActivity.homeRoot!!.getBrowserView()!!
                val bitmap = browserView.captureBitmap(width, height, SCALE)
                if (bitmap != null) {
                    outRange.set(mainActivity.getTabRect(tab))
                    val rect = scaleRect(outRange, SCALE)
                    if (rect.width() > bitmap.getWidth()) {
                        rect.set(0, 0, bitmap.width, bitmap.height)
                    }
                    RequestManager.saveBitmap(RequestManager.toLocalUrl(tab.tabKey), bitmap, encodeCacheEntry(rect, tab.url))
                }
                return bitmap
            }
        } else {
            if (BrowserHelper.isNewTabUrl(tab.url)) {
                return null
            }

            // With an existing cache entry, no capture is made and null is returned; the stored
            // entry stays for onBitmapRequested to read.
            if (RequestManager.cacheExists(RequestManager.toLocalUrl(tab.tabKey))) return null
            val bitbmap = tab.captureBitmap(width, height, SCALE)
            if (bitbmap != null) {
                // A background tab's range is the whole captured bitmap, not a scaled tab rect.
                outRange.set(0, 0, bitbmap.width, bitbmap.height)
                RequestManager.saveBitmap(RequestManager.toLocalUrl(tab.tabKey), bitbmap, encodeCacheEntry(outRange, tab.url))
            }
            return bitbmap
        }
    }

    /**
     * Reads the bitmap cache entry.
     */
    private fun readCacheEntry(bytes: ByteArray, range: Rect, url: StringBuffer) {
        // The entry format is "left top right bottom|url", as written by encodeCacheEntry. It
        // splits on a literal pipe and drops trailing empty parts. If the rect text cannot be
        // parsed, range is left as passed in. A URL that itself contains a pipe is truncated at
        // the first one.
        val entry = String(bytes, Charsets.UTF_8)
        val split = entry.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (split.isNotEmpty()) {
            Rect.unflattenFromString(split[0])?.let { range.set(it) }
        }
        if (split.size > 1) {
            url.append(split[1])
        }
    }

    // Scales the rect in place and returns the same instance, rounding each edge: at 0.5, an edge
    // of 101 becomes Math.round(50.5) = 51.
    private fun scaleRect(rect: Rect, s: Float): Rect {
        rect.left = Math.round(rect.left * s)
        rect.top = Math.round(rect.top * s)
        rect.right = Math.round(rect.right * s)
        rect.bottom = Math.round(rect.bottom * s)
        return rect

    }

    override fun onBitmapRequested(tabKey: String, position: Int) {
        // Requests for the shared home entry are de-duplicated by homeLoading. The flag is cleared
        // when that entry is delivered, or by the next show().
        if (BITMAP_CACHE_KEY == tabKey) {
            if (homeLoading) return
            homeLoading = true
        }
        // The callback holds the view only weakly, so a finished request does nothing once the
        // view has been collected.
        val weakReference = WeakReference(tabSwitcherView)
        val builder = ImageRequest.Builder()
        builder.url = RequestManager.toLocalUrl(tabKey)
        builder.setExecutor(
                BitmapCallback { result ->
                    val view = weakReference.get()
                    if (view != null) {
                        val range = Rect()
                        val url = StringBuffer()
                        val any = result.tags
                        if (any is ByteArray) {
                            readCacheEntry(any, range, url)
                        }
                        val tab = TabController.getTabAt(position)
                        val urlTemp = url.toString()
                        if (tab != null) {
                            // A snapshot whose stored URL is non-empty and differs from the tab's
                            // current URL is discarded.
                            if (!TextUtils.isEmpty(urlTemp) && !TextUtils.equals(tab.url, urlTemp)) return@BitmapCallback
                            // No range stored with the entry, use the whole bitmap
                            if (range.height() == 0 && range.width() == 0) {
                                // An entry without a stored range uses the whole bitmap, or 10x20
                                // if the bitmap is null.
                                range.set(0, 0, result.bitmap?.width ?: 10, result.bitmap?.height ?: 20)
                            }
                            if (BITMAP_CACHE_KEY == tabKey) {
                                view.setPendingBitmaps(result.bitmap, range)
                                homeLoading = false
                            } else {
                                // A second request for a non-home tab is built from the web view's
                                // original URL or the tab URL. Success passes the snapshot plus
                                // the new bitmap to the view, and failure passes the snapshot with
                                // null. Both callbacks run on the main thread.
                                val builderTemp = ImageRequest.Builder()
                                RequestBuilderKt.applyRequest(builderTemp, tab.webView?.getOriginalUrl() ?: tab.url, BitmapDecoder.instance)
                                builderTemp.setCenterCrop(true)
                                builderTemp.setProgressive(true)
                                builderTemp.setExecutor(BitmapCallback { builderResult -> view.updateTabBitmap(tabKey, result.bitmap, builderResult.bitmap, range) }.mainThread())
                                builderTemp.callback = FailureCallback { view.updateTabBitmap(tabKey, result.bitmap, null, range) }.mainThread()
                                RequestManager.loadBitmap(builderTemp.build())

                            }
                        }
                    }
                }.mainThread()
        )
        // The snapshot request itself is not center-cropped, so the stored range still matches its
        // pixels.
        builder.setCenterCrop(false)
        RequestManager.loadBitmap(builder.build())
    }

    // New-tab pages show the home page string; other tabs use their own title.
    private fun getTabTitle(tab: Tab): String {
        return if (BrowserHelper.isNewTabUrl(tab.url)) {
            resources.getString(R.string.home_page)
        } else tab.title

    }

    // Creates the 10x20 white placeholder once and then reuses it. Reuse lets refreshTab recognise
    // it, and 10x20 matches the default capture size used elsewhere.
    private fun getDefBitmap(): Bitmap {
        var bitmap = defBitmap
        if (bitmap != null) return bitmap
        bitmap = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        defBitmap = bitmap
        return bitmap!!
    }

    /**
     * Adds the animation listener.
     */
    fun addAnimationListener(listener: AnimationListener) {
        // Ignores a listener that is already registered.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    /**
     * Removes the animation listener.
     */
    fun removeAnimationListener(listener: AnimationListener) {
        listeners.remove(listener)
    }

    override fun onTabClicked(tabIndex: Int) {
        mainActivity.switchToTab(tabIndex, false, false, true)
    }

    override fun onTabRemoved(tabIndex: Int) {
        // An out-of-range index is ignored. After the tab closes, the card at TabController's new
        // current index is highlighted.
        if (tabIndex < 0 || tabIndex >= TabController.getTabCount())
            return
        val closedTab = TabController.getTabAt(tabIndex)
        TabController.closeTab(closedTab)
        val newIndex = TabController.currentIndex
        tabSwitcherView.getTab(newIndex)?.isHighlighted = true
    }

    override fun onTabsCleared() {
        mainActivity.switchToTab(-1, false, true, true)
    }

    // The three dispatch methods iterate a copy, so a listener may remove itself from inside its
    // callback.
    override fun onSelectionStart(selectionEdge: Boolean) {
        val copy = ArrayList(listeners)
        copy.indices.forEach { copy[it].onAnimationStart() }
    }

    override fun onTabSettled(closedSelf: Boolean) {

        val copy = ArrayList(listeners)
        copy.indices.forEach { copy[it].onAnimationEnd() }
    }

    override fun onAnimationProgress(progress: Float) {
        val copy = ArrayList(listeners)
        copy.indices.forEach { copy[it].onAnimationProgress(progress) }
    }

    // Each branch compares by identity. Several branches pass TabController.getTabCount(), one
    // past the last index, to switchToTab.
    override fun onClick(v: View) {
        if (v === addTabButton) {
            mainActivity.switchToTab(TabController.getTabCount(), true, false, true)
        } else if (v === more) {
            val popupMenu = ActionPopupMenu(context)
            popupMenu.addPopItem(R.string.open_new_tab, OPEN_NEW_TAB_ID)
            popupMenu.addPopItem(R.string.close_all_tab, CLOSE_ALL_TAB_ID)
            popupMenu.addPopItem(R.string.home_menu_setting, SETTINGS_ID)
            popupMenu.setOnItemSelectListener(object : PopupItemListener {
                override fun onPopItemSelected(itemId: Int, itemData: Any?) {
                    if (itemId == OPEN_NEW_TAB_ID) {
                        mainActivity.switchToTab(TabController.getTabCount(), true, false, true)
                    } else if (itemId == CLOSE_ALL_TAB_ID) {
                        tabSwitcherView.clearAllTabsAnimated()
                    } else if (itemId == SETTINGS_ID) {
                        context.startActivity(Intent(context, SpnSettingActivity::class.java))
                    }
                }
            })
            val moreView = v as ImageView
            popupMenu.showPopupWindowAtLocation(ScreenUtils.getShortSideForOrientation(moreView.context), ScreenUtils.getLongSideForOrientation(moreView.context))
        } else if (v === changeModeLayout) {
            // Ensure there is at least one private tab before entering private mode
            if (!PrivateModeManager.getInstance().isEnabled && !hasOpenTabs()) {
                PrivateModeManager.getInstance().toggle()
                TabController.newTab(TabController.getTabCount(), true, true)
                PrivateModeManager.getInstance().toggle()
            }
            // The event is chosen from the mode before the switch: exit when private mode is on,
            // enter otherwise.
            if (PrivateModeManager.getInstance().isEnabled) {
                AnalyticsLogger.logEvent("browser_private_mode_exit")
            } else {
                AnalyticsLogger.logEventWithParam("browser_private_mode_enter", "source", "button")
            }
            mainActivity.switchToTabAnimated(TabController.getTabCount(), false, false, true, true)
        } else if (v === doneText) {
            mainActivity.switchToTab(TabController.getTabCount(), false, false, true)
        } else if (v === closeAllText) {
            AnalyticsLogger.logEvent("browser_close_all")
            tabSwitcherView.clearAllTabsAnimated()
        } else if (v === burnLayout) {
            AnalyticsLogger.logEvent("browser_private_mode_burn")
        }
    }

    // Counts only private tabs.
    private fun hasOpenTabs(): Boolean {
        return TabController.getPrivateTabCount() > 0
    }

    // All callbacks default to no-ops, so subclasses override only what they need.
    abstract class AnimationListener {
        open fun onAnimationStart() {}

        open fun onAnimationProgress(animProgress: Float) {}

        open fun onAnimationEnd() {}
    }

    companion object {
        /**
         * The shared cache key under which every new-tab page's snapshot is stored.
         */
        val BITMAP_CACHE_KEY = "home_bitmap_cache"
        /**
         * Captures and their ranges are kept at half size.
         */
        val SCALE = 0.5f
        val OPEN_NEW_TAB_ID = 1
        val CLOSE_ALL_TAB_ID = 2
        val SETTINGS_ID = 3

        /**
         * Encodes the bitmap range and the tab url as a cache entry.
         */
        fun encodeCacheEntry(rect: Rect, url: String): ByteArray {
            // Joins the flattened rect and the URL with a pipe, encoded as UTF-8; readCacheEntry
            // parses this back.
            return (rect.flattenToString() + "|" + url).toByteArray(Charsets.UTF_8)
        }
    }
}
