/*
 * Hosts the app's main screen and ties together the home UI, the VPN link, the tab-switching
 * overlays and launch intents. onCreate first runs handleLaunchRedirect and may finish at once.
 * Otherwise it releases any older live instance, builds the HomeContainer, registers the
 * VpnListener with VpnLinkManager, a connectivity receiver and EventBus, and routes the launch
 * intent; onNewIntent routes later intents through the same handleIntent. VpnListener relays link
 * callbacks to VpnManager and keeps the vpnConnecting flag that onResume and onError consult. The
 * list and grid tab switchers are overlays whose animating flags block a second open or close
 * while one runs, and onDestroyImpl undoes the registrations once, guarded by destroyedFlag.
 */
package zentetro.norvitix.video.downloader

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.calmeto.lib.ad.AdErrorHandler
import co.calmeto.lib.ad.showlimit.AdLog
import co.calmeto.lib.ad.showlimit.CountryHelper
import com.common.unit.AnalyticsLogger
import com.common.unit.DeviceUtils
import com.common.unit.AppLogger
import com.common.unit.MIntent
import com.common.unit.SafeHandler
import com.common.unit.net.DefaultRequestCallback
import com.common.unit.report.StatReport.ReportEvent.SegBean
import com.common.unit.util.LifecycleUtils
import com.common.unit.util.EventBusUtils
import com.common.unit.util.StatusBarUtils
import com.download.corevpn.ACVpnService
import com.download.corevpn.GeoLocator
import com.download.corevpn.VpnNotifier
import com.download.corevpn.model.VpnInfo
import com.download.corevpn.model.VpnServer
import com.google.android.material.textfield.TextInputEditText
import com.tx.webkit.WebView
import com.tx.webkit.extension.SdkManager
import com.tx.webkit.extension.WebviewResultHandler
import com.valtavo.ping.StatReporter
import com.valtavo.ping.VpnLinkManager
import com.valtavo.ping.VpnStateListener
import io.reactivex.rxjava3.disposables.CompositeDisposable
import zentetro.norvitix.calmeto.main.SessionManager
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils
import zentetro.norvitix.calmeto.main.account.vip.VipInfoHandler
import zentetro.norvitix.calmeto.main.account.vip.VipInfoManager
import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager
import zentetro.norvitix.calmeto.main.ads.AdShowHelper
import zentetro.norvitix.calmeto.main.api.ApiUrls
import zentetro.norvitix.calmeto.main.api.HttpApi
import zentetro.norvitix.calmeto.main.config.AppSwitches
import zentetro.norvitix.calmeto.main.details.VideoDetailsActivity
import zentetro.norvitix.calmeto.main.details.floating.FloatingWindowHelper
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents
import zentetro.norvitix.calmeto.main.reward.floating.CountDownManager
import zentetro.norvitix.calmeto.main.search.api.HotkeyCache
import zentetro.norvitix.calmeto.main.start.DvbApplication
import zentetro.norvitix.calmeto.main.start.MainData
import zentetro.norvitix.video.downloader.review.ReviewPrompter
import zentetro.norvitix.video.downloader.activity.ServerSelActivity
import zentetro.norvitix.calmeto.main.subscribe.SubscribeListener
import zentetro.norvitix.calmeto.main.subscribe.SubscribeManager
import zentetro.norvitix.calmeto.main.update.UpdateChecker
import zentetro.norvitix.calmeto.main.language.LanguageHelper
import zentetro.norvitix.calmeto.main.language.ResourceStrings
import zentetro.norvitix.calmeto.main.view.FixDefaultDialog
import zentetro.norvitix.calmeto.main.view.LaunchPromptDialog
import zentetro.norvitix.calmeto.main.view.SetDefaultDialog
import zentetro.norvitix.calmeto.main.view.TutorialGuideView
import zentetro.norvitix.video.downloader.dialog.QuitAppDialog
import zentetro.norvitix.video.downloader.dialog.ServerListGuideDialog
import zentetro.norvitix.video.downloader.download.base.DownloadManager
import zentetro.norvitix.video.downloader.guide.SnifferGuideDialog
import zentetro.norvitix.video.downloader.guide.SnifferHostManager
import zentetro.norvitix.video.downloader.home.BottomBarManager
import zentetro.norvitix.video.downloader.home.BrowserView
import zentetro.norvitix.video.downloader.home.HomeContainer
import zentetro.norvitix.video.downloader.home.HomeEvent
import zentetro.norvitix.video.downloader.home.HomeHeaderView
import zentetro.norvitix.video.downloader.locationbar.UrlBarLayout
import zentetro.norvitix.video.downloader.prompt.LaunchPromptManager
import zentetro.norvitix.video.downloader.report.TabReport
import zentetro.norvitix.video.downloader.session.ClosedTabStore
import zentetro.norvitix.video.downloader.shorts.preload.PreloadManager
import zentetro.norvitix.video.downloader.tab.NativeViewProvider
import zentetro.norvitix.video.downloader.tab.Tab
import zentetro.norvitix.video.downloader.tab.TabController
import zentetro.norvitix.video.downloader.tab.TabContent
import zentetro.norvitix.video.downloader.tab.TabSwitcherRoot
import zentetro.norvitix.video.downloader.tab.grid.GridTabSwitcher
import zentetro.norvitix.video.downloader.ui.UiCache
import zentetro.norvitix.video.storage.util.FileUtils
import zentetro.norvitix.video.downloader.vpn.VpnManager
import zentetro.norvitix.video.downloader.download.base.StorageManager
import zentetro.norvitix.video.storage.permission.PermissionManager
import zentetro.norvitix.calmeto.main.language.ChannelUtils
import zentetro.norvitix.video.logging.SystemBarHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import us.zaltemex.common.app.AppContextHolder
import us.zaltemex.common.utils.AppPrefs
import us.zaltemex.common.utils.DeviceRegionUtil

/**
 * The lifecycle flags here work in pairs: stoppedFlag is set by onStop and cleared by onResume,
 * resumedFlag and isResumedState follow onResume and onPause, and destroyedFlag is set both by a
 * launch redirect and by onDestroyImpl.
 */
class MainActivity : TxActivity() {

    private var connectFlag = false
    /**
     * Read through isStoppedState. onError uses it to skip cancelling the VPN notification when a
     * connect attempt fails while the activity is stopped.
     */
    private var stoppedFlag = false
    /**
     * onResume leaves the connecting UI in place while this is true. onError skips cancelling the
     * notification only when this was true and the activity is stopped.
     */
    private var vpnConnecting = false

    private var vipInfoHandler: VipInfoHandler? = null
    private var pendingSkip = false

