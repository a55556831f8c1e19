/*
 * Builds and drives the browser's bottom navigation bar. It inflates the button row, tags each
 * button frame with an Int id, and on a click either switches the highlighted bottom tab or
 * forwards the id to the HomeEvent listener. TabController events, the web-view client callbacks
 * and the setting and cache observers all lead into updateLayout, updateTabCount and
 * updateBackground. Those pick the new-tab or web-page layout, recount the tabs and re-theme the
 * icons from the page color. barState links the slide animation to click handling, and the host
 * must call onResume, onPause and onDestroy to gate the download red dot and drop the animator and
 * observers.
 */
package zentetro.norvitix.video.downloader.home

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.core.view.ViewPropertyAnimatorListener
import com.airbnb.lottie.LottieAnimationView
import com.common.unit.AppLogger
import com.common.unit.AppStateChecker
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.observable.StickyFlowObserver
import com.sysatro.request.bindLifecycle
import com.download.corevpn.model.VpnServer
import zentetro.norvitix.calmeto.main.language.ResourceStrings
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.download.DownloadFacade
import zentetro.norvitix.video.downloader.permission.PermissionManager
import zentetro.norvitix.video.downloader.privatemode.PrivateModeManager
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.settings.SettingObservable
import zentetro.norvitix.video.downloader.tab.BrowserTab
import zentetro.norvitix.video.downloader.tab.Tab
import zentetro.norvitix.video.downloader.tab.TabContent
import zentetro.norvitix.video.downloader.tab.TabController
import zentetro.norvitix.video.downloader.tab.TabListenerAdapter
import zentetro.norvitix.video.downloader.ui.HomeMenuImageView
import zentetro.norvitix.video.downloader.ui.TabCountsImageView
import zentetro.norvitix.video.downloader.vpn.VpnListener
import zentetro.norvitix.video.downloader.vpn.VpnManager
import zentetro.norvitix.video.logging.DimenUtils
import zentetro.norvitix.video.logging.ThemeColors
import us.zaltemex.common.utils.AppPrefs

/**
 * The constructor's Activity is later cast to MainActivity in observeSettings, onDestroy and
 * selectTab. Creating the bar in any other activity therefore fails with a ClassCastException
 * during init, when the download LiveData is observed.
 */
