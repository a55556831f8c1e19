/*
 * Loads two remote JSON configs through FirebaseConfigManager and keeps the results in static maps
 * shared with the rest of the package. The ad-id config maps ad names to unit ids and builds or
 * reuses ad objects. The placement config groups those ads into placements and defines show and
 * load timings. refreshPlacementAttrs drives the order: ad objects first, then placements, then
 * timings, because each step resolves names against what the previous one built. A singleton
 * created by init also registers an activity lifecycle callback that counts started activities,
 * finishes ad activities opened in the background or while ads are disallowed, and can finish all
 * tracked activities once the app leaves the foreground.
 */
package co.calmeto.lib.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import co.calmeto.lib.ad.banner.DlBannerAdmob;
import co.calmeto.lib.ad.base.AdPlacementAttr;
import co.calmeto.lib.ad.base.DlBaseAd;
import co.calmeto.lib.ad.config.DlAdWrapper;
import co.calmeto.lib.ad.config.LoadAdTiming;
import co.calmeto.lib.ad.config.PlacementAdMode;
import co.calmeto.lib.ad.config.ShowAdTiming;
import co.calmeto.lib.ad.interstitial.DlInterstitialAdMob;
import co.calmeto.lib.ad.interstitial.DlInterstitialUnity;
import co.calmeto.lib.ad.nativead.DlNativeAdmob;
import co.calmeto.lib.ad.util.DlInterstitialAdCtrl;
import co.calmeto.lib.ad.util.DlUtils;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.adunit.AdUnitActivity;

import zentetro.norvitix.lib.config.FirebaseConfigManager;
import zentetro.norvitix.lib.executor.Prioritized;
import zentetro.norvitix.lib.executor.Priority;
import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.lib.util.MMKVUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 集中式广告管理器
 *
 * 能力：
 * 1.从远端拉取广告id配置
 * 2.从远端拉取广告展示配置
 * 3.初始化所有广告对象
 * 4.广告展示的触发条件时间线控制
 */
public class DlAdConfManager {

    /**
     * JSON keys read from the two remote configs: the ad-id config uses config, id, fresh_id and
     * the per-ad fields, while the placement config uses locations, timing and the timing fields.
     */
    private static final String KEY_ADS = "ads";
    private static final String KEY_PLACEMENTS = "locations";
    private static final String KEY_TIMINGS = "timing";
    private static final String KEY_LOAD = "load";
    private static final String KEY_SHOW = "show";
    private static final String KEY_BEFORE_SHOW_TIMINGS = "before_show_timings";
    private static final String KEY_AFTER_SHOW_TIMINGS = "after_show_timings";
    private static final String KEY_DELAY_SHOW = "delay_show";
    private static final String KEY_SHOW_TIMEOUT = "show_timeout";
    private static final String KEY_PLACEMENT = "location";
    private static final String KEY_SERIAL_TIMEOUT = "serial_timeout";
    private static final String KEY_SERIAL_CONTINUE_PULL = "serial_continue_pull";
    private static final String KEY_ID_CONFIG = "config";
    private static final String KEY_ID = "id";
    private static final String KEY_FRESH_ID = "fresh_id";
    private static final String KEY_CUSTOM_WIDTH_PER_PARENT = "custom_width_per_parent";
    private static final String KEY_CUSTOM_HEIGHT_PER_WIDTH = "custom_height_per_width";
    private static final String KEY_WIDTH_PADDING = "width_padding";
    private static final String KEY_TYPE = "type";
    private static final String KEY_NEW_CLIENT_DAY = "new_client_day";
    /**
     * Remote file names passed to FirebaseConfigManager.getOnlineJson; both get a "debug_" prefix
     * when BLog.logEnable(3) is true.
     */
    private static final String REMOTE_KEY_PLATFORM_AD_CONFIG = "ad_config.json";
    private static final String REMOTE_KEY_PLATFORM_AD_ID_CONFIG = "ad_id_config.json";
    private static final String KEY_ERROR_RELOAD = "error_reload";
    private static final String KEY_AUTO_RELOAD = "auto_reload";
    private static final String KEY_DESC = "desc";
    private static final String KEY_INCLUDED_COUNTRIES = "included_countries";
    private static final String KEY_EXCLUDED_COUNTRIES = "excluded_countries";
    private static final String KEY_EXPIRED_TIME = "expiry";
    private static final String KEY_LOAD_TIMEOUT = "load_timeout";

