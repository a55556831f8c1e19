/*
 * Builds the home screen as a CoordinatorLayout. The constructors inflate a layout, add a header
 * view and a floating subscription view, then fetch channel navigation over the network and build
 * a ViewPager2 with a TabLayout from it. The show, hide and expand methods drive the info-flow
 * container through its TestBehavior2 behavior. The TabView callbacks viewResume and viewPause
 * share the resume flag, which decides whether the header resumes and a channel-show event is
 * reported. While attached to a window, the view listens to VpnLinkManager and refreshes
 * AdConfigManager on some VPN state changes.
 */
package zentetro.norvitix.video.downloader.home

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.common.unit.AppStateChecker
import com.common.unit.net.DefaultRequestCallback
import com.common.unit.report.StatReport.ReportEvent
import com.common.unit.util.ToastUtils
import com.download.corevpn.model.VpnInfo
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.valtavo.ping.VpnLinkManager
import com.valtavo.ping.VpnStateListener
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils
import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager
import zentetro.norvitix.calmeto.main.api.HttpApi
import zentetro.norvitix.calmeto.main.reward.RewardManager
import zentetro.norvitix.calmeto.main.start.MainData
import zentetro.norvitix.calmeto.main.subscribe.Subscribe
import zentetro.norvitix.calmeto.main.subscribe.SubscribeListener
import zentetro.norvitix.calmeto.main.subscribe.SubscribeUiHelper
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.home.contentflow.ChannelNavManager
import zentetro.norvitix.video.downloader.home.contentflow.adapter.ContentFlowAdapter
import zentetro.norvitix.video.downloader.home.search.HomeSearchSource
import zentetro.norvitix.video.downloader.inject.VideoEventTracker
import zentetro.norvitix.video.downloader.tab.RestoredTab
import zentetro.norvitix.video.downloader.tab.TabController
import zentetro.norvitix.video.downloader.tab.TabView
import zentetro.norvitix.video.logging.SystemBarHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import us.zaltemex.common.utils.AppPrefs

/**
 * Home page view: header view plus the home info flow container, whose behavior is TestBehavior2.
 */
class HomePagerNew : CoordinatorLayout, View.OnClickListener, VpnStateListener, TabView {

    /**
     * TAG is the tag for this view's Log.d calls.
     */
    companion object {
        private const val TAG: String = "HomePagerNew"
    }

    /**
     * Set in viewResume and cleared in viewPause, so the resume work runs once per pause/resume
     * cycle.
     */
    var resume: Boolean = false
    /**
     * Both constructors set this to false, and onAttachedToWindow sets it to true.
     */
    var attach: Boolean
    var fastEntry: ViewGroup? = null
    var mHomeRoot: HomeContainer? = null
    var mHeaderView: HomeHeaderView? = null
    var mTaskGuideView: TextView? = null
    var vpnGuideShown: Boolean
    private var pendingFlag: Boolean = false
    /**
     * Non-null exactly while the floating subscription view is a child of this layout;
     * updateVipIcon adds and removes it.
     */
    private var bottomTemplateView: View? = null
    lateinit var inLeftIconLayout: RelativeLayout
    private var contentAdapter: ContentFlowAdapter? = null
    /**
     * Assigned in setupChannelViewPager just before it is registered on the pager.
     */
    private lateinit var onPageChangeCallback: ViewPager2.OnPageChangeCallback
    private var homeViewPager: ViewPager2? = null
    private lateinit var tlHome: TabLayout
    /**
     * Pixel sizes are computed once per instance from the application's display density; dp_8 and
     * dp_100 position the task guide.
     */
    val dp_2: kotlin.Int = AppStateChecker.dpToPx(AppStateChecker.getApplication(), 2f)
    val dp_20: kotlin.Int = AppStateChecker.dpToPx(AppStateChecker.getApplication(), 20f)
    val dp_8: kotlin.Int = AppStateChecker.dpToPx(AppStateChecker.getApplication(), 8f)
    val dp_16: kotlin.Int = AppStateChecker.dpToPx(AppStateChecker.getApplication(), 16f)
    val dp_24: kotlin.Int = AppStateChecker.dpToPx(AppStateChecker.getApplication(), 24f)
    val dp_48: kotlin.Int = AppStateChecker.dpToPx(AppStateChecker.getApplication(), 48f)
    val dp_64: kotlin.Int = AppStateChecker.dpToPx(AppStateChecker.getApplication(), 64f)
    val dp_100: kotlin.Int = AppStateChecker.dpToPx(AppStateChecker.getApplication(), 100f)
    /**
     * An x/y pair; getGridSiteTop returns index 1, and both entries start at 0.
     */
    val gridSiteLocation: kotlin.IntArray = kotlin.IntArray(2)
    var panelHeight: kotlin.Int = -1
    var prevOffset: kotlin.Float = -1f
    lateinit var homeInfoFlowContainer: ViewGroup
    /**
     * This is a val taken from the header in the constructors, so mHeaderView must already exist
     * at that point.
     */
    val homeUrlBar: HomeSearchController

