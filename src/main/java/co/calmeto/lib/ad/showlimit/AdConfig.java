/*
 * Reads ad limits and wait times from a JSON config that AdManager supplies, keeping its "config"
 * object in a static field after the first successful load. Each getter uses that field, loads the
 * config while it is still null, and returns a fixed fallback such as -1, 0 or a default duration
 * when a section or key is missing. The four wait getters also cache a positive number of seconds
 * so later calls skip the JSON. Other helpers read the connect config, a JSON asset file and
 * ad-expiry values kept in AppPrefs.
 */
package co.calmeto.lib.ad.showlimit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

import co.calmeto.lib.ad.AdManager;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

public class AdConfig {

    /**
     * Null until loadConfig finds a "config" object; nothing here clears it, so once set it is
     * reused for the life of the process.
     */
    private static JSONObject configJson;
    /**
     * cached wait times in seconds, read once from the config
     */
    private static long returnWaitCache = -1;
    private static long launchWaitCache = -1;
    private static long testWaitCache = -1;
    private static long rewardWaitCache = -1;

    /**
     * Picks the debug file only when debug logging is enabled, stores its "config" object and
     * returns it; a missing file or section returns null and leaves the cached object unchanged.
     */
    public static JSONObject loadConfig(Context context){
        AdManager am = AdManager.getInstance(context);
        String configFileName = AdLog.isLoggable(Log.DEBUG) ? "debug_ad_regs_config.json" : "ad_regs_config.json";
        JSONObject regsAllJsonObj = am.getAdConfigJson(configFileName);
        if (regsAllJsonObj != null && regsAllJsonObj.has("config")){
            configJson = regsAllJsonObj.optJSONObject("config");
            AdLog.i("ad-AdShowHelper", "config name=%s, config=%s", "ad_regs_config.json", regsAllJsonObj);
            return configJson;
        }
        return null;
    }

    private static JSONObject getAdsLimitations(Context context) {
        JSONObject config = configJson;
        if (config == null){
            config = loadConfig(context);
        }
        if (config != null && config.has("ads_limitations")) {
            return config.optJSONObject("ads_limitations");
        }

        return null;
    }

    private static JSONObject getClickLimitations(Context context) {
        JSONObject config = configJson;
        if (config == null){
            config = loadConfig(context);
        }
        if (config != null && config.has("click_limitations")) {
            return config.optJSONObject("click_limitations");
        }

        return null;
    }

    /**
     * Returns the value stored under the ad type in click_limitations, or -1 when the section or
     * key is absent.
     */
    public static int getClickLimit(Context context, String adType) {
        JSONObject json = getClickLimitations(context);

        if (json == null) return -1;
        return json.optInt(adType, -1);
    }

    /**
     * Looks up ads_limitations.views_max[adType]; a missing level at any step yields -1.
     */
    public static int getViewsMax(Context context, String adType) {
        JSONObject json = getAdsLimitations(context);

        if (json == null) return -1;

        JSONObject subJson = json.optJSONObject("views_max");
        if (subJson == null) return -1;

        return subJson.optInt(adType, -1);
    }

