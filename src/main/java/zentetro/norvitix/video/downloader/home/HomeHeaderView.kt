/*
 * Builds the home page header: a connection strip with a timer text and two icons, a search field
 * with a rotating hint banner, a language label, and a coin-center button. The parent's scroll
 * offset drives updateScrollProgress, which narrows the search field and cross-fades the strip
 * into the right-hand icon. setTranslationY registers the view on the EventBus while the header
 * sits within the threshold, so FloatingRewardEvent reaches the countdown view. Attaching and
 * detaching add and remove this view as a VpnLinkManager and AdConfigManager listener. Connect and
 * disconnect callbacks then animate the timer text between 24 and 80 dp, and onTimeChanged fills
 * in its text.
 */
package zentetro.norvitix.video.downloader.home

import us.zaltemex.common.app.AppContextHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.unit.AppStateChecker
import com.common.unit.report.StatReport
import com.common.unit.util.DensityUtils
import com.common.unit.util.EventBusUtils
import com.download.corevpn.model.VpnInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavo.ping.VpnLinkManager
import com.valtavo.ping.VpnStateListener
import zentetro.norvitix.download.ytb.view.bannertext.BannerTextView
import zentetro.norvitix.download.ytb.view.bannertext.adapter.TextBannerAdapter
import zentetro.norvitix.calmeto.main.account.activity.SignInActivity
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils
import zentetro.norvitix.video.downloader.activity.WebViewActivity
import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager
import zentetro.norvitix.calmeto.main.adconfigtomato.ConnectTimeListener
import zentetro.norvitix.calmeto.main.reward.floating.CountDownManager
import zentetro.norvitix.calmeto.main.reward.floating.CountDownView
import zentetro.norvitix.calmeto.main.reward.floating.FloatingRewardEvent
import zentetro.norvitix.calmeto.main.search.api.HotkeyCache
import zentetro.norvitix.calmeto.main.settings.SetLanguageActivity
import zentetro.norvitix.calmeto.main.settings.bean.LanguageItem
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.inject.VideoEventTracker
import zentetro.norvitix.video.downloader.locationbar.UrlBarLayout
import zentetro.norvitix.video.downloader.tab.RestoredTab
import zentetro.norvitix.video.downloader.tab.TabController
import zentetro.norvitix.video.downloader.tab.TabView
import zentetro.norvitix.video.logging.SystemBarHelper
import us.zaltemex.common.utils.AppPrefs
import us.zaltemex.common.utils.AssetReader
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.reflect.Type
import kotlin.math.abs