    /**
     * Order matters: the layout is inflated before findViewById, and initHeaderView runs before
     * addView and homeUrlBar because both read mHeaderView. Since children draw in the order they
     * are added, the header, added after any floating view from updateVipIcon, draws above it.
     * loadChannelNav runs last and builds the pager asynchronously.
     */
    constructor(context: Context) : super(context) {
        attach = false
        vpnGuideShown = false
        LayoutInflater.from(getContext()).inflate(R.layout.home_page_layout_new2, this, true)
        homeInfoFlowContainer = findViewById(R.id.HomeInfoFlowContainer)!!
        initHeaderView()
        updateVipIcon()
        addView(mHeaderView)
        homeUrlBar = mHeaderView?.homeUrlBar!!
        loadChannelNav()
    }

    /**
     * This is the XML-inflation path and runs the same steps in the same order as the
     * single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        attach = false
        vpnGuideShown = false
        LayoutInflater.from(getContext()).inflate(R.layout.home_page_layout_new2, this, true)
        homeInfoFlowContainer = findViewById(R.id.HomeInfoFlowContainer)!!
        initHeaderView()
        updateVipIcon()
        addView(mHeaderView)
        homeUrlBar = mHeaderView?.homeUrlBar!!
        loadChannelNav()
    }

    private fun initHeaderView() {
        // The header is created only once, so repeated calls leave the existing instance
        // untouched.
        if (mHeaderView == null) {
            mHeaderView = HomeHeaderView(getContext()).also {
                it.id = R.id.home_header_view
                // The -1 and -2 arguments are MATCH_PARENT width and WRAP_CONTENT height, and the
                // bottom margin leaves room for the bottom menu bar. The header has no parent yet,
                // so its rootView is the header itself.
                val layoutParams = FrameLayout.LayoutParams(-1, -2)
                layoutParams.bottomMargin =
                    getContext().resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height)
                it.rootView.layoutParams = layoutParams
                it.mParent = this
            }
        }
    }

    /**
     * Adds a one-off guide label at most once. It returns early if the label already exists or the
     * header declines, then shows a reward toast and clears the preference key.
     */
    fun showTaskGuide() {
        if (mTaskGuideView != null) {
            return
        }
        if (mHeaderView == null || !mHeaderView!!.shouldShowTaskGuide()) {
            return
        }
        mTaskGuideView = TextView(getContext())
        mTaskGuideView!!.text = getContext().getString(R.string.task_guide_text)
        mTaskGuideView!!.setTextColor(-1)
        mTaskGuideView!!.textSize = 10f
        mTaskGuideView!!.background = getContext().getDrawable(R.drawable.task_guide_bg)
        val layoutParams = LayoutParams(-2, -2)
        layoutParams.marginStart = dp_8
        // Places the label below the header and follows the header's current offset. For example,
        // with dp_100 = 300 px, a status bar of 72 and translationY = -120, topMargin = 300 + 72 -
        // 120 = 252.
        layoutParams.topMargin =
            dp_100 + MainData.statusBarHeight - Math.abs(mHeaderView!!.translationY.toInt())
        addView(mTaskGuideView, layoutParams)
        // The toast text is a format string filled with RewardManager's maxScore.
        ToastUtils.showShortToast(
            getContext(),
            java.lang.String.format(
                getContext().getString(R.string.toast_get_new_user_reward_fail),
                RewardManager.getInstance().maxScore)
        )
        AppPrefs.putBoolean("mmkv_key_need_show_task_guide", false)
    }

