/*
 * Builds ad objects, placement groups and load/show timing rules from JSON config and keeps them
 * in static maps shared by the whole process. Each config is looked up in remote config first,
 * then in a file under the "adconfig" resource directory, then in an app asset.
 * refreshPlacementAttrs must run the steps in order: refreshAdObjects fills adIdsByName,
 * parsePlacements resolves placement entries through it, and parseTiming resolves timings through
 * the placements just built. The singleton also registers an ActivityWatcher that counts started
 * activities to tell whether the app is visible, closes ad activities opened while it is not, and
 * can finish every tracked activity when the app goes to the background.
 */
package co.calmeto.lib.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import co.calmeto.lib.ad.banner.AdmobBannerAd;
import co.calmeto.lib.ad.banner.PangleBannerAd;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.interstitial.AdmobInterstitial;
import co.calmeto.lib.ad.interstitial.PangleInterstitial;
import co.calmeto.lib.ad.config.AdIdGroup;
import co.calmeto.lib.ad.config.AdModeEntry;
import co.calmeto.lib.ad.config.AdRule;
import co.calmeto.lib.ad.config.PlacementInfo;
import co.calmeto.lib.ad.nativead.AdMobNativeAd;
import co.calmeto.lib.ad.nativead.PangleNativeAd;
import co.calmeto.lib.ad.open_ads.AdmobOpenAd;
import co.calmeto.lib.ad.reward.AdmobRewardAd;
import co.calmeto.lib.ad.reward.AdmobRewardInterstitialAd;
import co.calmeto.lib.ad.reward.PangleRewardAd;
import co.calmeto.lib.ad.showlimit.AdConfig;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import com.bytedance.sdk.openadsdk.activity.TTBaseVideoActivity;
import com.common.unit.CacheDirectories;
import com.common.unit.firebase.RemoteConfigManager;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

public class AdManager {

    private static final String TAG = "ad-ConfigManager";

    /**
     * Placement name to its group of ads; cleared and rebuilt on each placement parse, so only the
     * latest config's placements remain.
     */
    static final Map<String, co.calmeto.lib.ad.core.AdGroup> placements = new HashMap<>();
    /**
     * Timing name to an AdRule (show) or a PlacementInfo (load); never cleared, so a timing
     * missing from a newer config keeps its earlier value.
     */
    static final Map<String, Object> timingObjects = new HashMap<>();
    /**
     * key: ad id
     */
    public static final Map<String, AdBase> adObjects = new HashMap<>();
    /**
     * key: config entry name, value: ad id
     */
    private final Map<String, String> adIdsByName = new HashMap<>();
    /**
     * Registered once with the Application in init and then lives as long as the process.
     */
    private final ActivityWatcher activityWatcher;
    /**
     * Volatile so the double-checked locking in init never sees a partly built instance.
     */
    private static volatile AdManager instance;
    /**
     * String form of the last applied ad id config; refreshAdObjects compares against it to skip
     * an unchanged config.
     */
    private static String lastAdConfigJson;
    /**
     * String form of the last applied placement/timing config, compared in refreshPlacementAttrs
     * for the same skip.
     */
    private static String lastLocationConfig;

    /**
     * A firstTime of 0 means no first launch has been recorded yet; only then does the watcher
     * track activities by hash.
     */
    private AdManager(long firstTime) {
        activityWatcher = new ActivityWatcher(firstTime == 0);
    }

    /**
     * Calls init each time, so the first caller must pass a non-null context; later calls ignore
     * it.
     */
    public static AdManager getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * Double-checked lazy creation; the application context is cast to Application, so it must be
     * one for the registration to work.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    Context ctx = context.getApplicationContext();
                    // Read before writing so the constructor still sees 0 on the very first
                    // launch.
                    long firstTime = AppPrefs.getLong("first_launch_time");
                    instance = new AdManager(firstTime);
                    // Clears the change-detection caches so the first refresh after creation
                    // always parses.
                    lastAdConfigJson = lastLocationConfig = null;
                    ((Application) ctx).registerActivityLifecycleCallbacks(instance.activityWatcher);