    public static long getApartTimeMs(Context context) {
        JSONObject json = getAdsLimitations(context);

        if (json == null || !json.has("apart_times")) {
            AdLog.v("ad-AdShowHelper", "default interval: -1");

            return -1;
        }

        // apart_times is given in seconds, so 30 becomes 30000 ms.
        return json.optInt("apart_times") * 1000L;
    }
    /**
     * Returns the users_fresh hours in ms only when status is "open" in any letter case and timing
     * is positive; timing defaults to 24, so an open section without timing gives 86400000. All
     * other cases give -1.
     */
    public static long getUsersFreshMs(Context context) {
        long defaultMilisecond = -1;
        JSONObject configJSon = configJson;
        if (configJSon == null){
            configJSon = loadConfig(context);
        }

        if (configJSon != null && configJSon.has("users_fresh")) {
            JSONObject json = configJSon.optJSONObject("users_fresh");
            if (json == null){
                return defaultMilisecond;
            }
            String status = json.optString("status", "close");
            long hours = json.optLong("timing", 24);
            boolean isEnable = status.equalsIgnoreCase("open");
            if (isEnable && hours > 0){
                defaultMilisecond = hours * 60 * 60 * 1000;
            }
        }

        return defaultMilisecond;
    }
    /**
     * With the -1 fallback window, the result is true only when the stored first-launch time lies
     * after the current time.
     */
    public static boolean isInFreshPeriod(Context context){
        long firstOpen = AppPrefs.getLong("first_launch_time");
        return (System.currentTimeMillis() - firstOpen) <= getUsersFreshMs(context);
    }
    /**
     * Appends 8192-char chunks until read returns no more data; an EOFException is printed and the
     * text read so far is returned, and the reader, with the stream under it, is closed in every
     * case.
     */
    private static String readStream(InputStream is) throws IOException {
        InputStreamReader sr = new InputStreamReader(is, "UTF-8");
        StringBuilder sb = new StringBuilder();

        try {
            char[] buffer = new char[8192];
            int n;
            while ((n = sr.read(buffer, 0, buffer.length)) > 0)
            {
                sb.append(buffer, 0, n);
            }
        } catch (EOFException e) {
            e.printStackTrace();
        } finally {
            sr.close();
        }

        return sb.toString();
    }
    /**
     * Converts wait_sec to ms with a key default of 3 s (3000 ms), but returns 0 when the file or
     * its connected_ad_config section is missing.
     */
    public static int getPreConnectWaitMs() {
        String configFileName = AdLog.isLoggable(Log.DEBUG) ? "debug_tvp_connect_config.json" : "tvp_connect_config.json";
        JSONObject regsAllJsonObj = AdManager.getInstance(AppContextHolder.getContext()).getAdConfigJson(configFileName);
        AdLog.i("ad-AdShowHelper", "getPreConnectWaitAdMs json =" + regsAllJsonObj);
        if (regsAllJsonObj == null) return 0;
        JSONObject configJSon = regsAllJsonObj.optJSONObject("connected_ad_config");
        if (configJSon == null) return 0;
        int wait = configJSon.optInt("wait_sec", 3);
        return wait * 1000;
    }
    /**
     * False when the file, the section or the wait_first_id key is missing.
     */
    public static boolean isWaitFirstId() {
        String configFileName = AdLog.isLoggable(Log.DEBUG) ? "debug_tvp_connect_config.json" : "tvp_connect_config.json";
        JSONObject regsAllJsonObj = AdManager.getInstance(AppContextHolder.getContext()).getAdConfigJson(configFileName);
        if (regsAllJsonObj == null) return false;
        JSONObject configJSon = regsAllJsonObj.optJSONObject("connected_ad_config");
        if (configJSon == null) return false;
        boolean wait = configJSon.optBoolean("wait_first_id", false);
        return wait;
    }
    /**
     * Only a positive timing is cached; a zero, negative or missing value falls back to 30000 ms
     * and is read again on the next call. With timing 45, the first call stores 45 and later calls
     * return 45000 without reading the JSON.
     */
    public static long getReturnWaitMs(Context context) {
        if (returnWaitCache > 0) return returnWaitCache * 1000L;
        JSONObject configJSon = configJson;
        if (configJSon == null){
            configJSon = loadConfig(context);
        }

        if (configJSon != null && configJSon.has("return_limitations")) {
            JSONObject json = configJSon.optJSONObject("return_limitations");
            if (json == null) return 30000L;
            long seconds = json.optInt("timing", -1);
            if (seconds > 0) {
                returnWaitCache = seconds;
                return seconds * 1000L;
            }
        }
        return 30000L;
    }