class BottomMenuBar(
    private val mContext: Activity,
    attributeSet: AttributeSet? = null
) : FrameLayout(mContext, attributeSet), View.OnClickListener, VpnListener {

    private lateinit var rootView: View
    /**
     * True between onResume and onPause. A finished download lights the red dot only while this is
     * true.
     */
    private var resumed: Boolean = false
    /**
     * Whether the current page color counts as dark. Only updateBackground sets it, and the icon
     * theming and status-bar flags read it. It starts false, so the light theme is applied first.
     */
    private var bgViewDark: Boolean = false
    private lateinit var flHome: FrameLayout
    private lateinit var menuBarHome: HomeMenuImageView
    private lateinit var flMainHome: FrameLayout
    private lateinit var menuBarMainHome: HomeMenuImageView
    private lateinit var tvMainHome: TextView
    private lateinit var flBack: FrameLayout
    private lateinit var menuBarBack: HomeMenuImageView
    private lateinit var flForward: FrameLayout
    private lateinit var menuBarForward: HomeMenuImageView
    private lateinit var flMenu: FrameLayout
    private lateinit var menuBarMenu: HomeMenuImageView
    private lateinit var flTabs: FrameLayout
    private lateinit var menuBarTabs: TabCountsImageView
    private lateinit var ivTabsPrivate: HomeMenuImageView
    private lateinit var flToggle: FrameLayout
    private lateinit var popupToggle: HomeMenuImageView
    private lateinit var flSearch: FrameLayout
    private lateinit var menuBarSearch: HomeMenuImageView
    private lateinit var tvSearch: TextView
    /**
     * Every button frame registered in inflateViews. Each one gets this bar as its click listener,
     * so onClick dispatches on the frame's Int tag.
     */
    private lateinit var clickableViews: MutableList<View>
    /**
     * Set true on each click that passes the debounce, tag and animation checks. Nothing in this
     * class clears it.
     */
    var bottomClicked = false
    /**
     * Time in ms of the last click that got past the 500 ms debounce, even if the tag or animation
     * check then dropped it.
     */
    var prevClickTs = 0L
    private lateinit var tvDownload: TextView
    private lateinit var tvTab: TextView
    private lateinit var tvMenu: TextView
    private lateinit var flVpn: FrameLayout
    private lateinit var vpnLayout: HomeMenuImageView
    private lateinit var tvMainVpn: TextView
    private lateinit var flMe: FrameLayout
    private lateinit var meLayout: HomeMenuImageView
    private lateinit var tvMainMe: TextView
    private lateinit var flDownload: FrameLayout
    private lateinit var menuBarDownload: HomeMenuImageView
    private lateinit var lottieDownloadHome: LottieAnimationView
    private lateinit var lottieDownload: LottieAnimationView
    private lateinit var lottieDownloadDark: LottieAnimationView
    private lateinit var redPointDownload: View
    private lateinit var flRefresh: FrameLayout
    private lateinit var menuBarRefresh: HomeMenuImageView
    /**
     * Created lazily on the first refresh click and reused after that. Every branch of
     * updateTabSelection cancels it, and onDestroy nulls it.
     */
    private var refreshAnimator: ObjectAnimator? = null
    private lateinit var tvRefresh: TextView
    /**
     * Only enableCompactMode and disableCompactMode write it. updateLayout and updateBackground
     * read it to call the matching one again.
     */
    private var compactMode: Boolean = false
    /**
     * Starts as ForceShow, so animateTranslation refuses to slide until updateLayout first calls
     * setHideEnabled. While a slide runs it is InAnim, and onClick ignores every button during
     * that time.
     */
    private var barState: HomeEvent.HeaderMode
    /**
     * The running slide, if any. A new animateTranslation call cancels it, and its end or cancel
     * callback clears it.
     */
    private var slideAnimator: ViewPropertyAnimatorCompat? = null
    private var statusBarColorCallback: ((Int) -> Unit)? = null
    var webPageLang: String
    /**
     * The bottom tab currently highlighted. It starts at MainHome and changes only through
     * selectTab.
     */
    var mBottomBarSelected: HomeEvent.BottomTab
    private var webMenuListener: HomeEvent? = null
    private var downloadDarkMode: Boolean = false
    /**
     * True from construction until 500 ms after observeSettings runs. This keeps a download result
     * delivered right when the observer is added from lighting the red dot.
     */
    private var redDotSuppressed: Boolean
    private var paint: Paint? = null
    /**
     * Uses the same storage as statusBarColorCallback. updateBackground invokes it with the color
     * it has just picked for the bar.
     */
    var setStatusBarColor: ((Int) -> Unit)?
        get() = statusBarColorCallback
        set(value) {
            statusBarColorCallback = value
        }

    fun setWebMenuListener(listener: HomeEvent) {
        webMenuListener = listener
    }

    /**
     * Registered with TabController in init. onPageStarted snaps the bar back into view, while
     * history updates and page finish refresh the layout without moving it.
     */
    private val webClient: com.tx.webkit.WebViewClient = object : com.tx.webkit.WebViewClient() {
        override fun doUpdateVisitedHistory(
            webView: com.tx.webkit.WebView?,
            url: String?,
            isReload: Boolean
        ) {
            updateLayout(false)
        }

        override fun onPageFinished(webView: com.tx.webkit.WebView?, url: String?) {
            updateLayout(false)
        }

        override fun onPageStarted(webView: com.tx.webkit.WebView?, url: String?, bitmap: Bitmap?) {
            updateLayout()
        }
    }
    private val extensionClient: com.tx.webkit.extension.WebViewExtensionClient =
        object : com.tx.webkit.extension.WebViewExtensionClient() {
            // Refreshes the layout only when at least one of the three flags is true. Paints with
            // all three false are ignored.
            override fun onContentsPaint(
                webView: com.tx.webkit.WebView?,
                z: Boolean,
                z2: Boolean,
                z3: Boolean
            ) {
                if (z || z2 || z3) {
                    updateLayout()
                }
            }
        }
    /**
     * Tab events from TabController. Selection, load, close and tab-list changes recount the tabs.
     * Node changes and closes of the current tab also recolor the bar from the page.
     */
    private val tabListener: TabListenerAdapter = object : TabListenerAdapter() {
        override fun onTabSelected(tab: Tab) {
            TabController.getTabCount()
            updateLayout()
            updateTabCount(getTabCount())
        }

        override fun onNodeChanged(tab: Tab, curNode: TabContent, isNewNode: Boolean) {
            updateLayout()
            if (TabController.isCurrentTab(tab)) {
                updateBackground()
            }
        }

        override fun onTabFocused(tab: Tab) {
            updateLayout()
        }

        override fun onTabLoaded(tab: Tab) {
            TabController.getTabCount()
            updateTabCount(getTabCount())
        }

        override fun onTabsChanged() {
            updateTabCount(getTabCount())
        }

        // After a restore the count is set to 1 outright instead of being recounted with
        // getTabCount.
        override fun onTabsRestored() {
            updateTabCount(1)
        }

        // Only the current tab's destruction relayouts the bar; other tabs are ignored here.
        override fun onTabDestroyed(tab: Tab) {
            if (TabController.isCurrentTab(tab)) {
                updateLayout()
            }
        }

        override fun onTabClosed(tab: Tab) {
            TabController.getTabCount()
            updateLayout()
            updateTabCount(getTabCount())
            if (TabController.isCurrentTab(tab)) {
                updateBackground()
            }
        }
    }
    /**
     * Pixel size of the home-bar height dimension, read once in init.
     */
    private var homeBarHeight: Int
    /**
     * 22dp converted to pixels, passed with each search background color to createBackground.
     */
    val dp_22: Int
    /**
     * Dark-theme variants loaded once in init and tinted there. updateIconsForTheme swaps them in
     * when bgViewDark is true. Each stays null if loadDrawable returns null, and the null checks
     * in init then skip the tint.
     */
    var mMenuBarBack_Dark: Drawable? = null
    var mMenuBarForward_Dark: Drawable? = null
    var mMenuBarMenu_Dark: Drawable? = null
    var ic_icon_vpn_conn_Dark: Drawable? = null
    var ic_icon_normal_download_Dark: Drawable? = null
    /**
     * Search-field backgrounds for dark and light pages, built in init from two fixed colors.
     */
    var mTvSearch_Dark: Drawable? = null
    var mTvSearch_Light: Drawable? = null

    /**
     * Order matters here. The listeners are registered, then inflateViews fills the lateinit views
     * that updateLayout and observeSettings read. Calling either of those first would throw
     * UninitializedPropertyAccessException.
     */
    init {
        this.barState = HomeEvent.HeaderMode.ForceShow
        this.clickableViews = mutableListOf()
        this.mBottomBarSelected = HomeEvent.BottomTab.MainHome
        this.redDotSuppressed = true
        this.webPageLang = ""
        this.dp_22 = AppStateChecker.dpToPx(AppStateChecker.getApplication(), 22.0f)
        this.mTvSearch_Light = AppStateChecker.createBackground(335544320, dp_22)
        this.mTvSearch_Dark = AppStateChecker.createBackground(1040187391, dp_22)
        this.mMenuBarBack_Dark = AppStateChecker.loadDrawable(getContext(), R.drawable.ic_abc_menu_backward_dis_d_svg)
        val drawable = this.mMenuBarBack_Dark
        if (drawable != null) {
            drawable.setTint(-1)
        }
        this.mMenuBarForward_Dark = AppStateChecker.loadDrawable(getContext(), R.drawable.ic_roofing_d)
        val drawable2 = this.mMenuBarForward_Dark
        if (drawable2 != null) {
            drawable2.setTint(-1)
        }
        this.mMenuBarMenu_Dark = AppStateChecker.loadDrawable(getContext(), R.drawable.abc_menu_lable_svg_dark)
        val drawable3 = this.mMenuBarMenu_Dark
        if (drawable3 != null) {
            drawable3.setTint(-1)
        }
        this.ic_icon_vpn_conn_Dark = AppStateChecker.loadDrawable(
            getContext(),
            R.drawable.ic_icon_vpn_conn_dark
        )
        val drawable4 = this.ic_icon_vpn_conn_Dark
        if (drawable4 != null) {
            drawable4.setTint(-1)
        }
        this.ic_icon_normal_download_Dark = AppStateChecker.loadDrawable(
            getContext(),
            R.drawable.ic_icon_normal_download
        )
        val drawable5 = this.ic_icon_normal_download_Dark
        if (drawable5 != null) {
            drawable5.setTint(-1)
        }
        // After its tint, the download drawable is also forced to full opacity.
        val drawable6 = this.ic_icon_normal_download_Dark
        if (drawable6 != null) {
            drawable6.setAlpha(255)
        }
        TabController.addWebViewClient(this.webClient)
        TabController.addWebViewExtensionClient(this.extensionClient)
        TabController.addListener(this.tabListener)
        this.homeBarHeight = getResources().getDimensionPixelSize(R.dimen.bottom_menu_bar_height_home)
        inflateViews()
        updateLayout()
        val paint = Paint()
        paint.setStyle(Paint.Style.FILL)
        paint.setAntiAlias(true)
        this.paint = paint
        observeSettings()
        // Blocks descendants from taking focus, so key focus never lands on the bar's buttons.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS)
    }

    /**
     * Subscribes to the icon-change and trace-mode settings and to TabController's int and string
     * caches, binding each observer to a Lifecycle built from the activity and this view. It then
     * observes the single-download LiveData with the MainActivity as owner, lifts the red-dot
     * suppression after 500 ms and registers as a VPN listener under the name BottomMenuBar.
     */
    private fun observeSettings() {
        SettingObservable.registerObserver(
            StickyFlowObserver<SettingObservable.SettingIconChange, Unit> { _, _ ->
                updateToggleIcon(
                    BrowserSettings.instance.hasUnreadDownload
                )
            }.apply {
                onMain()
                bindLifecycle(Lifecycle().bindActivity(context).bindView(this@BottomMenuBar))
            }
        )

        SettingObservable.registerObserver(
            StickyFlowObserver<SettingObservable.TraceModeChanged, Unit> { _, traceModeChanged ->
                updateBackground()
                // The traceless flag on the tab icon is the inverse of isTrace.
                menuBarTabs.setTraceless(!traceModeChanged.isTrace)
            }.apply {
                onMain()
                bindLifecycle(Lifecycle().bindActivity(context).bindView(this@BottomMenuBar))
            }
        )
        // The int cache holds the page color that updateBackground reads through lastData.
        TabController.getIntCache()
            .addObserver(
                StickyFlowObserver<Int, Unit> { _, _ ->
                    updateBackground()
                }.apply {
                    onMain()
                    bindLifecycle(Lifecycle().bindActivity(context).bindView(this@BottomMenuBar))
                }
            )
        // The string cache supplies the text that updateSearchText puts in the search field.
        TabController.getStringCache()
            .addObserver(
                StickyFlowObserver<String, Unit> { _, _ ->
                    updateSearchText()
                }.apply {
                    onMain()
                    bindLifecycle(Lifecycle().bindActivity(context).bindView(this@BottomMenuBar))
                }
            )

        // The cast throws unless the context is a MainActivity. The dot lights only when
        // suppression has ended, the bar is resumed, the item is non-null and its status id equals
        // SucceededStatus's. The flag is written to AppPrefs before the dot shows, so updateLayout
        // and inflateViews, which read the same key, keep it visible.
        DownloadFacade.getInstance().getSingleItemLiveData()
            .observe(
                getContext() as MainActivity,
                androidx.lifecycle.Observer<Any?> { o: Any? ->
                    val downloadItemData = o as DownloadItemData?
                    if (!redDotSuppressed && resumed && downloadItemData != null &&
                        downloadItemData.status.id == DownloadItemData.TaskStatus.SucceededStatus.id
                    ) {
                        AppPrefs.putBoolean("download_show_red_dot", true)
                        updateDownloadRedPoint(true)
                    }
                })
        // Clears the suppression 500 ms later. A value that LiveData hands the new observer within
        // that window cannot light the dot.
        menuBarDownload.postDelayed(Runnable { redDotSuppressed = false }, 500L)

        // Paired with removeObserver in onDestroy.
        VpnManager.getInstance().addObserver(this, "BottomMenuBar")
    }

    fun updateDownloadRedPoint(show: Boolean) {
        // On the new-tab page the dot is always hidden, whatever show says. Elsewhere show decides.
        if (BrowserHelper.isNewTabUrl(TabController.getCurrentTab()?.url)) {
            redPointDownload.visibility = View.GONE
        } else {
            redPointDownload.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /** Plays the download icon's animation while a download runs. */
    fun startDownloadAnimation() {
        // INFINITE makes the Lottie animation loop until stopDownloadAnimation cancels it.
        lottieDownloadHome.repeatCount = ValueAnimator.INFINITE
        lottieDownloadHome.playAnimation()
    }

    /** Stops the download icon's animation on its resting frame. */
    fun stopDownloadAnimation() {
        lottieDownloadHome.cancelAnimation()
        // Frame 10 is the same frame inflateViews parks the animation on, so stopping returns the
        // icon to its initial look.
        lottieDownloadHome.setFrame(10)
    }

    /** Marks the home tab as the selected one, or clears that mark while another page shows. */
    fun setTabHighlight(highlight: Boolean) {
        menuBarMainHome.isSelected = highlight
        tvMainHome.isSelected = highlight
    }

    /** Applies the selected tab's look again. */
    fun resetSelection() {
        // The current selection is passed in, so selectTab only refreshes setPendingSkip and
        // returns before updateTabSelection. The false execAction therefore never reaches
        // homeRoot.
        selectTab(mBottomBarSelected, true, false)
    }

    /**
     * Only the resumed flag changes here, and that flag gates the download red dot.
     */
    fun onPause() {
        resumed = false
    }

    fun onResume() {
        resumed = true
    }

    /**
     * removeObservers with the activity as owner drops every observer of this LiveData tied to
     * that activity, not only the one added in observeSettings.
     */
    fun onDestroy() {
        if (refreshAnimator != null) {
            refreshAnimator?.cancel()
            refreshAnimator = null
        }
        VpnManager.getInstance().removeObserver(this)

        DownloadFacade.getInstance().getSingleItemLiveData().removeObservers(context as MainActivity)

    }

    /**
     * For each button, looks up the frame and its icon, gives the frame its Int tag and adds it to
     * clickableViews. It then sets up the three Lottie views, wires the clicks, applies the light
     * theme, selects the initial tab and restores the red dot from AppPrefs.
     */
    private fun inflateViews() {
        // With attachToRoot true, inflate returns the root passed in. rootView is therefore this
        // bar itself, and its layout params are the bar's own.
        val inflate =
            LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_bar, this, true)
        this.rootView = inflate
        val findViewById = rootView.findViewById<FrameLayout>(R.id.fl_home)!!
        this.flHome = findViewById
        val findViewById2 = rootView.findViewById<HomeMenuImageView>(R.id.menubar_home)!!
        this.menuBarHome = findViewById2
        // onClick switches on these tags and hands them to dispatchEvent. Each tag must keep the
        // upper bits that onClick masks and compares.
        flHome.setTag(65536004)
        clickableViews.add(flHome)

        val findViewById3 = rootView.findViewById<FrameLayout>(R.id.fl_back)!!
        this.flBack = findViewById3
        val findViewById4 = rootView.findViewById<HomeMenuImageView>(R.id.menubar_back)!!
        this.menuBarBack = findViewById4
        flBack.setTag(65536001)
        clickableViews.add(flBack)

        val findViewById5 = rootView.findViewById<FrameLayout>(R.id.fl_forward)!!
        this.flForward = findViewById5
        val findViewById6 = rootView.findViewById<HomeMenuImageView>(R.id.menubar_forward)!!
        this.menuBarForward = findViewById6
        flForward.setTag(65536002)
        clickableViews.add(flForward)

        val findViewById7 = rootView.findViewById<FrameLayout>(R.id.fl_vpn)!!
        this.flVpn = findViewById7
        val vpnLayout = rootView.findViewById<HomeMenuImageView>(R.id.menubar_vpn)!!
        this.vpnLayout = vpnLayout
        val findViewById8 = rootView.findViewById<TextView>(R.id.tv_main_vpn)!!
        this.tvMainVpn = findViewById8
        flVpn.setTag(65536009)
        clickableViews.add(flVpn)

        val findViewById9 = rootView.findViewById<FrameLayout>(R.id.fl_me)!!
        this.flMe = findViewById9
        val meLayout = rootView.findViewById<HomeMenuImageView>(R.id.menubar_me)!!
        this.meLayout = meLayout
        val findViewById10 = rootView.findViewById<TextView>(R.id.tv_main_me)!!
        this.tvMainMe = findViewById10
        flMe.setTag(65536014)
        clickableViews.add(flMe)

        val findViewById11 = rootView.findViewById<FrameLayout>(R.id.fl_toggle)!!
        this.flToggle = findViewById11
        val findViewById12 = rootView.findViewById<HomeMenuImageView>(R.id.menubar_toggle)!!
        this.popupToggle = findViewById12
        flToggle.setTag(65536011)
        clickableViews.add(flToggle)

        val findViewById13 = rootView.findViewById<FrameLayout>(R.id.fl_tabs)!!
        this.flTabs = findViewById13
        val findViewById14 = rootView.findViewById<TabCountsImageView>(R.id.menubar_tabs)!!
        this.menuBarTabs = findViewById14
        val findViewById15 = rootView.findViewById<HomeMenuImageView>(R.id.iv_tabs_private)!!
        this.ivTabsPrivate = findViewById15
        flTabs.setTag(65536005)
        clickableViews.add(flTabs)

        val findViewById16 = rootView.findViewById<FrameLayout>(R.id.fl_search)!!
        this.flSearch = findViewById16
        val findViewById17 = rootView.findViewById<HomeMenuImageView>(R.id.menubar_search)!!
        this.menuBarSearch = findViewById17
        flSearch.setTag(65536008)
        clickableViews.add(flSearch)
        val findViewById18 = rootView.findViewById<TextView>(R.id.tv_search)!!
        this.tvSearch = findViewById18
        val findViewById19 = rootView.findViewById<TextView>(R.id.tv_download)!!
        this.tvDownload = findViewById19
        val findViewById20 = rootView.findViewById<TextView>(R.id.tv_tabs)!!
        this.tvTab = findViewById20
        val findViewById21 = rootView.findViewById<TextView>(R.id.tv_menu)!!
        this.tvMenu = findViewById21
        // menubar_download_lottie_home stays paused on frame 10 until startDownloadAnimation runs
        // it.
        lottieDownloadHome =
            rootView.findViewById(R.id.menubar_download_lottie_home)!!
        lottieDownloadHome.setAnimation("bottom_bar_download.json")
        lottieDownloadHome.setImageAssetsFolder("images/")
        lottieDownloadHome.pauseAnimation()
        lottieDownloadHome.setFrame(10)
        redPointDownload = rootView.findViewById(R.id.menubar_download_red_point)!!
        // lottieDownload and lottieDownloadDark are stacked. The code shows one by setting its
        // alpha to 1 and the other's to 0, according to downloadDarkMode.
        lottieDownload =
            rootView.findViewById(R.id.menubar_download_lottie)!!
        lottieDownload.setAnimation("home_download_normal.json")
        lottieDownloadDark =
            rootView.findViewById(R.id.menubar_download_lottie_dark)!!
        lottieDownloadDark.setAnimation("home_download_selected.json")
        val findViewById22 = rootView.findViewById<FrameLayout>(R.id.fl_download)!!
        this.flDownload = findViewById22
        val findViewById23 = rootView.findViewById<HomeMenuImageView>(R.id.menubar_download)!!
        this.menuBarDownload = findViewById23
        // This tag equals flToggle's, so clicks on either frame take the storage-permission branch
        // in onClick.
        flDownload.setTag(65536011)
        clickableViews.add(flDownload)

        val findViewById25 = rootView.findViewById<FrameLayout>(R.id.fl_menu)!!
        this.flMenu = findViewById25
        val findViewById26 = rootView.findViewById<HomeMenuImageView>(R.id.menubar_menu)!!
        this.menuBarMenu = findViewById26
        flMenu.setTag(65536006)
        clickableViews.add(flMenu)

        val findViewById28 = rootView.findViewById<FrameLayout>(R.id.fl_main_home)!!
        this.flMainHome = findViewById28
        val findViewById29 = rootView.findViewById<HomeMenuImageView>(R.id.menubar_main_home)!!
        this.menuBarMainHome = findViewById29
        val findViewById30 = rootView.findViewById<TextView>(R.id.tv_main_home)!!
        this.tvMainHome = findViewById30
        flMainHome.setTag(65536012)
        clickableViews.add(flMainHome)

        val findViewById31 = rootView.findViewById<FrameLayout>(R.id.fl_main_refresh)!!
        this.flRefresh = findViewById31
        val findViewById32 = rootView.findViewById<HomeMenuImageView>(R.id.menubar_main_refresh)!!
        this.menuBarRefresh = findViewById32
        val findViewById33 = rootView.findViewById<TextView>(R.id.tv_main_refresh)!!
        this.tvRefresh = findViewById33
        flRefresh.setTag(65536013)
        clickableViews.add(flRefresh)

        // The back and forward icons start disabled. updateLayout later sets enablement on their
        // frames instead.
        menuBarBack.setEnabled(false)
        menuBarForward.setEnabled(false)
        for (element in clickableViews) {
            element.setOnClickListener(this)
        }
        updateSystemUiFlags()
        updateIconsForTheme()
        // Runs with the initial MainHome selection. It notifies homeRoot with execAction true and
        // paints the bar white.
        updateTabSelection(true, true)


        // Restores the dot from the key that the download observer sets.
        if (AppPrefs.getBoolean("download_show_red_dot", false)) {
            updateDownloadRedPoint(true)
        } else {
            updateDownloadRedPoint(false)
        }

    }

    /**
     * A click passes a 500 ms debounce, then non-Int tags and clicks during a slide are dropped,
     * then the code dispatches on the tag. Example: clicks arrive at 1000, 1300 and 1600 ms. The
     * second is under 500 ms after the first and returns before prevClickTs is updated. The third,
     * 600 ms after the first, is handled.
     */
    override fun onClick(view: View) {
        val tag: Any? = view.tag
        val nowTs = System.currentTimeMillis()
        if (nowTs - prevClickTs < 500) {
            Log.d(TAG, "onClick: 屏蔽快速点击")
            return
        }
        this.prevClickTs = System.currentTimeMillis()
        // prevClickTs is already updated at this point, so a click dropped here still starts a new
        // 500 ms window.
        if (tag !is Int || barState == HomeEvent.HeaderMode.InAnim) {
            return
        }
        val btnId: Int = tag
        this.bottomClicked = true
        // Button tags share the 65536000 base; the low 16 bits pick the button
        val section = btnId and 0xffff0000.toInt()
        // Example: 65536013 and 0xffff0000 gives 65536000, since 13 fits in the low 16 bits. Any
        // tag with other high bits skips the when entirely.
        if (section == 65536000) {
            when (btnId) {
                65536013 -> {
                    // selectTab runs first because updateTabSelection cancels refreshAnimator.
                    // Starting the animator after that call keeps the spin running.
                    selectTab(HomeEvent.BottomTab.MainRefresh)
                    if (refreshAnimator == null) {
                        // One full turn every 500 ms, linear and repeating without end, until a
                        // tab change or onDestroy cancels it.
                        refreshAnimator = ObjectAnimator.ofFloat(
                            menuBarRefresh, "rotation",
                            0.0f, 360.0f
                        )
                        refreshAnimator?.setDuration(500)
                        refreshAnimator?.setInterpolator(LinearInterpolator())
                        refreshAnimator?.setRepeatCount(-1)
                        refreshAnimator?.setRepeatMode(ValueAnimator.RESTART)
                    }
                    refreshAnimator?.start()
                    webMenuListener?.dispatchEvent(
                        btnId,
                        view
                    )
                }

                65536012 -> {
                    selectTab(HomeEvent.BottomTab.MainHome)
                    webMenuListener?.dispatchEvent(
                        btnId,
                        view
                    )
                }

                65536014 -> {
                    selectTab(HomeEvent.BottomTab.MainMe)
                    webMenuListener?.dispatchEvent(
                        btnId,
                        view
                    )
                }

                65536009 -> {
                    selectTab(HomeEvent.BottomTab.MainVpn)
                    webMenuListener?.dispatchEvent(
                        btnId,
                        view
                    )
                }

                // Asks for storage permission first, and a denial does nothing. On grant, the
                // downloads tab is highlighted only on the new-tab page, and the id is dispatched
                // in every case.
                65536011 -> PermissionManager.getInstance().requestStoragePermission(
                    getContext(),
                    object : PermissionManager.PermissionListener {
                        override fun onDenied() {
                        }

                        override fun onGranted() {
                            val currentTab = TabController.getCurrentTab()
                            val url = currentTab?.url
                            if (BrowserHelper.isNewTabUrl(url)) {
                                selectTab(HomeEvent.BottomTab.MainDownloads)
                            }
                            webMenuListener?.dispatchEvent(
                                btnId,
                                view
                            )
                        }
                    },
                    ResourceStrings.getResourceString(R.string.download)
                )

                else -> webMenuListener?.dispatchEvent(btnId, view)
            }
        }

    }

    /**
     * updateLayout calls this right after its snap, which leaves barState at InAnim. Resetting it
     * here means clicks are not blocked after a zero-length slide.
     */
    private fun setHideEnabled() {
        this.barState = HomeEvent.HeaderMode.HideEnable
    }

    /**
     * Slides parentView, not the bar, and returns whether a slide was started. It refuses under
     * ForceShow. At the end the state goes back to HideEnable unless it is ForceShow, while the
     * cancel callback itself only clears slideAnimator. Example: with a parent 150 px tall and
     * hide true, the target is 150, and a parent already at 150 returns false.
     */
    fun animateTranslation(hide: Boolean, durationMs: Int, parentView: View, listener: ViewPropertyAnimatorListener?): Boolean {
        if (this.barState === HomeEvent.HeaderMode.ForceShow) {
            return false
        }
        if (slideAnimator != null) {
            slideAnimator?.cancel()
        }
        // hide true slides the parent down by its own height, which hides it. hide false brings it back
        // to 0. If it is already at the target, nothing runs and false is returned.
        val targetY = if (hide) parentView.height else 0
        if (parentView.translationY == targetY.toFloat()) {
            return false
        }
        slideAnimator = ViewCompat.animate(parentView)
            .translationY(targetY.toFloat())
            .setDuration(durationMs.toLong())
        if (slideAnimator != null) {
            val fullListener = slideAnimator?.setListener(object : ViewPropertyAnimatorListener {
                override fun onAnimationEnd(view: View) {
                    if (barState !== HomeEvent.HeaderMode.ForceShow) {
                        barState = HomeEvent.HeaderMode.HideEnable
                    }
                    listener?.onAnimationEnd(view)
                    slideAnimator = null
                }

                override fun onAnimationStart(view: View) {
                    listener?.onAnimationStart(view)
                }

                override fun onAnimationCancel(view: View) {
                    listener?.onAnimationCancel(view)
                    slideAnimator = null
                }
            })
            if (fullListener != null) {
                fullListener.start()
            }
        }
        // Clicks are ignored while this holds. Only the end callback and setHideEnabled clear it.
        this.barState = HomeEvent.HeaderMode.InAnim
        return true
    }

    private fun updateToggleIcon(z: Boolean) {
        popupToggle.setImageResource(R.drawable.abc_menu_lable_new)
    }

    /**
     * Counts the tabs that belong to the current mode: private tabs in private mode, normal tabs
     * otherwise. Example: tabs [normal, private, normal] count 2 with private mode off and 1 with
     * it on. If getTabAt returns null, the !! throws.
     */
    private fun getTabCount(): Int {
        val tabCount: Int = TabController.getTabCount()
        val privateMode = PrivateModeManager.getInstance().isEnabled
        var count = 0
        for (index in 0..<tabCount) {
            val tabAt = TabController.getTabAt(index)!!
            if (if (privateMode) !tabAt.isPrivate() else tabAt.isPrivate()) continue
            count++
        }
        return count
    }

    /**
     * The count goes to the tab icon, and the private badge is refreshed from the private-mode
     * state at the same time.
     */
    private fun updateTabCount(count: Int) {
        menuBarTabs.setText(count)
        updateTabsPrivateVisibility()
    }

    /** Redraws the bar for the current tab with its tab count, as MainActivity asks after closing the other tabs. */
    fun refresh() {
        updateLayout()
        updateTabCount(getTabCount())
    }

    fun updateTabsPrivateVisibility() {
        // The badge shows only while private mode is on. GONE means it takes no space otherwise.
        ivTabsPrivate.visibility = if (PrivateModeManager.getInstance().isEnabled) View.VISIBLE else View.GONE
    }

    /**
     * Does nothing when there is no current tab. snapIntoView true also snaps the parent back into view with
     * a zero-length slide. The web client passes false on history updates and page finish, so the
     * bar does not reappear then.
     */
    fun updateLayout(snapIntoView: Boolean = true) {
        val currentTab = TabController.getCurrentTab()
        if (currentTab != null) {
            // Icons re-read their theme before the visibilities change. The compact-mode calls
            // below only write compactMode.
            resetIcons()
            menuBarTabs.setVisibility(View.VISIBLE)
            flToggle.setVisibility(View.GONE)
            if (compactMode) {
                enableCompactMode()
            } else {
                disableCompactMode()
            }
            // On the new-tab page the bar takes the home layout: labels, VPN, main home and
            // download shown, tabs and menu hidden, the taller home height and a white background.
            // Any other page gets the browser layout: the home, tabs and menu frames use the
            // ripple background at the normal height. flDownload's visibility is set only in the
            // new-tab branch.
            if (zentetro.norvitix.video.downloader.BrowserHelper.isNewTabUrl(currentTab.url)) {
                flSearch.setVisibility(View.GONE)
                flVpn.setVisibility(View.VISIBLE)
                tvTab.setVisibility(View.VISIBLE)
                tvDownload.setVisibility(View.VISIBLE)
                tvMenu.setVisibility(View.VISIBLE)
                rootView.findViewById<FrameLayout>(R.id.fl_home)!!
                    .setVisibility(View.GONE)
                flMainHome.setVisibility(View.VISIBLE)
                flDownload.setVisibility(View.VISIBLE)
                rootView.findViewById<View>(R.id.bg_tabs)!!
                    .setVisibility(View.VISIBLE)
                rootView.findViewById<View>(R.id.bg_menu)!!
                    .setVisibility(View.VISIBLE)
                rootView.findViewById<FrameLayout>(R.id.fl_tabs)!!
                    .setBackground(null)
                rootView.findViewById<FrameLayout>(R.id.fl_menu)!!
                    .setBackground(null)
                rootView.findViewById<FrameLayout>(R.id.fl_download)!!
                    .setBackground(null)
                rootView.findViewById<FrameLayout>(R.id.fl_tabs)!!
                    .setVisibility(View.GONE)

                rootView.findViewById<FrameLayout>(R.id.fl_menu)!!
                    .setVisibility(View.GONE)

                // rootView is this bar, so this resizes the bar itself. A missing layout params
                // object skips the resize.
                val layoutParams = rootView.getLayoutParams()
                if (layoutParams != null) {
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.bottom_menu_bar_height_home)
                }
                invalidate()

                setBackgroundResource(android.R.color.white)
            } else {
                flSearch.setVisibility(View.GONE)
                flVpn.setVisibility(View.GONE)
                flHome.setVisibility(View.VISIBLE)
                flMainHome.setVisibility(View.GONE)
                tvTab.setVisibility(View.GONE)
                tvDownload.setVisibility(View.GONE)
                tvMenu.setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.bg_tabs)!!
                    .setVisibility(View.GONE)
                rootView.findViewById<View>(R.id.bg_menu)!!
                    .setVisibility(View.GONE)
                rootView.findViewById<FrameLayout>(R.id.fl_tabs)!!
                    .setBackgroundResource(zentetro.norvitix.video.downloader.R.drawable.bottom_bar_ripple)
                rootView.findViewById<FrameLayout>(R.id.fl_menu)!!
                    .setBackgroundResource(zentetro.norvitix.video.downloader.R.drawable.bottom_bar_ripple)
                rootView.findViewById<FrameLayout>(R.id.fl_download)!!
                    .setBackgroundResource(zentetro.norvitix.video.downloader.R.drawable.bottom_bar_ripple)
                rootView.findViewById<FrameLayout>(R.id.fl_tabs)!!
                    .setVisibility(View.VISIBLE)
                rootView.findViewById<FrameLayout>(R.id.fl_menu)!!
                    .setVisibility(View.VISIBLE)

                val layoutParams = rootView.getLayoutParams()
                if (layoutParams != null) {
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.bottom_menu_bar_height)
                }
                invalidate()
            }

            // Only a ViewGroup parent can be slid; a null or other parent skips the snap.
            val parent = getParent() as? ViewGroup
            parent?.takeIf { snapIntoView }?.let { parentView ->
                animateTranslation(false, 0, parentView, null)
            }

            setHideEnabled()

            // When forward is impossible, the button shows the home icon and stays enabled, so it
            // acts as a home button. The back and forward frames are then hidden regardless of
            // their state.
            if (currentTab.canGoForward()) {
                menuBarForward.setImageResource(zentetro.norvitix.video.downloader.R.drawable.abc_menu_forward_selector_d)
                flForward.setEnabled(currentTab.canGoForward())
            } else {
                menuBarForward.setImageResource(zentetro.norvitix.video.downloader.R.drawable.ic_menu_home_selector_d)
                flForward.setEnabled(true)
            }
            flBack.setEnabled(currentTab.canGoBack())
            flBack.setVisibility(View.GONE)
            flForward.setVisibility(View.GONE)

            // Re-applies the saved red dot, which updateDownloadRedPoint still hides on the
            // new-tab page.
            if (AppPrefs.getBoolean("download_show_red_dot", false)) {
                updateDownloadRedPoint(true)
            } else {
                updateDownloadRedPoint(false)
            }
        }
    }

    /**
     * Re-applies each icon's theme and the tab icon for the current bgViewDark, then the private
     * badge.
     */
    private fun resetIcons() {
        menuBarBack.applyTheme()
        menuBarForward.applyTheme()
        popupToggle.applyTheme()
        menuBarTabs.refreshIcon(this.bgViewDark)
        menuBarMenu.applyTheme()
        menuBarSearch.applyTheme()
        menuBarHome.applyTheme()
        updateTabsPrivateVisibility()
    }

    /**
     * The light-status-bar flag is set only on a light background. The window flags are written
     * only when they differ, and any exception from the cast or window access is swallowed.
     */
    private fun updateSystemUiFlags() {
        if (getContext() != null) {
            val darkBackground = this.bgViewDark
            try {
                val flags = if (!darkBackground) {
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
                if ((context as Activity).getWindow().getDecorView().getSystemUiVisibility() != flags) {
                    (context as Activity).getWindow().getDecorView()
                        .setSystemUiVisibility(flags)
                }
            } catch (e: java.lang.Exception) {
            }
            AppLogger.d("201230b-BottomMenuBar-initMenuIcon-SYSTEM_UI_FLAG_LIGHT_STATUS_BAR->")
        }
    }

    /**
     * bgViewDark picks the dark drawables prepared in init or the light resources; the home icon
     * is the same in both. The Lottie alpha swap mirrors the one in updateTabSelection.
     */
    private fun updateIconsForTheme() {
        AppLogger.d("201230b-BottomMenuBar-initMenuIcon-isBgViewDark->$bgViewDark")
        if (this.bgViewDark) {
            menuBarHome.setImageResource(R.drawable.abc_menu_home_normal)
            menuBarBack.setImageDrawable(this.mMenuBarBack_Dark)
            menuBarForward.setImageDrawable(this.mMenuBarForward_Dark)
            menuBarMenu.setImageDrawable(this.mMenuBarMenu_Dark)
            menuBarSearch.setBackground(this.mTvSearch_Dark)
            tvSearch.setTextColor(-1)

        } else {

            menuBarHome.setImageResource(R.drawable.abc_menu_home_normal)
            menuBarBack.setImageResource(R.drawable.abc_menu_back_selector_d)
            menuBarForward.setImageResource(R.drawable.ic_menu_home_selector_d)
            menuBarMenu.setImageResource(R.drawable.abc_menu_lable_svg)
            menuBarSearch.setBackground(this.mTvSearch_Light)
            tvSearch.setTextColor(-16777216)
        }

        if (downloadDarkMode) {
            lottieDownloadDark.setAlpha(1.0f)
            lottieDownload.setAlpha(0.0f)
        } else {
            lottieDownloadDark.setAlpha(0.0f)
            lottieDownload.setAlpha(1.0f)
        }
        menuBarTabs.refreshIcon(this.bgViewDark)
        updateTabsPrivateVisibility()
    }

    private fun updateSearchText() {
        // Only browser-content tabs take the cached string; other tabs keep the field's old text.
        // A null cached value clears the field.
        if (TabController.getCurrentTab()?.content is BrowserTab) {
            tvSearch.setText(
                TabController.getStringCache().lastData?.data
            )
        }
    }

    /**
     * Recomputes bgViewDark from the cached page color. Example: for a browser tab with cached
     * color c, bgViewDark becomes isDarkColor(c) and the bar is painted c. With no cached color,
     * theme background[0] is used and bgViewDark stays false. For a non-browser tab the bar's
     * color is left alone, but background[0] still goes to the status-bar callback.
     */
    private fun updateBackground() {
        var curColor: Int
        AppLogger.d("201230b-BottomMenuBar-updateBackground-01->$bgViewDark")
        // Kept so the icons are re-themed only when the darkness actually flips.
        val wasDark = this.bgViewDark
        this.bgViewDark = false
        if (TabController.getCurrentTab()?.content is BrowserTab) {
            val lastData = TabController.getIntCache().lastData
            var num: Int? = null
            if (lastData != null) {
                num = lastData.data
            }
            if (num != null) {
                AppLogger.d("201230b-BottomMenuBar-updateBackground-true->")
                curColor = num
                this.bgViewDark = zentetro.norvitix.video.downloader.BrowserHelper.isDarkColor(
                    num
                )
                rootView.setBackgroundColor(num)
            } else {
                curColor = ThemeColors.background[0]
                rootView.setBackgroundColor(curColor)
            }
            // The padding is reset only on browser tabs.
            rootView.setPadding(0, 0, 0, 0)
        } else {
            curColor = ThemeColors.background[0]
        }
        if (statusBarColorCallback != null) {
            statusBarColorCallback?.invoke(curColor)
        }
        AppLogger.d("201230b-BottomMenuBar-updateBackground-99->$bgViewDark")
        updateSystemUiFlags()
        if (wasDark != this.bgViewDark) {
            updateIconsForTheme()
        }
        if (compactMode) {
            enableCompactMode()
        } else {
            disableCompactMode()
        }
    }

    fun enableCompactMode() {
        this.compactMode = true
    }

    fun disableCompactMode() {
        this.compactMode = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * The VPN callbacks only log, and onPreConnected returns 0.
     */
    override fun onAuth(intent: Intent?) {
        Log.d(TAG, "onAuth: ")
    }

    override fun onConnecting(vpnServer: VpnServer?) {
        Log.d(TAG, "onConnecting: ")
    }

    override fun onPreConnected(vpnServer: VpnServer?): Long {
        Log.d(TAG, "onPreConnected: ")
        return 0
    }

    override fun onConnected(vpnServer: VpnServer?) {
        Log.d(TAG, "onConnected: ")
    }

    override fun onDisconnected(vpnServer: VpnServer?) {
        Log.d(TAG, "onDisconnected: ")
    }

    override fun onError(i: Int, message: String?, vpnServer: VpnServer?) {
        Log.d(TAG, "onError message : " + message + " ")
    }

    /**
     * Returns true for any touch inside the bar's screen bounds, which consumes it so it does not
     * reach views behind the bar. Touches outside return false.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.rawX
        val y = event.rawY
        return isTouchInside(x, y)
    }

    /**
     * Uses screen coordinates and the measured size, with the edges inclusive. Example: for a bar
     * at screen (0, 1800) measured 1080x150, a touch at y 1950 is inside and one at 1951 is
     * outside.
     */
    private fun isTouchInside(x: Float, y: Float): Boolean {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val right = getMeasuredWidth() + left
        val bottom = getMeasuredHeight() + top
        return top.toFloat() <= y &&
                y <= bottom.toFloat() &&
                left.toFloat() <= x &&
                x <= right.toFloat()
    }

    /**
     * setPendingSkip runs before the early return, so it is refreshed even when the same tab is
     * picked again. Only a real change reaches updateTabSelection. resetBackground decides whether the bar
     * background is reset to white, and execAction is passed on to homeRoot.onTabSelected.
     */
    fun selectTab(selected: HomeEvent.BottomTab, resetBackground: Boolean = true, execAction: Boolean = true) {
        (mContext as MainActivity).setPendingSkip(HomeEvent.BottomTab.MainHome != selected)
        if (this.mBottomBarSelected == selected) {
            return
        }
        this.mBottomBarSelected = selected
        updateTabSelection(resetBackground, execAction)
    }

    /**
     * homeRoot is told first, with execAction, and then the bar's selected states are set. Every
     * branch cancels refreshAnimator. Only MainDownloads sets downloadDarkMode true, which swaps
     * the stacked Lottie views and the download icon to the dark variant.
     */
    private fun updateTabSelection(resetBackground: Boolean, execAction: Boolean) {
        val mainActivity = (mContext as? MainActivity)

        if (mainActivity != null) {
            mainActivity.homeRoot?.onTabSelected(mBottomBarSelected, execAction)
        }

        when (mBottomBarSelected) {
            HomeEvent.BottomTab.MainHome -> {
                menuBarMainHome.setSelected(true)
                vpnLayout.setSelected(false)
                tvMainHome.setSelected(true)
                tvDownload.setSelected(false)
                tvMainVpn.setSelected(false)
                tvRefresh.setSelected(false)

                refreshAnimator?.cancel()
                downloadDarkMode = false
                tvMainMe.setSelected(false)
                meLayout.setSelected(false)

                flRefresh.setVisibility(View.GONE)
                flMainHome.setVisibility(View.VISIBLE)

                if (resetBackground) {
                    setBackgroundResource(android.R.color.white)
                }


            }

            // Same as MainHome, except that flRefresh replaces flMainHome and the refresh label is
            // selected too.
            HomeEvent.BottomTab.MainRefresh -> {
                menuBarMainHome.setSelected(true)
                vpnLayout.setSelected(false)
                tvMainHome.setSelected(true)
                tvDownload.setSelected(false)
                tvMainVpn.setSelected(false)
                tvRefresh.setSelected(true)

                refreshAnimator?.cancel()
                downloadDarkMode = false
                tvMainMe.setSelected(false)
                meLayout.setSelected(false)

                flRefresh.setVisibility(View.VISIBLE)
                flMainHome.setVisibility(View.GONE)

                if (resetBackground) {
                    setBackgroundResource(android.R.color.white)
                }


            }

            HomeEvent.BottomTab.MainVpn -> {
                menuBarMainHome.setSelected(false)
                vpnLayout.setSelected(true)
                tvMainHome.setSelected(false)
                tvDownload.setSelected(false)
                tvMainVpn.setSelected(true)
                tvRefresh.setSelected(false)

                tvMainMe.setSelected(false);
                meLayout.setSelected(false);

                refreshAnimator?.cancel()
                downloadDarkMode = false

                flRefresh.setVisibility(View.GONE)
                flMainHome.setVisibility(View.VISIBLE)

                if (resetBackground) {
                    setBackgroundResource(android.R.color.white)
                }
            }

            HomeEvent.BottomTab.MainDownloads -> {
                menuBarMainHome.setSelected(false)
                vpnLayout.setSelected(false)
                tvMainHome.setSelected(false)
                tvDownload.setSelected(true)
                tvMainVpn.setSelected(false)
                tvRefresh.setSelected(false)

                tvMainMe.setSelected(false)
                meLayout.setSelected(false);

                refreshAnimator?.cancel()
                downloadDarkMode = true

                flRefresh.setVisibility(View.GONE)
                flMainHome.setVisibility(View.VISIBLE)
                if (resetBackground) {
                    setBackgroundResource(android.R.color.white)
                }

            }

            HomeEvent.BottomTab.MainMe -> {
                menuBarMainHome.setSelected(false)
                tvMainMe.setSelected(true);
                meLayout.setSelected(true);
                vpnLayout.setSelected(false);
                tvMainHome.setSelected(false)
                tvDownload.setSelected(false)
                tvMainVpn.setSelected(false)
                tvRefresh.setSelected(false)

                refreshAnimator?.cancel()
                downloadDarkMode = false

                flRefresh.setVisibility(View.GONE);
                flMainHome.setVisibility(View.VISIBLE);

                if (resetBackground) {
                    setBackgroundResource(android.R.color.white)
                }

            }

            else -> {
            }
        }


        // Runs after whichever branch was taken, so the download icon and Lottie views always
        // match downloadDarkMode.
        if (downloadDarkMode) {
            lottieDownloadDark.setAlpha(1.0f)
            lottieDownload.setAlpha(0.0f)
            menuBarDownload.setImageResource(R.drawable.ic_icon_normal_download_dark)
        } else {
            lottieDownloadDark.setAlpha(0.0f)
            lottieDownload.setAlpha(1.0f)
            menuBarDownload.setImageResource(R.drawable.ic_icon_normal_download)
        }
    }
    companion object {
        private var TAG: String = "BottomMenuBar"
    }
}