                    // The launch time is stored only once; later inits keep the original value,
                    // which the fresh-user window is measured from.
                    if (firstTime == 0) {
                        AppPrefs.putLong("first_launch_time", System.currentTimeMillis());
                    }
                }
            }
        }
    }

    /**
     * 回到后台结束所有页面
     */
    public void setFinishOnBackground(boolean finishOnBackground) {
        // Consumed once: onActivityStopped resets it to false after finishing the activities.
        activityWatcher.finishOnBackground = finishOnBackground;
    }


    /**
     * Returns the chosen ad id, or null when the entry has no id, no type, or is filtered out by
     * country. The id is returned even for an unknown type that creates no object; parseAdSlots
     * then skips it because no object is found. With isFirst, "new_users" wins when present, else
     * "id" is used.
     */
    private String createAdObject(Context ctx, String name, JSONObject config, boolean isFirst) {
        String adId = null;
        if (isFirst) {
            adId = config.optString("new_users");
        }

        if (TextUtils.isEmpty(adId)) {
            adId = config.optString("id");
        }
        if (TextUtils.isEmpty(adId)) return null;

        String adType = config.optString("type");
        if (TextUtils.isEmpty(adType)) return null;

        // When "excluded_countries" is present, "included_countries" is never consulted; a match
        // in the exclude list, or no match in the include list, drops the entry.
        JSONArray blockCountries = config.optJSONArray("excluded_countries");
        String cacheCountryCode = CountryHelper.getCachedCountryCode(ctx);
        if (blockCountries != null) {
            boolean success = true;
            for (int i = 0; i < blockCountries.length(); i++) {
                String blockCountry = blockCountries.optString(i);
                if (cacheCountryCode.equalsIgnoreCase(blockCountry)) {
                    success = false;
                    break;
                }
            }

            if (!success) {
                return null;
            }
        } else {
            JSONArray includeCountries = config.optJSONArray("included_countries");
            if (includeCountries != null) {
                boolean success = false;
                for (int i = 0; i < includeCountries.length(); i++) {
                    String blockCountry = includeCountries.optString(i);
                    if (cacheCountryCode.equalsIgnoreCase(blockCountry)) {
                        success = true;
                        break;
                    }
                }

                if (!success) {
                    return null;
                }
            }
        }

        // Objects are cached by ad id, so two entries sharing an id share one object, and a
        // refresh reuses it instead of creating a new one.
        AdBase adObject = adObjects.get(adId);
        if (adObject == null) {
            switch (adType) {
                case "admob_interstitial":
                    adObject = new AdmobInterstitial(ctx, adId);
                    break;
                case "pangle_interstitial":
                    adObject = new PangleInterstitial(ctx, adId);
                    break;
                case "admob_open_ads":
                    adObject = new AdmobOpenAd(ctx, adId);
                    break;
                case "admob_native_advanced":
                    adObject = new AdMobNativeAd(ctx, adId, adType);
                    break;
                case "pangle_native_advanced":
                    adObject = new PangleNativeAd(ctx, adId);
                    break;
                case "admob_reward":
                    adObject = new AdmobRewardAd(ctx, adId);
                    break;
                case "admob_insert_reward":
                    adObject = new AdmobRewardInterstitialAd(ctx, adId);
                    break;
                case "pangle_reward":
                    adObject = new PangleRewardAd(ctx, adId);
                    break;
                case "admob_banner":
                    // Banner size is computed once, at creation; a later refresh with a changed
                    // size config does not resize a cached banner.
                    AdView adView = new AdView(ctx);
                    adView.setId(R.id.admobBannerRootView);

                    DisplayMetrics metricsWithDensity = ctx.getResources().getDisplayMetrics();
                    int paddingWidth = config.optInt("width_padding", 0);
                    String mCustomWidthPerParent = config.optString("custom_width_per_parent");
                    String mCustomHeightPerWidth = config.optString("custom_height_per_width");
                    // Screen width in dp minus padding: 1080 px at density 3.0 gives 360 dp; with
                    // width_padding 16 that is 344.
                    final int maxWidth = (int) (metricsWithDensity.widthPixels / metricsWithDensity.density) - paddingWidth;
                    int customWidthSize = maxWidth;
                    // Ratio "w:p" scales the width: "9:10" turns 344 into (int) 309.6 = 309; a
                    // value that fails to parse leaves the full width.
                    if (!mCustomWidthPerParent.isEmpty() && mCustomWidthPerParent.split(":").length == 2) {
                        try {
                            String mCustomW = mCustomWidthPerParent.split(":")[0];
                            String mCustomP = mCustomWidthPerParent.split(":")[1];
                            double widthPerParent = Double.parseDouble(mCustomW) / Double.parseDouble(mCustomP);
                            customWidthSize = (int) (maxWidth * widthPerParent);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    int customHeightSize = 0;
                    // Ratio "h:w" derives the height from the chosen width: "1:2" on 309 gives
                    // (int) 154.5 = 154; absent or unparsable leaves 0.
                    if (!mCustomHeightPerWidth.isEmpty() && mCustomHeightPerWidth.split(":").length == 2) {
                        try {
                            String mCustomH = mCustomHeightPerWidth.split(":")[0];
                            String mCustomW = mCustomHeightPerWidth.split(":")[1];
                            customHeightSize = (int) (customWidthSize * Double.parseDouble(mCustomH) / Double.parseDouble(mCustomW));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // A height of 0 selects an adaptive banner size for the width alone; otherwise a
                    // fixed custom size is used.
                    AdSize adSize = customHeightSize == 0 ? AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, customWidthSize) : new AdSize(customWidthSize, customHeightSize);

                    adView.setAdSize(adSize);
                    adObject = new AdmobBannerAd(ctx, adView, adId);
                    // These three values are only set when the banner is first created; defaults
                    // are -1, -1 and 0 when the keys are absent.
                    adObject.cacheEndTime = config.optLong("delay_load_millis", -1);
                    adObject.cacheExpireTime = config.optLong("delay_show_millis", -1);
                    adObject.cacheStartTime = config.optInt("enable_after_show_times", 0);
                    break;
                case "pangle_banner":
                    // Size defaults to 50 and is both passed to the constructor and stored on the
                    // object.
                    int size = config.optInt("size", 50);
                    adObject = new PangleBannerAd(ctx, size, adId);
                    adObject.size = size;
                    break;
            }

            if (adObject != null) {
                adObjects.put(adId, adObject);
            }
        }

        // Runs for new and cached objects alike, so every refresh reapplies these settings and the
        // name of the latest entry using the id wins.
        if (adObject != null) {
            adObject.setMaxRetry(config.optInt("error_reload", 0));
            adObject.setAutoRetry(config.optBoolean("auto_reload", false));
            adObject.setShowing(config.optBoolean("empty_reload", false));
            adObject.setMaxAgeMinutes(config.optInt("expiry", -1));
            adObject.setCountryCheckEnabled(config.optBoolean("ip_sensitive", false));
            adObject.setDesc(config.optString("desc"));
            adObject.setName(name);
            adObject.setExpireSeconds(config.optInt("load_timeout", 0));
        }

        return adId;
    }

    /**
     * Returns true only when a config with a "config" object was parsed; false for a missing
     * config, an unchanged one when judge is set, or one without "config". The debug file is read
     * whenever debug logging is enabled.
     */
    private boolean refreshAdObjects(Context ctx, long frTime, boolean judge) {
        String configFile = AdLog.isLoggable(Log.DEBUG) ? "debug_location_ad_id_config.json" : "location_ad_id_config.json";
        JSONObject root = getAdConfigJson(configFile);
        if (root == null) return false;

        if (judge && TextUtils.equals(root.toString(), lastAdConfigJson)) return false;

        AdLog.d(TAG, "refreshAdObjects json =" + root);
        // Saved before the "config" check, so a config lacking it is still remembered and skipped
        // next time when judge is set.
        lastAdConfigJson = root.toString();

        long freshTime = AdConfig.getNewUserDefineMs(ctx);
        // Fresh user when first launch is inside the window: launched 2 hours ago (7,200,000 ms)
        // with a 86,400,000 ms window gives true.
        boolean freshStart = (System.currentTimeMillis() - frTime) < freshTime;
        AdLog.e(TAG, "refreshAdObjects freshUserTime =" + freshTime + ", freshUser =" + freshStart);

        JSONObject config = root.optJSONObject("config");
        if (config == null) return false;

        Iterator<String> keys = config.keys();
        // Cleared before rebuilding, so names dropped from the config no longer resolve; the ad
        // objects themselves stay cached.
        adIdsByName.clear();

        while (keys.hasNext()) {
            String name = keys.next();
            JSONObject adConfig = config.optJSONObject(name);
            if (adConfig == null) continue;

            String adId = createAdObject(ctx, name, adConfig, freshStart);
            if (!TextUtils.isEmpty(adId)) {
                adIdsByName.put(name, adId);
            }
        }

        return true;
    }


    /**
     * 重新读取广告配置，刷新广告对象、广告位和加载/展示时机
     */
    void refreshPlacementAttrs(Context ctx, boolean hasRequested) {
        // Nothing is refreshed at all while AdConfig reports the fresh period.
        long frTime = AppPrefs.getLong("first_launch_time");
        if (AdConfig.isInFreshPeriod(ctx)) return;
        // Must run before parsePlacements, which resolves entry names through adIdsByName.
        boolean changed = refreshAdObjects(ctx, frTime, hasRequested);

        String configFile = AdLog.isLoggable(Log.DEBUG) ? "debug_location_ad_config.json" : "location_ad_config.json";
        JSONObject adConfig = getAdConfigJson(configFile);
        if (adConfig == null) return;

        AdLog.d(TAG, "refreshPlacementAttrs adConfig =" + adConfig);

        JSONObject locationsJson = adConfig.optJSONObject("locations");
        JSONObject timingJson = adConfig.optJSONObject("timing");
        if (locationsJson == null || timingJson == null) return;

        // Reparses when this is the first request, the placement config changed, or the ad id
        // config changed.
        if (hasRequested && TextUtils.equals(adConfig.toString(), lastLocationConfig) && !changed)
            return;
        lastLocationConfig = adConfig.toString();

        // Placements before timing, because show and load timings look placements up by name.
        parsePlacements(locationsJson);
        parseTiming(ctx, timingJson);
    }

    /**
     * A placement with no resolvable ads is not stored; groups of an earlier config are dropped
     * first.
     */
    private void parsePlacements(JSONObject locaJson) {
        Iterator<String> keys = locaJson.keys();
        placements.clear();
        while (keys.hasNext()) {
            String name = keys.next();
            JSONObject ops = locaJson.optJSONObject(name);
            if (ops == null) continue;

            co.calmeto.lib.ad.core.AdGroup g = new co.calmeto.lib.ad.core.AdGroup();
            g.setName(name);
            // "enable_after_show_times" becomes the group's max show count, 0 when absent.
            g.setMaxShowTimes(ops.optInt("enable_after_show_times", 0));

            // This local list shadows the static adObjects map inside this method.
            List<AdModeEntry> adObjects = parseAdSlots(ops);
            if (adObjects.isEmpty()) continue;
            g.setAds(adObjects);

            placements.put(name, g);
        }
    }

    /**
     * Only top-level keys "show" and "load" (any case) are used; each inner key is a timing name.
     * A show entry is stored only when it names a known placement, a load entry always.
     */
    private void parseTiming(Context ctx, JSONObject timeJson) {
        Iterator<String> tKeys = timeJson.keys();
        while (tKeys.hasNext()) {
            String tKey = tKeys.next();
            JSONObject tObj = timeJson.optJSONObject(tKey);
            if (tObj == null) continue;

            Iterator<String> pKeys = tObj.keys();
            while (pKeys.hasNext()) {
                String pKey = pKeys.next();
                JSONObject pObj = tObj.optJSONObject(pKey);
                if (pObj == null) continue;

                if ("show".equalsIgnoreCase(tKey)) {
                    AdRule adRule = parseShowTiming(pObj, pKey);
                    if (adRule != null)
                        timingObjects.put(pKey, adRule);

                } else if ("load".equalsIgnoreCase(tKey)) {
                    PlacementInfo t = parseLoadTiming(ctx, pObj, pKey);
                    timingObjects.put(pKey, t);
                }
            }
        }
    }

    /**
     * Needs a "location" naming a placement already parsed; otherwise null and nothing is stored.
     * Missing numbers default to 0.
     */
    private AdRule parseShowTiming(JSONObject pObj, String pKey) {
        String location = pObj.optString("location");
        if (!TextUtils.isEmpty(location) && placements.containsKey(location)) {
            AdRule adRule = new AdRule();
            adRule.adName = location;
            adRule.priority = pObj.optInt("delay_show", 0);
            adRule.showDelay = pObj.optInt("show_timeout", 0);
            adRule.placementName = pKey;
            return adRule;
        }
        return null;
    }

    /**
     * Missing "serial_timeout" gives 15 and missing "serial_continue_pull" gives true; adModeList
     * stays unset when no load group resolves.
     */
    private PlacementInfo parseLoadTiming(Context ctx, JSONObject pObj, String name) {
        AdLog.e("AdConfigManager", "createLoadAdTiming json =$json");
        PlacementInfo t = new PlacementInfo();
        t.placementName = name;
        t.priority = pObj.optInt("serial_timeout", 15);
        t.enabled = pObj.optBoolean("serial_continue_pull", true);

        List<AdIdGroup> loadTasks = new ArrayList<>();
        parseLoadLocations(pObj.optJSONObject("locations"), loadTasks);
        if (!loadTasks.isEmpty()) {
            t.adModeList = loadTasks;
        }
        return t;
    }

    /**
     * Each key is a placement name mapped to an array of slots, each slot a list of 1-based
     * positions in that placement's ads. Keys without an array or without a known placement are
     * skipped.
     */
    private void parseLoadLocations(JSONObject lsJson, List<AdIdGroup> loadTasks) {
        if (lsJson == null) return;

        Iterator<String> keys = lsJson.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            JSONArray ls = lsJson.optJSONArray(k);
            co.calmeto.lib.ad.core.AdGroup entry = placements.get(k);
            if (ls == null || entry == null) continue;

            List<AdModeEntry> ads = entry.getAds();
            if (ads.isEmpty()) continue;

            AdIdGroup lt = new AdIdGroup();
            lt.groupName = k;

            List<List<String>> slots = new ArrayList<>();
            // An empty array means one slot with every ad of the placement in its listed order.
            if (ls.length() == 0) {
                List<String> ids = new ArrayList<>(ads.size());
                for (AdModeEntry ad : ads) {
                    ids.add(ad.ad.getAdId());
                }
                slots.add(ids);

            } else {
                for (int i = 0; i < ls.length(); i++) {
                    JSONArray sl = ls.optJSONArray(i);
                    if (sl == null) continue;

                    List<String> adIds = new ArrayList<>();
                    for (int si = 0; si < sl.length(); si++) {
                        // indexes in the config are 1-based
                        int index = sl.optInt(si, -1);
                        // A missing or non-numeric entry reads as -1 and becomes -2, so it is
                        // skipped like any out-of-range index: with ads A, B, C, slots
                        // [[1,3],[2,5]] give [[A, C], [B]].
                        index--;
                        if (index < 0 || index >= ads.size())
                            continue;
                        adIds.add(ads.get(index).ad.getAdId());
                    }
                    if (!adIds.isEmpty()) {
                        slots.add(adIds);
                    }
                }
            }

            // Slots that resolve to nothing are dropped; the group is still added, with adIdLists
            // unset, when none remain.
            if (!slots.isEmpty()) {
                lt.adIdLists = slots;
            }
            loadTasks.add(lt);
        }
    }

    /**
     * Each "ads" entry is an array of an entry name and an optional priority; the name goes
     * through adIdsByName to the cached object. Entries with no name, unknown name or no object
     * are skipped.
     */
    private List<AdModeEntry> parseAdSlots(JSONObject config) {
        List<AdModeEntry> result = new ArrayList<>();
        JSONArray slots = config.optJSONArray("ads");
        if (slots == null) return result;

        for (int i = 0; i < slots.length(); i++) {
            JSONArray data = slots.optJSONArray(i);
            if (data == null) continue;

            // Priority is the second element, 0 when absent; an entry with a name and 2 gets
            // priority 2.
            int priority = data.length() > 1 ? data.optInt(1, 0) : 0;
            if (data.length() <= 0) continue;

            String name = data.optString(0);
            if (TextUtils.isEmpty(name)) continue;

            String adId = adIdsByName.get(name);
            if (TextUtils.isEmpty(adId)) continue;

            AdBase adObject = adObjects.get(adId);
            if (adObject != null) {
                result.add(new AdModeEntry(adObject, priority));
            }
        }

        return result;
    }

    public boolean isActivityVisible() {
        // Visible while at least one counted activity is started.
        return activityWatcher.startedCount > 0;
    }

    public void setIllegalInApp(Boolean flag) {
        // The Boolean is unboxed, so passing null throws a NullPointerException.
        activityWatcher.illegalInApp = flag;
    }

    /**
     * Remote config wins; only when it returns null is the local file or bundled asset tried.
     */
    public JSONObject getAdConfigJson(String name) {
        JSONObject jo = RemoteConfigManager.getInstance().getConfigJson(name);
        if (jo != null) {
            AdLog.d(TAG, "getAdConfJson FirebaseConfig name = " + name);
        }
        if (jo == null) {
            jo = readAdConfigJson(AppContextHolder.getContext(), name);
            if (jo != null) {
                AdLog.d(TAG, "getAdConfJson getServerAdConfJson name = " + name);
            }
        }
        return jo;
    }

    /**
     * Falls back to the local file or asset only when the remote string is empty; with no local
     * JSON either, the empty remote value is returned.
     */
    public String getAdConfigString(String name) {
        String value = RemoteConfigManager.getInstance().getConfigStringWithFallback(name, false);
        if (TextUtils.isEmpty(value)) {
            JSONObject adConfig = readAdConfigJson(AppContextHolder.getContext(), name);
            if (adConfig != null) {
                try {
                    return adConfig.toString();
                } catch (Exception ignore) {
                    return null;
                }
            }
        }
        return value;
    }

    private JSONObject readAdConfigJson(Context context, String name) {
        if (TextUtils.isEmpty(name)) return null;

        // Everything from ".json" on is cut: "location_ad_config.json" is looked up as file
        // "location_ad_config" and asset "location_ad_config.json".
        int suffix = name.indexOf(".json");
        if (suffix != -1) {
            name = name.substring(0, suffix);
        }

        JSONObject jo = readLocalAdConfig(name);
        if (jo == null) {
            jo = AdConfig.readJsonAsset(context, name + ".json");
        }
        return jo;
    }

    /**
     * Missing, empty or invalid JSON files yield null, which makes the caller fall back to the
     * asset.
     */
    private JSONObject readLocalAdConfig(String name) {
        Context ctx = AppContextHolder.getContext();
        String dir = getAdConfigDir(ctx, "adconfig");
        File mainFile = new File(dir, name);
        if (mainFile.exists()) {
            String json = CacheDirectories.readFile(mainFile);
            if (!TextUtils.isEmpty(json)) {
                try {
                    return new JSONObject(json);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    private String getAdConfigDir(Context context, String mainDir) {
        File file = CacheDirectories.getResDir(context, mainDir);
        // An empty string is returned when the directory is unavailable; otherwise the path ends
        // with a separator.
        if (file == null) return "";
        return file.getAbsolutePath() + File.separator;
    }

    private static class ActivityWatcher implements Application.ActivityLifecycleCallbacks {
        /**
         * Started activities in start order; finishAllActivities walks it from newest to oldest.
         */
        private LinkedList<Activity> activities = new LinkedList<>();

        /**
         * When true, start and stop are only counted for activities whose creation this watcher
         * saw, tracked by hashCode.
         */
        private boolean checkActivities;
        private int startedCount = 0;
        private volatile boolean finishOnBackground = false;
        private List<Integer> activityHashes = new ArrayList<>();
        private boolean illegalInApp = false;

        private ActivityWatcher(boolean flag) {
            checkActivities = flag;
        }

        private boolean containsActivityHash(int hash) {
            for (Integer ah : activityHashes) {
                if (hash == ah) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Removes a single matching entry, so equal hashes from two activities are released one
         * per destroy.
         */
        private void removeActivityHash(int hash) {
            for (int i = 0; i < activityHashes.size(); i++) {
                if (hash == activityHashes.get(i)) {
                    activityHashes.remove(i);
                    break;
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Hashes are recorded before the ad check, so even an ad activity finished here is
            // tracked until destroyed.
            if (checkActivities) {
                activityHashes.add(activity.hashCode());
            }

            // ad activities opened while the app is not visible, or flagged as illegal, are closed
            if ((startedCount == 0 || illegalInApp) &&
                    (activity instanceof AdActivity || activity instanceof TTBaseVideoActivity)) {
                Map<String, String> map = new HashMap<>();
                if (illegalInApp) {
                    map.put("reason", "illegal_inapp");
                } else {
                    map.put("reason", "illegal_outapp");
                }
                activity.finish();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (checkActivities) {
                if (!containsActivityHash(activity.hashCode())) {
                    return;
                }
            }
            // Counted on every start, but the activity is listed only once even when restarted.
            startedCount++;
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
            if (checkActivities) {
                if (!containsActivityHash(activity.hashCode())) {
                    return;
                }
            }
            // Reaching 0 means the app went to the background: tracked activities are finished if
            // requested, and the list is cleared either way.
            startedCount--;
            if (startedCount == 0) {
                if (finishOnBackground) {
                    finishAllActivities();
                    finishOnBackground = false;
                }
                activities.clear();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (checkActivities) {
                removeActivityHash(activity.hashCode());
            }

            // Drops the reference so a destroyed activity is never finished again.
            activities.remove(activity);
        }

        private void finishAllActivities() {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