    /**
     * Banner-only delays, in milliseconds; they are read only when a banner object is first
     * created, and default to -1.
     */
    private static final String KEY_DELAY_SHOW_MILLIS = "delay_show_millis";
    private static final String KEY_DELAY_LOAD_MILLIS = "delay_load_millis";

    private static final String KEY_ENABLE_AFTER_SHOW_TIMES = "enable_after_show_times";


    private static final String KEY_DELAY_INIT = "delay_init";
    private static final String KEY_ENABLE_AFTER_ACTIVE_DAYS = "enable_after_active_days";

    /**
     * Milliseconds in one day, 24 * 3600 * 1000 = 86,400,000; the L suffix makes the product a
     * long.
     */
    private static final long ONE_DAY = 24 * 3600 * 1000L;

    private static final String USER_PROPERTY_AD_USER = "ad_user";
    private static final String USER_PROPERTY_DEVICE_AD_ID = "device_ad_id";

    /**
     * Volatile so the double-checked locking in init publishes a fully constructed instance.
     */
    private static volatile DlAdConfManager instance;
    /**
     * The last parsed config strings; on a remote pull an identical string skips reparsing. Both
     * are reset to null when the singleton is created.
     */
    private static String adConfigCache;
    private static String adIdConfigCache;

    /**
     * 按需加载的广告对象{ad_id : ad}
     **/
    public static final Map<String, DlBaseAd> existAdMap = new HashMap<>();

    // storage all config
    /**
     * 广告名称和广告id映射表{ad_name : ad_id}
     **/
    private final Map<String, String> name2IdMap = new HashMap<>();

    /**
     * 广告位和广告位属性的映射表{location_name : AdPlacementAttr}
     **/
    static final Map<String, AdPlacementAttr> adPlacements = new HashMap<>();

    /**
     * 广告触发时机{timing_name : ShowAdTiming / LoadAdTiming}
     */
    static final Map<String, Object> timingMap = new HashMap<>();

    /**
     * Owns the activity tracking state; registered with the Application once, in init.
     */
    private final ActivityCallbacks activityCallbacks;

    /**
     * A stored first launch time of 0 means none was recorded yet, so the callbacks switch to
     * specialHandle mode and count only activities created after registration.
     */
    private DlAdConfManager(long firstLaunchTime) {

        this.activityCallbacks = new ActivityCallbacks(firstLaunchTime == 0L);
    }

