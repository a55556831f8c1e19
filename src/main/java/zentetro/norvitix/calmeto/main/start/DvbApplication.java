/*
 * Sets up the app's processes and tracks what the user sees. onCreate wires analytics, ads,
 * attribution and the m3u8 speed hook, and registers a receiver that loads a "timing_task" ad on
 * each timer broadcast. onProcessNameResolved initialises MMKV, the main config and analytics
 * whatever the process name is. Only the main process, whose name has no ':', sets up the
 * downloader, crash reporting and activity tracking. The lifecycle callbacks keep a list of live
 * activities, a started count, an ad-showing flag and the last pause time, which the static checks
 * read. Visible time is summed across pauses and stored under "AppUseDuring".
 */
package zentetro.norvitix.calmeto.main.start;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.AdManager;
import co.calmeto.lib.ad.showlimit.AdConfig;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.bytedance.sdk.openadsdk.activity.TTBaseVideoActivity;
import com.common.unit.AppStateChecker;
import com.common.unit.CallbackHolder;
import com.common.unit.DebugLog;
import com.common.unit.LiveManager;
import com.common.unit.SafeHandler;
import com.common.unit.firebase.FirebaseHelper;
import com.common.unit.firebase.RemoteConfigManager;
import com.common.unit.report.StatReport.ReportEvent;
import com.common.unit.analytics.StatReporter;
import com.download.corevpn.BroadcastActions;
import com.download.corevpn.DeviceInfo;
import com.download.corevpn.DnsIpRegistry;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.DownloadTask;
import com.ok.download.core.task.listener.DownloadListenerRegistry;
import com.tencent.mmkv.MMKV;

import zentetro.norvitix.calmeto.main.OnlineConfigLoader;
import zentetro.norvitix.calmeto.main.singleton.SingletonHolder;
import zentetro.norvitix.calmeto.main.api.StringDefaults;
import zentetro.norvitix.calmeto.main.crash.ExceptionReporter;
import zentetro.norvitix.calmeto.main.language.ChannelUtils;
import zentetro.norvitix.calmeto.main.language.LanguageHelper;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.EventReporter;
import zentetro.norvitix.video.downloader.MainApplication;
import zentetro.norvitix.video.downloader.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.SharedPrefsUtil;

public class DvbApplication extends AppContextHolder {
    /** The activity that holds the home shell; the return ad shows over it alone. */
    public static final String ROOT_ACTIVITY_NAME = "zentetro.norvitix.video.downloader.MainActivity";
    /**
     * Activities in creation order: added in onActivityCreated and removed in onActivityDestroyed.
     * The last entry is what getCurrentActivity returns.
     */
    private List<Activity> activityList = new ArrayList<>();
    public static long appStartTime;
    /**
     * Count of activities between onStart and onStop. It is static so the static foreground checks
     * can read it, and a drop to 0 loads the "go_backend" ad.
     */
    private static int startedCount = 0;
    /**
     * Replaced in onCreate by getPackageName(this), which yields null if the package lookup
     * throws.
     */
    private static String appId = "zentetro.norvitix.video.downloader";
    private static boolean googleChannel;
    private static SingletonHolder mainConfig;
    /**
     * True from the start of an activity whose class name contains "AdActivity", or of a
     * TTBaseVideoActivity, until that activity is destroyed.
     */
    private static boolean adShowing;
    /**
     * Wall-clock millis of the latest pause of any activity. It stays 0 until the first pause, and
     * while it is 0 isBackgroundLongEnough returns false.
     */
    private static long lastPauseTime;
    /**
     * 0 means no visible interval is open: the first resume after a pause sets it, and each pause
     * clears it.
     */
    private long visibleStartTime = 0;
    /**
     * Running total of visible millis since the first activity of this session was created;
     * written to prefs on each pause.
     */
    private long totalUseTime = 0;
    private SafeHandler mAbandonHandler = new SafeHandler();

    private Map<Integer, SpeedCalculator> downloadSpeedMap = new TreeMap<Integer, SpeedCalculator>();



