/*
 * Hosts the current tab's web view under a URL bar, slides the bottom bar with the finger, runs
 * fullscreen video, and shows a floating download button whenever a sniffer result arrives. The
 * init block builds the child views, binds to TabController's current tab and registers this
 * view's clients, which destroy removes again when the activity is destroyed. Touch handling is
 * split in two: the CustomWebView scroll listener sets draggingBar, and dispatchTouchEvent then
 * turns finger travel into a bar fraction and settles it on release. Sniffer output flows from
 * onSniffMessage into onSniffDetected, which styles dragView, and a click there leads to
 * showDownloadDialog. The search calls form a fallback chain, loadSearch to showTopTextDialog to
 * showTopSiteDialog, and whichever stage has data hands it to the page through ddgFetch.
 */
package zentetro.norvitix.video.downloader.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.TextureView
import android.view.VelocityTracker
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import co.calmeto.lib.ad.AdErrorHandler
import co.calmeto.lib.ad.showlimit.CountryHelper
import com.common.unit.AppLogger
import zentetro.norvitix.video.downloader.common.MValueAnimator
import us.zaltemex.common.utils.DeviceRegionUtil
import com.common.unit.net.DefaultRequestCallback
import com.common.unit.report.StatReport
import com.common.unit.util.EventBusUtils
import com.sysatro.request.bindLifecycle
import com.bumptech.glide.Glide
import com.sysatro.lifecycle.ContextRegistry
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.observable.StickyFlowObserver
import com.sysatro.chain.FlowContext
import com.sysatro.chain.TaskChain
import com.sysatro.util.net.LoadState
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evnotor.http.MediaUrlUtils
import com.tx.webkit.WebChromeClient
import com.tx.webkit.WebView
import com.tx.webkit.WebViewClient
import com.tx.webkit.extension.WebViewExtensionClient
import com.tx.webkit.extension.WebViewStaticsExtension
import com.tx.webkit.extension.WebviewResultHandler
import com.syravel.down.webdata.bean.VideoInfo
import com.syravel.down.webdata.bean.instagram.Edge
import com.syravel.down.webdata.bean.instagram.InstagramParser
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents
import zentetro.norvitix.calmeto.main.search.api.SearchApi
import zentetro.norvitix.calmeto.main.search.bean.SugSearchBean
import zentetro.norvitix.calmeto.main.search.bean.SugSiteSearchBean
import com.common.unit.BitmapUtil
import com.common.unit.util.DensityUtils
import zentetro.norvitix.video.common.util.SystemUiHelper
import zentetro.norvitix.video.logging.SystemBarHelper
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.TxActivity
import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.download.DownloadFacade
import zentetro.norvitix.video.downloader.downwebvideo.DownloadDialog
import com.common.unit.util.ShakeAnimator
import zentetro.norvitix.video.downloader.downwebvideo.DragView
import zentetro.norvitix.video.downloader.downwebvideo.NoResourceDialog
import zentetro.norvitix.video.downloader.downwebvideo.SnifferArrayDialog
import zentetro.norvitix.video.downloader.downwebvideo.TikTokDownloadDialog
import com.sysatro.cache.ImageUtils
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager
import zentetro.norvitix.video.downloader.locationbar.WebUrlBar
import zentetro.norvitix.video.downloader.permission.PermissionManager
import zentetro.norvitix.video.downloader.privatemode.PrivateModeManager
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.settings.MainPreference
import zentetro.norvitix.video.downloader.settings.SettingObservable
import zentetro.norvitix.video.downloader.guide.SnifferHostManager
import zentetro.norvitix.video.downloader.utils.CommenUtil
import zentetro.norvitix.calmeto.main.floatwindow.OverlayHelper
import zentetro.norvitix.video.downloader.tab.BrowserTab
import zentetro.norvitix.video.downloader.tab.CustomWebView
import zentetro.norvitix.video.downloader.tab.Tab
import zentetro.norvitix.video.downloader.tab.TabController
import zentetro.norvitix.video.downloader.tab.TabListener
import zentetro.norvitix.video.downloader.tab.TabListenerAdapter
import zentetro.norvitix.video.downloader.tab.TabView
import zentetro.norvitix.video.downloader.tab.WebNodeCallbacks
import zentetro.norvitix.video.downloader.ui.CustomDialog
import zentetro.norvitix.video.downloader.ui.ResumePlayDialog
import zentetro.norvitix.video.downloader.ui.TipsDialog
import com.common.unit.util.ToastUtils
import org.json.JSONException
import org.json.JSONObject
import us.zaltemex.common.app.AppContextHolder
import us.zaltemex.common.utils.LogUtil
import us.zaltemex.common.utils.AppPrefs
import java.util.Locale

/**
 * The context must be a FragmentActivity for the download observer and destroy, a TxActivity for
 * fullscreen video, and a MainActivity for the search callbacks, since each of these casts it
 * without a check.
 */
class BrowserView : FrameLayout, TabView {

    constructor(context: Context) : super(context)

    constructor(context: Context, set: AttributeSet?) : super(context, set)

