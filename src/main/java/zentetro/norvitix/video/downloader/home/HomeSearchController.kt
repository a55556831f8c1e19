/*
 * Configures a home-page search bar and optional header so that search taps, engine-icon taps and
 * the search interstitial ad all end in a shared dismiss step. The constructor does all the
 * wiring. It loads the engine list from stored JSON into SearchEngineManager and keeps the stored
 * icon index inside that list's bounds. It then registers a settings observer that redraws the
 * header icon. The controller's only mutable state is onSearchDismissed, which both the bar click
 * and dismissSearch invoke.
 */
package zentetro.norvitix.video.downloader.home

import android.os.SystemClock
import android.view.MotionEvent
import co.calmeto.lib.ad.AdEventTracker
import co.calmeto.lib.ad.DlAdShowHelper
import co.calmeto.lib.ad.core.AbstractAdListener
import co.calmeto.lib.ad.interstitial.PangleInterstitial
import co.calmeto.lib.ad.showlimit.AdShowHelper
import co.calmeto.lib.ad.showlimit.CountryHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.observable.StickyFlowObserver
import com.sysatro.request.bindLifecycle
import com.google.gson.Gson
import zentetro.norvitix.calmeto.main.search.bean.SiteSearchBean
import zentetro.norvitix.video.downloader.MainActivity
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager
import zentetro.norvitix.video.downloader.locationbar.UrlBarLayout
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.settings.SettingObservable
import zentetro.norvitix.video.downloader.inject.VideoEventTracker
import us.zaltemex.common.app.AppContextHolder
import us.zaltemex.common.utils.AppPrefs
import us.zaltemex.common.utils.ThreadUtils

/**
 * 首页搜索控制器。
 *
 * 负责：
 *  - 控制 [UrlBarLayout] 展示 Idle 样式（首页搜索框未选中态）
 *  - 下发搜索引擎列表并更新左侧搜索引擎图标
 *  - 搜索框 / 搜索引擎图标点击时的广告位触发 + 回调
 *  - 提供 [dismissSearch] 清理 TextView 选中 / 焦点状态
 */