    /**
     * Follows the same caching rule, reading launch_wait.sec with a 0 ms fallback; the test and
     * reward getters below repeat it for test_wait and reward_wait.
     */
    public static long getLaunchWaitMs(Context context) {
        if (launchWaitCache > 0) return launchWaitCache * 1000L;
        JSONObject configJson = AdConfig.configJson;
        if (configJson == null){
            configJson = loadConfig(context);
        }

        if (configJson != null && configJson.has("launch_wait")) {
            JSONObject json = configJson.optJSONObject("launch_wait");
            if (json == null) return 0L;

            long seconds = json.optInt("sec", -1);
            if (seconds > 0) {
                launchWaitCache = seconds;
                return seconds * 1000L;
            }
        }
        return 0L;
    }

    public static long getTestWaitMs(Context context) {
        if (testWaitCache > 0) return testWaitCache * 1000L;
        JSONObject configJson = AdConfig.configJson;
        if (configJson == null){
            configJson = loadConfig(context);
        }

        if (configJson != null && configJson.has("test_wait")) {
            JSONObject json = configJson.optJSONObject("test_wait");
            if (json == null) return 0L;

            long seconds = json.optInt("sec", -1);
            if (seconds > 0) {
                testWaitCache = seconds;
                return seconds * 1000L;
            }
        }
        return 0L;
    }

    public static long getRewardWaitMs(Context context) {
        if (rewardWaitCache > 0) return rewardWaitCache * 1000L;
        JSONObject configJson = AdConfig.configJson;
        if (configJson == null){
            configJson = loadConfig(context);
        }

        if (configJson != null && configJson.has("reward_wait")) {
            JSONObject json = configJson.optJSONObject("reward_wait");
            if (json == null) return 0L;

            long seconds = json.optInt("sec", -1);
            if (seconds > 0) {
                rewardWaitCache = seconds;
                return seconds * 1000L;
            }
        }
        return 0L;
    }
    /**
     * The fallback matches the 72-hour timing default; a non-positive timing keeps the fallback.
     */
    public static long getNewUserDefineMs(Context context){
        long defaultVal = 259200000;//3 days
        JSONObject configJSon = configJson;
        if (configJSon == null){
            configJSon = loadConfig(context);
        }
        if (configJSon != null && configJSon.has("new_user_define")) {
            JSONObject json = configJSon.optJSONObject("new_user_define");
            if (json == null){
                return defaultVal;
            }
            long hours = json.optLong("timing", 72);
            if (hours > 0){
                defaultVal = hours * 60 * 60 * 1000;
            }
        }
        return defaultVal;
    }
    /**
     * Returns null for an empty file and, after printing the stack trace, for any failure to open,
     * read or parse it.
     */
    public static JSONObject readJsonAsset(Context context, String file) {
        try {
            InputStream is = context.getAssets().open(file);
            String jsonString = readStream(is);
            if (TextUtils.isEmpty(jsonString))
                return null;
            JSONObject object = new JSONObject(jsonString);
            return object;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * A positive VIP expiry value returns false at once. Otherwise a missing access token, or a
     * non-positive key_ad_expire or key_update_time, counts as expired. key_ad_expire is in
     * seconds and is added to the update time in ms: updated at 1,000,000 with 60 s, the method
     * returns true once the time passes 1,060,000.
     */
    public static Boolean isAdExpired() {
        long vipExpiredTime = AppPrefs.getLong("key_billing_vip_expire");
        if (vipExpiredTime > 0) return false;
        String token = AppPrefs.getString("key_user_access_token");
        if (TextUtils.isEmpty(token)) return true;
        long timeSecond = AppPrefs.getInt("key_ad_expire", 0);
        long lastUpdateTime = AppPrefs.getLong("key_update_time", 0L);
        if (timeSecond <= 0 || lastUpdateTime <= 0) return true;
        if ((lastUpdateTime + timeSecond * 1000) < System.currentTimeMillis()) return true;
        return false;
    }
}