    /**
     * Reads the name from PackageManager rather than the context. The "" start value is never
     * returned: success overwrites it and any exception turns it into null.
     */
    public static String getPackageName(Context context){
        String packageName = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            packageName = null;
        }
        return packageName;
    }


    @Override
    public void onCreate() {
        initEarly();
        initM3u8SpeedListener();

        AppStateChecker.setApplication(this);
        AnalyticsProxy.setDelegate(new EventReporter());
        DebugLog.init(this);
        // The field is overwritten here, so later readers see the resolved name or null.
        AppStateChecker.setAppId(appId = getPackageName(this));
        AppStateChecker.setEnabled(googleChannel);
        Log.d("wjw02","20200921b-DvbApplication-onCreate-app_id->"+appId+"-google_channel->"+googleChannel);
        super.onCreate();
        initEarly();

        initAdConfig();
        AdManager.init(this);

        initAdjust();
        initCommonTaskListener();

        initLate();
        // registered for the app's whole lifetime; TimingReceiver checks the same timer action
        // again before acting. The timer broadcast is the app's own, so the receiver is not
        // exported (Android 14 refuses a receiver registered without saying so)
        final IntentFilter timerFilter = new IntentFilter();
        timerFilter.addAction(BroadcastActions.timerAction(this));
        // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED is used from API 33 on;
        // older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new TimingReceiver(), timerFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new TimingReceiver(), timerFilter);
        }
    }

    private void initCommonTaskListener() {
        CallbackHolder.setCallback(new CallbackHolder.Callback() {
        });
    }

    /**
     * Builds an AdErrorHandler with the country code as source and the "timing_task" placement,
     * then loads it; an inner class so it can use the application context.
     */
    private class TimingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, BroadcastActions.timerAction(context))) {
                try {
                    new AdErrorHandler.Builder(getApplicationContext())
                            .setSource(CountryHelper.getCountryCode(getApplicationContext()))
                            .setPlacement("timing_task").build().load();
                } catch (OutOfMemoryError error) {
                    AdErrorHandler.destroyAll();
                }
            }
        }
    }


    @Override
    protected void onBackgroundInit(String processName) {
        // Android names secondary processes "package:suffix", so a name without ':' marks the main
        // process. Only it records the start time, resolves domains and applies the language.
        if (!processName.contains(":")) {
            appStartTime = System.currentTimeMillis();
            DnsIpRegistry.resolveDomains();
            checkLanguageSelected();
        }
    }

    @Override
    protected void onProcessNameResolved(String processName) {
        // Taken before any setup in this method, so ExceptionReporter.install gets the handler
        // that was in place on entry, not one set by the SDK calls below.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // MMKV is initialised before initMainConfig and initAnalyticsAndRate, which run in every
        // process.
        MMKV.initialize(this);
        initMainConfig();
        initAnalyticsAndRate();
        if (!processName.contains(":")) {
            initDownloader();
            initExtra();

            OnlineConfigLoader.getInstance().fetchOnlineConfig();
            FileDownloader.init(getApplicationContext());
            ExceptionReporter.install(this, defaultHandler);

            // Crash collection is switched on only in the main process, after the reporter above
            // is installed.
            FirebaseCrashlytics crashes = FirebaseCrashlytics.getInstance();
            crashes.setCrashlyticsCollectionEnabled(true);
            registerActivityCallbacks();
        }
    }

    private void checkLanguageSelected() {
        // The device-derived language is applied only while the user has not picked one; a user
        // choice is left alone.
        boolean isLanguageSelected = AppPrefs.getBoolean("mmkv_key_lang_is_user_selected");
        if (!isLanguageSelected) {
            String languageCode = LanguageHelper.getLanguageCode(this);
            LanguageHelper.applyUserLanguage(languageCode);
        }
    }

    /**
     * Public and static so it can be called without the application instance; it registers the
     * SingletonHolder instance as the LiveManager listener.
     */
    public static void initMainConfig() {
        mainConfig = SingletonHolder.getInstance();
        LiveManager.getInstance().setListener(mainConfig);
    }

    private void initDownloader() {
        // A MainApplication is built by hand, not by the system. After initApp(this) it is stored
        // as AppGlobals' internal context.
        MainApplication mainApplication = new MainApplication();
        mainApplication.initApp(this);
        AppGlobals.setInternalContext(mainApplication);
    }

    public Activity getCurrentActivity() {
        // The most recently created activity that has not been destroyed, not necessarily the
        // resumed one; null when no activity exists.
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                DebugLog.logDebug(DebugLog.isRelease ? "" : "210111s-DvbApplication-onActivityCreated-activity->" + activity+"-ActivityList.isEmpty()->"+activityList.isEmpty());
                // Called before the add, so inside it an empty list means this is the first
                // activity of a new session.
                dealCreateAndAppDuring();
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                DebugLog.logLazy(() -> "Ad-210110s-DvbApplication-onActivityStarted-numStarted->" + startedCount);
                // Ad screens are spotted by a class-name substring or by the TT base type; either
                // one sets the flag read by the static checks.
                if (activity.getClass().getName().contains("AdActivity") ||
                        activity instanceof TTBaseVideoActivity) {
                    adShowing = true;
                }

            }


            @Override
            public void onActivityResumed(Activity activity) {
                Adjust.onResume();
                // userAgent holds the class name of the last resumed activity; debugEnabled is
                // true when the resumed activity is not in the list.
                userAgent = activity.getClass().getName();
                debugEnabled = !activityList.contains(activity);
                dealResumeAndAppDuring();
                DebugLog.logLazy(() -> "210110s-DvbApplication-onActivityResumed-currentActivity->" + userAgent + "-activity->" + activityList.contains(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
                // cacheDir is set only when the pausing activity is not the last resumed one.
                if (!activity.getClass().getName().equals(userAgent)) {
                    cacheDir = activity.getClass().getName();
                }
                debugEnabled = activityList.contains(activity);
                lastPauseTime = System.currentTimeMillis();
                DebugLog.logLazy(() -> "210110s-DvbApplication-onActivityPaused-currentActivity->" + userAgent + "-activity->" + activityList.contains(activity));
                dealPauseAndAppDuring();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                DebugLog.logLazy(() -> "Ad-210110s-DvbApplication-onActivityStopped-numStarted->" + startedCount);

                // Reaching 0 means no activity of the app is started any more. For example, A
                // starts (1), B starts (2), A stops (1), B stops (0) and the ad loads once.
                if (startedCount == 0) {
                    // The stopped activity is the builder's context; the country code comes from
                    // the application context.
                    showBackendAd(activity);
                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
                if (activity.getClass().getName().contains("AdActivity") ||
                        activity instanceof TTBaseVideoActivity) {
                    // The flag is cleared on destroy, not on stop, so a stopped but live ad
                    // activity still counts as showing.
                    adShowing = false;
                }
            }
        });
    }

    private void dealCreateAndAppDuring() {
        // Usage timing is kept only in the main process; processName is checked on every call.
        if (processName.contains(":")) {
            return;
        }
        // The previous session's total is read back as a Long with default 0L before the counters
        // restart at 0.
        if (activityList.isEmpty()) {
            AnalyticsProxy.setUserId("tvp_vpn_all_show");
            visibleStartTime = 0;
            totalUseTime = 0;
            long lastAppDuring = (Long) SharedPrefsUtil.getDownData(this,"AppUseDuring",0L);
            if(lastAppDuring > 0){
                ReportEvent.SegBean segBean = new ReportEvent.SegBean();
                segBean.setUseTimes(lastAppDuring);
            }
            DebugLog.logDeferred(()->{
                return "210111s-DvbApplication-dealCreateAndAppDuring-during_total_last->" + lastAppDuring;
            });
        }
    }

    private void dealResumeAndAppDuring() {
        if (processName.contains(":")) {
            return;
        }
        // Only the first resume after a pause opens an interval; resumes with no pause between
        // them keep the earlier start.
        if (visibleStartTime == 0) {
            visibleStartTime = System.currentTimeMillis();
            DebugLog.logLazy(()-> {
                    return "210111s-DvbApplication-dealResumeAndAppDuring-reset->";
            });
        }
        DebugLog.logLazy(()-> {
            return "210111s-DvbApplication-dealResumeAndAppDuring-during_this_visible->" + visibleStartTime;
        });
    }

    private void dealPauseAndAppDuring() {
        if (processName.contains(":")) {
            return;
        }
        boolean hasTopActivity = AppStateChecker.isProcessForeground(this, getPackageName());
        boolean isLockScreenStste = AppStateChecker.isKeyguardLocked(this);
        // a locked screen never counts as being in front
        boolean front = isLockScreenStste ? false : hasTopActivity;
        long now = System.currentTimeMillis();
        // Length of the interval that ends now. For example, a resume at 1,000,000 and a pause at
        // 1,045,000 add 45,000 ms.
        long duration = now - visibleStartTime;
        // Cleared so the next resume opens a new interval instead of extending this one.
        visibleStartTime = 0;




        // The running total is saved on every pause, so it survives the process ending; the next
        // session's first onActivityCreated reads it as lastAppDuring.
        SharedPrefsUtil.putDownData(this, "AppUseDuring", totalUseTime += duration);
        DebugLog.logDeferred(()-> {
            return "210111s-DvbApplication-dealPauseAndAppDuring-now->" + now + "-during_total->" + totalUseTime;
        });
        DebugLog.logLazy(()-> {
            return "210111s-DvbApplication-dealPauseAndAppDuring-hasTopActivity->" + hasTopActivity +
                    "-isLockScreenStste->" + isLockScreenStste +
                    "-front->" + front +
                    "-during_total->" + totalUseTime +
                    "-during_this_visible->" + visibleStartTime;
        });

    }

    public static void initEarly() {

    }

    private void initLate() {

    }


    private void initExtra() {
    }

    private void initAnalyticsAndRate() {
        String channelId = ChannelUtils.getM2(this);
        // The channel id from ChannelUtils.getM2 is stored in StringDefaults.emptyText before
        // Firebase and remote config start.
        StringDefaults.emptyText = channelId;

        FirebaseHelper.init(this);
        long firstShowTime = AppPrefs.getLong("rate_us_first_show_date");
        reportInstallInfo(firstShowTime);
        RemoteConfigManager.getInstance().fetchRemoteConfig();
    }

    private void reportInstallInfo(long firstShowTime) {
        String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
        // TextUtils.isEmpty covers both a null and an empty installer name, and both are reported
        // as "unknown".
        if (TextUtils.isEmpty(installerPackageName)) {
            installerPackageName = "unknown";
        }
        FirebaseAnalytics.getInstance(this).setUserProperty("installer", installerPackageName);
        FirebaseAnalytics.getInstance(this).setUserProperty("version_code", String.valueOf(DeviceInfo.getVersionCode(this)));
        FirebaseAnalytics.getInstance(this).setUserProperty("os_sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        FirebaseAnalytics.getInstance(this).setUserProperty("sim_country_code", DeviceInfo.getCachedCountryIso(this));
        long currentTime = System.currentTimeMillis();
        // Whole days since firstShowTime, plus one. Shown 36 hours ago: 129,600,000 / 86,400,000 =
        // 1, so 2. Shown earlier the same day gives 1.
        long daysInstalled = (currentTime - firstShowTime) / (24L * 60L * 60L * 1000L) + 1L;
        // Values from 1 to 180 are sent as they are and anything else as "1000". Integer division
        // truncates toward zero, so a time up to a day ahead still gives 1.
        if (daysInstalled > 0 && daysInstalled <= 180) {
            FirebaseAnalytics.getInstance(this).setUserProperty("day_installed", String.valueOf(daysInstalled));
        } else {
            FirebaseAnalytics.getInstance(this).setUserProperty("day_installed", "1000".toString());
        }
    }


    private void initAdjust() {
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setLogLevel(LogLevel.SUPRESS);
        // Each attribution change stores the campaign under "mmkv_key_user_attributes_campaign"
        // and logs it.
        config.setOnAttributionChangedListener(attribution -> {
            Log.d("hjy-attr", "onAttributionChanged: campaign = "  + attribution.campaign);
            AppPrefs.putString("mmkv_key_user_attributes_campaign", attribution.campaign);
        });
        Adjust.onCreate(config);
    }




    private void initAdConfig() {
        // The channel id is read with false as the second argument.
        StatReporter.holder.getInstance().initialize(this, ChannelUtils.getChannelId(this, false));
    }

    private static void showBackendAd(Activity activity) {
        new AdErrorHandler.Builder(activity)
                .setSource(CountryHelper.getCountryCode(getContext()))
                .setPlacement("go_backend")
                .build().load();
    }

    /**
     * Needs all three: a pause has happened, more than AdConfig.getReturnWaitMs has passed since
     * it, and no ad activity is up. With a 30,000 ms wait, a pause at t and a check at t + 40,000
     * give true.
     */
    public static boolean isBackgroundLongEnough() {
        return lastPauseTime > 0 && System.currentTimeMillis() - lastPauseTime > AdConfig.getReturnWaitMs(getContext())
                && !adShowing;
    }

    public static boolean isAppInForeground() {
        // In front means at least one started activity and no ad activity showing.
        return !adShowing && startedCount > 0;
    }



    private void initM3u8SpeedListener() {

        DownloadListenerRegistry.SpeedListener speedListener = new DownloadListenerRegistry.SpeedListener() {
            @Override
            public boolean onDownloadProgress(DownloadTask task, long increaseBytesPerSecond, SpeedCalculator[] speedCalcs) {
                Object extra = task.getTag(R.id.tag_model);
                // Returns false for a task whose tag_model tag is not a DownloadItemData, or whose
                // item is not m3u8. It returns true for every m3u8 task, even when no speed is
                // set.
                if (!(extra instanceof DownloadItemData)) {
                    return false;
                }
                DownloadItemData itemData = (DownloadItemData) extra;
                if (!itemData.isM3u8()) {
                    return false;
                }
                if (speedCalcs == null || speedCalcs.length < 1) {
                    return true;
                }
                // The calculator lives in slot 0 of the caller's array, so later calls that pass
                // the same array reuse it.
                if (speedCalcs[0] == null) {
                    speedCalcs[0] = new SpeedCalculator();
                }

                SpeedCalculator speedCalc = speedCalcs[0];
                speedCalc.downloading(increaseBytesPerSecond);
                String speedStr = speedCalc.speed();
                // A null or empty speed string leaves the item's earlier speed in place.
                if (speedStr == null || speedStr.equals("")) {
                    return true;
                }
                itemData.setSpeed(speedStr);
                DebugLog.logLazy(() -> {
                    return "20210202d-YtbApplication-setM3u8SpeedListening-update-time->" + System.currentTimeMillis()
                            + "\n-increaseBytes->" + increaseBytesPerSecond + "-speed_str->" + speedStr + "\n";
                });
                return true;
            }
        };
        DownloadListenerRegistry.addListener(speedListener);


    }
}