    /**
     * Calls init every time; once the instance exists this is only a volatile read.
     */
    public static DlAdConfManager getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * Double-checked locking creates one instance per process. The context's application context
     * is cast to Application, so it must be one. The first launch time is read before it is
     * written, so the run that records it still treats itself as a first launch.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (DlAdConfManager.class) {
                if (instance == null) {
                    Context applicationContext = context.getApplicationContext();
                    long firstLaunchTime = MMKVUtils.getLong("first_launch_time");
                    instance = new DlAdConfManager(firstLaunchTime);
                    adConfigCache = null;
                    adIdConfigCache = null;
                    ((Application) applicationContext).registerActivityLifecycleCallbacks(instance.activityCallbacks);
                    // Recorded only when absent, so later launches keep the original time used for
                    // the fresh-client check.
                    if (firstLaunchTime == 0L) {
                        MMKVUtils.putLong("first_launch_time", System.currentTimeMillis());
                    }
                }
            }
        }
    }

    /**
     * The flag is acted on only when the started count next drops to zero, where all tracked
     * activities are finished and the flag is reset.
     */
    public void setPendingClearActivities(boolean pending) {
        this.activityCallbacks.pendingFinishActivities = pending;
    }

    /**
     * Returns the chosen unit id, or null to leave the name out of name2IdMap. Fresh clients
     * prefer fresh_id and fall back to id. An id is returned even when no ad object could be built
     * for an unknown type or unsupported Unity, and createShowAdList later skips such names
     * because existAdMap has no entry.
     */
    private String parseAdJson(Context context, String adName, JSONObject obj, boolean freshClient) {
        // get ad id and type
        String adId = freshClient ? obj.optString(KEY_FRESH_ID) : null;
        if (TextUtils.isEmpty(adId)) {
            adId = obj.optString(KEY_ID);
        }
        if (TextUtils.isEmpty(adId)) {
            return null;
        }
        String typeStr = obj.optString(KEY_TYPE);
        if (TextUtils.isEmpty(typeStr)) {
            return null;
        }

        // 辨别当前确认的是否需要加载
        JSONArray shutdownCountries = obj.optJSONArray(KEY_EXCLUDED_COUNTRIES);
        // An excluded list, even an empty one, is the only country check when present. Otherwise
        // the included list acts as an allow-list: with ["US","GB"], a cached code of "us" matches
        // because the comparison ignores case.
        String countryCodeCache = DlUtils.getCachedCountryCode(context);
        if (shutdownCountries != null) {
            for (int i = 0; i < shutdownCountries.length(); i++) {
                if (countryCodeCache.equalsIgnoreCase(shutdownCountries.optString(i))) {
                    return null;
                }
            }
        } else {
            // 优先匹配禁用列表，没有禁用列表时只在包含列表中的国家开启
            JSONArray includedCountries = obj.optJSONArray(KEY_INCLUDED_COUNTRIES);
            if (includedCountries != null) {
                boolean hit = false;
                for (int i = 0; i < includedCountries.length(); ++i) {
                    if (countryCodeCache.equalsIgnoreCase(includedCountries.optString(i))) {
                        hit = true;
                        break;
                    }
                }
                if (!hit)
                    return null;
            }
        }
        // create or find exist ad
        DlBaseAd ad = existAdMap.get(adId);
        // An id already in existAdMap is reused as is, so type, banner size and banner delays
        // apply only when the object is first built; only the settings from 284 onward are
        // reapplied.
        if (ad == null) {
            int type;
            switch (typeStr) {
                case "admob_interstitial":
                    type = 0;
                    break;
                case "unity_interstitial":
                    type = 1;
                    break;
                case "admob_native_advanced":
                    type = 2;
                    break;
                case "admob_banner":
                    type = 3;
                    break;
                default:
                    type = -1;
                    break;
            }

            switch (type) {
                case 0:
                    ad = new DlInterstitialAdMob(context, adId);
                    break;

                case 1:
                    // Without Unity support ad stays null, the same outcome as an unknown type
                    // string.
                    if (UnityAds.isSupported()) {
                        ad = new DlInterstitialUnity(context, adId);
                    }
                    break;
                case 2:
                    ad = new DlNativeAdmob(context, adId, typeStr);
                    break;
                case 3:
                    // The banner view gets a fixed id so it can be found within its parent later.
                    AdView adView = new AdView(context);
                    adView.setId(R.id.admobBannerRootView);
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    int padding = obj.optInt(KEY_WIDTH_PADDING, 0);
                    String occupiedByParentWidth = obj.optString(KEY_CUSTOM_WIDTH_PER_PARENT);
                    String w2h = obj.optString(KEY_CUSTOM_HEIGHT_PER_WIDTH);

                    // Width in dp is the screen width in pixels divided by density, minus padding:
                    // 1080 px at density 3 gives 360 dp, and a padding of 16 gives 344.
                    int patternWidth = (int) (metrics.widthPixels / metrics.density) - padding;
                    // An "a:b" value scales the width by a/b, so "9:10" turns 344 into 309. A
                    // malformed number is caught and leaves the width unchanged.
                    if (!occupiedByParentWidth.isEmpty() && occupiedByParentWidth.split(":").length == 2) {
                        try {
                            double ow = Double.parseDouble(occupiedByParentWidth.split(":")[0]);
                            double pw = Double.parseDouble(occupiedByParentWidth.split(":")[1]);
                            patternWidth = (int) (patternWidth * (ow / pw));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Height is width * w / h from the "w:h" value: a width of 300 with "1:2"
                    // gives 150. It stays 0 when the value is absent or malformed, which selects
                    // the adaptive size below.
                    int patternHeight = 0;
                    if (!w2h.isEmpty() && w2h.split(":").length == 2) {
                        try {
                            double w = Double.parseDouble(w2h.split(":")[0]);
                            double h = Double.parseDouble(w2h.split(":")[1]);
                            patternHeight = (int) (patternWidth * w / h);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // use the custom size when a height is given, otherwise an adaptive banner
                    AdSize adSize = patternHeight == 0 ?
                            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, patternWidth) :
                            new AdSize(patternWidth, patternHeight);


                    adView.setAdSize(adSize);
                    ad = new DlBannerAdmob(context, adView, adId);

                    // Set only for banners at creation time; -1 and 0 are the defaults when the
                    // keys are absent.
                    ad.delayLoadMillis = obj.optLong(KEY_DELAY_LOAD_MILLIS, -1);
                    ad.delayShowMillis = obj.optLong(KEY_DELAY_SHOW_MILLIS, -1);
                    ad.enableAfterShowTimes = obj.optInt(KEY_ENABLE_AFTER_SHOW_TIMES, 0);
                    break;
            }

            if (ad != null) {
                //cache it
                existAdMap.put(adId, ad);
            }
        }
        // Applied on every refresh to both new and cached ads, so retry, reload, expiry,
        // description, name and load timeout follow the latest config.
        if (ad != null) {
            // config ad
            ad.setRetryTimes(obj.optInt(KEY_ERROR_RELOAD, 0));
            ad.setAutoReload(obj.optBoolean(KEY_AUTO_RELOAD, false));
            ad.setExpiredMins(obj.optInt(KEY_EXPIRED_TIME, -1));
            ad.setDesc(obj.optString(KEY_DESC));
            ad.setName(adName);
            ad.setLoadTimeout(obj.optInt(KEY_LOAD_TIMEOUT, 0));
        }


        return adId;
    }


    /**
     * returns false if the ad id config is missing or unchanged
     */
    private boolean refreshAdObjects(Context context, long fristLaunchTime, boolean isPullRemote) {
        // Returns true only after a "config" object was parsed. It returns false when the file is
        // absent, when a remote pull brings the same string as last time, or when "config" is
        // missing. The cache is updated before that last check.
        String configFileName = BLog.logEnable(3) ? "debug_" + REMOTE_KEY_PLATFORM_AD_ID_CONFIG : REMOTE_KEY_PLATFORM_AD_ID_CONFIG;
        JSONObject json = FirebaseConfigManager.getOnlineJson(configFileName);
        if (json == null) {
            return false;
        }
        if (isPullRemote && TextUtils.equals(json.toString(), adIdConfigCache)) {
            return false;
        }
        BLog.d("Ad-ConfigManager", "refreshAdObjects json =" + json);
        adIdConfigCache = json.toString();
        // if is fresh client, try get fresh id config
        int newClientDay = json.optInt(KEY_NEW_CLIENT_DAY, 3);
        boolean isFreshClient = System.currentTimeMillis() - fristLaunchTime < newClientDay * ONE_DAY;

        JSONObject configMap = json.optJSONObject(KEY_ID_CONFIG);
        if (configMap == null) {
            return false;
        }

        Iterator<String> adNames = configMap.keys();
        // name2IdMap is rebuilt from scratch, so names dropped from the config disappear.
        // existAdMap is never cleared here and keeps every ad object built so far.
        name2IdMap.clear();
        while (adNames.hasNext()) {
            String name = adNames.next();
            JSONObject obj = configMap.optJSONObject(name);
            if (obj == null) {
                continue;
            }
            String adId = parseAdJson(context, name, obj, isFreshClient);
            if (!TextUtils.isEmpty(adId)) {
                name2IdMap.put(name, adId);
            }
        }
        return true;
    }

    /**
     * Entry point for both config files. It does nothing while DlInterstitialAdCtrl.isNewProtected
     * is true. Ad objects are refreshed first because placement ad lists resolve names through
     * name2IdMap and existAdMap.
     */
    void refreshPlacementAttrs(Context context, boolean isPullRemote) {
        long firstLaunchTime = MMKVUtils.getLong("first_launch_time");

        if (DlInterstitialAdCtrl.isNewProtected(context)) {
           return;
        }

        boolean adObjectsRefreshed = refreshAdObjects(context, firstLaunchTime, isPullRemote);

        String remoteFileName = BLog.logEnable(3) ? "debug_" + REMOTE_KEY_PLATFORM_AD_CONFIG : REMOTE_KEY_PLATFORM_AD_CONFIG;
        JSONObject json = FirebaseConfigManager.getOnlineJson(remoteFileName);
        if (json == null) {
            return;
        }
        BLog.d("Ad-ConfigManager", "refreshPlacementAttrs adConfig =" + json);
        // refresh ad attributes
        JSONObject placements = json.optJSONObject(KEY_PLACEMENTS);
        JSONObject timings = json.optJSONObject(KEY_TIMINGS);
        // Both locations and timing must be present, or the previous placements and timings are
        // kept.
        if (placements == null || timings == null) {
            return;
        }
        // Skipped only if the placement JSON is unchanged and the id config was not reparsed; new
        // ids force a rebuild because wrappers hold ad objects resolved through name2IdMap.
        if (isPullRemote && TextUtils.equals(json.toString(), adConfigCache) && !adObjectsRefreshed) {
            return;
        }
        adConfigCache = json.toString();
        refreshAdPlacements(placements);
        refreshTimingMap(context, timings);
    }

    /**
     * Clears and rebuilds adPlacements. A placement whose ads all fail to resolve is dropped, and
     * show timings that reference it are then rejected by createShowTiming.
     */
    private void refreshAdPlacements(JSONObject placeJson) {
        // location names
        Iterator<String> names = placeJson.keys();
        adPlacements.clear();

        while (names.hasNext()) {
            String name = names.next();
            JSONObject json = placeJson.optJSONObject(name);
            if (json == null)
                continue;
            AdPlacementAttr placementAttr = new AdPlacementAttr();

            placementAttr.setPlacementName(name);
            placementAttr.setEnableAfterShowTimes(json.optInt(KEY_ENABLE_AFTER_SHOW_TIMES, 0));

            List<DlAdWrapper> ads = createShowAdList(json);
            //filter invalid ad
            if (ads.isEmpty()) {
                continue;
            }
            placementAttr.setAds(ads);
            adPlacements.put(name, placementAttr);
        }
    }

    /**
     * Only "show" and "load" groups are read, compared without case, and other groups are ignored.
     * timingMap is not cleared, so a timing name missing from the new config keeps its earlier
     * entry.
     */
    private void refreshTimingMap(Context context, JSONObject timingJson) {
        Iterator<String> typeNames = timingJson.keys();
        while (typeNames.hasNext()) {

            String type = typeNames.next();
            JSONObject typeJson = timingJson.optJSONObject(type);
            if (typeJson == null) {
                continue;
            }
            Iterator<String> names = typeJson.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject json = typeJson.optJSONObject(name);
                if (json == null) {
                    continue;
                }
                if (KEY_SHOW.equalsIgnoreCase(type)) {
                    ShowAdTiming timing = createShowTiming(json, name);
                    // filter invalid
                    if (timing != null) {
                        timingMap.put(name, timing);
                    }
                } else if (KEY_LOAD.equalsIgnoreCase(type)) {
                    LoadAdTiming timing = createLoadAdTiming(context, json, name);
                    // Load timings are stored even when none of their placements resolve.
                    timingMap.put(name, timing);
                }
            }
        }

    }
    /**
     * Returns null unless the placement name is already in adPlacements, which is why placements
     * are refreshed before timings.
     */
    private ShowAdTiming createShowTiming(JSONObject json, String name) {
        String placementName = json.optString(KEY_PLACEMENT);
        if (TextUtils.isEmpty(placementName) || adPlacements.containsKey(placementName) == false) {
            // invalid placement name
            return null;
        }
        ShowAdTiming timing = new ShowAdTiming();
        timing.placement = placementName;

        // Both values are in seconds and default to 0.
        timing.delayShowSec = json.optInt(KEY_DELAY_SHOW, 0);
        timing.showTimeoutSec = json.optInt(KEY_SHOW_TIMEOUT, 0);
        timing.timingName = name;

        return timing;
    }

    /**
     * Defaults are a 15 second serial timeout and serial_continue_pull true. placementAdModeList
     * is set only when at least one placement resolved; otherwise LoadAdTiming keeps its own
     * initial value.
     */
    private LoadAdTiming createLoadAdTiming(Context context, JSONObject json, String name) {
        LoadAdTiming loadAdTiming;
        BLog.e("AdConfigManager", "createLoadAdTiming json =" + json);

        loadAdTiming = new LoadAdTiming();
        loadAdTiming.timingName = name;
        loadAdTiming.serialTimeoutSec = json.optInt(KEY_SERIAL_TIMEOUT, 15);
        loadAdTiming.serialContinuePull = json.optBoolean(KEY_SERIAL_CONTINUE_PULL, true);


        List<PlacementAdMode> placementAdModeList = new ArrayList<>();
        //analyze placements
        analysisPlacements(json.optJSONObject(KEY_PLACEMENTS), placementAdModeList);
        if (!placementAdModeList.isEmpty()) {
            loadAdTiming.placementAdModeList = placementAdModeList;
        }
        return loadAdTiming;
    }

    /**
     * Each placement maps to an array of levels, each a list of 1-based indexes into that
     * placement's ad list. Placement names missing from adPlacements are skipped.
     */
    private void analysisPlacements(JSONObject placementsJson, List<PlacementAdMode> placementAdModeList) {
        if (placementsJson == null) {
            return;
        }
        Iterator<String> names = placementsJson.keys();
        while (names.hasNext()) {
            String placementName = names.next();
            JSONArray levels = placementsJson.optJSONArray(placementName);
            // invalid placement name
            AdPlacementAttr placementAttr = adPlacements.get(placementName);
            if (levels == null || placementAttr == null) {
                continue;
            }

            List<DlAdWrapper> adWrappers = placementAttr.getAds();
            if (adWrappers.isEmpty()) {
                //empty
                continue;
            }

            PlacementAdMode placementAdMode = new PlacementAdMode();
            placementAdMode.placement = placementName;
            // analysis id list
            List<List<String>> placementAdIdList = new ArrayList<>();

            // all as one level
            if (levels.length() == 0) {
                List<String> indexList = new ArrayList<>(adWrappers.size());
                for (DlAdWrapper wrapper : adWrappers) {
                    indexList.add(wrapper.ad.getAdId());
                }
                placementAdIdList.add(indexList);
            } else {

                // all as multi levels, indexes are 1-based
                for (int i = 0; i < levels.length(); i++) {
                    JSONArray level = levels.optJSONArray(i);
                    if (level != null) {
                        List<String> levelWrapperList = new ArrayList<>();
                        for (int j = 0; j < level.length(); ++j) {
                            int adIndex = level.optInt(j, -1);
                            --adIndex;
                            if (adIndex >= 0 && adIndex < adWrappers.size()) {
                                String adId = adWrappers.get(adIndex).ad.getAdId();
                                levelWrapperList.add(adId);
                            }
                        }
                        if (!levelWrapperList.isEmpty()) {
                            placementAdIdList.add(levelWrapperList);
                        }
                    }
                }
            }
            // A placement mode is still added when no level survived, with placementAdIdList left
            // at its initial value.
            if (!placementAdIdList.isEmpty()) {
                placementAdMode.placementAdIdList = placementAdIdList;
            }
            placementAdModeList.add(placementAdMode);
        }
    }

    /**
     * Each entry of "ads" is [ad_name, count]: ["a", 2] gives a wrapper with count 2, and ["a"]
     * gives count 0. Entries whose name has no id in name2IdMap, or whose id has no object in
     * existAdMap, are skipped.
     */
    private List<DlAdWrapper> createShowAdList(JSONObject json) {
        List<DlAdWrapper> ads = new ArrayList<>();
        JSONArray pairs = json.optJSONArray(KEY_ADS);
        if (pairs == null) {
            return ads;
        }
        for (int i = 0; i < pairs.length(); ++i) {
            JSONArray pair = pairs.optJSONArray(i);
            if (pair == null) {
                continue;
            }
            // each pair is [ad_name, count]
            int adCount = 0;
            if (pair.length() > 1) {
                adCount = pair.optInt(1, 0);
            }
            if (pair.length() > 0) {
                String adName = pair.optString(0);
                if (TextUtils.isEmpty(adName)) {
                    continue;
                }
                String adId = name2IdMap.get(adName);

                if (TextUtils.isEmpty(adId)) {
                    continue;
                }
                DlBaseAd ad = existAdMap.get(adId);
                if (ad == null) {
                    continue;
                }
                ads.add(new DlAdWrapper(ad, adCount));
            }
        }
        return ads;
    }

    /**
     * Runs at low priority on an executor; the advertising id lookup blocks, so it must run off
     * the main thread.
     */
    private static class PlayServiceIdTask implements Runnable, Prioritized {
        private Context context;

        private PlayServiceIdTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public int getPriority() {
            return Priority.LOW.ordinal();
        }

        @Override
        public void run() {
            // Any exception from the lookup or storage is caught and ignored.
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String id = info.getId();
                if (!TextUtils.isEmpty(id)) {
                    MMKVUtils.getString("play_service_id2", id);
                    // remove the old
                    MMKVUtils.removeValueForKey("play_service_id");
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 是否处于前台中
     */
    public boolean isForeground() {
        // True while at least one tracked activity is between started and stopped.
        return activityCallbacks.numStarted > 0;
    }

    /**
     * 不允许广告弹出
     */
    public void setDisallowAd(Boolean value) {
        // Read by onActivityCreated, which finishes ad activities while this is true.
        activityCallbacks.disallowAd = value;
    }

    /***
     * 页面生命周期回调监听
     */
    private static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Started activities in start order, without duplicates; cleared when the started count
         * returns to zero and pruned as activities are destroyed.
         */
        private LinkedList<Activity> activities = new LinkedList<>();
        private int numStarted = 0;
        private volatile boolean pendingFinishActivities = false;
        /**
         * Hash codes of activities created after registration, used only in specialHandle mode to
         * filter start and stop events.
         */
        private List<Integer> activityHashCodeList = new ArrayList<>();
        private boolean disallowAd = false;

        /**
         * True when no first launch time was stored at construction time.
         */
        private boolean specialHandle;

        private ActivityCallbacks(boolean specialHandle) {
            this.specialHandle = specialHandle;
        }

        /**
         * Compares unboxed values, so an equal hash from another activity also matches.
         */
        private boolean containHashCode(int hashCode) {
            for (Integer code : activityHashCodeList) {
                if (hashCode == code) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Removes only the first matching entry, which pairs one removal with each recorded
         * creation.
         */
        private void removeHashCode(int hashCode) {
            for (int i = 0; i < activityHashCodeList.size(); i++) {
                if (hashCode == activityHashCodeList.get(i)) {
                    activityHashCodeList.remove(i);
                    return;
                }

            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (specialHandle) {
                activityHashCodeList.add(activity.hashCode());
            }
            if (numStarted == 0 || disallowAd) {
                if (activity instanceof AdActivity || activity instanceof AdUnitActivity) {
                    HashMap hashMap = new HashMap();
                    if (disallowAd) {
                        hashMap.put("reason", "illegal_inapp");
                    } else {
                        hashMap.put("reason", "illegal_outapp");
                    }

                    activity.finish();
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Start and stop use the same filter, so untracked activities never change numStarted
            // and the count stays balanced.
            if (specialHandle) {
                if (!containHashCode(activity.hashCode())) {
                    return;
                }
            }

            ++numStarted;

            if (!activities.contains(activity)) {
                activities.addLast(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Reaching zero means the app left the foreground. Any pending finish runs first, then
            // the list is cleared so it holds only the next foreground session's activities.
            if (specialHandle) {
                if (!containHashCode(activity.hashCode())) {
                    return;
                }
            }
            --numStarted;
            if (numStarted == 0) {
                if (pendingFinishActivities) {
                    finishAllActivities();
                    pendingFinishActivities = false;
                }
                activities.clear();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Drops the activity from both trackers so destroyed instances are never finished
            // again.
            if (specialHandle) {
                removeHashCode(activity.hashCode());
            }
            activities.remove(activity);
        }

        /**
         * Finishes from the most recently started back to the first, skipping activities already
         * finishing.
         */
        private void finishAllActivities() {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity instance = activities.get(i);
                if (!instance.isFinishing()) {
                    instance.finish();
                }
            }
        }
    }
}
