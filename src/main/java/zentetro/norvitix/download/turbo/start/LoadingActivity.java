/*
 * Splash screen that starts background config fetches and preloads the launch ad in onCreate, then
 * routes the launch intent. An ACTION_MAIN intent whose source is "fcm" opens a URL or native play
 * at once. Any other launch waits 1.5 s and runs checkLaunchOpenAd, which tries an "app_start"
 * open ad, polling while one is still loading, and otherwise falls back to a "switch_app" ad via
 * checkSwitchAppAd. All delayed work runs on one Handler, which onDestroy clears, and the exit
 * paths start MainActivity and finish this activity, often through closeRunnable. isPaused,
 * adShown and openAd are shared between the lifecycle callbacks, the ad listeners and the 1200 ms
 * fallback timer.
 */
package zentetro.norvitix.download.turbo.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.AdEventTracker;
import co.calmeto.lib.ad.DlAdShowHelper;
import co.calmeto.lib.ad.core.AbstractAdListener;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.interstitial.PangleInterstitial;
import co.calmeto.lib.ad.open_ads.AdmobOpenAd;
import co.calmeto.lib.ad.showlimit.AdConfig;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.AnalyticsLogger;
import com.common.unit.attribution.AttributionManager;
import com.common.unit.report.StatReport;

import zentetro.norvitix.calmeto.main.OnlineConfigLoader;
import zentetro.norvitix.calmeto.main.account.vip.VipInfoManager;
import zentetro.norvitix.calmeto.main.ads.AdConfigLoader;
import zentetro.norvitix.calmeto.main.content.ContentCache;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.start.MainData;
import zentetro.norvitix.calmeto.main.startup.DvbStarter;
import zentetro.norvitix.calmeto.main.subscribe.SubscribeManager;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.guide.SnifferHostManager;
import zentetro.norvitix.video.downloader.inject.WebJsInjector;
import zentetro.norvitix.video.downloader.setup.DownloaderSetup;

import java.util.List;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

public class LoadingActivity extends FragmentActivity {
    /**
     * Kept so onDestroy can destroy the shown open ad and so the close and fallback checks can
     * test it; stays null when no open ad was chosen.
     */
    private AdmobOpenAd openAd;
    private View adBackground;
    /**
     * Shared exit path that starts MainActivity and finishes. It is always posted to handler, so
     * it runs after the current method returns, and it is dropped if onDestroy clears the queue
     * first.
     */
    private final Runnable closeRunnable = () -> {
        finishToMain();
    };

    private void finishToMain() {
        startMainActivity(false);
        finish();
    }

    /**
     * Posted by enterMainDelayed; this starts the whole ad decision chain.
     */
    private final Runnable enterMainRunnable = () -> {
        checkLaunchOpenAd();
    };

    /**
     * True between onStop and the next onStart, not merely after onPause. The open ad's close
     * listener and the 1200 ms fallback skip navigation while it is set.
     */
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent overwrites this with 20 for an "fcm" launch.
        AppContextHolder.launchStage = 1;
        SubscribeManager.subscribeEnabled = true;
        SubscribeManager.subscribeAdShown = false;
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The first launch time is stored under this key once; -1 marks an absent value, so later
        // launches keep the original timestamp.
        String rateUsFirstShowDate = "rate_us_first_show_date";
        long rateUsFirstShowTime = AppPrefs.getLong(rateUsFirstShowDate, -1);
        if (rateUsFirstShowTime == -1) {
            AppPrefs.putLong(rateUsFirstShowDate, System.currentTimeMillis());
        }

        setContentView(R.layout.act_loading);

        adBackground = findViewById(R.id.ad_bg);
        applyLightStatusBar();

        initViews();