    /**
     * Receives link callbacks from VpnLinkManager and relays them to VpnManager's dispatch
     * methods, casting each server to VpnServer. Along the way it tracks vpnConnecting and times
     * each attempt for the failure reports.
     */
    private inner class VpnListener : VpnStateListener {
        /**
         * Set in onConnecting. onDisconnected and onError subtract it from the current time to
         * report how long the attempt ran; for example, a failure 4500 ms after onConnecting
         * reports 4500.
         */
        private var connectStartTime: Long = 0

        private fun logVpnEvent(s: String) {
            AppLogger.d("vpn", "201215r-VPN Demo$s")
        }

        override fun onConnectStart() {
            // onConnectStart and onConnecting both raise vpnConnecting. onConnected, onDisconnected and
            // onError clear it.
            vpnConnecting = true
        }

        /**
         * The auth intent is started with request code 1, so the user's answer arrives in
         * onActivityResult. That method connects to the selected server on approval, and
         * disconnects and reports on refusal.
         */
        override fun onAuth(intent: Intent) {
            logVpnEvent("VPN onAuth")
            startActivityForResult(intent, 1)
            VpnManager.getInstance().dispatchAuth(intent)
        }

        /**
         * A null server skips the VpnManager dispatch but still marks the attempt as running and
         * restarts its timer.
         */
        override fun onConnecting(server: VpnInfo?) {
            logVpnEvent("VPN onConnecting to $server")
            vpnConnecting = true
            if (server != null) {
                VpnManager.getInstance().dispatchConnecting(server as VpnServer)
            }
            connectStartTime = System.currentTimeMillis()
        }

        /**
         * Forwards the server, which may be null, to VpnManager and always returns 0 to the link
         * manager.
         */
        override fun onPreConnected(server: VpnInfo?): Long {
            VpnManager.getInstance().dispatchPreConnected(server as VpnServer?)
            return 0
        }

        override fun onConnected(currentServer: VpnInfo) {
            logVpnEvent("VPN onConnected ServerItem =$currentServer")
            // When the activity is no longer alive, this returns before dispatching, logging or
            // clearing vpnConnecting, so the flag keeps its value in that case.
            if (!LifecycleUtils.isActivityAlive(this@MainActivity)) {
                return
            }
            VpnManager.getInstance().dispatchConnected(currentServer as VpnServer)
            AnalyticsLogger.logEventWithParam("dl_vpn_connect_success", "service", currentServer.host)
            homeRoot?.onVpnConnected()
            vpnConnecting = false
        }

        /**
         * Also runs as the first half of a server switch, because the VpnStartLinkEvent handler
         * disconnects a live link and marks the link manager as switching.
         */
        override fun onDisconnected(server: VpnInfo?, notConnected: Boolean) {
            AdLog.warn("vpnLink", "Main onDisconnected")
            // While switching, every pending uiHandler task is dropped and a reconnect is posted
            // 1000 ms later. It targets the server that pickNonVipServer returns at that moment
            // and uses the current auto mode. Returning here skips the failure report, the guide
            // dialog dismissal and the disconnect dispatch.
            if (VpnLinkManager.getInstance().isSwitching()) {
                uiHandler.removeCallbacksAndMessages(null)
                uiHandler.postDelayed({
                    this@MainActivity.startVpnConnect(
                        VpnLinkManager.getInstance().pickNonVipServer(), VpnLinkManager.getInstance().isAutoMode()
                    )
                }, 1000)

                return
            }

            serverGuideDialog?.dismiss()
            logVpnEvent("VPN onDisconnected isConnecting$vpnConnecting")
            // When notConnected is true, the attempt is reported as failed with the time since
            // onConnecting. The action is "other" if the link manager lists at least one server
            // (say 3), and "no server" if its list is null or empty.
            if (notConnected) {
                StatReporter.postConnectStatus(this@MainActivity, 2, 0L)
                val servers = VpnLinkManager.getInstance().getServerList()
                val customParams = SegBean()
                customParams.setAction(if (servers != null && servers.size > 0) "other" else "no server")
                customParams.setSegTimes((System.currentTimeMillis() - connectStartTime))
                AnalyticsProxy.fetchConfig("tvp_vpn_connect_fail", customParams)
            }
            // Drops every task still queued on uiHandler, such as a pending region dialog post or
            // a reconnect queued by an earlier switch, before the disconnect is dispatched.
            uiHandler.removeCallbacksAndMessages(null)
            VpnManager.getInstance().dispatchDisconnected(server as VpnServer?)
            if (vpnConnecting) {
                vpnConnecting = false
                if (isStoppedState) {
                }
            }
        }

        /**
         * Reports the failure with the error message as its action (empty when the message is null
         * or empty), the elapsed time and the error code as text. It then clears queued uiHandler
         * tasks and dispatches the error together with the server that pickNonVipServer returns.
         */
        override fun onError(i: Int, s: String?) {
            logVpnEvent("VPN onError $i:$s" + "isConnecting" + vpnConnecting)
            val customParams = SegBean()
            customParams.setAction(if (s == null || s.isEmpty()) "" else s)
            customParams.setSegTimes((System.currentTimeMillis() - connectStartTime))
            customParams.setErrcode(i.toString())
            AnalyticsProxy.fetchConfig("tvp_vpn_connect_fail", customParams)
            uiHandler.removeCallbacksAndMessages(null)
            VpnManager.getInstance().dispatchError(i, s, VpnLinkManager.getInstance().pickNonVipServer() as VpnServer?)

            // The notification is cancelled unless an attempt was in progress and the activity is
            // stopped.
            if (vpnConnecting) {
                vpnConnecting = false
                if (isStoppedState) {
                    return
                }
            }
            VpnNotifier.cancelNotification(this@MainActivity)
        }

        override fun onServerListUpdated() {
        }
    }

    /**
     * Kept so that onDestroyImpl removes the same instance that onCreate added to VpnLinkManager.
     */
    private var vpnListener: VpnListener? = null
    /**
     * Set once by initHomeRoot and never cleared. It stays null when onCreate returns early after
     * a launch redirect, which is why most calls on it go through ?. calls.
     */
    var homeRoot: HomeContainer? = null
        private set
    /**
     * Looked up through homeRoot on each read. It is null until initHomeRoot has run, or when the
     * container has no bottom bar manager.
     */
    val bottomBar: BottomBarManager? get() = homeRoot?.getBottomBarManager()

    // TabSwitcher / 网格覆盖层
    private var tabSwitcher: TabSwitcherRoot? = null
    private var gridTabSwitcher: GridTabSwitcher? = null
    /**
     * Private twin of isResumedState; both are set in onResume and cleared in onPause. The
     * splash-hide and server-guide handlers read this one.
     */
    private var resumedFlag = false
    var isResumedState: Boolean = false
        private set
    /**
     * Set by closeGridTabSwitcher when it closes the other tabs, and cleared when the grid's open
     * animation ends. It is therefore true only during that close-and-reopen cycle.
     */
    var isReturningFromGrid: Boolean = false

    /** TabSwitcher 动画进行中标记 */
    private var animatingTab = false

    /** GridTabSwitcher 动画进行中标记 */
    private var animatingGrid = false
    /**
     * Carries the delayed switch reconnect and the region dialog post. onDisconnected, onError and
     * onDestroyImpl each clear everything queued on it.
     */
    private val uiHandler = SafeHandler()
    /**
     * Cleared in every onStop, and also in onStart unless AppSwitches.keepTasksOnStart() is true.
     * CompositeDisposable.clear() disposes what it holds and leaves the container usable.
     */
    private val pendingTasks = CompositeDisposable()
    /**
     * Decided by handleIntent for each incoming intent and consumed by showSplash, which resets it
     * after skipping the splash once.
     */
    private var skipSplash = false
    /**
     * Assigned in onCreate only after the redirect check. A redirected launch sets destroyedFlag
     * first, so onDestroyImpl returns before it would reach this uninitialized property.
     */
    private lateinit var networkReceiver: NetworkChangeReceiver
    /**
     * False until the first onStart, so the return-to-foreground ad is loaded only from the second
     * onStart on.
     */
    private var startedBefore = false
    private var pendingDialog: AlertDialog? = null
    /**
     * Counts taps on the switch label of the region dialog. It is reset whenever that dialog is
     * built and whenever its OK button is tapped.
     */
    private var retryCount = 0
    /**
     * Caps region rechecks. With the post-increment test in retryRegionCheck, the check runs once
     * plus at most 20 reruns, and regionRetryCount is never reset for this instance.
     */
    private val maxRetry = 20
    private var regionRetryCount = 0
    protected val isStoppedState: Boolean
        get() = stoppedFlag
    /**
     * Backs the isDestroyed override. It becomes true on a launch redirect or in onDestroyImpl,
     * and it limits onDestroyImpl's cleanup to a single run.
     */
    private var destroyedFlag = false

    /**
     * The site guide overlay while it is attached to the content view; otherwise null.
     */
    private var siteGuideView: TutorialGuideView? = null

    /**
     * Lets onAttachedToWindow capture screen info only on the first attach.
     */
    private var firstAttach = true

    /**
     * Reports this instance's own flag instead of the framework's state. It is therefore already
     * true after a redirect or onDestroyImpl, before the framework has destroyed the activity.
     */
    override fun isDestroyed(): Boolean {
        return destroyedFlag
    }