    /**
     * A positive VIP expiry removes the floating view. Otherwise the view is added once, and only
     * when the "vip_float_icon" subscribe config exists. For example, a non-VIP user with no
     * config gets nothing, and a later call can still add the view.
     */
    fun updateVipIcon() {
        if (UserInfoUtils.getVipExpire() > 0) {
            if (bottomTemplateView != null) {
                removeView(bottomTemplateView)
                bottomTemplateView = null
            }
            return
        }
        if (bottomTemplateView != null) {
            return
        }
        val listener: Subscribe? = SubscribeListener.getInstance(getContext()).getSubscribeConfig("vip_float_icon", false)
        if (listener != null) {
            bottomTemplateView = LayoutInflater.from(getContext()).inflate(
                R.layout.home_page_layout_bottom_template, null, false)
            val layoutParams = LayoutParams(-2, -2)
            layoutParams.gravity = SubscribeUiHelper.getDefaultGravity()
            layoutParams.bottomMargin =
                AppStateChecker.dpToPx(AppStateChecker.getApplication(), 40f)
            val imageView: ImageView? = bottomTemplateView?.findViewById<ImageView>(R.id.template_bg)
            if (imageView != null) {
                val imgStyle: String? = listener.iconStyle
                // An iconStyle of "-1" or null keeps the layout's own image. Otherwise Glide loads
                // it, using the bundled drawable as both placeholder and error fallback.
                if (imgStyle != null && "-1" != imgStyle) {
                    Glide.with(this)
                        .load(imgStyle)
                        .placeholder(R.drawable.tempalte_home_bottom_img)
                        .error(R.drawable.tempalte_home_bottom_img)
                        .into((imageView as ImageView))
                }
            }
            addView(bottomTemplateView, layoutParams)
        }
    }

    fun removeTaskGuide() {
        if (mTaskGuideView != null) {
            removeView(mTaskGuideView)
            mTaskGuideView = null
        }
    }

    /**
     * The next three methods assume the container's behavior is a TestBehavior2; a missing or
     * different behavior makes the cast throw.
     */
    fun showHomeInfoFlow(isVpnToggle: kotlin.Boolean) {
        val checkLayOutParams: CoordinatorLayout.LayoutParams = homeInfoFlowContainer.layoutParams as CoordinatorLayout.LayoutParams
        (checkLayOutParams.behavior as TestBehavior2).showInfoFlow(isVpnToggle)
        Log.d(TAG, "showHomeInfoFlow: $isVpnToggle")
    }

    /**
     * Hiding the flow is done by asking the behavior to show the header VPN area.
     */
    fun hideHomeInfoFlow() {
        val checkLayOutParams: CoordinatorLayout.LayoutParams = homeInfoFlowContainer.layoutParams as CoordinatorLayout.LayoutParams
        (checkLayOutParams.behavior as TestBehavior2).showHeaderVpn()
    }

    /**
     * Uses the behavior's instant variant, showVpnInstantly.
     */
    fun expandHomeInfoFlow() {
        val checkLayOutParams: CoordinatorLayout.LayoutParams = homeInfoFlowContainer.layoutParams as CoordinatorLayout.LayoutParams
        (checkLayOutParams.behavior as TestBehavior2).showVpnInstantly()
    }

    /**
     * Does nothing until setupChannelViewPager has created the adapter.
     */
    fun refreshChannels() {
        contentAdapter?.refreshFragments()
    }

    /**
     * Tells the adapter which page is current; this does nothing before the pager exists.
     */
    fun notifyCurrentChannel() {
        homeViewPager?.let { viewPager2: ViewPager2 ->
            contentAdapter?.notifyFragmentSelected(viewPager2.currentItem)
        }
    }

    /**
     * Passes the current page to notifyFragmentUnselected.
     */
    fun notifyChannelReselected() {
        homeViewPager?.let { viewPager2: ViewPager2 ->
            contentAdapter?.notifyFragmentUnselected(viewPager2.currentItem)
        }
    }

    /**
     * Runs from the constructors. If saveChannelNav rejects the server response, the cached string
     * under "mmkv_key_channel_nav" is saved instead. Both outcomes then build the pager on the
     * main thread, because the pager and tabs are views. GlobalScope is not bound to this view, so
     * the setup can still run after the view is detached.
     */
    private fun loadChannelNav() {
        HttpApi.getChannelNav(object : DefaultRequestCallback() {
            override fun onResponse(response: String) {
                if (!ChannelNavManager.getInstance().saveChannelNav(response)) {
                    ChannelNavManager.getInstance().saveChannelNav(AppPrefs.getString("mmkv_key_channel_nav"))
                }
                GlobalScope.launch(Dispatchers.Main) {
                    setupChannelViewPager()
                }
            }

            override fun onFailure(code: kotlin.Int, errMsg: String) {
                // On failure the cached navigation is loaded and the pager is set up from it.
                ChannelNavManager.getInstance().saveChannelNav(AppPrefs.getString("mmkv_key_channel_nav"))
                GlobalScope.launch(Dispatchers.Main) {
                    setupChannelViewPager()
                }
            }
        })
    }