        // Runs before dispatchLaunchIntent, so the fetches and the "launch" preload are requested
        // before any ad check is scheduled.
        initSdks();
        AnalyticsLogger.logEvent("dl_app_launch");
        dispatchLaunchIntent();
        DownloaderSetup.INSTANCE.setup();
    }

    private void preloadLaunchAd() {
        // Requests a load for placement "launch" with the device country code as source; nothing
        // here waits for the result.
        new AdErrorHandler.Builder(this)
                .setSource(CountryHelper.getCountryCode(getApplicationContext()))
                .setPlacement("launch")
                .build()
                .load();
    }

    private void dispatchLaunchIntent() {
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Drops every pending callback on this handler (the delayed enterMainRunnable, ad polls,
        // the 1200 ms fallback and any queued closeRunnable), so none runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        if (this.openAd != null) {
            this.openAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only an ACTION_MAIN intent whose "source" extra is exactly "fcm" takes the push path. Any
     * other intent, including one with a null action, schedules checkLaunchOpenAd after 1500 ms.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String from = intent.getStringExtra("source");
        Log.d("FCM", "handleIntent: action = " + action);
        if (!TextUtils.isEmpty(action) && Intent.ACTION_MAIN.equals(action)) {
            //如果从FCM启动
            if (!TextUtils.isEmpty(from)
                    && "fcm".equals(from)) {
                Log.d("FCM", "handleIntent: from = " + from);
                dealFcmMessage(intent);
                //FCM启动的标志阶段
                AppContextHolder.launchStage = 20;
                // Returning here skips enterMainDelayed, so the ad flow does not run for a push
                // launch. dealFcmMessage schedules it itself only when the type is not recognised.
                return;
            }

        }
        enterMainDelayed(1500);
    }


    /**
     * "url" is matched case-sensitively and "native_play" case-insensitively. A null or any other
     * type falls through to the normal 1500 ms delayed entry.
     */
    private void dealFcmMessage(Intent intent) {
        String type = intent.getStringExtra("type");
        String content = intent.getStringExtra("content");
        Log.d("FCM", "dealFcmMessage: type = " + type);
        Log.d("FCM", "dealFcmMessage: content = " + content);
        if (type != null) {
            if ("url".equals(type)) {
                openUrlFromFcm(content);
                return;
            } else if ("native_play".equalsIgnoreCase(type)) {
                playNativeFromFcm(content);
                return;
            }
        }
        enterMainDelayed(1500);
    }

    /**
     * Starts MainActivity first, opens the URL from this activity, then finishes. Empty content
     * returns early.
     */
    private void openUrlFromFcm(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Log.d("FCM", "parseUrlData: yes");
        startMainActivity(false);
        BrowserHelper.INSTANCE.openUrl(this, content);
        finish();
    }

    /**
     * Starts MainActivity through startMainActivity, then starts a second MainActivity intent
     * carrying the native-play action and the content extra, then finishes.
     */
    private void playNativeFromFcm(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        startMainActivity(false);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("zentetro.norvitix.calmeto.main.fcm.YtbFCMService.ACTION_FCM_NATIVE_PLAY");
        intent.putExtra("content", content);
        intent.putExtra("extra_direct_connect_vpn", false);
        startActivity(intent);
        finish();
    }

    /**
     * 状态栏字体颜色 深色
     */
    public void applyLightStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * The delay counts from this call; onDestroy removes the posted runnable if the activity dies
     * first.
     */
    private void enterMainDelayed(long delayMillis) {
        Log.d("FCM", "enterMain: ");
        handler.postDelayed(enterMainRunnable,
                delayMillis);
    }

    /**
     * Only starts MainActivity; callers finish this activity themselves. When AttributionManager
     * reports enabled, the intent also sets show_return_ad and the VPN-user action. Every call in
     * this class passes false for directConnectVpn.
     */
    private void startMainActivity(boolean directConnectVpn) {
        boolean is_fresh = AttributionManager.getInstance().isEnabled();
        Intent intent1 = new Intent(this, MainData.class);
        Intent intent = new Intent(this, MainActivity.class);
        if (is_fresh) {
            intent.putExtra("show_return_ad", true);
            intent.setAction("zentetro.norvitix.video.spn.vpn.VpnNotificationManager.ACTIN_VPN_USER");
        }
        intent.putExtra("extra_direct_connect_vpn", directConnectVpn);
        startActivity(intent);
        Log.d("FCM", "startMainActivity: ");
    }

    private void initSdks() {
        OnlineConfigLoader.getInstance().fetchOnlineConfig();
        ContentCache.getInstance().refreshAsync();
        DvbStarter.getInstance().init();
        AdConfigLoader.getInstance().fetchAdConfig();
        WebJsInjector.getInstance().fetchWebJsAllSites();

        SnifferHostManager.getInstance().fetchServerHost();

        // preload launch ad
        preloadLaunchAd();

    }

    @Override
    protected void onResume() {
        AppLogger.runSafely(() -> {
            resumeStartTag();
        });

        super.onResume();
        AppLogger.runSafely(() -> {
            resumeEndTag();
        });
    }


    @Override
    protected void onPause() {
        AppLogger.runSafely(() -> {
            pauseStartTag();
        });
        super.onPause();
        AppLogger.runSafely(() -> {
            pauseEndTag();
        });
    }

    private boolean firstAttach = true;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checked on the first attach only, once the window exists; the result goes into the
        // shared MainData.hasNotch.
        if (firstAttach) {
            firstAttach = false;
            MainData.hasNotch = AppStateChecker.hasNotch(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isPaused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
    }

    /**
     * Set by the open ad's onAdTimeout; the 1200 ms fallback navigates only while this is still
     * false.
     */
    private boolean adShown = false;
    /**
     * Created with the no-argument constructor during field initialisation, so it binds to the
     * looper of the thread constructing the activity, the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Start time of the current wait for a loading app_start ad. 0 means no wait is in progress,
     * and it is reset to 0 when the wait gives up.
     */
    private long adWaitStart = 0;

    /**
     * Returns false when the current browser is "android" in any case, or exactly
     * zentetro.norvitix.video.downloader. Any other value, including null, allows the open ad.
     */
    private boolean canShowOpenAd() {
        String defaultBrowser = AppContextHolder.getCurrentBrowser();
        AdLog.i("ad-canShowOpenAd", "defaultBrowser =" + defaultBrowser);
        return !"android".equalsIgnoreCase(defaultBrowser)
                && !"zentetro.norvitix.video.downloader".equals(defaultBrowser);
    }

    private void checkLaunchOpenAd() {
        // Reported before any check; each branch below then either tries an ad or reports why none
        // was shown.
        AdEventTracker.reportShowExpected("app_start");
        if (canShowOpenAd() && VipInfoManager.Companion.getInstance().isVipShowAd()) {
            // Without an app_start placement, the switch_app ad is tried instead and the skip is
            // logged with errcode "no_config".
            if (DlAdShowHelper.hasPlacement("app_start")) {
                // At the daily limit the activity goes straight to MainActivity, with no
                // switch_app fallback.
                if (AdShowHelper.isDayLimitReached(
                        this, "app_start")) {
                    // 直接进入主页面
                    AdLog.i("kcc", "checkLaunchOpenAd4");

                    handler.post(closeRunnable);
                    AdEventTracker.reportNoShow("app_start");
                } else {
                    AdLog.i("kcc", "checkLaunchOpenAd");
                    checkAppStartAd();
                }
            } else {
                checkSwitchAppAd();
                AdLog.i("kcc", "checkLaunchOpenAd 22");

                StatReport.ReportEvent.SegBean segBean
                        = new StatReport.ReportEvent.SegBean.SegBeanBuilder()
                        .action("app_start").build();
                segBean.setErrcode("no_config");
                AnalyticsProxy.fetchConfig(
                        "tvp_ad_noshow", segBean);
                AdEventTracker.logEvent(
                        "tvp_ad_noshow", segBean);
            }
        } else {
            // Reached when canShowOpenAd is false or the VIP check says no ads. Both cases are
            // logged with errcode "default_browser" and fall back to the switch_app ad.
            checkSwitchAppAd();
            AdLog.i("kcc", "checkLaunchOpenAd 3");

            StatReport.ReportEvent.SegBean segBean
                    = new StatReport.ReportEvent.SegBean.SegBeanBuilder()
                    .action("app_start").build();
            segBean.setErrcode("default_browser");
            AnalyticsProxy.fetchConfig(
                    "tvp_ad_noshow", segBean);
            AdEventTracker.logEvent(
                    "tvp_ad_noshow", segBean);
        }
    }

    /**
     * Walks the app_start ads in order and shows the first that is available for the country and
     * is an AdmobOpenAd. The scan stops at the first ad still loading, which starts or continues a
     * wait. If none is loading, the switch_app fallback runs. An available ad that is not an
     * AdmobOpenAd is passed over unless it is itself loading.
     */
    private void checkAppStartAd() {
        AdLog.i("kcc", "checkAppStartAd  111");
        List<AdBase> adList = AdErrorHandler.getAdsForPlacements("app_start");
        String country = CountryHelper.getCountryCode(this);
        boolean isLoading = false;
        for (AdBase adBase : adList) {
            if (adBase.isAvailableForCountry(country)) {
                if (adBase instanceof AdmobOpenAd) {
                    showAppStartAd((AdmobOpenAd) adBase);
                    return;
                }
            }
            if (adBase.isLoading()) {
                isLoading = true;
                break;
            }
        }
        if (!isLoading) {
            AdEventTracker.reportNoShow("app_start");
            checkSwitchAppAd();
            return;
        }
        // The value from AdConfig.getLaunchWaitMs is compared with elapsed milliseconds.
        long expectWaitAdSec = AdConfig.getLaunchWaitMs(this);
        if (adWaitStart <= 0) {
            adWaitStart = System.currentTimeMillis();
        }
        long waitDuration = System.currentTimeMillis() - adWaitStart;

        AdLog.i("Ad-LoadOpenAd",
                "waitDuration=" + waitDuration +
                        ", expectWaitAdSec =" + expectWaitAdSec);

        // Example with a wait of 3000: the first poll sets adWaitStart, and later polls about 1000
        // ms apart see roughly 1000, 2000 and 3000 and re-post. The next poll, past 3000, gives
        // up. A value of 0 or less means no waiting at all.
        if (expectWaitAdSec > 0 && waitDuration <= expectWaitAdSec) {
            // 广告仍在加载，1秒后再检查
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAppStartAd();
                }
            }, 1000);
        } else {
            AdLog.i("Ad-LoadOpenAd",
                    "not wait or wait timeout");
            checkSwitchAppAd();
            // Reset so that any later check starts a new wait window.
            adWaitStart = 0;
            AdEventTracker.reportNoShow("app_start");
        }

    }

    /**
     * Shows a switch_app ad only when that placement exists, the app is in the foreground and
     * AdShowHelper.canShow allows it. Every other outcome posts closeRunnable and reports a
     * no-show. Once an ad is shown, leaving the screen is left to its listener callbacks.
     */
    private void checkSwitchAppAd() {

        AdLog.i("kcc", "checkSwitchAppAd  111");

        if (DlAdShowHelper.hasPlacement("switch_app")

                && DvbApplication.isAppInForeground() && AdShowHelper.canShow(
                this, "switch_app")) {
            AdLog.i("kcc", "checkSwitchAppAd  33333");

            AdEventTracker.reportShowExpected("switch_app");
            AdBase adBase = new DlAdShowHelper.Builder(this)
                    .withPageKey(CountryHelper.getCountryCode(getApplicationContext()))
                    .withPlacements("switch_app")
                    .build().showAd();

            // Only an ad that passes AdShowHelper.isNativeAd gets a listener and is shown; any
            // other result goes straight on to MainActivity.
            if (AdShowHelper.isNativeAd(adBase)) {
                // A PangleInterstitial is given this activity before it is shown.
                if (adBase instanceof PangleInterstitial) {
                    ((PangleInterstitial) adBase).setActivity(this);
                }

                AdLog.i("kcc", "checkSwitchAppAd  44444");

                // The listener is assigned before showAndRecord, so it is in place when the show
                // starts. onAdTimeout only reveals the ad background and enables ads; navigation
                // then waits for onAdClose.
                adBase.listener = new AbstractAdListener() {
                    @Override
                    public void onAdTimeout() {
                        SubscribeManager.subscribeAdShown = true;
                        adBackground.setVisibility(View.VISIBLE);
                        zentetro.norvitix.calmeto.main.ads.AdShowHelper.setAdEnabled(true);
                    }

                    @Override
                    public void onAdClose() {
                        super.onAdClose();
                        startMainActivity(false);
                        finish();
                    }

                    @Override
                    public void onAdLoadFailed() {
                        super.onAdLoadFailed();
                        // 进入下一页
                        handler.post(closeRunnable);
                    }

                };

                // When showAndRecord returns false, the activity moves on now and the ad is
                // reported as an ad that was not shown.
                if (!AdShowHelper.showAndRecord(adBase)) {
                    AdLog.i("kcc", "checkSwitchAppAd  555555");

                    handler.post(closeRunnable);

                    AdEventTracker.reportNoShowEmpty("switch_app",
                            adBase);
                }
            } else {
                AdLog.i("kcc", "checkSwitchAppAd  6666666");

                handler.post(closeRunnable);
                AdEventTracker.reportNoShow("switch_app");
            }
        } else {
            AdLog.i("kcc", "checkSwitchAppAd  10, 10,10");

            handler.post(closeRunnable);
            AdEventTracker.reportNoShow("switch_app");
        }
    }

    /**
     * Stores the ad in openAd, attaches a listener, shows the ad and arms a 1200 ms fallback. Any
     * Throwable from these steps sends the user straight to MainActivity.
     */
    private void showAppStartAd(AdmobOpenAd ad) {
        AdLog.i("kcc", "checkAppStartAd  show");

        this.openAd = ad;
        try {
            adShown = false;
            ad.listener = new AbstractAdListener() {
                @Override
                public void onAdClose() {
                    // Ignored while isPaused is set, so no navigation comes from this callback
                    // between onStop and onStart.
                    if (openAd != null && !isPaused) {
                        SubscribeManager.subscribeAdShown = true;
                        startMainActivity(false);
                        super.onAdClose();
                        finish();
                    }
                }

                @Override
                public void onAdTimeout() {
                    // Setting adShown disables the 1200 ms fallback's navigation, leaving the exit
                    // to onAdClose.
                    adShown = true;
                    adBackground.setVisibility(View.VISIBLE);
                    zentetro.norvitix.calmeto.main.ads.AdShowHelper.setAdEnabled(true);
                }

                @Override
                public void onAdLoadFailed() {
                    if (handler != null) {
                        // Clearing every pending callback removes the 1200 ms fallback, so it
                        // cannot start MainActivity a second time.
                        handler.removeCallbacksAndMessages(null);
                    }
                    startMainActivity(false);
                    finish();
                }
            };
            ad.showWithActivity(LoadingActivity.this);
            // 超时时间进入主页面
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 进入主页面
                    if (!adShown && !isPaused) {
                        if (openAd == null || !openAd.isShowing()) {
                            startMainActivity(false);
                            finish();
                        }
                    }
                }
            }, 1200);
        } catch (Throwable t) {
            startMainActivity(false);
            finish();
        }
    }

    private void initViews() {

    }

    /**
     * Back presses are swallowed while loading; super is not called, so the back key cannot leave
     * this screen.
     */
    @Override
    public void onBackPressed() {

    }

    private static String resumeStartTag() {
        return "210110s-LoadingActivity-onResume-01";
    }

    private static String resumeEndTag() {
        return "210110s-LoadingActivity-onResume-99";
    }

    private static String pauseStartTag() {
        return "210110s-LoadingActivity-onPause-01";
    }

    private static String pauseEndTag() {
        return "210110s-LoadingActivity-210111s-99";
    }
}