    /**
     * Access token 失效广播接收器
     */
    private val accessTokenInvalidReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "action.access.token.invalid") {
                // 清除登录信息
                UserInfoUtils.putAccessToken("")
            }
        }
    }

    /**
     * Order matters here. The launch flag and the token receiver are set up before the redirect
     * check, the previous instance is released before this one is published to AppGlobals, and the
     * home container exists before the intent and VPN state are applied to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AnalyticsLogger.logEvent("dl_browser_launch")
        appLaunching = true
        super.onCreate(savedInstanceState)

        // 注册 access token 失效广播接收器
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(accessTokenInvalidReceiver, IntentFilter("action.access.token.invalid"))

        appLaunching = true
        // Stops here when the launch was handed to an existing instance or restarted in a new
        // task; handleLaunchRedirect has already called finish and set destroyedFlag.
        if (handleLaunchRedirect()) return
        // Any exception from creating and destroying this throwaway WebView is ignored, so startup
        // continues.
        try {
            WebView(this).destroy()
        } catch (ignore: Exception) {
        }

        AppLogger.d("mtest", "BaseActivity setLanguage")
        LanguageHelper.refreshLanguage(this)
        EventBusUtils.register(this)
        // 旧的 MainActivity 实例仍存活时先释放它
        AppGlobals.getMainActivity()?.apply {
            if (this != this@MainActivity && !this.destroyedFlag) {
                onDestroyImpl()
            }
        }
        FileUtils.logElapsed("MainActivity onCreate start")
        // Runs after the older instance is released, because that release sets AppGlobals'
        // activity to null. In the other order, it would wipe out this registration.
        AppGlobals.setMainActivity(this)
        TabController.bindActivity(this)
        SdkManager.setLoadPolicy(1)

        FileUtils.logElapsed("MainActivity onCreate 1")
        setImmerseStatusBar(true)
        AppGlobals.setColdLaunch(true)
        // UiCache starts empty for each new main activity.
        UiCache.items.clear()
        initHomeRoot()
        setupStatusBar()

        vpnListener = VpnListener()
        VpnLinkManager.getInstance().addListener(vpnListener)
        // Resets the server list when no non-VIP server can be picked from it.
        if (VpnLinkManager.getInstance().pickNonVipServer() == null) {
            VpnLinkManager.getInstance().resetServerList()
        }

        saveStatusBarHeight()
        // Registered on the application context, so onDestroyImpl unregisters it from the same
        // context.
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        networkReceiver = NetworkChangeReceiver()
        applicationContext.registerReceiver(networkReceiver, filter)
        checkChinaRegion()
        checkDefaultBrowserPrompt()
        // Launches on consecutive days count toward the review prompt that the online config sets.
        ReviewPrompter.INSTANCE.recordLaunch()
        // Shows the menu dialog with source "launch" whenever the prompter reports that the launch
        // count qualifies.
        if (ReviewPrompter.INSTANCE.shouldPromptReviewByLaunch()) {
            zentetro.norvitix.calmeto.main.view.MenuDialog(this, "launch").show()
        }
        handleUrlIntent(intent)
        UpdateChecker.getInstance().checkUpdate(this)
        ViewModelProvider(this)
        // Starts on the VPN bottom tab and runs that tab's action.
        selectHomeTab(HomeEvent.BottomTab.MainVpn, true)
        ACVpnService.restartService(javaClass)

        // 获取 VIP 信息
        fetchVipInfo()
    }

    /**
     * 设置状态栏样式：透明状态栏，内容延伸到状态栏下
     */
    private fun setupStatusBar() {
        // From Android 6 on, the translucent flag is dropped and layout flags let content draw
        // under a transparent status bar. Earlier releases get a fixed opaque bar color instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = getWindow()
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            getWindow().statusBarColor = 0xFFFFCB00.toInt()
        }
    }

    /**
     * Logs the exit-confirm event with condition "downloading", then finishes the activity through
     * finishAndClearState.
     */
    fun showExitDialog() {
        val title: String = ResourceStrings.getResourceString(R.string.exit_dialog_title_1)
        val des: String = ResourceStrings.getResourceString(R.string.exit_dialog_des_1)
        val positiveText = ResourceStrings.getResourceString(R.string.exit_title)
        val negativeText = ResourceStrings.getResourceString(R.string.exit_hint)
        AnalyticsLogger.logEventWithParam("dl_exit_confirm_display", "condition", "downloading")
        finishAndClearState(positiveText, negativeText, R.drawable.ic_folder_download, "exit_download.json")
    }

    /**
     * finish runs first, so the overridden finish records the VPN reconnect state before the
     * floating player service is stopped and the hotkey cache emptied. An exception from either of
     * those steps is printed and does not stop the exit.
     */
    private fun finishAndClearState(
        msg: String?,
        desc: String?,
        positiveIconRes: Int,
        animPath: String?
    ) {
        finish()
        try {
            FloatingWindowHelper.stopPlayerService(this)
            HotkeyCache.getInstance().hotkeyCache.clear()
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * Stores the status bar height in MainData, falling back to the compat lookup when the first
     * lookup returns zero or less.
     */
    private fun saveStatusBarHeight() {
        val statusBarHeight = DeviceUtils.getStatusBarHeight(this)
        if (statusBarHeight > 0) {
            MainData.statusBarHeight = statusBarHeight
            AppLogger.i("MainActivity-getStatusBarHeight-StatusBarHeight-1->" + MainData.statusBarHeight)
        } else {
            MainData.statusBarHeight = DeviceUtils.getStatusBarHeightCompat(this)
            AppLogger.i("MainActivity-getStatusBarHeight-StatusBarHeight-2->" + MainData.statusBarHeight)
        }
    }

    /**
     * Called from onResume as a last resort. If the stored height is still zero or less, it is
     * measured from the view and stored, whatever that measurement returns.
     */
    private fun ensureStatusBarHeight() {
        val statusBarHeight: Int = MainData.statusBarHeight
        if (statusBarHeight <= 0) {
            val height: Int = DeviceUtils.getStatusBarHeightByView(this)
            MainData.statusBarHeight = height
            AppLogger.i("MainActivity-getStatusBarHeightByView-StatusBarHeight->" + MainData.statusBarHeight)
        }
    }

    /**
     * A switcher counts as shown only while it has a parent view, so one that exists but is not
     * attached reads as hidden.
     */
    fun isTabSwitcherShown(): Boolean = tabSwitcher?.getParent() != null
    fun isGridTabShown(): Boolean = gridTabSwitcher?.getParent() != null

    /**
     * Whitelisted devices, and a set china_lp_switch_key preference, skip the check entirely. A
     * China SIM shows the region dialog at once. Otherwise the region is fetched over HTTP, and
     * the dialog appears when the region is "cn" or when the SIM test passes on the recheck.
     */
    fun checkChinaRegion() {
        if (DeviceRegionUtil.isWhitelistedDevice(DvbApplication.getContext())) {
            return
        }
        if (AppPrefs.getBoolean("china_lp_switch_key", false)) {
            return
        }
        if (DeviceRegionUtil.isChinaSim(DvbApplication.getContext())) {
            showChinaIpDialog()
            return
        } else {
            AppLogger.i("201110i-MainActivity-isChinalp->")

        }
        HttpApi.fetchRegion(object : DefaultRequestCallback() {
            override fun onResponse(response: String) {
                AppLogger.i("201110i-MainActivity-getRegion>$response")
                try {
                    val regionP = JSONObject(response)
                    // An empty region, a parse error or a request failure each rerun the whole
                    // check, up to maxRetry times, which may issue another request.
                    if (TextUtils.isEmpty(regionP.optString("region"))) {
                        retryRegionCheck()
                        return
                    }

                    //中国用户
                    if (regionP.optString("region") == "cn" || DeviceRegionUtil.isChinaSim(
                            DvbApplication.getContext()
                        )
                    ) {
                        // The dialog is posted through uiHandler and dropped if the activity is
                        // finishing by the time it runs. A VPN disconnect or error that clears
                        // uiHandler before then also drops it.
                        uiHandler.post(Runnable {
                            if (isFinishing) {
                                return@Runnable
                            }
                            showChinaIpDialog()
                        })
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    retryRegionCheck()
                }
            }

            override fun onFailure(errCode: Int, errMsg: String) {
                AppLogger.i("201110i-MainActivity-getRegion onFailure>$errMsg" + "code:" + errCode)
                retryRegionCheck()
            }
        })
    }

    /**
     * Compares before incrementing, so counts 0 to 19 rerun the check and the 20th retry is the
     * last. After that the count keeps growing, but nothing reruns.
     */
    private fun retryRegionCheck() {
        if (regionRetryCount++ < maxRetry) {
            checkChinaRegion()
        }
    }

    /**
     * The dialog cannot be cancelled. OK finishes the activity outside debug mode, and the switch
     * label's third tap opens the check dialog. Build errors, including a missing view id hitting
     * one of the !! calls, are caught and printed, and then no dialog appears.
     */
    fun showChinaIpDialog() {
        try {
            val builder = AlertDialog.Builder(this, R.style.dialog)
            val v = LayoutInflater.from(this).inflate(R.layout.dialog_common_layout, null)
            builder.setView(v)
            val dialog = builder.create()
            dialog.setCancelable(false)
            val titleTv = v.findViewById<TextView>(R.id.titleTv)!!
            titleTv.setText(R.string.china_ip_dialog_title)
            val contentTv = v.findViewById<TextView>(R.id.contentTv)!!
            contentTv.setText(R.string.china_ip_dialog_content)
            val cancelTv = v.findViewById<TextView>(R.id.cancel_tv)!!
            cancelTv.visibility = View.GONE
            val retryTv = v.findViewById<TextView>(R.id.retry_tv)!!
            retryTv.setText(R.string.ok)
            retryTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    retryCount = 0
                    dialog.dismiss()
                    if (!DeviceUtils.debugMode) {
                        finish()
                    }
                }
            })

            val switchTv = v.findViewById<TextView>(R.id.switch_tv)!!
            retryCount = 0
            // Example: the first two taps only raise the count; the third opens showCheckIpDialog
            // and dismisses this dialog.
            switchTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    retryCount++
                    // 连续点击 3 次后弹出 IP 校验框
                    if (retryCount >= 3) {
                        showCheckIpDialog()
                        dialog.dismiss()
                    }
                }
            })

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A non-cancelable dialog that stays open until the entered text equals a fixed string. On a
     * match it sets the check_ip_key preference to true and dismisses; any exception while
     * checking is printed.
     */
    private fun showCheckIpDialog() {
        val builder = AlertDialog.Builder(this, R.style.dialog)
        val v = LayoutInflater.from(this).inflate(R.layout.dialog_check_ip_layout, null)
        builder.setView(v)
        val dialog = builder.create()
        dialog.setCancelable(false)
        val passwordEt = v.findViewById<TextInputEditText>(R.id.password_edit_filed)!!
        v.findViewById<TextView>(R.id.ok_tv)!!.setOnClickListener {
            try {
                val pass = passwordEt.text.toString()
                if (TextUtils.equals("CHECK_IP_PASSWORD", pass)) {
                    AppPrefs.putBoolean("check_ip_key", true)
                    dialog.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dialog.show()
    }


    /**
     * Builds the home container and makes its root layout the content; the !! on the root layout
     * throws if the container has none. handleIntent runs last, once homeRoot exists for the
     * intent handlers to use.
     */
    private fun initHomeRoot() {
        homeRoot = HomeContainer(this)
        // A home (native) tab shows the home pager; the tab controller restores it through this.
        TabController.bindNativeViewRestore(this, NativeViewProvider { homeRoot!!.getHomePager() })
        // Enabled on Android 5 and later; a failure is printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                WebView.enableSlowWholeDocumentDraw()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
        setContentView(homeRoot?.getRootLayout()!!)
        StorageManager.getInstance(applicationContext)
        handleIntent(intent)
    }

    /**
     * Overrides the base styling so the content stays transparent, and makes the status bar
     * transparent as well.
     */
    override fun applyContentBackground(content: View) {
        content.setBackgroundColor(Color.TRANSPARENT)
        StatusBarUtils.setTransparentStatusBar(this)
    }

    /**
     * The shared entry point for launch and new intents. The steps run in a fixed order, and
     * handleVpnNotification may undo the skipSplash decision made first.
     */
    private fun handleIntent(intent: Intent?) {
        // Skips the splash when the intent has an action and show_return_ad is false or missing.
        // Example: a VIEW intent without the extra gives true, the same intent with
        // show_return_ad=true gives false, and a null intent gives false because its action is
        // empty.
        skipSplash = !TextUtils.isEmpty(intent?.action) && (!(intent?.getBooleanExtra("show_return_ad", false) ?: true))
        if (skipSplash) {
            AppGlobals.setColdLaunch(false)
        }
        handleKeyAction(intent)
        // The my-files screen's search (MyFileActivity.openDownloadSearch) goes on in the search page.
        intent?.getStringExtra("download_interested_search_title")?.let { title ->
            homeRoot?.getRootLayout()?.postDelayed({ homeRoot?.showSearchPager(title) }, 200)
        }
        handleVpnNotification(intent)
        handleUrlIntent(intent)
        handleFcmPlay(intent)
    }

    /**
     * Only the notification play action is handled. The content extra is split at commas, and its
     * first two parts go to the video details screen with source "notification". For example,
     * "a,b,c" uses "a" and "b", while a value with no comma is ignored.
     */
    private fun handleFcmPlay(intent: Intent?) {
        val action = intent?.action
        if (!TextUtils.isEmpty(action)
            && "zentetro.norvitix.calmeto.main.fcm.YtbFCMService.ACTION_FCM_NATIVE_PLAY" == action
        ) {
            val string = intent!!.getStringExtra("content")
            if (string != null) {
                val data = string.split(",")
                if (data.size < 2) return
                VideoDetailsActivity.startVideoDetailsById(
                    this,
                    data[0],
                    data[1],
                    "notification"
                )
            }
        }
    }

    /**
     * Both notification actions run the same steps, and the first also sets launchSource to 34.
     * Each clears skipSplash so the splash may show, opens the VPN screen with the extra's
     * direct-connect choice and turns on auto connect. When the header view exists, each also
     * closes overlays, shows home, selects the VPN bottom tab without running its action, and
     * shows the VPN page.
     */
    private fun handleVpnNotification(intent: Intent?) {
        val action = intent?.action
        if (!TextUtils.isEmpty(action)) {
            if ("zentetro.norvitix.video.spn.vpn.VpnNotificationManager.ACTIN_VPN" == action) {
                skipSplash = false
                AppContextHolder.launchSource = 34
                homeRoot?.openVpn(true, intent!!.getBooleanExtra("extra_direct_connect_vpn", false))
                homeRoot?.getVpnController()?.setAutoConnect(true)
                val headerView: HomeHeaderView? = homeRoot?.getHomePager()?.mHeaderView
                if (headerView != null) {
                    homeRoot?.closeOverlay()
                    TabController.showHome()
                    homeRoot?.getBottomBarManager()?.bottomMenuBar?.selectTab(HomeEvent.BottomTab.MainVpn, false)
                    homeRoot?.setVpnPageVisible(true)
                    homeRoot?.getHomePager()?.hideHomeInfoFlow()
                }
                SessionManager.getInstance().onVpnOpened()
            } else if ("zentetro.norvitix.video.spn.vpn.VpnNotificationManager.ACTIN_VPN_USER" == action) {
                skipSplash = false
                homeRoot?.openVpn(true, intent!!.getBooleanExtra("extra_direct_connect_vpn", false))
                homeRoot?.getVpnController()?.setAutoConnect(true)
                val headerView: HomeHeaderView? = homeRoot?.getHomePager()?.mHeaderView
                if (headerView != null) {
                    homeRoot?.closeOverlay()
                    TabController.showHome()
                    homeRoot?.getBottomBarManager()?.bottomMenuBar?.selectTab(HomeEvent.BottomTab.MainVpn, false)
                    homeRoot?.setVpnPageVisible(true)
                    homeRoot?.getHomePager()?.hideHomeInfoFlow()
                }
                SessionManager.getInstance().onVpnOpened()
            }
        }
    }

    /**
     * Kotlin's toString on a null Uri yields the text "null", so an intent without data returns
     * here, as does the home URL. URLs are loaded only when key_action is absent or empty, since
     * handleKeyAction's "open_url" branch handles the data otherwise.
     */
    private fun handleUrlIntent(intent: Intent?) {
        val url = intent?.data.toString()
        if (url == "null" || url == BrowserHelper.getHomeUrl()) return
        if (intent?.getStringExtra("key_action").isNullOrEmpty()) {
            TabController.loadUrl(url, false)
            selectHomeTab(HomeEvent.BottomTab.MainHome, false)
            homeRoot?.showBrowser()
        }
    }


    /**
     * Decides whether this new activity should stand aside. If another live instance exists and
     * this one is not the task root, it finishes, marks itself destroyed, and passes the intent on
     * with CLEAR_TOP unless it is a launcher intent. If there is no live instance, this is not the
     * task root and the intent lacks NEW_TASK, it restarts the same intent in a new task without a
     * transition. In every other case, including a live instance while this one is the task root,
     * onCreate continues normally.
     */
    private fun handleLaunchRedirect(): Boolean {
        val currentIntent = intent

        if (currentIntent != null) {

            val mainActivity = AppGlobals.getMainActivity()
            // Holds the current intent, not an activity, and is non-null only when the first case
            // applies.
            val existingInstance =
                if (mainActivity != null && !mainActivity.isFinishing && !mainActivity.destroyedFlag && !isTaskRoot) currentIntent else null

            if (existingInstance != null) {
                finish()
                destroyedFlag = true

                val categories = existingInstance.categories
                if (categories == null || !categories.contains(Intent.CATEGORY_LAUNCHER)) {
                    existingInstance.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(existingInstance)
                }
                return true
            } else if (mainActivity == null || mainActivity.isFinishing) {
                if (!isTaskRoot && ((currentIntent.flags and Intent.FLAG_ACTIVITY_NEW_TASK) == 0)) {
                    finish()
                    destroyedFlag = true
                    currentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    currentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(currentIntent)
                    overridePendingTransition(0, 0)
                    return true
                }
            }
        }
        return false
    }

    /**
     * handleIntent receives the new intent directly; getIntent is not updated here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d("MainActivity", "onNewIntent: ")
        handleIntent(intent)
    }



    /**
     * For a live link, this only disconnects and marks the link manager as switching with the
     * requested auto mode. onDisconnected then reconnects 1000 ms later to the server that
     * pickNonVipServer returns. Without a live link, it connects to the event's server at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.VpnStartLinkEvent?) {
        event?.let {
            if (LifecycleUtils.isActivityAlive(this)) {
                try {
                    if (VpnLinkManager.getInstance().isConnected()) {
                        VpnLinkManager.getInstance().disconnect()
                        VpnLinkManager.getInstance().setSwitching(true)
                        VpnLinkManager.getInstance().setAutoMode(it.isAutoMode)
                        VpnManager.getInstance().dispatchConnecting(it.hVpnInfo as VpnServer)
                    } else {
                        startVpnConnect(it.hVpnInfo, it.isAutoMode)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }


    /**
     * Can be reached twice: once when a newer instance releases this one in its onCreate, and
     * again from the framework. The destroyedFlag check lets only the first pass unregister
     * receivers and listeners.
     */
    override fun onDestroyImpl() {
        if (destroyedFlag) return
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accessTokenInvalidReceiver)
        EventBusUtils.unregister(this)
        serverGuideDialog?.apply {
            if (this.isShowing)
                this.dismiss()
        }
        homeRoot?.getVpnController()?.onDestroy()
        homeRoot?.destroy()
        AppGlobals.setAdsEnabled(false)
        DownloadManager.getInstance().unbind(this)
        destroyedFlag = true
        // AppGlobals drops this instance here, before listeners and receivers are removed.
        AppGlobals.setMainActivity(null)
        uiHandler.removeCallbacksAndMessages(null)
        AnalyticsLogger.logEventWithParam("dl_vpn_disconnect_auto", "reason", "exit")
        VpnLinkManager.getInstance().removeListener(vpnListener)
        PreloadManager.getInstance(this).cancelAll()

        UpdateChecker.getInstance().dismissUpdateDialog()
        // Matches the registration on the application context in onCreate.
        applicationContext.unregisterReceiver(networkReceiver)
        super.onDestroyImpl()
    }

    /**
     * Always returns true, whether or not switchToTabAnimated acted, and never closes other tabs.
     */
    fun switchToTab(
        index: Int,
        isRebornView: Boolean,
        isIncognito: Boolean,
        animate: Boolean
    ): Boolean {
        switchToTabAnimated(index, isRebornView, isIncognito, animate, false)
        return true
    }


    /**
     * 关闭 TabSwitcher 并切换到对应 tab（可与关闭其它 tab 动画组合）
     *
     * @param index           选中的 tab 下标
     * @param isRebornView    是否在该位置新建 tab
     * @param isIncognito     是否无痕创建
     * @param animate         是否播放切换动画
     */
    fun switchToTabAnimated(
        index: Int, isRebornView: Boolean, isIncognito: Boolean, animate: Boolean,
        isCloaseOtherTab: Boolean
    ): Boolean {
        // Returns false without doing anything while the list switcher is hidden or animating.
        // Otherwise the target tab is chosen first: a new incognito tab, a new tab at index, the
        // existing tab at index, or the current tab when index has none.
        if (!isTabSwitcherShown() || animatingTab) return false
        val ts = tabSwitcher ?: return false
        if (isIncognito) {
            TabController.newIncognitoTab(false, false)
        } else if (isRebornView) {
            TabController.newTab(index, true, true)
        } else {
            val existingTab = TabController.getTab(index)
            if (existingTab == null) {
                TabController.getCurrentTab(true)
            } else {
                TabController.selectTab(existingTab)
            }
        }
        tabSwitcher?.bringToFront()
        // At animation start the listener makes the home root visible again, because
        // showTabSwitcher made it invisible. At the end it resumes the selected tab and tears down
        // the overlay.
        val listener: TabSwitcherRoot.AnimationListener = object : TabSwitcherRoot.AnimationListener() {
            override fun onAnimationStart() {
                animatingTab = true
                homeRoot?.getRootLayout()?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd() {
                // 动画结束后收尾清理
                val tab = TabController.getCurrentTab(true)
                tab?.resume()
                animatingTab = false
                removeCoverView(ts)
                tabSwitcher?.removeAnimationListener(this)
                TabController.onSwitcherClosed()
                // Closing the other tabs appends a fresh tab, empties the closed-tab store and
                // drops every tab except the active one, then reopens the switcher. tabSwitcher is
                // set to null first so that isTabSwitcherShown reads false and showTabSwitcher
                // does not return early.
                if (isCloaseOtherTab) {
                    TabController.newTab(
                        TabController.getTabCount(), true, true)
                    ClosedTabStore.getInstance().clear()
                    TabController.keepOnly(TabController.getActiveTab())
                    tabSwitcher = null
                    showTabSwitcher()
                }
            }

            override fun onAnimationProgress(animProgress: Float) {
                // 进度回调目前不需要处理
            }
        }
        // With animation, the listener receives its callbacks from refreshTab, which gets
        // crossProcess true for a new or incognito tab. Without animation, both callbacks run at
        // once, so the same cleanup happens synchronously.
        if (animate) {
            tabSwitcher?.addAnimationListener(listener)
            val crossProcess = isRebornView || isIncognito
            tabSwitcher?.refreshTab(crossProcess, homeRoot?.getRootLayout())
        } else {
            listener.onAnimationStart()
            listener.onAnimationEnd()
        }
        return true
    }


    /**
     * Always builds a fresh switcher, since it clears tabSwitcher before creating one. The current
     * tab is paused before the cover is added, and the home root is hidden once the show animation
     * ends. The !! throws if the home root layout is null.
     */
    fun showTabSwitcher() {
        if (isTabSwitcherShown() || animatingTab) return
        tabSwitcher = null
        createTabSwitcher()
        val ts = tabSwitcher ?: return
        // 展示前先保存当前 tab 状态
        val tab = TabController.getCurrentTab(true)
        tab?.pause()
        addCoverView(ts)
        tabSwitcher?.bringToFront()
        tabSwitcher?.addAnimationListener(object : TabSwitcherRoot.AnimationListener() {
            override fun onAnimationStart() {
                animatingTab = true
            }

            override fun onAnimationEnd() {
                animatingTab = false
                tabSwitcher?.removeAnimationListener(this)
                homeRoot?.getRootLayout()?.visibility = View.INVISIBLE
            }
        })

        tabSwitcher?.show(homeRoot?.getRootLayout()!!)
    }

    /**
     * Creates a switcher only when the field is empty. Both show paths null the field first, so
     * each open gets a new instance.
     */
    private fun createTabSwitcher() {
        if (tabSwitcher == null) {
            tabSwitcher = TabSwitcherRoot(this)
        }
    }

    private fun createGridTabSwitcher() {
        if (gridTabSwitcher == null) {
            gridTabSwitcher = GridTabSwitcher(this)
        }
    }

    /**
     * Works like showTabSwitcher but uses its own AnimatorSet: over 200 ms the grid fades from
     * 0.11 to full alpha and scales from half to full size on both axes. The end callback clears
     * animatingGrid, hides the home root and resets isReturningFromGrid. TabReport.onGridShown
     * fires right away, not after the animation.
     */
    fun showGridTabSwitcher() {
        if (isGridTabShown() || animatingGrid) return
        gridTabSwitcher = null
        createGridTabSwitcher()
        val gs = gridTabSwitcher ?: return
        val t = TabController.getCurrentTab(true)
        t?.pause()
        addCoverView(gs)
        gridTabSwitcher?.bringToFront()

        // 透明度+缩放动画
        val alphaAnim = ObjectAnimator.ofFloat(
            gridTabSwitcher, View.ALPHA, 0.11f, 1f
        )
        alphaAnim.interpolator = AccelerateInterpolator()
        val scaleX = ObjectAnimator.ofFloat(
            gridTabSwitcher, View.SCALE_X, 0.5f, 1f
        )
        scaleX.interpolator = AccelerateInterpolator()
        val scaleY = ObjectAnimator.ofFloat(
            gridTabSwitcher, View.SCALE_Y, 0.5f, 1f
        )
        scaleY.interpolator = AccelerateInterpolator()

        val set = AnimatorSet()
        set.play(alphaAnim as Animator)?.with(scaleX as Animator)?.with(scaleY as Animator)
        set.setDuration(200)
        set.start()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                animatingGrid = true
            }

            override fun onAnimationEnd(animation: Animator) {
                animatingGrid = false
                homeRoot?.getRootLayout()?.visibility = View.INVISIBLE
                isReturningFromGrid = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        TabReport.onGridShown()
    }


    /**
     * Returns while the grid is hidden or animating. Tab choice matches switchToTabAnimated,
     * except that a new tab at index also closes the home overlay first. The grid then fades to
     * 0.09 alpha and shrinks to 0.75 scale over 200 ms.
     */
    fun closeGridTabSwitcher(
        index: Int,
        isRebornView: Boolean,
        isIncognito: Boolean = false,
        animate: Boolean = false,
        isCloaseOtherTab: Boolean = false
    ) {
        if (!isGridTabShown() || animatingGrid) return
        // Marks the close-and-reopen cycle; showGridTabSwitcher's end callback clears it again.
        if (isCloaseOtherTab) {
            isReturningFromGrid = true
        }
        val gs = gridTabSwitcher ?: return
        if (isIncognito) {
            TabController.newIncognitoTab(false, false)
        } else if (isRebornView) {
            homeRoot?.closeOverlay()
            TabController.newTab(index, true, true)
        } else {
            val existingTab = TabController.getTab(index)
            if (existingTab == null) {
                TabController.getCurrentTab(true)
            } else {
                TabController.selectTab(existingTab)
            }
        }
        gridTabSwitcher?.bringToFront()

        val alphaAnim = ObjectAnimator.ofFloat(
            gridTabSwitcher, View.ALPHA, 1f, 0.09f
        )
        alphaAnim.interpolator = AccelerateInterpolator()
        val scaleX = ObjectAnimator.ofFloat(
            gridTabSwitcher, View.SCALE_X, 1f, 0.75f
        )
        scaleX.interpolator = AccelerateInterpolator()
        val scaleY = ObjectAnimator.ofFloat(
            gridTabSwitcher, View.SCALE_Y, 1f, 0.75f
        )
        scaleY.interpolator = AccelerateInterpolator()

        val set = AnimatorSet()
        set.play(alphaAnim as Animator)?.with(scaleX as Animator)?.with(scaleY as Animator)
        set.setDuration(200)
        set.start()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                animatingGrid = true
            }

            override fun onAnimationEnd(animation: Animator) {
                animatingGrid = false
                val tab = TabController.getCurrentTab(true)
                tab?.resume()
                removeCoverView(gs)
                TabController.onSwitcherClosed()
                // Closing the other tabs appends a fresh tab, empties the closed-tab store and
                // keeps only the active tab. If that leaves zero tabs, a new one is opened, so the
                // reopened grid is never empty.
                if (isCloaseOtherTab) {
                    TabController.newTab(
                        TabController.getTabCount(), true, true)
                    ClosedTabStore.getInstance().clear()
                    TabController.keepOnly(TabController.getActiveTab())
                    if (TabController.getTabCount() == 0) {
                        TabController.newTab(TabController.getTabCount(), true, true)
                    }
                    gridTabSwitcher = null
                    showGridTabSwitcher()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        // A normal close brings the home root back, growing from half size and 0.11 alpha to full
        // over the same 200 ms as the grid leaves. When closing other tabs, the home root stays
        // hidden and only the bottom bar is refreshed, right away rather than after the animation.
        if (!isCloaseOtherTab) {
            homeRoot?.getRootLayout()?.visibility = View.VISIBLE


            val homeAlphaAnim = ObjectAnimator.ofFloat(
                homeRoot?.getRootLayout(),
                "alpha", 0.11f, 1f
            )
            homeAlphaAnim.interpolator = AccelerateInterpolator()
            val homeScaleX = ObjectAnimator.ofFloat(
                homeRoot?.getRootLayout(),
                "scaleX", 0.5f, 1f
            )
            homeScaleX.interpolator = AccelerateInterpolator()
            val homeScaleY = ObjectAnimator.ofFloat(
                homeRoot?.getRootLayout(),
                "scaleY", 0.5f, 1f
            )
            homeScaleY.interpolator = AccelerateInterpolator()

            val homeSet = AnimatorSet()
            homeSet.play(homeAlphaAnim as Animator)?.with(homeScaleX as Animator)?.with(homeScaleY as Animator)
            homeSet.setDuration(200)
            homeSet.start()
            homeSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })

        }
        if (isCloaseOtherTab) {
            bottomBar?.bottomMenuBar?.refresh()
        }
    }


    /**
     * Builds a tab's on-screen area inside the home root, from the status bar height down to the
     * root height minus the bottom bar. Example: a 1080 by 2200 root with an 80 px status bar and
     * a 150 px bottom bar on a new-tab page gives Rect(0, 80, 1080, 2050); other pages end at
     * 2200. With no home root or layout, the rect stays all zeros.
     */
    fun getTabRect(tab: Tab): Rect {
        val rct = Rect()
        homeRoot?.apply {
            getRootLayout()?.apply {
                val topMargin = SystemBarHelper.getStatusBarHeight(AppGlobals.getAppContext())
                rct[0, topMargin, this.getWidth()] = this.getHeight() - getBottomBarHeight(tab)
            }
        }
        return rct
    }


    /**
     * The bottom bar counts only on new-tab pages; any other URL, or a missing bar, gives 0.
     */
    private fun getBottomBarHeight(tab: Tab): Int {
        var bottomHeight = 0
        if (BrowserHelper.isNewTabUrl(tab.getUrl())) {
            bottomHeight = bottomBar?.bottomMenuBar?.height ?: 0
        }
        return bottomHeight
    }

    /**
     * Does nothing for an empty URL or for a host that SnifferHostManager does not list. Otherwise
     * a non-cancelable guide is shown through the fragment manager.
     */
    fun showSnifferGuide(url: String) {
        if (TextUtils.isEmpty(url)) return
        val hostname: String = UrlUtils.getHost(url)
        if (!SnifferHostManager.getInstance().isServerHost(hostname)) return
        val dialog = SnifferGuideDialog()
        dialog.setCancelable(false)
        val fm = supportFragmentManager
        dialog.showWithUrl(url, fm, "SnifferGuideDialog")
    }

    // 首次显示站点指导，点击后打开对应页面
    fun showSiteGuide() {
        // Shown at most once: the preference defaults to true and is written false as soon as the
        // view is added. A guide view that is already present also blocks it.
        if (AppPrefs.getBoolean("DownloadPager.KEY_NEED_SHOW_SITE_GUIDE", true) && siteGuideView == null) {
            siteGuideView = TutorialGuideView(this)
            siteGuideView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The feedback page address, with the test page under the debug-server switch.
                    val url = HttpApi.buildFeedbackUrl()
                    BrowserHelper.openUrl(this@MainActivity, url)
                    AnalyticsLogger.logEvent("tvp_dl_guide_click")
                    removeSiteGuide()
                }
            })
            val content = findViewById<ViewGroup>(android.R.id.content)!!
            content.addView(siteGuideView)

            AppPrefs.putBoolean("DownloadPager.KEY_NEED_SHOW_SITE_GUIDE", false)
            AnalyticsLogger.logEvent("tvp_dl_guide_show")
        }
    }

    /**
     * Does nothing when no guide is attached.
     */
    private fun removeSiteGuide() {
        if (siteGuideView != null) {
            val content = findViewById<ViewGroup>(android.R.id.content)!!
            content.removeView(siteGuideView)
            siteGuideView = null
        }
    }

    /**
     * Back is handled by the first case that applies, in this order: splash, pending dialog, home
     * navigation, site guide, grid, list switcher, the home container's own back handling,
     * fullscreen, and finally the quit dialog.
     */
    override fun onBackPressed() {
        // Splash 显示时交给 Splash 处理
        val splashFragment =
            supportFragmentManager.findFragmentByTag("splash")
        if (splashFragment != null && splashFragment.isVisible && splashFragment is SplashFragment) {
            splashFragment.hideIfTimedOut()
            return
        }

        if (homeRoot != null && homeRoot!!.hasPendingDialog()) {
            homeRoot?.dismissPendingDialog()
            return
        }
        if (homeRoot != null && homeRoot!!.canGoBack() && homeRoot!!.goBack()) {
            return
        }
        if (siteGuideView != null) {
            removeSiteGuide()
            return
        }

        // GridTabSwitcher 显示时先关闭它
        if (isGridTabShown()) {
            // Closes the grid on the current tab, with animation, instead of leaving the screen.
            closeGridTabSwitcher(TabController.currentIndex, false, false, true)
            return
        }

        if (isTabSwitcherShown()) {
            switchToTab(TabController.currentIndex, false, false, true)
            return
        }
        if (homeRoot != null && homeRoot!!.handleBack()) {
            return
        }

        // 如果有全屏，尝试关闭全屏
        if (homeRoot != null && homeRoot!!.isFullscreen()) {
            // In fullscreen, the overlay is closed and home reset only when the browser container
            // has children. The press is consumed either way, and an exception is printed.
            try {
                val activityBrowserContainer: ViewGroup? =
                    homeRoot?.getRootLayout()?.findViewById<View>(R.id.rlContainer) as ViewGroup?
                if (activityBrowserContainer != null && activityBrowserContainer.childCount > 0) {
                    homeRoot?.closeOverlay()
                    homeRoot?.resetToHome()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }

        // The quit dialog is created on first use and then reused. A back press while it is
        // showing dismisses it with true instead of exiting.
        val dialog = downloadDialog
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss(true)
        } else {
            if (downloadDialog == null) {
                downloadDialog = QuitAppDialog(this)
            }
            downloadDialog?.apply {
                show()
            }
        }
    }

    /**
     * Several one-shot flags end up cleared on every resume, whatever branch runs:
     * subscribeAdShown, the reconnect request and the cold-launch flag.
     */
    override fun onResume() {
        super.onResume()

        ensureStatusBarHeight()
        stoppedFlag = false
        VpnManager.getInstance().isForeground = true
        resumedFlag = true
        isResumedState = true
        AppLogger.d("mtest", "isConnect: " + connectFlag)

        // The connecting UI is reset only when no switch is running, the link is down, and neither
        // the link manager nor this listener reports an attempt in progress, so a connect under
        // way keeps its UI.
        if (!VpnLinkManager.getInstance().isSwitching()) {
            if (!VpnLinkManager.getInstance().isConnected()) {
                if (!VpnLinkManager.getInstance().isConnecting() && !vpnConnecting) {
                    homeRoot?.getVpnController()?.setConnectingUi(false)
                }
            }
        }
        homeRoot?.onResume()

        if (SubscribeManager.subscribeAdShown) {
            // isReturning is read now, before the subscribe flow's callback runs, so the callback
            // uses the value from resume time.
            val needAddTime = AppGlobals.isReturning()
            SubscribeManager.checkAndStartAfterAd(
                this,
                "vip_splash", true, object : SubscribeListener.NextStepListener {
                    override fun next(isVipPage: Boolean) {
                        // The second argument is AdShowHelper's current flag, which is then set
                        // false. Later calls therefore pass false until something sets the flag
                        // again.
                        if (needAddTime && AdConfigManager.getInstance().isAdEnabled()
                            && VpnLinkManager.getInstance().isConnected()
                        ) {
                            homeRoot?.getVpnController()?.showRewardAd("after_back_addtime", AdShowHelper.getAdEnabled())
                            AdShowHelper.setAdEnabled(false)
                        }
                    }
                })
            SubscribeManager.subscribeAdShown = false
        } else if (AppGlobals.isReturning() && AdConfigManager.getInstance().isAdEnabled()
            && VpnLinkManager.getInstance().isConnected()
        ) {
            homeRoot?.getVpnController()?.showRewardAd("after_back_addtime", AdShowHelper.getAdEnabled())
            AdShowHelper.setAdEnabled(false)
        }

        AppGlobals.setColdLaunch(false)
        AdLog.i("kcc", "disconnect event 3")
        // Shows the reconnect UI when a finish while connected requested it and the link is not
        // up; the flag is cleared either way.
        if (AppGlobals.needReconnect() && !VpnLinkManager.getInstance().isConnected()) {
            homeRoot?.getVpnController()?.setReconnectUi(true)
        }
        AppGlobals.setNeedReconnect(false)
        homeRoot?.getHomePager()?.mHeaderView?.viewResume()
        // Only the daily watch-time task resumes the header countdown.
        if (CountDownManager.instance.taskType == "video_watchtime_for_daily") {
            val taskView = homeRoot?.getHomePager()?.mHeaderView?.mTaskView
            taskView?.resumeCountDown()
        }

        val headerView: HomeHeaderView? = homeRoot?.getHomePager()?.mHeaderView
        // The task guide appears when the access token is empty and the guide preference is set;
        // otherwise it is removed. The report's status is "yes" only when getLoginStatus returns
        // 256.
        if (headerView != null && headerView.shouldShowTaskGuide()) {
            if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken()) && AppPrefs.getBoolean(
                    "mmkv_key_need_show_task_guide", false
                )
            ) {
                homeRoot!!.getHomePager()!!.showTaskGuide()
            } else {
                homeRoot!!.getHomePager()!!.removeTaskGuide()
            }
            AnalyticsProxy.fetchConfig(
                "tvp_wz_watch_circle_show",
                SegBean.SegBeanBuilder().action("home")
                    .status(if (UserInfoUtils.getLoginStatus() != 256) "no" else "yes")
                    .build()
            )
        }

        if (LaunchPromptManager.shouldShow()) {
            val dialog = LaunchPromptDialog(this, "launch")
            dialog.show()
        }
    }

    /**
     * Screen info is captured once, on the first attach, and only if MainData has none yet.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (firstAttach) {
            firstAttach = false
            if (MainData.screenInfo == null) {
                MainData.screenInfo = DeviceUtils.getScreenInfo(this)
            }
        }
    }

    /**
     * Routes on the key_action extra; unknown or missing values do nothing. The "search" and
     * "search_notify" branches run 200 ms later through the home root, and not at all if it is
     * null.
     */
    private fun handleKeyAction(intent: Intent?) {
        if (intent == null) return
        when (intent.getStringExtra("key_action")) {
            "search" -> homeRoot?.getRootLayout()?.postDelayed({
                try {
                    LifecycleUtils.isActivityAlive(this)
                } catch (ignore: Exception) {
                }
                homeRoot?.showSearchPagerIn("", UrlBarLayout.ShowType.Input)
            }, 200)

            "open_url" -> {
                // With one tab, a new tab opens only if the active tab is not a new-tab page. With
                // any other count, including zero, a new tab opens while fewer than 12 tabs exist.
                // Example: one tab on a site opens a second tab, and with 12 tabs the URL loads in
                // the current one.
                var aloneTab = false
                val openInNewTab: Boolean = if (TabController.getTabCount() == 1) {
                    !BrowserHelper.isNewTabUrl(TabController.getActiveTab()?.url)
                } else {
                    TabController.getTabCount() < 12
                }

                val data: Uri? = intent.data
                // The new-tab address opens a fresh tab when allowed and shows home. aloneTab then
                // makes selectHomeTab run the home tab's action, which other URLs skip.
                if (data?.toString() == "chrome-native://newtab/") {
                    if (openInNewTab) {
                        TabController.newTab(
                            TabController.getTabCount(), true, true)
                    }
                    TabController.showHome()
                    aloneTab = true
                } else {
                    intent.data?.toString()?.let { url ->
                        TabController.openUrl(
                            url,
                            openInNewTab,
                            false,
                            toTabSource(intent.getStringExtra("from"))
                        )
                    }
                }

                selectHomeTab(HomeEvent.BottomTab.MainHome, aloneTab)
            }

            "search_notify" -> homeRoot?.getRootLayout()?.postDelayed({
                AppContextHolder.launchSource = 35
                try {
                    LifecycleUtils.isActivityAlive(this)
                } catch (ignore: Exception) {
                }
                val searchKey = intent.getStringExtra("extra_browser_keyword_key")
                // Without a keyword, home is shown, the grid is closed if open, and the URL bar's
                // search action runs. With a keyword, the search goes through TabController, and
                // the browser view's JS-insert listener then loads it.
                if (searchKey == null) {
                    TabController.showHome()
                    closeGridTabSwitcher(
                        TabController.getTabCount(), false, false, false)
                    homeRoot?.getHomePager()?.homeUrlBar?.searchAction()?.invoke()
                } else {
                    TabController.search(
                        searchKey,
                        "action",
                        "ext",
                        TabContent.OpenMode.NotificationTabType.NOTIFICATION
                    )

                    // 只在第一次注入 JS 后执行搜索
                    var pendingInsert = true
                    homeRoot?.getBrowserView()?.setOnInputJsInsertCallback(object : BrowserView.OnInputJsInsertListener {
                        override fun onJsInsert() {
                            if (pendingInsert) {
                                pendingInsert = false
                                homeRoot?.getBrowserView()?.loadSearch(
                                    this@MainActivity, "notification", "notification", searchKey, false, true
                                )
                            }
                        }
                    })
                }
            }, 200)
        }
    }

    /**
     * Null or empty sources map to OTHER; any other text is wrapped in a new anonymous OpenMode
     * built from it.
     */
    private fun toTabSource(fromStr: String?): TabContent.OpenMode {
        if (fromStr.isNullOrEmpty()) return TabContent.OpenMode.OtherTabType.OTHER
        return object : TabContent.OpenMode(fromStr) {}
    }


    override fun onPause() {
        super.onPause()
        resumedFlag = false
        isResumedState = false
        homeRoot?.getHomePager()?.mHeaderView?.viewPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults)
    }

    /**
     * From Android 6 on, when overlay permission is missing, a toast is shown, the handler is
     * stored, system settings are opened with request code 103, and false is returned.
     * onActivityResult confirms the handler later only if permission was granted. Otherwise the
     * handler is confirmed at once and true is returned. A second call while waiting replaces the
     * stored handler.
     */
    fun checkOverlayPermission(handler: WebviewResultHandler): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                //没有悬浮窗权限，打开系统设置页面
                Toast.makeText(this, "No permission, please authorize", Toast.LENGTH_SHORT).show()
                pendingPermissionHandler = handler
                startActivityForResult(
                    Intent(
                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:${packageName}")
                    ),
                    103
                )
                return false
            }
        }
        handler.confirm()
        return true
    }

    private var pendingPermissionHandler: WebviewResultHandler? = null

    /**
     * Request 1 answers the VPN auth started by onAuth. Approval connects to GeoLocator's selected
     * server in the current auto mode. Refusal reports status 4, disconnects, posts a failed auth
     * event and logs the disconnect. Only other request codes reach super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            // VPN授权
            if (resultCode == Activity.RESULT_OK) {
                VpnLinkManager.getInstance().startConnect(
                    GeoLocator.getInstance(this).getSelectedServer(),
                    VpnLinkManager.getInstance().isAutoMode()
                )
            } else {
                StatReporter.postConnectStatus(this, 4, 0L)
                VpnLinkManager.getInstance().disconnect()
                val event = EventbusEvents.VpnConnAuthEvent()
                event.authSuc = false
                EventBusUtils.post(event)
                val params = SegBean()
                params.setAction("VPN")
                AnalyticsProxy.fetchConfig("tvp_vpn_active_disconnect", params)
            }
        } else {
            if (requestCode == 103) {
                // The handler is taken and cleared before the check, so it is used at most once,
                // whether or not permission was granted.
                val handler = pendingPermissionHandler
                pendingPermissionHandler = null
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                    handler?.confirm()
                }
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onStart() {
        super.onStart()
        // pendingTasks is cleared here too, unless AppSwitches says to keep tasks across a start.
        if (!AppSwitches.keepTasksOnStart()) {
            pendingTasks.clear()
        }
        // 从后台回到前台时加载回前台广告
        if (startedBefore) {
            loadBackAd()
        } else {
            startedBefore = true
        }
    }

    /**
     * Skips the splash once after an intent chose to skip, resetting the flag. Otherwise it
     * dismisses the VPN dialogs, the server guide (after clearing the ad config's pending flag)
     * and the quit dialog. The base splash shows only when a VPN controller exists and is not
     * showing.
     */
    override fun showSplash() {
        if (skipSplash) {
            skipSplash = false
            return
        }

        homeRoot?.getVpnController()?.dismissAllDialogs()
        serverGuideDialog?.apply {
            if (this.isShowing) {
                val adMgr = AdConfigManager.getInstance()
                adMgr.setPending(false)
                this.dismiss()
            }
        }
        downloadDialog?.apply {
            if (this.isShowing())
                dismiss(false)
        }
        val vpnUI = homeRoot?.getVpnController()
        if (vpnUI != null && !vpnUI.isShowing()) {
            super.showSplash()
        }
    }

    /**
     * Besides clearing tasks, this marks the activity stopped for onError and tells VpnManager
     * that the app left the foreground with no connect request pending.
     */
    override fun onStop() {
        super.onStop()
        pendingTasks.clear()
        stoppedFlag = true
        AppLogger.d("vpn", "VpnManager.onStop" + VpnManager.getInstance().connectRequested)
        VpnManager.getInstance().connectRequested = false
        VpnManager.getInstance().isForeground = false
        homeRoot?.onStop()
    }

    /**
     * Logs whether the intent is an MIntent and returns the framework's intent unchanged, which
     * may be null.
     */
    override fun getIntent(): Intent? {
        val hIntent = super.getIntent()
        if (hIntent != null) {
            AppLogger.i("201110i-MainActivity.kt-getIntent-(hIntent instanceof MIntent)->" + (hIntent is MIntent))
        }
        AppLogger.i("201110i-MainActivity.kt-getIntent-hIntent->" + hIntent)
        return super.getIntent()
    }

    /**
     * Restarts the activity with its current intent, or with a plain one when there is none.
     * finish runs first, so the VPN state is saved before the new start.
     */
    private fun relaunch() {
        finish()
        if (intent != null) {
            startActivity(intent!!)
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.RelaunchAppEvent?) {
        if (event == null) return
        relaunch()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: EventbusEvents.ReloadUserInfo?) {
        // 用户信息重新加载后，重新获取VIP信息
        if (info != null) {
            fetchVipInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.LoginEvent?) {
        // 用户登录后，获取VIP信息
        if (event != null) {
            fetchVipInfo()
        }
    }

    /**
     * 获取 VIP 信息（用户中心信息）
     */
    private fun fetchVipInfo() {
        // Uses vipInfoHandler when set, otherwise a new VipInfoHandler for this activity. Called
        // at the end of onCreate and again after reload and login events.
        VipInfoManager.getInstance().fetchUserCenterInfo(
            vipInfoHandler ?: VipInfoHandler(this)
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.HideVpnUiEvent?) {
        if (event == null) return
        if (LifecycleUtils.isActivityAlive(this)) {
            homeRoot?.getVpnController()?.hide()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(guide: EventbusEvents.ShowTaskGuide?) {
        // Needs the guide preference and the header view's approval; this path never removes the
        // guide.
        if (guide != null && AppPrefs.getBoolean("mmkv_key_need_show_task_guide", false)) {
            val headerView: HomeHeaderView? = homeRoot?.getHomePager()?.mHeaderView
            if (headerView != null && headerView.shouldShowTaskGuide()) {
                homeRoot!!.getHomePager()!!.showTaskGuide()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(inited: EventbusEvents.TemplateInited?) {
        if (inited != null) {
            homeRoot?.refreshTemplates()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(success: EventbusEvents.SubscribeSuccess?) {
        if (success != null) {
            homeRoot?.refreshTemplates()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.SplashHideEvent?) {
        if (event != null) {
            // The reward ad's second argument is true when the splash showed an ad or the activity
            // is not resumed. The reconnect-after-splash flag is used once: the reconnect UI shows
            // if the flag is set and the link is down, and the flag is cleared either way.
            if (AppGlobals.isReturning() && AdConfigManager.getInstance().isAdEnabled()
                && VpnLinkManager.getInstance().isConnected()
            ) {
                AdLog.d("ad-showSplash", "SplashHideEvent-- event.adShowed = " + event.adShowed)
                homeRoot?.getVpnController()?.showRewardAd("after_back_addtime", event.adShowed || !resumedFlag)
            }
            AppGlobals.setColdLaunch(false)
            AdLog.i("kcc", "disconnect event 2")
            if (AppGlobals.needReconnectAfterSplash() && !VpnLinkManager.getInstance().isConnected()) {
                homeRoot?.getVpnController()?.setReconnectUi(true)
            }
            AppGlobals.setNeedReconnectAfterSplash(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.ServerListGuideEvent?) {
        // The server list guide shows only while this activity is resumed and the server selection
        // screen is not current. It also needs a live link whose picked server is not VIP, and an
        // ad helper that allows placement "guide_serverlist". Each showing replaces the stored
        // dialog.
        if (event != null) {
            val currentActivity = (AppContextHolder.getInstance() as DvbApplication).currentActivity
            if (resumedFlag && currentActivity !is ServerSelActivity) {
                if (VpnLinkManager.getInstance().isConnected()) {
                    val info = VpnLinkManager.getInstance().pickNonVipServer()
                    if (info != null && info.isVip) return
                    if (AdShowHelper.shouldShowAd(AppContextHolder.getContext(), "guide_serverlist")) {
                        serverGuideDialog = ServerListGuideDialog(this)
                        serverGuideDialog?.apply {
                            show()
                        }
                    }
                }
            }
        }
    }

    override fun getWindow(): Window {
        return super.getWindow()
    }

    /**
     * Loads the return-to-foreground ad with the device's country code as source and placement
     * "back_frontend". Exceptions are ignored, so onStart continues.
     */
    fun loadBackAd() {
        try {
            AdErrorHandler.Builder(
                applicationContext
            )
                .setSource(CountryHelper.getCountryCode(applicationContext))
                .setPlacement("back_frontend").build().load()
        } catch (e: Exception) {
        }
    }

    fun setPendingSkip(skip: Boolean) {
        pendingSkip = skip
    }


    /**
     * Dismissed on disconnect, before the splash, and in onDestroyImpl.
     */
    private var serverGuideDialog: ServerListGuideDialog? = null

    /**
     * Does nothing until the home container's bottom bar exists.
     */
    fun selectHomeTab(selected: HomeEvent.BottomTab, execAction: Boolean = true) {
        bottomBar?.bottomMenuBar?.selectTab(selected, execAction)
    }

    override fun getCustomStatusBarBg(): Boolean {
        return false
    }


    /**
     * Disconnects the VPN with reason "neterror" when GeoLocator reports a live link and one of
     * three things holds: the connectivity service is missing, there is no connected active
     * network, or reading the network throws SecurityException.
     */
    private class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals(intent.action, "android.net.conn.CONNECTIVITY_CHANGE")) {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (connectivityManager == null) {
                    if (GeoLocator.getInstance(MainActivity()).isConnected()) {
                        AnalyticsLogger.logEventWithParam("dl_vpn_disconnect_auto", "reason", "neterror")
                        VpnLinkManager.getInstance().disconnect()
                    }
                    return
                }
                try {
                    // 网络断开时主动断开 VPN
                    val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                    if ((activeNetworkInfo == null || !activeNetworkInfo.isConnected) && GeoLocator.getInstance(
                            MainActivity()
                        ).isConnected()
                    ) {
                        AnalyticsLogger.logEventWithParam("dl_vpn_disconnect_auto", "reason", "neterror")
                        VpnLinkManager.getInstance().disconnect()
                    }
                } catch (e: SecurityException) {
                    if (GeoLocator.getInstance(MainActivity()).isConnected()) {
                        AnalyticsLogger.logEventWithParam("dl_vpn_disconnect_auto", "reason", "neterror")
                        VpnLinkManager.getInstance().disconnect()
                    }
                }
            }
        }
    }


    /**
     * Starts the link and records the start both as an analytics event and as connect status 3.
     */
    private fun startVpnConnect(server: VpnInfo?, autoMode: Boolean) {
        VpnLinkManager.getInstance().startConnect(server, autoMode)
        AnalyticsLogger.logEvent("tvp_vpn_connect_start")
        StatReporter.postConnectStatus(this@MainActivity, 3, 0L)
    }

    /**
     * The quit dialog, created on the first back press that reaches it and reused afterwards.
     */
    private var downloadDialog: QuitAppDialog? = null

    /**
     * Runs on every finish, including redirect finishes. With a live link, it requests a reconnect
     * and persists that a connect is needed. Otherwise it clears that preference, turns auto mode
     * on and empties the stored VPN info. The session is reset in both cases.
     */
    override fun finish() {
        super.finish()
        if (GeoLocator.getInstance(this).isConnected()) {
            AppGlobals.setNeedReconnect(true)
            AppPrefs.putBoolean("mmkv_key_need_connect_vpn", true)
        } else {
            AppPrefs.putBoolean("mmkv_key_need_connect_vpn", false)
            AppPrefs.putBoolean("MMKV_KEY_VPN_AUTO", true)
            AppPrefs.putString("KEY_VPN_INFO", "")
        }

        SessionManager.getInstance().reset()
    }

    override fun setIntent(newIntent: Intent?) {
        super.setIntent(newIntent)
    }

    companion object {
        /**
         * Set true in onCreate, before the redirect check; nothing in this class sets it back.
         */
        private var appLaunching = false

        /** Cleared when the user ends the link on the connected result screen. */
        @JvmField
        var isAutoDisconnect = false

        @JvmStatic
        fun getAppLaunching(): Boolean {
            return appLaunching
        }
    }

    /**
     * Only the volume keys are intercepted, and only when the setting is on; every other key goes
     * to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 处理音量键快捷键
        if (DeviceUtils.isVolumeKeyEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // 音量增加键：直接消费事件，不传递给系统
                return true
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // 音量减少键：交给 handleVolumeKey 处理，不影响系统音量
                handleVolumeKey()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * 处理音量减少键事件
     */
    fun handleVolumeKey() {
        MainData.onVolumeDown(this)
    }


    /**
     * From Android 7 on, a counter that starts at 1 is read on each launch. At 5, 15 and 30, a
     * dialog appears if another app, or no app, is the default browser. The counter is raised
     * while it is 30 or less, so it stops at 31. Example: a stored 30 prompts and writes 31, and
     * 31 neither prompts nor writes.
     */
    private fun checkDefaultBrowserPrompt() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val promptTime: Int = AppPrefs.getInt(
                "mmkv_key_default_browser_counter",
                1
            )
            if (promptTime == 5 || promptTime == 15 || promptTime == 30) {
                val pkgName: String? =
                    ChannelUtils.getDefaultBrowserPackage(AppContextHolder.getInstance())
                // 未设置默认浏览器，展示弹窗
                if ("android" == pkgName) {
                    SetDefaultDialog(this).show()
                } else if ("zentetro.norvitix.video.downloader" != pkgName) {
                    // 其他应用为默认浏览器时的提示
                    FixDefaultDialog(this).show()
                }
            }
            if (promptTime <= 30) {
                // 超过30次之后，不再累计
                AppPrefs.putInt("mmkv_key_default_browser_counter", promptTime + 1)
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.DownloadFileSucEvent?) {
    }
}