class HomeSearchController(
    val urlBarLayout: UrlBarLayout,
    val headerView: HomeHeaderView?
) {

    /** 搜索条被点击或搜索框状态被清理时的回调 */
    var onSearchDismissed: (() -> Unit)? = null

    init {
        // 首页默认 Idle 样式
        urlBarLayout.curShowType = UrlBarLayout.ShowType.Idle
        // 整个搜索条任意区域点击都触发 onSearchDismissed
        urlBarLayout.inLayout.setOnClickListener { onSearchDismissed?.invoke() }

        // 下发搜索引擎列表
        val searchCfgJson = AppPrefs.getString("mmkv_key_dl_sec_policy_search")
        // Gson returns null when the stored string is null, which sends control to the fallback
        // branch below.
        val searchBean = Gson().fromJson(searchCfgJson, SiteSearchBean::class.java)
        if (searchBean != null) {
            SearchEngineManager.INSTANCE.setSearchEngines(searchBean.list)
            val saveIndex = AppPrefs.getInt(
                "mmkv_key_dl_sec_policy_search_img_id",
                0
            )
            // Keeps the saved icon index usable by the observer's engines[iconIndex] lookup. With
            // 3 engines, a saved index of 3 is reset to 0, while 2 is kept.
            if (saveIndex != 0 && SearchEngineManager.INSTANCE.getSearchEngines().size <= saveIndex) {
                AppPrefs.putInt("mmkv_key_dl_sec_policy_search_img_id", 0)
            }
        } else {
            // Without a stored config, the engine setting falls back to the one with id 1, and the
            // icon index goes back to 0.
            BrowserSettings.instance.setSearchEngineType(SearchEngineManager.SearchEngine.companion.findById(1))
            AppPrefs.putInt("mmkv_key_dl_sec_policy_search_img_id", 0)
        }

        // 搜索引擎图标跟随设置变化
        val observer = StickyFlowObserver<SettingObservable.SearchEngineType, Unit>({ _, param ->
            val engines = SearchEngineManager.INSTANCE.getSearchEngines()
            // A non-empty list means the icon comes from a remote engine entry at the saved index.
            // Otherwise a local resource is used.
            if (engines.isNotEmpty()) {
                val iconIndex = AppPrefs.getInt(
                    "mmkv_key_dl_sec_policy_search_img_id",
                    0
                )
                // Leaves the callback early when there is no header view, so Glide is never called
                // without a target.
                val headerLeftIconIv = headerView?.inLeftIconIv ?: return@StickyFlowObserver
                val options = RequestOptions()
                options.fitCenter()
                options.placeholder(R.drawable.abc_search_switch_default)
                Glide.with(urlBarLayout.context)
                    .load(engines[iconIndex].icon)
                    .apply(options)
                    .into(headerLeftIconIv)
            } else {
                // The icon resource comes from the type carried by the settings change, not from
                // the engine list.
                headerView?.setLeftIcon(param.type.iconResId)
            }
        }).apply {
            // 在主线程回调
            onMain()
        }
        // Ties the observer to the bar's activity and the header icon view, which may be null
        // here, before it is registered.
        observer.bindLifecycle(Lifecycle()
            .bindActivity(urlBarLayout.context)
            .bindView(headerView?.inLeftIconIv))
        SettingObservable.registerObserver(observer)

        // 左侧搜索引擎图标点击 -> 弹出引擎切换面板
        urlBarLayout.inLeftIconLayout.setOnClickListener {
            // The popup is anchored on the whole bar layout, not on the icon that was tapped.
            SearchEngineManager.INSTANCE.showSearchPopup(urlBarLayout.context, urlBarLayout.inLayout)
        }

        // 首页搜索入口：打点 + 插屏广告位触发
        headerView?.search?.setOnClickListener {
            // The expected-show event is reported before the allowance check, so every tap counts
            // once, whether or not an ad follows.
            VideoEventTracker.INSTANCE.reportBrowserHomeSearchClick("home")
            AdEventTracker.reportShowExpected("search_insert")
            if (AdShowHelper.isShowAllowed(urlBarLayout.context, "search_insert")) {
                // This requires the header's context to be a MainActivity, and the cast fails
                // otherwise.
                val activity = headerView?.context as MainActivity
                val helper = DlAdShowHelper.Builder(activity)
                    .withPageKey(CountryHelper.getCountryCode(AppContextHolder.getContext()))
                    .withPlacements("search_insert")
                    .build()
                val adShowResult = helper.showAd()
                if (AdShowHelper.isNativeAd(adShowResult)) {
                    // A Pangle interstitial is handed the activity before it is shown.
                    if (adShowResult is PangleInterstitial) {
                        adShowResult.setActivity(headerView?.context as MainActivity)
                    }
                    // Only a timeout is handled. It clears the search state 500 ms later instead
                    // of at once.
                    adShowResult.listener = object : AbstractAdListener() {
                        override fun onAdTimeout() {
                            ThreadUtils.postDelayed({ dismissSearch() }, 500)
                        }
                    }
                    // When showing fails, the state is cleared and the empty result is reported
                    // with the ad object.
                    if (!AdShowHelper.showAndRecord(adShowResult)) {
                        dismissSearch()
                        AdEventTracker.reportNoShowEmpty(
                            "search_insert",
                            adShowResult
                        )
                    }
                } else {
                    // Each path without an ad clears the search state first and then reports its
                    // own no-show reason.
                    dismissSearch()
                    AdEventTracker.reportNoShow("search_insert")
                }
            } else {
                dismissSearch()
                AdEventTracker.reportNoShowInterval("search_insert")
            }
        }

        // 首页头部搜索引擎图标点击 -> 弹出引擎切换面板
        headerView?.inLeftIconLayout?.setOnClickListener {
            // Re-checks the layout before the non-null assertion, because headerView is read again
            // inside the click.
            if (headerView?.inLeftIconLayout != null) {
                SearchEngineManager.INSTANCE.showSearchPopup(
                    urlBarLayout.context,
                    headerView?.inLeftIconLayout!!
                )
            }
        }
    }

    /** The home search entry's click, which MainActivity runs for the "search" key action. */
    fun searchAction(): () -> Unit = { headerView?.search?.performClick() }

    /** 清理搜索框的触摸 / 选中 / 焦点状态，并触发 [onSearchDismissed] 回调 */
    fun dismissSearch() {
        // The callback fires before the view state is reset, so listeners run while the search
        // view may still be selected or focused.
        onSearchDismissed?.invoke()

        // A synthetic cancel at (0,0), with an event time 100 ms after its down time. It ends any
        // press the search view is still tracking.
        val cancelEvent = MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis() + 100,
            MotionEvent.ACTION_CANCEL,
            0f,
            0f,
            0
        )
        // The event cancels the touch, then the selected flag is dropped and focus is released.
        // Every step is skipped when there is no header view.
        headerView?.search?.dispatchTouchEvent(cancelEvent)
        headerView?.search?.isSelected = false
        headerView?.search?.clearFocus()
    }
}