    /**
     * Each call creates a fresh adapter and reattaches the tabs. The context must be a
     * FragmentActivity, or the cast throws.
     */
    fun setupChannelViewPager() {
        val activity = getContext() as FragmentActivity
        contentAdapter = ContentFlowAdapter(activity, "main_page")
        homeViewPager = findViewById<ViewPager2>(R.id.vp_home)
        tlHome = findViewById<TabLayout>(R.id.tl_home)!!
        homeViewPager?.let { viewPager2: ViewPager2 ->
            viewPager2.isSaveEnabled = false
            viewPager2.adapter = contentAdapter
            onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: kotlin.Int) {
                }
            }
            contentAdapter?.let {
                viewPager2.registerOnPageChangeCallback(onPageChangeCallback)
                // Keeps every channel page alive; for example, 5 channels give a limit of 5. With
                // no channels, the limit becomes -1, ViewPager2's default value, because it
                // rejects 0.
                if (contentAdapter?.itemCount!! > 0) {
                    viewPager2.offscreenPageLimit = it.itemCount
                } else {
                    viewPager2.offscreenPageLimit = -1
                }
                // attach() creates one tab per adapter item, so it must run before the loop below
                // calls getTabAt.
                TabLayoutMediator(tlHome, viewPager2) { tab: TabLayout.Tab, position: kotlin.Int ->
                    tab.text = it.getPageTitle(position)
                }.attach()
                val tabCount = it.itemCount
                for (i in 0 until tabCount) {
                    // Tab 0 gets the selected style by hand, because the selection listener is
                    // added only after this loop.
                    tlHome.getTabAt(i)?.setCustomView(R.layout.item_home_tab)
                    tlHome.getTabAt(i)?.customView?.findViewById<TextView>(R.id.home_tab_text)?.let { textView ->
                        textView.text = it.getPageTitle(i)
                        if (i == 0) {
                            textView.setTextColor(-14540254)
                            textView.textSize = 15f
                            textView.setTypeface(Typeface.DEFAULT_BOLD)
                        }
                    }
                    // A click reports the channel key and a 1-based position. Analytics exceptions
                    // are swallowed so that a tab click cannot crash.
                    tlHome.getTabAt(i)?.view?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            try {
                                val seg = ReportEvent.SegBean()
                                seg.setAction(it.getPageKey(i))
                                // The ext value is 1-based, so the first tab reports "1".
                                seg.setExt((i + 1).toString() + "")
                                AnalyticsProxy.fetchConfig("tvp_browser_channel_click", seg)
                            } catch (e: java.lang.Exception) {
                            }
                        }
                    })
                }
                // On selection, the tab gets bold 15sp text and a channel-show event is sent; a
                // null tab falls back to position 0.
                tlHome.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        tab?.customView?.findViewById<TextView>(R.id.home_tab_text)?.let { textView ->
                            textView.setTextColor(-14540254)
                            textView.textSize = 15f
                            textView.setTypeface(Typeface.DEFAULT_BOLD)
                        }
                        try {
                            val seg = ReportEvent.SegBean()
                            seg.setAction(it.getPageKey(tab?.position ?: 0))
                            seg.setExt(((tab?.position ?: 0) + 1).toString() + "")
                            AnalyticsProxy.fetchConfig("tvp_browser_channel_show", seg)
                        } catch (e: java.lang.Exception) {
                        }
                    }

                    // An unselected tab returns to regular 14sp text in the secondary color.
                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        tab?.customView?.findViewById<TextView>(R.id.home_tab_text)?.let { textView ->
                            textView.setTextColor(-10066330)
                            textView.textSize = 14f
                            textView.setTypeface(Typeface.DEFAULT)
                        }
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }
                })
                // The pager and tabs become visible only once they are fully wired.
                viewPager2.visibility = View.VISIBLE
                tlHome.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Logs the homepage show and switches the status bar to light mode when the current tab's
     * content is a RestoredTab of unknown native type. It then registers for VPN events;
     * onDetachedFromWindow removes this registration.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attach = true
        AnalyticsProxy.onEventWithLabel(AppGlobals.getCurrentActivity(),
            "sdj_browser", "show", "homepage")
        (TabController.getCurrentTab()?.getContent() as? RestoredTab)?.let { view: RestoredTab ->
            if (view.getNativeViewType() == RestoredTab.NativeViewType.UnknownViewType.instance) {
                SystemBarHelper.setStatusBarLightMode(AppGlobals.getCurrentActivity(), true)
            }
        }
        VpnLinkManager.getInstance().addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        VpnLinkManager.getInstance().removeListener(this)
    }

    /**
     * Logs the gridSiteLocation pair whenever window focus changes.
     */
    override fun onWindowFocusChanged(hasWindowFocus: kotlin.Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        Log.d(TAG, "hjy:onWindowFocusChanged: 1 = " + gridSiteLocation[0] + "/" + gridSiteLocation[1] )
    }

    override fun onSizeChanged(w: kotlin.Int, h: kotlin.Int, oldw: kotlin.Int, oldh: kotlin.Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Returns the y entry of gridSiteLocation.
     */
    fun getGridSiteTop(): kotlin.Int {
        return gridSiteLocation[1]
    }

    /**
     * closeSearchIfShown runs on every call, even when already resumed. resume is set before the
     * search and grid checks, so those early returns also mark the view resumed and skip the
     * report and header resume until the next viewPause. For example, pause, then resume with
     * search open, then resume again: the second resume does nothing beyond closing search.
     */
    override fun viewResume() {
        val interceptActionBySearch: kotlin.Boolean = closeSearchIfShown()
        if (resume) {
            return
        }
        resume = true
        if (interceptActionBySearch) {
            return
        }
        if ((getContext() as MainActivity).isReturningFromGrid) {
            return
        }
        reportChannelShow()
        resumeHeader()
    }

    /**
     * Reports the current page key with a 1-based position. It does nothing before the pager
     * exists, and exceptions are swallowed.
     */
    fun reportChannelShow() {
        try {
            homeViewPager?.let {
                val segBean = ReportEvent.SegBean()
                segBean.setAction(contentAdapter?.getPageKey(it.currentItem))
                segBean.setExt((it.currentItem + 1).toString())
                AnalyticsProxy.fetchConfig("tvp_browser_channel_show", segBean)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * If the activity's home container reports isHomeShowing, this logs a search-page show,
     * finishes the search fragment and returns true, so that viewResume stops there.
     */
    private fun closeSearchIfShown(): kotlin.Boolean {
        val homeContainer: HomeContainer? = (getContext() as MainActivity).homeRoot
        if (homeContainer != null && homeContainer.isHomeShowing) {
            VideoEventTracker.INSTANCE.reportSearchPageShow("home")
            val searchSource2: HomeSearchSource? = (getContext() as MainActivity).homeRoot?.searchSource
            searchSource2?.let { it.searchFragment?.finishSearch() }
            return true
        }
        return false
    }

    /**
     * Clearing resume lets the next viewResume run in full.
     */
    override fun viewPause() {
        resume = false
        pauseHeader()
    }

    /**
     * Back from the full-screen page laid over the home page (the search page, which the caller
     * has just closed): the home tab shows its feed again and the header resumes.
     */
    fun closeBrowser() {
        (getContext() as MainActivity).homeRoot?.resetToHome()
        resumeHeader()
    }

    fun resumeHeader() {
        mHeaderView?.viewResume()
    }

    fun pauseHeader() {
        mHeaderView?.viewPause()
    }

    /**
     * Connected, connecting and error each refresh AdConfigManager; the other VPN callbacks do
     * nothing.
     */
    override fun onConnected(info: VpnInfo) {
        AdConfigManager.getInstance().refresh()
    }

    override fun onDisconnected(info: VpnInfo?, notConnected: kotlin.Boolean) {
    }

    override fun onConnecting(info: VpnInfo) {
        AdConfigManager.getInstance().refresh()
    }

    override fun onError(code: kotlin.Int, message: String) {
        AdConfigManager.getInstance().refresh()
    }

    override fun onConnectStart() {
    }

    override fun onServerListUpdated() {
    }

    override fun onAuth(intent: Intent) {
    }

    override fun onPreConnected(info: VpnInfo): kotlin.Long {
        return 0
    }

    fun getSearchBottom(): kotlin.Int {
        return 0
    }

    override fun onClick(v: View) {
    }

    override fun viewDestroy() {
    }
}