class HomeHeaderView : RelativeLayout, View.OnClickListener, VpnStateListener,
    ConnectTimeListener,TabView {
    /**
     * Pixel sizes are resolved once per instance from the application context. Layout, animation
     * and the scroll threshold all use these values.
     */
    val dp_2 =
        AppStateChecker.dpToPx(AppStateChecker.getApplication(), 2f)
    val dp_8 =
        AppStateChecker.dpToPx(AppStateChecker.getApplication(), 8f)
    val dp_16 =
        AppStateChecker.dpToPx(AppStateChecker.getApplication(), 16f)
    val dp_24 =
        AppStateChecker.dpToPx(AppStateChecker.getApplication(), 24f)
    val dp_48 =
        AppStateChecker.dpToPx(AppStateChecker.getApplication(), 48f)
    val dp_50 =
        AppStateChecker.dpToPx(AppStateChecker.getApplication(), 50f)
    val dp_60 =
        AppStateChecker.dpToPx(AppStateChecker.getApplication(), 60f)
    val dp_64 =
        AppStateChecker.dpToPx(AppStateChecker.getApplication(), 64f)
    val dp_80 =
        AppStateChecker.dpToPx(AppStateChecker.getApplication(), 80f)

    var rlVpn:RelativeLayout
    var rlSearch: RelativeLayout
    var tvLeftTime: TextView
    var vpnIconRight: View
    var vpnIconLeft: View
    val mTaskView: CountDownView
    var search: BannerTextView

    var inLeftIconLayout: RelativeLayout
    var inLeftIconIv: ImageView
    /**
     * This is 50 dp in pixels. updateScrollProgress divides the scroll offset by it to get
     * progress, and setTranslationY treats an absolute translation up to this value as expanded.
     */
    private val threshold = dp_50
    /**
     * Set once by viewResume, so the steps after its guard run only on the first call.
     */
    var resume = false
    var attach = false
    var isExpanded = false
    var textAdapter: TextBannerAdapter? = null

    var mParent: HomePagerNew? = null
    val homeUrlBar: HomeSearchController

    /**
     * The value -1f means no offset has been applied yet, so the first updateScrollProgress call
     * always does its work.
     */
    private var lastTranslation = -1f

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
    }

    init {
        // Inflates into this view, so the findViewById calls below find the header's children.
        // Each `!!` throws if the layout lacks that id.
        LayoutInflater.from(context).inflate(R.layout.layout_home_page_header, this, true)

        // Selects the countdown task before the countdown view is looked up and tagged with
        // "home".
        CountDownManager.instance.initCurTask("video_watchtime_for_daily")

        rlVpn = findViewById(R.id.rl_top)!!
        rlSearch = findViewById(R.id.rl_bottom)!!
        tvLeftTime = findViewById(R.id.tv_conn_time)!!
        vpnIconRight = findViewById(R.id.ic_vpn_right)!!
        vpnIconLeft = findViewById(R.id.ic_vpn_top)!!
        mTaskView = findViewById(R.id.countDownView)!!
        mTaskView.setFrom("home")
        search = findViewById(R.id.search)!!

        // The literal does not fit a positive Int, so it is declared as a Long. toInt() keeps the
        // low 32 bits, which is opaque white in ARGB, and that color is used for both fill and
        // stroke.
        val color: Long = 0xFFFFFFFF
        search.background = AppStateChecker.createBackground(color.toInt(), dp_24, dp_2, color.toInt())

        inLeftIconLayout = findViewById(R.id.url_bar_left_icon_layout)!!
        inLeftIconIv = findViewById(R.id.url_bar_left_icon)!!
        // The banner scrolls only when the hotkey cache has titles. Otherwise search gets no
        // adapter and textAdapter stays null.
        if (HotkeyCache.getInstance().suggestKeyTitles != null) {
            search.setScroll(true)
            val adapter = TextBannerAdapter(
                context, R.layout.item_banner_text,
                HotkeyCache.getInstance().suggestKeyTitles
            )
            textAdapter = adapter
            search.setAdapter(adapter)
        }

        vpnIconRight.setOnClickListener(RightVpnClickListener(this))
        vpnIconLeft.setOnClickListener(LeftVpnClickListener(this))
        findViewById<View>(R.id.billing)!!.setOnClickListener(BillingClickListener.getInstance())
        val urlBar: UrlBarLayout = findViewById(R.id.url_bar_layout)!!
        homeUrlBar = HomeSearchController(urlBar, this)
        setupLanguageClick()
        setupCoinCenterClick()

        lastTranslation = -1f
    }

    fun setLeftIcon(id: Int) {
        if (inLeftIconIv != null) {
            inLeftIconIv!!.setImageResource(id)
        }
    }

    /** The task guide points at the coin timer, so it is shown only while that timer is. */
    fun shouldShowTaskGuide(): Boolean = mTaskView.visibility == View.VISIBLE

    public fun startBannerScroll() {
        search.startAutoScroll()
    }

    public fun stopBannerScroll() {
        search.hideViews();
    }

    /**
     * Does nothing when the offset equals the last one applied. For example, offset 25 dp gives
     * progress 0.5, and offset 0 or less hides the right icon.
     */
    fun updateScrollProgress(offset: Float) {
        if (lastTranslation == -1f || lastTranslation != offset) {
            lastTranslation = offset
            val progress = lastTranslation / threshold
            if (progress > 0) {
                if (vpnIconRight.visibility != View.VISIBLE) {
                    vpnIconRight.visibility = View.VISIBLE
                }
            } else {
                if (vpnIconRight.visibility != View.GONE) {
                    vpnIconRight.visibility = View.GONE
                }
            }
            try {
                val r =
                    (DensityUtils.getScreenWidth(context) - dp_60 - dp_16).toFloat();
                val s =
                    (DensityUtils.getScreenWidth(context) - dp_60 - dp_64).toFloat();
                // If any step below throws, the rest of the width and alpha updates for this
                // offset are skipped.
                val lp = search.layoutParams as LayoutParams
                // Shrinks the search bar from width r to width s as progress goes from 0 to 1
                lp.width =
                    (r * ((1 - s / r) * (1 - progress) + s / r)).toInt()
                search.layoutParams = lp
                // The right icon stays transparent until progress 0.5, then fades in linearly, for
                // example 0.75 → 0.5 and 1 → 1. The strip fades out as 1 − progress.
                vpnIconRight.alpha = (if (progress < 0.5) 0f else progress * 2 - 1f)
                rlVpn.alpha = 1 - progress
            } catch (e: Exception) {

            }
        }
    }

    /**
     * isExpanded makes registration happen once on entering the threshold and unregistration once
     * on leaving it. Onattach and detach rely on this flag to restore the same state.
     */
    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)
        if (abs(translationY) <= threshold) {
            if (!isExpanded) {
                isExpanded = true
                EventBusUtils.register(this)
                // Reports the watch-circle show event each time the header enters the threshold.
                // ext is "yes" only when getLoginStatus returns 256.
                AnalyticsProxy.fetchConfigCompat(
                    "tvp_wz_watch_circle_show",
                    StatReport.ReportEvent.SegBean.SegBeanBuilder()
                        .action("home")
                        .ext(
                            if (UserInfoUtils.getLoginStatus() == 256) "yes" else "no"
                        )
                        .build()
                )
            }
        } else {
            if (isExpanded) {
                isExpanded = false
                EventBusUtils.unregister(this)
            }
        }
    }

    /**
     * This registers and unregisters directly, without checking or updating isExpanded.
     */
    fun showWatchCircle() {
        EventBusUtils.register(this)
    }

    fun hideWatchCircle() {
        EventBusUtils.unregister(this)
    }

    private fun setupCoinCenterClick() {
        findViewById<ImageView>(R.id.coin_center)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty access token opens sign-in with source "main". Any other token opens
                // the task center with source "home".
                if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
                    SignInActivity.start(v?.context, "main");
                } else {
                    WebViewActivity.startTaskCenter(context, "home")
                }
            }
        });
    }

    private fun setupLanguageClick() {
        loadLanguageOptions()
        val textView = findViewById<TextView>(R.id.tv_language)!!
        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                SetLanguageActivity.start(context)
            }
        })
    }

    /**
     * Reads the stored language key, defaulting to "en", and parses the conf_language.txt asset as
     * a JSON list of LanguageItem. The label gets the name of the entry whose key matches
     * case-insensitively. If several entries match, the last one wins; if none match, the layout's
     * text stays.
     */
    private fun loadLanguageOptions() {
        val language = AppPrefs.getString("mmkv_key_language_user_selected", "en")
        val data = AssetReader.readAssetFile(
            AppContextHolder.getContext(), "conf_language.txt"
        )
        val type: Type =
            object : TypeToken<List<LanguageItem?>?>() {}.getType()
        val languageBeans = Gson().fromJson<List<LanguageItem>>(
            data, type
        )
        if (!TextUtils.isEmpty(language) && !languageBeans.isEmpty()) {
            for (item in languageBeans) {
                if (language.equals(item.key, true)) {
                    val textView = findViewById<TextView>(R.id.tv_language)!!
                    textView.text = item.name
                }
            }
        }
    }

    private fun closeSearchIfOpen(): Boolean {
        // Requires the view to be hosted in MainActivity, since the cast throws otherwise.
        val currentView = (context as MainActivity).homeRoot
        // When the home root is showing, reports a search-page show, asks the search fragment for
        // focus, and returns true. Otherwise it returns false and does nothing else.
        if (currentView != null && currentView.isHomeShowing) {
            VideoEventTracker.INSTANCE.reportSearchPageShow("home")
            val root = (context as MainActivity).homeRoot
            if (root != null) {
                val searchGuide = root.searchSource
                if (searchGuide != null) {
                    searchGuide.searchFragment?.requestSearchFocus()
                }
            }
            return true
        }
        return false
    }

    override fun viewResume() {
        // This runs on every call, before the resume guard. Only the first call passes the guard
        // and sets resume.
        val searchOpened = closeSearchIfOpen()
        if (resume) return
        resume = true
        if (searchOpened) return
        if ((context as MainActivity).isReturningFromGrid) return
    }

    override fun viewDestroy() = Unit

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val layoutParams = layoutParams
        if (layoutParams != null) {
            // Fixes the header height to the status bar height plus 114 dp. If layout params are
            // not yet assigned, the height is left unchanged.
            layoutParams.height =
                SystemBarHelper.getStatusBarHeight(context) + AppStateChecker.dpToPx(context, 114f)
        }
        attach = true;
        AnalyticsProxy.onEventWithLabel(AppGlobals.getCurrentActivity(), "sdj_browser", "show", "homepage")
        val currentTab = TabController.getCurrentTab();
        val tabContent = currentTab?.getContent()
        // The light status bar is set only when the current tab's content is a RestoredTab whose
        // native view type is the unknown-type instance.
        if (tabContent is RestoredTab) {
            val nativeViewType = tabContent.nativeViewType
            if (nativeViewType == RestoredTab.NativeViewType.UnknownViewType.instance) {
                SystemBarHelper.setStatusBarLightMode(AppGlobals.getCurrentActivity(), true)
            }
        }
        VpnLinkManager.getInstance().addListener(this);
        AdConfigManager.getInstance().addListener(this)
        // Restores the EventBus registration that onDetachedFromWindow dropped while expanded,
        // since isExpanded itself is not cleared on detach.
        if (isExpanded) {
            EventBusUtils.register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Mirrors onAttachedToWindow, so the managers hold no reference to this view after detach.
        VpnLinkManager.getInstance().removeListener(this);
        AdConfigManager.getInstance().removeListener(this)
        if (isExpanded) {
            EventBusUtils.unregister(this)
        }
    }

    override fun onConnectStart() {

    }

    override fun onPreConnected(vpnInfo: VpnInfo): Long {
        // Returns 0 for every server.
        return 0
    }

    override fun onConnected(vpnInfo: VpnInfo) {
        // Runs only when getVipExpire returns 0. Over 100 ms, each animated value from 24 dp up to
        // 80 dp is passed to ExpandWidthListener with the timer text view.
        if (UserInfoUtils.getVipExpire() == 0L) {
            val tvConnTime = findViewById<TextView>(R.id.tv_conn_time)
            val valueAnimator =
                ValueAnimator.ofInt(dp_24, dp_80).setDuration(100)
            valueAnimator.addUpdateListener(
                ExpandWidthListener(tvConnTime)
            )
            valueAnimator.start()
        }
    }

    override fun onConnecting(vpnInfo: VpnInfo) {

    }

    override fun onDisconnected(vpnInfo: VpnInfo?, isDisconnectByUser: Boolean) {
        // This is the reverse of onConnected, animating from 80 dp down to 24 dp through
        // CollapseWidthListener, under the same check on getVipExpire.
        if (UserInfoUtils.getVipExpire() == 0L) {
            val tvConnTime = findViewById<TextView>(R.id.tv_conn_time)
            val valueAnimator =
                ValueAnimator.ofInt(dp_80, dp_24).setDuration(100)
            valueAnimator.addUpdateListener(
                CollapseWidthListener(tvConnTime)
            )
            valueAnimator.start()
        }
    }

    override fun onTimeChanged(time: String) {

        // The timer text is written only when getVipExpire returns 0. Otherwise the update is
        // ignored.
        if (UserInfoUtils.getVipExpire() == 0L) {
            tvLeftTime.text = time
        }
    }

    override fun onAddTime(second: Long, isSuccess: Boolean, isTimeFull: Boolean) {

    }

    override fun onTimeUp(secondOfAdPerWatch: Long, adCount: Int): Int {
        // Always returns one more than the count it is given, for example 3 → 4.
        return adCount + 1
    }

    override fun onAuth(data: Intent) {

    }

    override fun onError(error: Int, reason: String) {

    }

    override fun setAddButtonEnabled(isUseful: Boolean) {

    }

    override fun onAddButtonText(text: String) {

    }

    override fun onClick(v: View?) {

    }

    override fun onServerListUpdated() {

    }

    /**
     * Delivered on the main thread, and only while this view is registered on the EventBus through
     * the expanded state or showWatchCircle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FloatingRewardEvent) {
        mTaskView.onCountDownEvent(event)
    }

    companion object
}