    private var touchSlop = ViewConfiguration.get(AppContextHolder.getContext()).scaledTouchSlop
    private var scrollOffsetPx = DensityUtils.dp2px(AppContextHolder.getContext(), 3f)
    /**
     * Holds the last intercepted touch in this view's coordinates, truncated to whole pixels;
     * getTouchPoint hands out this same instance, so callers see later updates.
     */
    private var touchPoint = Point()
    /**
     * Pixel distance that bar offsets are divided by, so a finger travel of minus this height maps
     * to the fraction -1.
     */
    private val urlBarHeight = resources.getDimensionPixelSize(R.dimen.url_bar_height)
    val mBottomBarHeight = resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height)
    private val statusBarHeight = DensityUtils.getStatusBarHeight(AppContextHolder.getContext())
    private val mOriention = -1
    /**
     * Index passed to the web view's media-player calls in the settings observer and the resume
     * dialog; it starts at -1.
     */
    internal var currentIndex = -1
    private var autoLoad = true
    /**
     * The tab, load, state, context-menu and client objects are kept as fields so the same
     * instances can be unregistered in destroy and bindWebNode.
     */
    private val tabListener = BrowserTabListener(this)
    private val loadListener = object : WebNodeCallbacks.LoadListener {}
    private val stateListener = object : WebNodeCallbacks.StateListener {}
    private val contextMenuListener = BrowserContextMenuListener(this)
    private val webViewClient = object : WebViewClient() {}
    private val chromeClient = WebChromeEvents(this)
    private val coreViewExtensionClient = MediaPlayerListener(this)

    /**
     * Receives the bar position as a fraction, 0 at rest and down to -1 at full travel, plus
     * whether it comes from the settle animation; when unset, updateBottomBarTransY does nothing.
     */
    var bottomBarTransY: ((Float, Boolean) -> Unit)? = null

    /**
     * Its value is added to the touch Y at ACTION_DOWN to form dragStartY; when unset, 0 is used.
     */
    var getBottomBarTransY: (() -> Float)? = null

    var mStatusBarView: View? = null
    var mUrl: String? = null
    /**
     * Source of the page title for dialogs and reports, and the target of the search chain's
     * ddgFetch calls; each of those uses reads it at call time.
     */
    var mWebView: WebView? = null
    /**
     * Created and registered on every attach and unregistered on detach, so an attach and detach
     * always come in pairs.
     */
    var broadCastReceiver: Receiver? = null
    var intentFilter: IntentFilter? = null

    /**
     * The one running settle animation; cancelScrollAnimator drops it before a new one starts and
     * whenever a new touch begins.
     */
    private var scrollAnimator: MValueAnimator? = null
    /**
     * Set by the download list observer while it scans the list; it is only read inside that same
     * observer.
     */
    private var downloading = false
    private var screenWidth = 0
    /**
     * Read only by the download callbacks, which play the cover animation when its webUrl is a
     * YouTube watch page.
     */
    private var videoBean: VideoInfo? = null
    private var webTitle: String? = null
    /**
     * True while the cover or icon fly-in runs; the download observer skips its updates meanwhile,
     * and each animation's end handler restarts the URL-bar animation itself.
     */
    private var animating = false
    private var currentTab: Tab? = null
    private var boundWebNode: BrowserTab? = null
    private var urlBar: WebUrlBar? = null
    private var loadingView: LoadingBreatheView? = null
    /**
     * Set by the back broadcast and by viewBack; once set, a YouTube sniff makes the button gray
     * instead of yellow.
     */
    private var navigatedBack = false
    private var pendingRefresh = false
    private var pendingUrl: String? = null
    private var homeUrl: String? = null
    private var downloadStartTime: Long = 0
    private var pendingShow = false
    private var singleDownloadWcPending = false
    private var arrayDownloadWcPending = false
    /**
     * One-shot flag that triggerDownloadWc consumes.
     */
    private var downloadWcPending = false
    private var extraParams: Map<String, String>? = null
    private var swipeRefreshLayout: VerticalSwipeRefreshLayout? = null
    /**
     * Touch state shared by dispatchTouchEvent and the scroll listener: touching spans DOWN to UP,
     * and draggingBar turns on when the current web view scrolls during a touch.
     */
    private var touching = false
    private var draggingBar = false
    /**
     * dragStartY anchors the drag, lastTouchY is the previous event's Y, and scrollDiffer is the
     * clamped finger travel in pixels, between -urlBarHeight and 0.
     */
    private var dragStartY = 0f
    private var lastTouchY = 0f
    private var scrollDiffer = 0f
    private var dialog: CustomDialog? = null
    private var loadingLottie: com.airbnb.lottie.LottieAnimationView? = null
    /**
     * The VideoView found as the focused child of a fullscreen frame; hideCustomView stops it.
     */
    private var fullScreenVideo: VideoView? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Cleared on every UP or CANCEL in both touch callbacks.
     */
    var isTouchIntercepted = false
    /**
     * Sniff results per site; onSniffMessage fills the cloud and Instagram fields, the back and
     * forward paths clear some of them, and showDownloadDialog reads whichever one fits the page.
     */
    private var instagramUrl: String? = null
    private var instagramInsUrls: String? = null
    private var youtubeUrl: String? = null
    private var pornhubUrl: String? = null
    private var pornhubIcon: String? = null
    private var facebookUrl: String? = null
    private var facebookIcon: String? = null
    private var instagramBeans: List<Edge>? = null
    private var duration: String? = null
    private var twitterUrl: String? = null
    private var sqSiteUrl: String? = null
    private var tiktokUrl: String? = null
    private var lastScrollState = 0
    private var cloudUrl: String? = null
    private var cloudDownloadUrl: String? = null
    private var cloudArrayUrl: String? = null
    /**
     * Floating download button; onSniffDetected styles it and its click handler is wired in
     * addDragAndCoverViews.
     */
    private var dragView: DragView? = null
    /**
     * Picks what a button click does: with a result it asks for storage permission, without one it
     * shows NoResourceDialog.
     */
    private var showDownloadButton = false
    /**
     * A 16:9 image used by playCoverAnimation; it stays fully transparent between runs.
     */
    private var coverImageView: ImageView? = null
    private var animatingImage: ImageView? = null
    private var onInputJsInsert: OnInputJsInsertListener? = null
    private var mCustomView: View? = null
    /**
     * During a bar drag, true when the last move went downward.
     */
    private var topBarVisible = false
    private var mVelocityTracker: VelocityTracker? = null

    /**
     * Swipe-back controller that receives every intercepted and unhandled touch before FrameLayout
     * does.
     */
    private val touchHandler: SwipeBackController

    init {
        // Order matters here: the status-bar and URL-bar views must exist before the loading view
        // and swipe layout read the status view's height for their top margins, and setCurrentTab
        // runs after them so the web view goes underneath at index 0.
        AppLogger.d("200105b-BrowserView-init-01")
        setBackgroundResource(R.color.g6_d)
        touchHandler = SwipeBackController(this).apply {
            // These lambdas read currentTab each time they run, so they follow later tab switches.
            setCanGoBack { currentTab?.canGoBack() ?: false }
            setCanGoForward { currentTab?.canGoForward() ?: false }
            setCanSlideBack { true }
            // The browsing settings' gesture switch turns the swipes on and off.
            setSlideEnabled(GestureSwipeChecker)
            setOnBackCallback {
                // Loading is stopped before viewBack runs because viewBack itself would only stop
                // a loading page and return; stopping first lets a swipe really go back.
                if (currentTab?.isLoading() == true) {
                    currentTab?.stop()
                }
                this@BrowserView.viewBack()
            }
            setOnForwardCallback { this@BrowserView.viewForward() }
        }
        addUrlBar()
        context.setupFloatWindowListener()
        addLoadingView()
        TabListenerAdapter()
        addDragAndCoverViews()
        setCurrentTab(TabController.getCurrentTab(false))
        TabController.addListener(tabListener)
        TabController.addWebViewClient(webViewClient)
        TabController.addWebChromeClient(chromeClient)
        TabController.addWebViewExtensionClient(coreViewExtensionClient)
        setupObservers()
        setupScrollListener()
        // The bar starts as visible, and the tracker obtained here is replaced at each
        // ACTION_DOWN.
        topBarVisible = true
        mVelocityTracker = VelocityTracker.obtain()
    }

    /**
     * Forwards to bottomBarTransY; animated is true only for frames from animateBottomBar.
     */
    fun updateBottomBarTransY(transY: Float, animated: Boolean = false) {
        bottomBarTransY?.invoke(transY, animated)
    }

    /**
     * The flag is cleared before the script is loaded, so each time the flag is set the script
     * runs once, however often this is called.
     */
    fun triggerDownloadWc() {
        if (downloadWcPending) {
            downloadWcPending = false
            mWebView?.loadUrl("javascript:downloadwc()")
        }
    }

    /**
     * A new receiver is created on each attach because onDetachedFromWindow unregisters the
     * previous one.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        broadCastReceiver = Receiver()
        intentFilter = IntentFilter("com.web.back")
        context.registerReceiver(broadCastReceiver, intentFilter)
        SystemBarHelper.setStatusBarLightMode(AppGlobals.getCurrentActivity(), true)

        // Reapplies the same top-controls state that bindWebNode sets, for the web view of the
        // current tab.
        val currentTabView = (currentTab?.getContent() as? BrowserTab)?.getWebView()
        currentTabView?.webViewExtension?.updateTopControlsState(3, 1, false)
    }

    override fun onDetachedFromWindow() {
        // Unregistering here pairs with the registration in onAttachedToWindow; detaching without
        // a prior attach would pass a receiver that was never registered.
        context.unregisterReceiver(broadCastReceiver)
        super.onDetachedFromWindow()
    }

    private fun setupObservers() {
        // When the BackgroundPlay key changes and the current tab's player at currentIndex is
        // playing, the player is paused and the resume dialog is offered.
        val keyObserver = StickyFlowObserver<SettingObservable.KeyChange, Unit> { _, data ->
            if (data.getKey() == MainPreference.Key.BackgroundPlay) {
                (currentTab?.getContent() as? BrowserTab)?.getWebView()?.webViewExtension
                    ?.takeIf { it.mediaPlayerIsPlaying(currentIndex) }
                    ?.let {
                        it.mediaPlayerPause(currentIndex)
                        showResumePlayDialog()
                    }
            }
        }
        keyObserver.onMain()
        // Bound to both the activity and this view, so the observer stops with whichever ends
        // first.
        keyObserver.bindLifecycle(Lifecycle().bindActivity(context).bindView(this))
        SettingObservable.registerObserver(keyObserver)

        // When auto-collapse is toggled, the web view's margins and control heights are
        // recomputed; turning it off also snaps the bar back to rest.
        val collapseObserver = StickyFlowObserver<SettingObservable.AutoCollapseBottomBar, Unit> { _, data ->
            updateWebControlsHeight(boundWebNode?.getWebView())
            AppLogger.run { "200104b-BrowserView-SettingObservable-data->$data" }
            if (!data.enable) {
                updateTopUrlBarOffsetY(0f, 0f, "SettingObservable.addObserver")
            }
        }
        collapseObserver.onMain()
        collapseObserver.bindLifecycle(Lifecycle().bindActivity(context))
        SettingObservable.registerObserver(collapseObserver)

        // Only ACTIVITY_DESTROYED acts: it calls destroy, which undoes the registrations made in
        // init.
        val lifecycleBinder = Lifecycle().bindActivity(context)
        lifecycleBinder.setStateListener { event ->
            when (event) {
                Lifecycle.ActivityEvent.ActivityResumed.ACTIVITY_RESUMED -> {
                }
                Lifecycle.ActivityEvent.ActivityPaused.ACTIVITY_PAUSED -> {
                }
                Lifecycle.ActivityEvent.ActivityDestroyed.ACTIVITY_DESTROYED -> destroy()
                else -> {
                }
            }
        }
        ContextRegistry.INSTANCE.observe(lifecycleBinder)

        // Traced case by case: the URL-bar animation ends up playing if the list holds at least
        // one succeeded item, and is cancelled otherwise, including for an empty list. For
        // example, [running, succeeded] plays it, while [running] cancels it. Updates are ignored
        // while a fly-in animation runs.
        DownloadFacade.getInstance().allDownloadingLiveData.observe(
            context as FragmentActivity,
            Observer<List<DownloadItemData>> { list ->
                if (!animating) {
                    for (data in list!!) {
                        // Unfinished items are skipped; at the first succeeded item, downloading
                        // is cleared and the loop stops.
                        if (data.status.id != DownloadItemData.TaskStatus.SucceededStatus.id) {
                            downloading = true
                            continue
                        }
                        downloading = false
                        if (!urlBar?.mUrlBarLottie?.isAnimating!!) {
                            urlBar?.mUrlBarLottie?.playAnimation()
                        }
                        break
                    }
                    // Reached with downloading false and a non-empty list only after the break, so
                    // the animation keeps playing; every other path falls through to the cancel.
                    if (!downloading && list.size != 0) {
                        return@Observer
                    }
                    urlBar?.mUrlBarLottie?.cancelAnimation()
                }
            })

    }

    /**
     * Both views are created once: a placeholder as tall as the status bar, and the URL bar placed
     * below it using the size ImageUtils.getViewSize reports for that placeholder.
     */
    private fun addUrlBar() {
        if (mStatusBarView == null) {
            mStatusBarView = View(context)
            mStatusBarView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight)
            addView(mStatusBarView, 0)
        }
        if (urlBar == null) {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.TOP
            params.topMargin = mStatusBarView?.let { ImageUtils.getViewSize(it)[1] } ?: 0
            val bar = WebUrlBar(context)
            bar.layoutParams = params
            bar.statusBarView = mStatusBarView
            // Inserting at index 0 puts the bar under the views added later in drawing order,
            // while the swipe layout, also inserted at 0 afterwards, ends up below it.
            addView(bar, 0)
            urlBar = bar
        }
    }

    /**
     * Full-size and added without an index, so it draws above the URL bar and the web content.
     */
    private fun addLoadingView() {
        if (loadingView == null) {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            params.gravity = Gravity.CENTER
            params.topMargin = mStatusBarView?.let { ImageUtils.getViewSize(it)[1] } ?: 0
            val view = LoadingBreatheView(context)
            view.layoutParams = params
            addView(view)
            loadingView = view
        }
    }

    /**
     * Created only when none exists; bindWebNode drops the old layout first, so each bound web
     * view gets a fresh one. The top margin of status height plus urlBarHeight starts the page
     * under the bar, and a pull refreshes whichever tab is current at that moment.
     */
    private fun addSwipeRefreshLayout(webView: View) {
        if (swipeRefreshLayout == null) {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            params.topMargin = mStatusBarView?.let { ImageUtils.getViewSize(it)[1] } ?: 0
            params.topMargin += urlBarHeight
            val layout = VerticalSwipeRefreshLayout(context)
            layout.setOnRefreshListener { currentTab?.refresh() }
            layout.addView(webView)
            layout.layoutParams = params
            // Index 0 keeps the page below the bar, loading view and download button.
            addView(layout, 0)
            swipeRefreshLayout = layout
        }
    }

    /**
     * Does nothing while loadingLottie is null.
     */
    fun hideLoadingLottie() {
        loadingLottie?.run {
            cancelAnimation()
            visibility = View.GONE
        }
    }

    /**
     * An empty or null homeUrl falls back to the fixed TikTok address before the load, and the
     * loading animation is hidden whether or not a load started.
     */
    fun openHomeUrl() {
        if (TextUtils.isEmpty(homeUrl)) {
            homeUrl = "https://www.tiktok.com/foryou"
        }
        homeUrl?.run {
            TabController.loadUrl(this, false, false)
        }
        hideLoadingLottie()
    }

    /**
     * The tab's content is bound only when it is a BrowserTab; any other content unbinds the
     * previous web view.
     */
    private fun setCurrentTab(tab: Tab?) {
        currentTab = tab
        bindWebNode(tab?.getContent() as? BrowserTab)
    }

    /**
     * The old node's listeners are detached first so it stops calling into this view, and its web
     * view is taken out of its parent along with the swipe layout before the new one is wrapped.
     * Any fullscreen view is closed, since it belonged to the old page.
     */
    private fun bindWebNode(webNode: BrowserTab?) {

        boundWebNode?.getCallbacks()?.setLoadListener(null)
        boundWebNode?.getCallbacks()?.setStateListener(null)
        boundWebNode?.getWebView()?.setOnCreateContextMenuListener(null)
        boundWebNode?.getExtensionClient()?.setTouchListener(null)
        boundWebNode?.getExtensionClient()?.setControlsListener(null)
        boundWebNode?.getWebView()?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            removeView(swipeRefreshLayout)
            swipeRefreshLayout = null
        }

        hideCustomView()

        AppLogger.run { "200104b-BrowserView-boundWebView-mBoundWebNode->$boundWebNode" }
        // Only when moving from a bound node to none: passing 1f skips the early return in
        // updateTopUrlBarOffsetY, and a content offset of 0 puts the bar back at rest.
        if (webNode == null && boundWebNode != null) {
            updateTopUrlBarOffsetY(1f, 0f, "boundWebView-1")
        }

        boundWebNode = webNode

        val boundWebView = webNode?.getWebView()
        webNode?.getCallbacks()?.setLoadListener(loadListener)
        webNode?.getCallbacks()?.setStateListener(stateListener)
        // Each binding gets a fresh TouchTracker for the new node's extension client.
        webNode?.getExtensionClient()?.setTouchListener(TouchTracker(this))
        webNode?.getExtensionClient()?.setControlsListener(NoOpTopControlsListener())
        AppLogger.run { "200104b-BrowserView-boundWebView-webNode->$webNode" }

        // Margins and control heights are set before the view is wrapped, then the bar takes its
        // position from the page's current content offset, so a page that is already scrolled
        // keeps its collapsed bar.
        updateWebControlsHeight(boundWebView)
        boundWebView?.webViewExtension?.updateTopControlsState(3, 1, false)
        boundWebView?.setOnCreateContextMenuListener(contextMenuListener)
        if (boundWebView != null) {
            addSwipeRefreshLayout(boundWebView)
            boundWebView.webViewExtension.topControlsOffsetY
            updateTopUrlBarOffsetY(1f, boundWebView.webViewExtension.topContentOffsetY.toFloat(), "boundWebView")
        }
    }

    /**
     * With auto-collapse on, the page keeps only the status-bar top margin and tells the web
     * extension how much the URL bar and bottom bar cover, or zero for both while fullscreen. With
     * it off, the top margin ends at 0, the bottom margin reserves mBottomBarHeight, and both
     * heights are zero. A view without margin params gets new match-parent FrameLayout params.
     */
    private fun updateWebControlsHeight(boundWebView: CustomWebView?) {
        if (boundWebView == null) {
            return
        }

        AppLogger.i(
            "200104b-BrowserView-updateWebControlsHeight-MainPreference.autoCollapseBottomBar->"
                    + BrowserSettings.instance.autoBottomBarCollapseToggle
        )
        val autoHide = BrowserSettings.instance.autoBottomBarCollapseToggle
        var layoutParams = boundWebView.layoutParams as? ViewGroup.MarginLayoutParams
        if (autoHide) {
            layoutParams = layoutParams ?: FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )

            layoutParams.topMargin = statusBarHeight
            layoutParams.bottomMargin = 0

            boundWebView.layoutParams = layoutParams
            AppLogger.i(
                "200104b-BrowserView-updateWebControlsHeight-isCustomViewShowing()->" + isCustomViewShowing()
                        + "-mBottomBarHeight->" + mBottomBarHeight
            )
            if (isCustomViewShowing()) {//全屏模式
                boundWebView.webViewExtension?.setTopControlsHeight(0, false)
                boundWebView.webViewExtension?.setBottomBarHeight(0)
            } else {
                boundWebView.webViewExtension?.setTopControlsHeight(urlBarHeight, false)
                boundWebView.webViewExtension?.setBottomBarHeight(mBottomBarHeight)
            }
        } else {
            layoutParams = layoutParams ?: FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            layoutParams.topMargin = statusBarHeight
            layoutParams.topMargin = 0
            layoutParams.bottomMargin = mBottomBarHeight

            boundWebView.layoutParams = layoutParams
            boundWebView.webViewExtension?.setTopControlsHeight(0, false)

            //不显示topbar,不显示bottombar
            boundWebView.webViewExtension?.setBottomBarHeight(0)

        }

    }

    //截取当前屏幕
    fun captureBitmap(
        widthSpec: Int,
        heightSpec: Int,
        compressScale: Float,
    ): Bitmap {
        // Renders this whole view, URL bar and page included, through BitmapUtil with the given
        // specs and scale.
        return BitmapUtil.getViewBitmap(widthSpec, heightSpec, compressScale, this)
    }

    /**
     * With auto-collapse on, the content offset becomes a fraction of urlBarHeight, for example
     * -75 over 150 gives -0.5, which is sent to the bottom bar. With it off, the URL bar's
     * translation and the bar are both reset to 0, but only while urlBar exists.
     */
    private fun updateTopUrlBarOffsetY(
        topControlsOffsetY: Float,
        topContentOffsetY: Float,
        from: String,
    ) {

        if (BrowserSettings.instance.autoBottomBarCollapseToggle) {
            AppLogger.run {
                "200104b-BrowserView-updateTopUrlBarOffsetY-mUrlBarHeight->$urlBarHeight-topControlsOffsetY->$topControlsOffsetY-topContentOffsetY->$topContentOffsetY-from->$from"
            }
            // Both offsets at zero are taken as no movement and change nothing; callers that must
            // reset the bar pass 1f as the controls offset to get past this check.
            if (urlBarHeight != 0 && topControlsOffsetY == 0f && topContentOffsetY == 0f) {
                return
            }
            // A running settle animation is cancelled so it cannot overwrite a position the finger
            // or the page has just set.
            cancelScrollAnimator()
            val transYPer = topContentOffsetY / urlBarHeight
            AppLogger.i("200104b-BrowserView-updateTopUrlBarOffsetY-transYPer->$transYPer")
            updateBottomBarTransY(transYPer)
        } else {
            urlBar?.let {
                it.translationY = 0f
                updateBottomBarTransY(0f)
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        // Recorded before any handler runs, so every intercepted event, including ones that are
        // later consumed, updates the point.
        touchPoint.set(ev.x.toInt(), ev.y.toInt())

        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
            isTouchIntercepted = false
        }
        // Boolean or evaluates both sides, so FrameLayout's own intercept always runs, even when
        // the swipe controller already claims the event.
        var ret = touchHandler.onInterceptTouchEvent(ev)
        ret = ret or super.onInterceptTouchEvent(ev)

        return ret
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
            isTouchIntercepted = false
        }

        // As with interception, the swipe controller goes first and both results are combined, so
        // super.onTouchEvent always sees the event.
        var ret = touchHandler.onTouchEvent(ev)
        ret = ret or super.onTouchEvent(ev)
        return ret
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // On ACTION_DOWN, a new tracker is started, any settle animation is stopped, and the
            // drag is anchored at the touch Y plus the bar offset.
            MotionEvent.ACTION_DOWN -> {
                mVelocityTracker = VelocityTracker.obtain()
                mVelocityTracker?.computeCurrentVelocity(1000)
                cancelScrollAnimator()
                touching = true
                val offset = getBottomBarTransY?.invoke() ?: 0f
                dragStartY = ev.y + offset
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Settling happens only if the page scrolled during this touch. The fling
                // direction wins: a positive Y velocity in pixels per second animates to -1 and a
                // negative one to 0. With no velocity, the half-way rule applies; for urlBarHeight
                // 150 the limit is -75, so -60 settles at 0 and -90 at -1.
                if (draggingBar && touching) {
                    mVelocityTracker?.computeCurrentVelocity(1000)
                    val velocityY = mVelocityTracker?.yVelocity ?: 0f
                    AppLogger.i(
                        "200104b-BrowserView-dispatchTouchEvent-yVelocity->$velocityY-scrollDiffer->$scrollDiffer-mUrlBarHeight->$urlBarHeight"
                    )
                    val fromPer = scrollDiffer / urlBarHeight
                    if (velocityY > 0) {
                        animateBottomBar(fromPer, -1f)
                    } else if (velocityY < 0) {
                        animateBottomBar(fromPer, 0f)
                    } else {
                        if (scrollDiffer > -urlBarHeight / 2) {
                            animateBottomBar(fromPer, 0f)
                        } else {
                            animateBottomBar(fromPer, -1f)
                        }
                    }
                }
                // The flags are cleared on every UP or CANCEL, and the tracker is recycled and
                // nulled so addMovement is skipped until the next DOWN.
                touching = false
                draggingBar = false

                mVelocityTracker?.recycle()
                mVelocityTracker = null
            }

            MotionEvent.ACTION_MOVE -> {
                if (draggingBar) {
                    // scrollDiffer is held between -urlBarHeight and 0, and dragStartY is moved
                    // along at either limit so a reversal responds at once. For example, with
                    // urlBarHeight 150 and a start of 500, a finger at 300 clamps to -150 and the
                    // start moves to 450; moving back to 320 then gives -130 right away.
                    scrollDiffer = ev.y - dragStartY
                    AppLogger.i("200104b-BrowserView-dispatchTouchEvent-mUrlBarHeight->$urlBarHeight-scrollDiffer->$scrollDiffer")
                    topBarVisible = ev.y > lastTouchY

                    if (scrollDiffer >= 0) {
                        scrollDiffer = 0f
                        dragStartY = ev.y
                    } else if (scrollDiffer <= -urlBarHeight) {
                        scrollDiffer = -urlBarHeight.toFloat()
                        dragStartY = ev.y + urlBarHeight
                    }

                    // Passing 1f keeps the early return in updateTopUrlBarOffsetY from firing
                    // during a drag, even at a travel of 0.
                    updateTopUrlBarOffsetY(1f, scrollDiffer, "ACTION_MOVE")
                }
            }


        }
        // Runs after the switch, so a DOWN is added to its newly obtained tracker, and lastTouchY
        // holds this event for the next move's direction check.
        mVelocityTracker?.addMovement(ev)
        lastTouchY = ev.y
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Setting abandon makes any update still delivered to the old animator's listener do nothing.
     */
    private fun cancelScrollAnimator() {
        scrollAnimator?.run {
            cancel()
            abandon = true
            scrollAnimator = null
        }
    }

    /**
     * Moves the bar fraction from its current value to the target over 600 ms with deceleration;
     * each frame is sent as animated, and the end handler sends the exact target without the flag.
     */
    private fun animateBottomBar(from: Float, to: Float) {
        cancelScrollAnimator()
        scrollAnimator = MValueAnimator.ofMFloat(from, to).apply {
            addUpdateListener { anim ->
                try {
                    if (!(anim as MValueAnimator).abandon) {
                        val scroll = anim.animatedValue as Float
                        updateBottomBarTransY(scroll, animated = true)
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    updateBottomBarTransY(to)
                }
            })
            interpolator = DecelerateInterpolator()
            duration = 600
            repeatCount = 0
            start()
        }
    }

    /**
     * The listener is registered on CustomWebView itself and ignores scrolls from any web view
     * other than the current tab's. A scroll seen while a finger is down switches on bar dragging
     * for the rest of that touch.
     */
    private fun setupScrollListener() {
        CustomWebView.setIScrollChanged(object : CustomWebView.ScrollChangedListener {
            override fun onScrollChanged(customWebView: CustomWebView, l: Int, t: Int, oldl: Int, oldt: Int) {
                val curWebView = (currentTab?.getContent() as? BrowserTab)?.getWebView()
                AppLogger.i("201231b-CustomWebView-hCurWebView->$curWebView-customWebView->$customWebView")
                if (curWebView == null) {
                    return
                }
                if (curWebView != customWebView) {
                    return
                }
                AppLogger.i(
                    "201231b-CustomWebView-differY->${t - oldt}-TouchSlop->$touchSlop-l->$l-t->$t-oldl->$oldl-oldt->$oldt"
                )
                if (touching) {
                    draggingBar = true
                }
            }
        })
    }

    /**
     * The com.web.back broadcast clears the Instagram and YouTube results, marks a back navigation
     * and hides the download button.
     */
    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.web.back" == intent.action) {
                navigatedBack = true
                instagramBeans = null
                youtubeUrl = ""
                onSniffDetected(false, false)
            }
        }
    }


    /**
     * Resume lets child views take focus again and pause blocks them, so a paused browser cannot
     * steal input focus.
     */
    override fun viewResume() {
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        urlBar?.onResume()
    }

    override fun viewPause() {
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        urlBar?.onPause()
    }

    /**
     * Undoes init: the TabController clients are removed, setCurrentTab(null) unbinds the web view
     * and its listeners, and the URL bar, loading view and any dialog are shut down.
     */
    private fun destroy() {
        TabController.removeListener(tabListener)
        TabController.removeWebViewClient(webViewClient)
        TabController.removeWebChromeClient(chromeClient)
        TabController.removeWebViewExtensionClient(coreViewExtensionClient)
        setCurrentTab(null)
        urlBar?.mUrlBarLottie?.cancelAnimation()
        urlBar?.onDestroy()
        loadingView?.onDestroy()
        dialog?.dismiss()
        dialog = null

        // removeObservers(owner) drops every observer this LiveData holds for the activity, not
        // only the one added in setupObservers.
        DownloadFacade.getInstance().allDownloadingLiveData.removeObservers(context as FragmentActivity)
    }

    /**
     * Sniff results are cleared unless the keep-result setting is on. After that, each case
     * consumes back in turn: leaving fullscreen, then stopping a page load, then dismissing
     * dialogs and going back in history. The result is false only when no tab is current.
     */
    override fun viewBack(): Boolean {
        if (!MainPreference.keepSniffResult) {
            instagramBeans = null
            youtubeUrl = ""
            navigatedBack = true
            onSniffDetected(false, false)
        }
        if (hideCustomView()) {
            return true
        }
        currentTab?.run {
            if (isLoading()) {
                stop()
                return true
            }
            EventBusUtils.post(EventbusEvents.DismissDialogEvent.dismissAll())
            // The return inside run leaves viewBack with goBack's result, not just the lambda.
            return goBack()
        }
        return false
    }

    /**
     * Unlike viewBack, forward always clears the sniff results and leaves navigatedBack as it is;
     * with no current tab, the TabView default answers.
     */
    override fun viewForward(): Boolean {
        instagramBeans = null
        youtubeUrl = ""
        onSniffDetected(false, false)

        return currentTab?.goForward() ?: super.viewForward()

    }

    /**
     * Depth-first search that returns the first TextureView in child order, looking inside each
     * child group before its later siblings; for example, in [group without one, TextureView] the
     * second child is found. It returns null when nothing matches or the argument is not a group.
     */
    private fun findTextureView(views: View?): View? {
        var childView: View? = null
        views?.let { view ->
            if (view is ViewGroup) {
                for (index in 0 until view.childCount) {
                    val childAt = view.getChildAt(index)
                    if (childAt is ViewGroup) {
                        findTextureView(childAt)?.also { childView = it }?.let { return childView }
                    } else if (childAt is TextureView) {
                        childView = childAt
                        break
                    }
                }
            }
        }

        return childView
    }

    private fun showCustomView(
        mView: View?,
        customViewCallback: WebChromeClient.CustomViewCallback?,
    ) {
        // Only one custom view is shown at a time: a second request is refused at once by telling
        // its callback the view is hidden.
        if (mCustomView != null) {
            customViewCallback?.onCustomViewHidden()
            return
        }
        if (mView == null) return
        val a = context as TxActivity
        // The view is added over the activity's content frame, not inside this BrowserView, so it
        // also covers the URL bar and the bottom menu.
        val decorView: ViewGroup? = a.findViewById<ViewGroup>(android.R.id.content)
        if (null != decorView) {
            if (mView is FrameLayout) {
                mView.setBackgroundColor(resources.getColor(R.color.black))
                mView.isClickable = true
                // Only a focused VideoView child is remembered for stopPlayback; any other focused
                // child leaves the field null.
                fullScreenVideo = mView.focusedChild as? VideoView
            }
            mCustomView = mView
            this.customViewCallback = customViewCallback
            decorView.addView(mView)
            SystemUiHelper.hideStatusBar(a)
            SystemUiHelper.hideNavigationBar(a)
            a.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Runs after mCustomView is set, so with auto-collapse on the web controls drop to
            // zero height while fullscreen.
            updateWebControlsHeight(boundWebNode?.getWebView())
            if (mView is ViewGroup) {
                // The video's shape picks the orientation: a TextureView no wider than it is tall
                // gives sensor portrait, and anything else, including no TextureView at all, gives
                // sensor landscape.
                val tView = findTextureView(mView)
                if (tView != null && tView.width <= tView.height) {
                    (context as Activity).requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                } else {
                    (context as Activity).requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            }

            MainPreference.setFullScreen(true)

        }

    }

    private fun isCustomViewShowing(): Boolean = mCustomView != null

    /**
     * Undoes showCustomView in reverse and returns true only when a view was showing, which lets
     * viewBack use it to consume the back press. The orientation is always set to portrait
     * afterwards.
     */
    private fun hideCustomView(): Boolean {
        mCustomView?.let {
            fullScreenVideo?.stopPlayback()
            val activity = context as TxActivity
            (it.parent as? ViewGroup)?.removeView(it)
            mCustomView = null
            fullScreenVideo = null
            // The callback is told after the view leaves the hierarchy and is then dropped, so a
            // later hide does not notify it twice.
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
            SystemUiHelper.showStatusBar(activity)
            SystemUiHelper.showNavigationBar(activity)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            updateWebControlsHeight(boundWebNode?.getWebView())

            MainPreference.setFullScreen(false)

            return true
        }
        return false
    }

    /**
     * Only the Offline and NoNetwork states reported by LoadState.parse show the tip, and its
     * button reloads the same URL through TabController.
     */
    private fun showOfflineTip(url: String?) {
        val state = LoadState.parse(url)
        if (state == LoadState.Offline || state == LoadState.NoNetwork) {
            TaskChain.createChain { _: FlowContext<String>, param: String -> param }
                .onAsync()
                .map { pageUrl: String ->
                    val tips = TipsDialog(context)
                    tips.setContent(R.string.offline_website, R.string.reload)
                    tips.setOnButtonClick(View.OnClickListener { TabController.loadUrl(pageUrl, false, false) })
                    tips.show()
                }
                .onMain()
                .param(url!!)
        }
    }

    /** The media index given when no player is current. */
    val defaultOrientation: Int
        get() = mOriention

    /**
     * These public accessors and call wrappers let the helper classes that receive this view, such
     * as the tab listener and chrome events, read state and reach private methods.
     */
    fun getCurrentTab(): Tab? = currentTab

    fun getInstagramBeans(): List<Edge>? = instagramBeans

    fun setInstagramBeans(beans: List<Edge>?) {
        instagramBeans = beans
    }

    fun callStartDownload() = showDownloadDialog()

    fun getCustomView(): View? = mCustomView

    fun getTouchPoint(): Point = touchPoint

    fun setPendingUrl(url: String?) {
        pendingUrl = url
    }

    fun callSetCurrentTab(tab: Tab?) = setCurrentTab(tab)

    fun getDialog(): CustomDialog? = dialog

    fun setDialog(dialog: CustomDialog?) {
        this.dialog = dialog
    }

    fun callShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) = showCustomView(view, callback)

    fun callHideCustomView(): Boolean = hideCustomView()

    fun callBindWebNode(webNode: BrowserTab?) = bindWebNode(webNode)

    /** Playback held back for want of a network is offered again. */
    fun callObserveMediaPlayback() = showResumePlayDialog()

    /**
     * On confirmation, the player at currentIndex is restarted on the bound web view, whichever
     * tab that is at the moment.
     */
    private fun showResumePlayDialog() {
        ResumePlayDialog.show(context) { confirmed: Boolean ->
            if (confirmed) {
                boundWebNode?.getWebView()?.webViewExtension?.mediaPlayerStart(currentIndex)
            }
        }
    }

    /**
     * Registers a single static listener with the web extension. Fullscreen requests are routed to
     * showCustomView and hideCustomView, while an overlay-permission request goes to the main
     * activity if there is one. Both show callbacks report true whether or not anything was shown.
     */
    private fun Context.setupFloatWindowListener() {
        WebViewStaticsExtension.setFloatWindowListener(object : WebViewStaticsExtension.FloatWindowListener {

            override fun requestOverlayPermission(webviewResultHandler: WebviewResultHandler): Boolean {
                val activity = AppGlobals.getMainActivity()
                activity?.let { OverlayHelper.getInstance().requestOverlayPermission(it, 0x111) }
                return true
            }

            override fun onShowFullScreen(
                view: View,
                customViewCallback: WebChromeClient.CustomViewCallback,
            ): Boolean {
                showCustomView(view, customViewCallback)
                return true
            }

            override fun onHideFullScreen() {
                hideCustomView()
            }

            override fun onHide() {
            }

            override fun onShow(
                view: View,
                floatWindowCallback: WebChromeClient.CustomViewCallback,
            ): Boolean {

                return true
            }

        })
    }

    /**
     * Three scripts print, as separate console messages, the og:image content, the video:duration
     * content, and every window property whose name starts with qualityItems_, each with a suffix
     * added.
     */
    private fun injectPornhubJs(mWebView: WebView) {
        mWebView.loadUrl("javascript:console.log(document.querySelector('meta[property=\"og:image\"]').getAttribute('content'));")
        mWebView.loadUrl("javascript:console.log(document.querySelector('meta[property=\"video:duration\"]').getAttribute('content'));")
        mWebView.loadUrl("javascript:for(let x in window){if(x.indexOf(\"qualityItems_\")==0)console.log(window[x] + \"pornhub\")}")
    }

    /**
     * Loads the given URL, or a javascript: URL, into the given web view unchanged.
     */
    private fun loadJs(webView: WebView, url: String) {
        webView.loadUrl(url)

    }

    /**
     * Collects the src of every element with the listed class into a pipe-separated list and logs
     * the growing list after each one, so the last message holds them all; for sources a and b it
     * logs a| and then a|b|, each followed by the twitter marker.
     */
    private fun injectTwitterJs(mWebView: WebView?) {
        mWebView!!.loadUrl("javascript:(function(){let xx = document.getElementsByClassName(\"css-9pa8cd\");\nvar list = '';for (let x in xx) {\n if (typeof xx[x] !== \"function\") {\nvar s = xx[x].getAttribute(\"src\");if(s!= null){ list =  list + s +'|';console.log(list + 'twitter&%&download' )}    }\n}})()")

    }

    private fun injectNavJs(mWebView: WebView) {
    }

    private fun injectSearchBoxJs(mWebView: WebView) {
    }

    /**
     * The first script logs each matching element's data-store attribute with the facebook marker.
     * The second builds a growing pipe-separated src list like the Twitter script. Each element is
     * wrapped in try so one failure does not stop the loop.
     */
    private fun injectFacebookJs(mWebView: WebView?) {
        mWebView!!.loadUrl("javascript:(function(){let xx = document.getElementsByClassName(\"_2sxw\");\nfor (let x in xx) {\n    if (typeof xx[x] !== \"function\") {\n        try {\nif(xx[x].getAttribute(\"data-store\") != null){console.log(xx[x].getAttribute(\"data-store\") +\"facebook&%&download\" )}        } catch (e) {\n        }\n    }\n}})()")
        mWebView.loadUrl("javascript:(function(){let xx = document.getElementsByClassName(\"_1_uo\");\nvar list = '';   for (let x in xx) {\n    if (typeof xx[x] !== \"function\") {\n       try {\nvar s = xx[x].getAttribute(\"src\");if(s!= null){ list =  list + s +'|';console.log(list + 'facebook&%&download' )}        } catch (e) {\n        }\n    }\n}})()")

    }

    /**
     * The first script hides elements of one class and makes elements of another class log their
     * src and srcset on click. The second makes every video element log src|poster and its
     * duration on playback events. onSniffMessage only picks up messages ending in the
     * ins&%&download marker, which covers both the clicked pictures and the videos.
     */
    internal fun injectInstagramJs(mWebView: WebView) {
        mWebView.loadUrl("javascript:(function(){  var objs = document.getElementsByTagName(\"img\"); var objs1 = document.getElementsByClassName('_9AhH0');var objs2 = document.getElementsByClassName('FFVAD');for(var i=0;i<objs1.length;i++){objs1[i].style.display = 'none'}for(var i=0;i<objs2.length;i++){  objs2[i].onclick=function(){       console.log(this.src+ \"ins&%&download\");          console.log(this.srcset+ \"ins&%&downloadurls\");        }  }})()")
        mWebView.loadUrl("javascript:(function(){let objs = document.getElementsByTagName(\"video\"); var objs2 = document.getElementsByClassName('_8jZFn');for(let i=0; i < objs.length;" +
                " i++){objs[i].addEventListener(\"play\", function(){console.log(this.src +\"|\"+ this.poster+ \"ins&%&download\"); console.log(this.duration+ \"ins&%&duration\");  });objs[i].addEventListener('onclick',function(){console.log(this.src +\"|\"+ this.poster+ \"ins&%&download\"); console.log(this.duration+ \"ins&%&duration\");  });objs[i].addEventListener('loadedmetadata',function(){console.log(this.src +\"|\"+ this.poster+ \"ins&%&download\"); console.log(this.duration+ \"ins&%&duration\");  });objs[i].addEventListener('canplay',function(){console.log(this.src +\"|\"+ this.poster+ \"ins&%&download\"); console.log(this.duration+ \"ins&%&duration\");  });  }})()")

    }

    /**
     * Logs the html element's whole inner markup, wrapped in head tags, as one console message.
     */
    internal fun injectHtmlJs(mWebView: WebView) {
        //HTML抓取
        mWebView.loadUrl("javascript:console.log('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');")
    }

    /**
     * Posted so it runs on the UI thread after the current pass. The button sits 200 dp up on
     * Twitter pages and 114 dp elsewhere, and the params are only reassigned when the margin
     * actually changes, which avoids a needless layout request.
     */
    private fun updateDragViewMargin() {
        post {
            if (dragView != null) {
                val params = dragView?.layoutParams as FrameLayout.LayoutParams
                if (MediaUrlUtils.isTwitterUrl(mUrl)) {
                    if (params.bottomMargin != DensityUtils.dp2px(context, 200f)) {
                        params.bottomMargin = DensityUtils.dp2px(context, 200f)
                        dragView?.layoutParams = params
                    }
                } else if (params.bottomMargin != DensityUtils.dp2px(context, 114f)) {
                    params.bottomMargin = DensityUtils.dp2px(context, 114f)
                    dragView?.layoutParams = params
                }
            }
        }
    }

    private fun addDragAndCoverViews() {
        // Built once: a 56 dp button at the bottom right, hidden and gray until a sniff arrives.
        // It starts at 150 dp up on Twitter pages, and the first margin update then moves it to
        // 200 dp.
        if (dragView == null) {
            val params = FrameLayout.LayoutParams(
                DensityUtils.dp2px(context, 56f), DensityUtils.dp2px(context, 56f)
            )
            params.gravity = Gravity.BOTTOM or Gravity.RIGHT
            if (MediaUrlUtils.isTwitterUrl(mUrl)) {
                params.bottomMargin = DensityUtils.dp2px(context, 150f)

            } else {
                params.bottomMargin = DensityUtils.dp2px(context, 114f)

            }
            params.rightMargin = DensityUtils.dp2px(context, 24f)
            dragView = DragView(context)
            dragView!!.layoutParams = params
            addView(dragView)
            dragView?.setBackgroundResource(R.drawable.bg_circle_gray)
            dragView?.setImageResource(R.drawable.ic_icon_get_app_black)
            dragView?.scaleType = ImageView.ScaleType.CENTER
            dragView?.setOnClickListener(View.OnClickListener {
                val view = dragView
                // A tap that ends a drag of the button is ignored, so moving it around does not
                // open anything.
                if (view == null || view.isMoved()) {
                    return@OnClickListener
                }
                if (showDownloadButton) {
                    // With a result, the storage-permission request's callback wraps chromeClient;
                    // without one, only NoResourceDialog shows. Either way the tap is reported
                    // below.
                    PermissionManager.getInstance()
                        .requestStoragePermission(context, PermissionCallback(chromeClient), "download files")
                } else {
                    NoResourceDialog(context).show()
                }

                val os_jsonObject_params = StatReport.ReportEvent.SegBean().apply {
                    setAction(currentTab?.getContent()?.getCategory()?.name ?: "")
                    setTitle(mWebView?.title)
                    setUrl(mUrl)
                    setHost(UrlUtils.getHost(mUrl))
                    setExt(if (PrivateModeManager.getInstance().isEnabled) "privateModeOn" else "privateModeOff")

                }
                AnalyticsProxy.fetchConfigCompat("tvp_sniff_dl_show", os_jsonObject_params)

            })
            dragView?.visibility = View.GONE
        }
        // Full width with a 16:9 height, for example 1080 px wide gives 607 px tall, placed 104 dp
        // plus the status bar from the top and kept transparent until playCoverAnimation runs.
        if (coverImageView == null) {
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.TOP
            coverImageView = ImageView(context)
            coverImageView!!.layoutParams = params
            addView(coverImageView)
            screenWidth = DensityUtils.getScreenWidth(context)
            val height = screenWidth * 9 * 1f / 16
            coverImageView?.layoutParams?.apply { this.height = height.toInt() }
            coverImageView?.y =
                (DensityUtils.dp2px(context, 104f) + DensityUtils.getStatusBarHeight(context)).toFloat()
            coverImageView?.alpha = 0f
        }
    }

    /**
     * Same flow as the single-item path of showDownloadDialog, but it sends cloudDownloadUrl under
     * the Cloud_Download key and reports single_web as the origin.
     */
    private fun showCloudDownloadDialog() {
        val bundle = Bundle()

        bundle.putString("web_down_key", "Cloud_Download")
        bundle.putString("web_down_cloud_download", cloudDownloadUrl)
        bundle.putString("web_down_title", mWebView?.title)

        bundle.putString("down_src_url", mUrl)
        bundle.putString("down_from_key", "detect")

        val dlg = DownloadDialog(context)
        dlg.setData(bundle)
        val from = "single_web"

        dlg.setDownloadCallback { isCanDownload: Boolean ->
            if (!TextUtils.isEmpty(videoBean?.webUrl)) {
                if (videoBean?.webUrl?.contains("youtube.com/watch")!!) {
                    coverImageView?.setBackgroundResource(R.drawable.bg_download_default_anim)
                    coverImageView?.let { Glide.with(context).load(videoBean?.coverUrl).into(it) }
                    playCoverAnimation()
                }
            }
            logDownloadClick(from, isCanDownload)
        }
        dlg.show()

        logEnterClick(from)
    }

    /**
     * The first matching case fills the bundle: a cloud array result beats a single cloud result,
     * which beats the per-site checks on mUrl, taken in order. If none matches, only the two
     * common keys are sent.
     */
    private fun showDownloadDialog() {

        mWebView?.url?.let {
            // The host's sniff is recorded, so the sniffer guide is not offered there again.
            UrlUtils.getHost(it)?.let { host -> SnifferHostManager.getInstance().markHost(host) }
        }
        AnalyticsProxy.onEventWithLabel(context, "dl_browser_download_click", "website", "mUrl")
        val bundle = Bundle()
        var from = "single"
        if (!TextUtils.isEmpty(cloudArrayUrl)) {
            bundle.putString("web_down_key", "Cloud_Array")
            bundle.putString("web_down_cloud_array", cloudArrayUrl)
            bundle.putString("web_down_title", mWebView?.title)
        } else if (!TextUtils.isEmpty(cloudUrl)) {
            bundle.putString("web_down_key", "Cloud")
            bundle.putString("web_down_cloud", cloudUrl)
            bundle.putString("web_down_title", mWebView?.title)
        } else if (MediaUrlUtils.isYoutubeUrl(mUrl)) {
            // A YouTube page on a China SIM stops here with a toast, before any dialog or
            // enter-click report.
            if (DeviceRegionUtil.isChinaSim(context)) {//部分国家不允许下载油管
                ToastUtils.showShortToast(context, "Due to legal restrictions, videos on YouTube cannot be downloaded.")
                return

            }
            bundle.putString("web_down_key", "Youtube")
            bundle.putString("web_down_url", youtubeUrl)

            videoBean?.let {
                bundle.putSerializable("web_down_bean", it)

            }
        } else if (MediaUrlUtils.isInstagramUrl(mUrl)) {
            bundle.putString("web_down_key", "Instagram")
            bundle.putString("web_down_url", instagramUrl)
            bundle.putString("web_down_dur", duration)
            // A bean is attached only when the Instagram list, the clicked address and a matching
            // node all exist.
            instagramBeans?.let {
                if (!TextUtils.isEmpty(instagramUrl)) {
                    InstagramParser.findNodeByUrl(it, instagramUrl)?.let {
                        bundle.putSerializable("web_down_bean", it)
                    }
                }

            }
            bundle.putString("web_down_ins_urls", instagramInsUrls)
        } else if (MediaUrlUtils.isPornhubUrl(mUrl)) {
            bundle.putString("web_down_key", "Pornhub")
            bundle.putString("web_down_porn", pornhubUrl)
            bundle.putString("web_down_icon", pornhubIcon)
            bundle.putString("web_down_dur", duration)
            bundle.putString("web_down_title", mWebView?.title)
        } else if (MediaUrlUtils.isFacebookUrl(mUrl)) {
            bundle.putString("web_down_key", "Facebook")
            bundle.putString("web_down_url", facebookUrl)
            bundle.putString("web_down_icon", facebookIcon)
            bundle.putString("web_down_dur", duration)
        } else if (MediaUrlUtils.isTwitterUrl(mUrl)) {
            bundle.putString("web_down_key", "Twitter")
            bundle.putString("web_down_url", twitterUrl)
            bundle.putString("web_down_dur", duration)
        } else if (CommenUtil.CommonSniffer.isSqDown(mUrl)) {
            bundle.putString("web_down_key", "SQ_SITE")
            bundle.putString("web_down_sq_site", sqSiteUrl)
            bundle.putString("web_down_title", mWebView?.title)
        } else if (isTikTokUrl(mUrl)) {
            bundle.putString("web_down_key", "TikTok")
            bundle.putString("web_down_tiktok", tiktokUrl)
            bundle.putString("web_down_title", mWebView?.title)
        }

        bundle.putString("down_src_url", mUrl)
        bundle.putString("down_from_key", "detect")

        // TikTok pages always get their own dialog, even when a cloud array result exists;
        // otherwise a missing array result means the single-item dialog, and an array means the
        // multi-select one.
        if (isTikTokUrl(mUrl)) {
            val dlg = TikTokDownloadDialog(context, bundle)
            dlg.setCallback {
                logDownloadClick(from, false)
            }
            dlg.show()
        } else if (TextUtils.isEmpty(cloudArrayUrl)) {
            val dlg = DownloadDialog(context)
            dlg.setData(bundle)
            dlg.setDownloadCallback { isCanDownload: Boolean ->
                if (!TextUtils.isEmpty(videoBean?.webUrl)) {
                    if (videoBean?.webUrl?.contains("youtube.com/watch")!!) {
                        coverImageView?.setBackgroundResource(R.drawable.bg_download_default_anim)
                        coverImageView?.let { Glide.with(context).load(videoBean?.coverUrl).into(it) }
                        playCoverAnimation()
                    }
                }
                logDownloadClick(from, isCanDownload)

            }
            dlg.show()
        } else {
            // from is a captured var, so the array dialog's callback and the enter-click report
            // both see array.
            from = "array"
            val dlg = SnifferArrayDialog(context)
            dlg.setArgs(bundle)

            dlg.setDownloadListener { isCanDownload, coverUrl, offsetX, offsetY, load_icon ->
                playIconAnimation(coverUrl, offsetX, offsetY, load_icon)
                logDownloadClick(from, isCanDownload)
            }
            // The bar is put back at rest before the array dialog opens.
            updateBottomBarTransY(0f)
            dlg.show()
        }

        logEnterClick(from)

    }


    /**
     * A plain substring test, so tiktok.com anywhere in the string counts, including a query
     * parameter.
     */
    private fun isTikTokUrl(url: String?): Boolean = url?.contains("tiktok.com") == true

    /**
     * Reports the chooser being opened, with category, title, URL, host, private-mode state and
     * the origin as ext2.
     */
    private fun logEnterClick(from: String) {

        val info_params = StatReport.ReportEvent.SegBean().apply {
            setAction(currentTab?.getContent()?.getCategory()?.name ?: "")
            setTitle(mWebView?.title)
            setUrl(mUrl)
            setHost(UrlUtils.getHost(mUrl))
            setExt(if (PrivateModeManager.getInstance().isEnabled) "privateModeOn" else "privateModeOff")

            setExt2(from)
        }
        AnalyticsProxy.fetchConfigCompat("tvp_sniff_enter_click", info_params)
    }

    fun getUrlBarTitle(): String {
        // Throws a NullPointerException when the URL bar or its title is null.
        return urlBar?.mUrlBarTitle!!
    }

    /**
     * Same fields as logEnterClick, except that ext2 carries the boolean as on or off and the
     * origin moves to ext3.
     */
    private fun logDownloadClick(from: String, hasHiddenFileOn: Boolean) {

        val info_params = StatReport.ReportEvent.SegBean().apply {
            setAction(currentTab?.getContent()?.getCategory()?.name ?: "")
            setTitle(mWebView?.title)
            setUrl(mUrl)
            setHost(UrlUtils.getHost(mUrl))
            setExt(if (PrivateModeManager.getInstance().isEnabled) "privateModeOn" else "privateModeOff")

            setExt2(
                if (hasHiddenFileOn) "hiddenfileonOn" else "hiddenfileonOff"
            )
            setExt3(from)
        }
        AnalyticsProxy.fetchConfigCompat("tvp_sniff_dl_click", info_params)
    }

    private fun updateDragViewFinalShow(uuid: String?) {

        // False only when all four hold: China SIM, a non-null uuid, a YouTube page and a button
        // that exists. Any one missing gives true; for example, a null uuid always shows it.
        val isShow = !DeviceRegionUtil.isChinaSim(context) || uuid == null || !MediaUrlUtils.isYoutubeUrl(mUrl) || dragView == null
        dragView?.finalShow = isShow

    }


    /** A sniffer message: a tag ("cloud" or "cloud_array") and the media's JSON, which the chooser reads. */
    fun onSniffMessage(message: String?) {
        // The first matching branch wins, so the array tag is tested before the single cloud tag
        // with its opening brace. Cloud results keep the whole message, tag included, for the
        // dialog.
        when {
            message == null -> return
            message.startsWith(CommenUtil.jsTagCloudArray) -> cloudArrayUrl = message
            message.startsWith(CommenUtil.jsTagCloud + "{") -> cloudUrl = message
            // The Instagram script logs the address of the picture or video tapped on the page.
            message.endsWith("ins&%&download") && InstagramParser.cleanUrl(message).isNotEmpty() -> instagramUrl = InstagramParser.cleanUrl(message)
            else -> return
        }
        // Only the three recognised kinds reach this point; every other message returns without
        // touching the button.
        onSniffDetected(true, true)
    }

    /**
     * The margin update is posted first and the styling after it, so both run in order on the UI
     * thread.
     */
    private fun onSniffDetected(detected: Boolean, downloadable: Boolean) {
        updateDragViewMargin()
        post {

            if (dragView != null) {
                // A cleared sniff hides the button and returns early, skipping the preference
                // check below, and resets finalShow to true.
                if (!detected) {
                    if (dragView?.finalShow == false) {
                        dragView?.finalShow = true

                    }
                    dragView?.visibility = View.GONE
                    return@post
                }

                if (dragView?.visibility == View.GONE) {
                    dragView?.visibility = View.VISIBLE

                }
                // On YouTube pages a result counts only if no back navigation has been marked; for
                // example, after the back broadcast a YouTube sniff gives a gray button while
                // other sites still get yellow.
                showDownloadButton = if (MediaUrlUtils.isYoutubeUrl(mUrl)) downloadable && !navigatedBack else downloadable
                if (showDownloadButton) {
                    dragView?.visibility = View.VISIBLE

                    dragView?.setBackgroundResource(R.drawable.bg_circle_yellow_new)
                    dragView?.setImageResource(R.drawable.ic_icon_get_app)

                    // A single shake with no repeats draws the eye to the newly active button.
                    val animator = ShakeAnimator.createShakeAnimator(dragView!!, 1f, 5f)
                    animator.repeatCount = 0
                    animator.start()
                    dragView?.visibility = View.VISIBLE

                    if (dragView != null) {
                        // Each active sniff builds and loads the download_button_show placement,
                        // with the device's country code as its source.
                        AdErrorHandler.Builder(context)
                            .setSource(CountryHelper.getCountryCode(AppContextHolder.getContext()))
                            .setPlacement("download_button_show")
                            .build()
                            .load()
                    }

                    val os_jsonObject_params = StatReport.ReportEvent.SegBean().apply {
                        setAction(currentTab?.getContent()?.getCategory()?.name ?: "")
                        setTitle(mWebView?.title)
                        setUrl(mUrl)
                        setHost(UrlUtils.getHost(mUrl))
                        setExt(if (PrivateModeManager.getInstance().isEnabled) "privateModeOn" else "privateModeOff")
                    }

                    AnalyticsProxy.fetchConfigCompat("tvp_sniff_succ", os_jsonObject_params)

                } else {
                    dragView?.setBackgroundResource(R.drawable.bg_circle_gray)
                    dragView?.setImageResource(R.drawable.ic_icon_get_app_black)
                    dragView?.clearAnimation()
                }

            }

            // The stored preference can hide the button even after a successful sniff, and it
            // defaults to showing.
            val needShow = AppPrefs.getBoolean("mmkv_key_need_show_download_button", true)
            if (!needShow) {
                dragView?.visibility = View.GONE
            }
            if (dragView?.finalShow == false) {
                dragView?.finalShow = true
            }

        }
    }

    /**
     * The first 300 ms fade the cover in, shrink it to 0.35 and close a circular reveal from its
     * full height to 0.35 of it. The second 300 ms shrink it to 0.175 and move it up and right
     * toward the URL bar, while the reveal is held at 0.35. A 150 ms fade starts 230 ms later.
     */
    private fun playCoverAnimation() {

        // Set before anything starts, so the download observer holds off until the fade's end
        // handler clears it.
        animating = true
        val animator1 = ObjectAnimator.ofFloat(coverImageView, "alpha", 0f, 1f).apply {
            interpolator = AccelerateInterpolator()
        }

        val animator2 = ObjectAnimator.ofFloat(coverImageView, "scaleX", 1f, 0.35f).apply {
            interpolator = AccelerateInterpolator()
        }
        val animator3 = ObjectAnimator.ofFloat(coverImageView, "scaleY", 1f, 0.35f).apply {
            interpolator = AccelerateInterpolator()
        }
        var animHole: Animator? = null
        coverImageView?.run {
            val cy = this.height
            val cx = this.width
            val radius = cy
            animHole = ViewAnimationUtils.createCircularReveal(
                this,
                cx / 2,
                cy / 2,
                radius.toFloat(),
                radius * 0.35f
            )
        }

        AnimatorSet().apply {
            duration = 300
            playTogether(animator1, animator2, animator3, animHole)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                // The reveal from 0.35 to 0.35 of the height keeps the clip circular while the
                // second phase moves the image.
                override fun onAnimationEnd(p0: Animator) {

                    val revealEnd = coverImageView?.let {
                        ViewAnimationUtils.createCircularReveal(
                            it,
                            it.width / 2,
                            it.height / 2,
                            it.height * 0.35f,
                            it.height * 0.35f
                        )
                    }
                    revealEnd?.duration = 380

                    val animator32 =
                        ObjectAnimator.ofFloat(coverImageView, "scaleX", 0.35f, 0.175f)
                    val animator33 =
                        ObjectAnimator.ofFloat(coverImageView, "scaleY", 0.35f, 0.175f)
                    // The X target is half the screen minus 24 dp; for example, 1080 px at 3 px
                    // per dp gives 540 - 72 = 468.
                    val animator34 = ObjectAnimator.ofFloat(
                        coverImageView, "translationX", 0f,
                        (screenWidth / 2 - DensityUtils.dp2px(context, 48f) / 2).toFloat()
                    )
                        .apply {
                            interpolator = AccelerateInterpolator()
                        }

                    val animator31: ObjectAnimator? = coverImageView?.run {
                        val objectAnimator = ObjectAnimator.ofFloat(
                            coverImageView, "translationY", this.height / 2f + 36,
                            -(DensityUtils.dp2px(this@BrowserView.context, 56f)
                                    + DensityUtils.getStatusBarHeight(this@BrowserView.context) / 2).toFloat()
                        )
                            .apply {
                                interpolator = DecelerateInterpolator()
                            }

                        objectAnimator
                    }

                    AnimatorSet().apply {
                        duration = 300
                        playTogether(animator32, animator33, animator34, animator31)
                    }.run {
                        revealEnd?.start()
                        this.start()
                    }

                    ObjectAnimator.ofFloat(coverImageView, "alpha", 1f, 0f).apply {

                        duration = 150
                    }.run {
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(p0: Animator) {
                            }

                            override fun onAnimationCancel(p0: Animator) {
                            }

                            // Once the fade ends, animating is cleared and the URL-bar animation
                            // started; the zero-length set then puts scale back to 1, X to 0 and Y
                            // to half the height plus 36, while alpha stays 0, so the image is
                            // hidden until the next run.
                            override fun onAnimationEnd(p0: Animator) {
                                animating = false
                                if (!urlBar?.mUrlBarLottie?.isAnimating!!) {
                                    urlBar?.mUrlBarLottie?.playAnimation()

                                }

                                val animator10 =
                                    ObjectAnimator.ofFloat(coverImageView, "scaleX", 0.175f, 1f)
                                val animator12 =
                                    ObjectAnimator.ofFloat(coverImageView, "scaleY", 0.175f, 1f)
                                val animator13 = ObjectAnimator.ofFloat(
                                    coverImageView, "translationX",
                                    (screenWidth / 2 - 72).toFloat(), 0f
                                )
                                val animator11: ObjectAnimator? = coverImageView?.run {
                                    val objectAnimator = ObjectAnimator.ofFloat(
                                        coverImageView, "translationY", 0f, this.height / 2f + 36
                                    )

                                    objectAnimator
                                }

                                AnimatorSet().apply {
                                    duration = 0
                                    playTogether(animator10, animator12, animator13, animator11)
                                }.start()
                            }

                            override fun onAnimationRepeat(p0: Animator) {

                            }
                        })
                        coverImageView?.postDelayed({ start() }, 230)
                    }
                }

                override fun onAnimationRepeat(p0: Animator) {
                }
            })
        }.start()

    }


    /**
     * Without loadIcon, a 64 dp round copy of the cover flies from the given offset to screen
     * width minus 112 dp across and screen height minus 28 dp down, shrinking to 0.35 over 500 ms.
     * A 150 ms fade starts 430 ms in, and its end handler removes the copy, clears animating and
     * plays the URL-bar animation. With loadIcon, only the URL-bar animation is played.
     */
    private fun playIconAnimation(url: String, offsetX: Float, offsetY: Float, loadIcon: Boolean) {
        if (!loadIcon) {
            val targetWidth = DensityUtils.dp2px(AppContextHolder.getContext(), 64f)
            val targetHeight = DensityUtils.dp2px(AppContextHolder.getContext(), 64f)
            val layoutParams =
                FrameLayout.LayoutParams(targetWidth, targetHeight)

            val image = ImageView(context)
            image.layoutParams = layoutParams
            image.bringToFront()
            image.x = offsetX
            image.y = offsetY

            Glide.with(context).load(url)
                .placeholder(R.drawable.bg_download_default_anim)
                .circleCrop()
                .into(image)

            addView(image)
            animatingImage = image
            animating = true
            ObjectAnimator.ofFloat(image, "scaleX", 1f, 0.35f).run {

                val animator1 = this

                val animator2 = ObjectAnimator.ofFloat(animatingImage, "scaleY", 1f, 0.35f)
                val animator3 = ObjectAnimator.ofFloat(
                    animatingImage,
                    "translationX",
                    offsetX,
                    (screenWidth - DensityUtils.dp2px(context, 112f)).toFloat()
                )
                    .apply {
                        interpolator = DecelerateInterpolator()
                    }
                val animator4 = ObjectAnimator.ofFloat(
                    animatingImage,
                    "translationY",
                    offsetY,
                    DensityUtils.getScreenHeight(AppContextHolder.getContext())
                        .toFloat() - DensityUtils.dp2px(AppContextHolder.getContext(), 28f)
                )
                    .apply {
                        interpolator = AccelerateInterpolator()
                    }

                AnimatorSet().apply {
                    duration = 500
                    playTogether(animator1, animator2, animator3, animator4)
                }.start()

                ObjectAnimator.ofFloat(animatingImage, "alpha", 1f, 0f).apply {

                    duration = 150
                }.run {

                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(p0: Animator) {
                        }

                        override fun onAnimationCancel(p0: Animator) {
                        }

                        override fun onAnimationEnd(p0: Animator) {
                            animating = false
                            if (!urlBar?.mUrlBarLottie?.isAnimating!!) {
                                urlBar?.mUrlBarLottie?.playAnimation()
                            }
                            removeView(animatingImage)
                            animatingImage = null
                        }

                        override fun onAnimationRepeat(p0: Animator) {

                        }
                    })
                    animatingImage?.postDelayed({ start() }, 430)
                }
            }
        } else {
            if (!urlBar?.mUrlBarLottie?.isAnimating!!) {
                urlBar?.mUrlBarLottie?.playAnimation()

            }

        }

    }

    fun syncState() {

    }

    fun getOnInputJsInsert(): OnInputJsInsertListener? = onInputJsInsert

    /**
     * Both setters write the same field.
     */
    fun setOnInputJsInsert(onInputJsInsert: OnInputJsInsertListener?) {
        this.onInputJsInsert = onInputJsInsert
    }

    fun setOnInputJsInsertCallback(jsInsert: OnInputJsInsertListener?) {
        onInputJsInsert = jsInsert
    }

    /**
     * Reports that the view can scroll in every direction, so any ancestor that checks
     * canScrollVertically before taking a vertical gesture leaves it to this view.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        return true
    }

    interface OnInputJsInsertListener {
        fun onJsInsert()
    }

    fun loadSearch(
        fragmentBridge: Context?,
        action: String?,
        ext5: String?,
        arrt: String?,
        isCacheValid: Boolean,
        hasShowedTopBox: Boolean,
    ) {
        // The engine comes from the stored index when the list is non-empty, otherwise from the
        // default type; the chain runs only when that name is duckduckgo, ignoring case.
        val name: String? = if (SearchEngineManager.INSTANCE.searchEngines.isNotEmpty()) {
            val engineIndex = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0)
            SearchEngineManager.INSTANCE.searchEngines[engineIndex].name
        } else {
            SearchEngineManager.INSTANCE.defaultType.name
        }

        if (!TextUtils.isEmpty(name)) {
            if ("duckduckgo" == name!!.lowercase(Locale.getDefault())) {
                SearchApi.getInstance().requestWithParams(
                    arrt, null, null,
                    object : DefaultRequestCallback() {

                        // This is the first stage of the chain. A code of 0 with a non-empty list
                        // that holds at least one btList or videoList item goes to the page. Every
                        // other outcome, including an empty response, a JSON error or a failure,
                        // hands off to showTopTextDialog.
                        override fun onResponse(response: String) {
                            LogUtil.d("showTopBoxDialog response onResponse$response")
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    val resultObj = JSONObject(response)
                                    val code = resultObj.getInt("code")
                                    if (code == 0) { // 0 为成功
                                        val data =
                                            resultObj.optJSONObject("data")
                                        if (data == null || data.isNull("list")) { // 没有建议数据
                                            showTopTextDialog(
                                                fragmentBridge,
                                                action,
                                                ext5,
                                                arrt
                                            )
                                        } else {
                                            val jsonArray = data.optJSONArray("list")
                                            if (jsonArray == null || jsonArray.length() <= 0) { // 没有建议数据
                                                showTopTextDialog(
                                                    fragmentBridge,
                                                    action,
                                                    ext5,
                                                    arrt
                                                )
                                            } else {
                                                val type =
                                                    object : TypeToken<List<SugSearchBean.SugV2>>() {}.type
                                                val list = Gson().fromJson<List<SugSearchBean.SugV2>>(
                                                    jsonArray.toString(),
                                                    type
                                                )
                                                if (list != null) {
                                                    var hasVideoOrBt = false
                                                    for (i in list.indices) {
                                                        val sugV2 = list[i]
                                                        if ("btList" == sugV2.type || "videoList" == sugV2.type) {
                                                            hasVideoOrBt = true
                                                        }
                                                    }

                                                    if (hasVideoOrBt) {
                                                        val dataJson = data.toString()
                                                        // Splices the three fields into data's JSON in place
                                                        // of its closing brace, and JSONObject.quote turns a
                                                        // null into an empty JSON string. For example,
                                                        // {"list":[...]} with action a, arrt cats and a null
                                                        // ext5 becomes
                                                        // {"list":[...],"action":"a","arrt":"cats","ext5":""}.
                                                        val ddgData =
                                                            dataJson.substring(0, data.toString().length - 1) +
                                                                    ",\"action\":" + JSONObject.quote(action) +
                                                                    ",\"arrt\":" + JSONObject.quote(arrt) +
                                                                    ",\"ext5\":" + JSONObject.quote(ext5) + "}"
                                                        // The script is run on the main activity's home
                                                        // browser view, not necessarily this instance, and
                                                        // posted because the callback thread is not assumed;
                                                        // a null fragmentBridge ends the chain here with
                                                        // nothing shown.
                                                        if (fragmentBridge != null) {
                                                            val bridge = fragmentBridge as MainActivity
                                                            if (bridge.homeRoot != null
                                                                && bridge.homeRoot!!.getBrowserView() != null
                                                                && bridge.homeRoot!!.getBrowserView()!!.mWebView != null
                                                            ) {
                                                                LogUtil.d("showTopBoxDialog response onResponse jsonSug$ddgData")
                                                                this@BrowserView.post {
                                                                    val homeFragment =
                                                                        (fragmentBridge as MainActivity).homeRoot!!
                                                                            .getBrowserView()!!
                                                                    homeFragment.mWebView!!.evaluateJavascript(
                                                                        "ddgFetch($ddgData)",
                                                                        null
                                                                    )
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        showTopTextDialog(
                                                            fragmentBridge,
                                                            action,
                                                            ext5,
                                                            arrt
                                                        )
                                                    }
                                                } else { // 没有建议数据
                                                    showTopTextDialog(
                                                        fragmentBridge,
                                                        action,
                                                        ext5,
                                                        arrt
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        showTopTextDialog(fragmentBridge, action, ext5, arrt)
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    showTopTextDialog(fragmentBridge, action, ext5, arrt)
                                }
                            } else {
                                showTopTextDialog(fragmentBridge, action, ext5, arrt)
                            }
                        }

                        override fun onFailure(errorCode: Int, errMsg: String) {
                            LogUtil.d("showTopBoxDialog response onFailure$errMsg")
                            showTopTextDialog(fragmentBridge, action, ext5, arrt)
                        }
                    }
                )
            }
        }

    }

    private fun showTopTextDialog(fragmentBridge: Context?, action: String?, ext5: String?, arrt: String?) {
        SearchApi.getInstance().requestHotkeys(arrt, object : DefaultRequestCallback() {

            // This is the second stage. A code of 0 with a non-empty list goes to the page as an
            // interestword entry; a missing or empty list, another code, a JSON error or a failure
            // fall through to showTopSiteDialog. An empty response ends the chain here.
            override fun onResponse(response: String) {
                LogUtil.d("showTopTextDialog response onResponse$response")
                if (!TextUtils.isEmpty(response)) {
                    try {
                        val resultObj = JSONObject(response)
                        val code = resultObj.getInt("code")
                        if (code == 0) {
                            // 0 为成功
                            val data = resultObj.optJSONObject("data")
                            if (data == null || data.isNull("list")) {
                                // 没有建议数据
                                showTopSiteDialog(
                                    fragmentBridge,
                                    action,
                                    ext5,
                                    arrt
                                )
                            } else {
                                val json = data.toString()
                                // Built like ddgData in loadSearch but with type and desc added.
                                // fragmentBridge must be non-null, since its string lookup throws
                                // a NullPointerException that the JSON catch does not handle.
                                val waGrTuJson = json.substring(0, data.toString().length - 1) +
                                        ",\"type\":\"interestword\",\"desc\":\"" +
                                        fragmentBridge!!.getString(R.string.you_may_interested) +
                                        "\",\"action\":" + JSONObject.quote(action) +
                                        ",\"arrt\":" + JSONObject.quote(arrt) +
                                        ",\"ext5\":" + JSONObject.quote(ext5) + "}"
                                // The search word is saved as soon as the data has a list field,
                                // even if that list later turns out to be empty.
                                AppPrefs.putString("mmkv_key_search_related_wd", arrt)
                                val jsonArray = data.optJSONArray("list")
                                if (jsonArray == null || jsonArray.length() <= 0) {
                                    // 没有建议数据
                                    showTopSiteDialog(
                                        fragmentBridge,
                                        action,
                                        ext5,
                                        arrt
                                    )
                                } else {
                                    val bridge = fragmentBridge as MainActivity
                                    if (bridge.homeRoot != null
                                        && bridge.homeRoot!!.getBrowserView() != null
                                        && bridge.homeRoot!!.getBrowserView()!!.mWebView != null
                                    ) {
                                        this@BrowserView.post {
                                            val homeFragment =
                                                (fragmentBridge as MainActivity).homeRoot!!.getBrowserView()!!
                                            homeFragment.mWebView!!.evaluateJavascript(
                                                "ddgFetch($waGrTuJson)",
                                                null
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            showTopSiteDialog(
                                fragmentBridge,
                                action,
                                ext5,
                                arrt
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showTopSiteDialog(fragmentBridge, action, ext5, arrt)
                    }
                }
            }

            override fun onFailure(errorCode: Int, errMsg: String) {
                LogUtil.d("showTopTextDialog response onFailure$errMsg")
                showTopSiteDialog(fragmentBridge, action, ext5, arrt)
            }
        })
    }


    private fun showTopSiteDialog(
        fragmentBridge: Context?,
        action: String?,
        ext5: String?,
        arrt: String?,
    ) {
        SearchApi.getInstance().requestSuggestKeys(arrt, object : DefaultRequestCallback() {
            // This is the last stage. With code 0 and a data object, the data is read into a
            // site-search bean, tagged as searchengine with a description naming its engine, given
            // the caller's fields, and sent to the page as JSON. Any other outcome is only logged.
            override fun onResponse(response: String) {
                LogUtil.d("showTopSiteDialog response onResponse$response")
                if (!TextUtils.isEmpty(response)) {
                    try {
                        val resultObj = JSONObject(response)
                        val code = resultObj.getInt("code")
                        if (code == 0) {
                            // 0 为成功
                            val data =
                                resultObj.optJSONObject("data")
                            if (data != null) {
                                val sugSiteSearchBean =
                                    Gson().fromJson(
                                        data.toString(),
                                        SugSiteSearchBean::class.java
                                    )
                                if (sugSiteSearchBean != null) {
                                    sugSiteSearchBean.setType("searchengine")
                                    sugSiteSearchBean.setDesc(
                                        fragmentBridge!!.getString(
                                            R.string.search_site_content_text,
                                            sugSiteSearchBean.getEngine()
                                        )
                                    )
                                    sugSiteSearchBean.setAction(action)
                                    sugSiteSearchBean.setArrt(arrt)
                                    sugSiteSearchBean.setExt5(ext5)

                                    val bridge =
                                        fragmentBridge as MainActivity
                                    if (bridge.homeRoot != null
                                        && bridge.homeRoot!!.getBrowserView() != null
                                        && bridge.homeRoot!!.getBrowserView()!!.mWebView != null
                                    ) {
                                        val waGrT =
                                            Gson().toJson(sugSiteSearchBean)
                                        // Posted like the other stages and run against the main
                                        // activity's home browser view.
                                        this@BrowserView.post {
                                            val homeFragment =
                                                (fragmentBridge as MainActivity).homeRoot!!.getBrowserView()!!
                                            homeFragment.mWebView!!
                                                .evaluateJavascript("ddgFetch($waGrT)", null)
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(errorCode: Int, errMsg: String) {
                LogUtil.d("showTopSiteDialog response onFailure$errMsg")
            }
        })
    }
}
