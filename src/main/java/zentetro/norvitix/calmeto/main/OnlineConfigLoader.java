/*
 * Pulls the app's remote settings and turns them into local preference values that other screens
 * read. A singleton guards a one-shot run: fetchOnlineConfig first writes local defaults (the
 * favourite-sites file, visibility switches chosen by new-user status, channel navigation from
 * asset and cache), then fires independent asynchronous requests. Each callback parses a JSON
 * envelope whose "code" must be 0 and stores the "data" parts it knows. Responses arrive in any
 * order and each one writes only its own keys, so no request depends on another.
 */
package zentetro.norvitix.calmeto.main;

import android.util.Log;

import com.common.unit.AnalyticsLogger;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.AppLogger;
import com.common.unit.CacheDirectories;
import com.common.unit.util.AssetUtils;
import com.tencent.mmkv.MMKV;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.language.ChannelUtils;
import zentetro.norvitix.calmeto.main.reward.RewardManager;
import zentetro.norvitix.calmeto.main.search.api.HotkeyCache;
import zentetro.norvitix.calmeto.main.subscribe.SubscribeStore;
import zentetro.norvitix.video.downloader.home.contentflow.ChannelNavManager;
import zentetro.norvitix.video.downloader.home.gridsite.GridSiteManager;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.AppUtils;
import us.zaltemex.common.utils.Md5Util;

/**
 * Callers reach the one shared instance through getInstance; the private constructor keeps every
 * caller on the same initialized flag.
 */
public class OnlineConfigLoader {
    private static final OnlineConfigLoader INSTANCE = new OnlineConfigLoader();
    /**
     * Acts as a run-once latch. It is true after construction or reset, and fetchOnlineConfig
     * clears it.
     */
    private boolean initialized = false;

    private OnlineConfigLoader() {
        init();
    }

    public static OnlineConfigLoader getInstance() {
        return INSTANCE;
    }

    private void init() {
        initialized = true;
    }

    /**
     * Re-arms the latch so that the next fetchOnlineConfig call runs the full sequence again;
     * without it, every call after the first returns at once.
     */
    public void reset() {
        init();
    }

    /**
     * 获取在线配置
     */
    public void fetchOnlineConfig() {
        // A second call before reset does nothing, so requests and preference writes are not
        // repeated.
        if (!initialized) {
            return;
        }
        // The flag is cleared before any request starts, so a call made while callbacks are still
        // pending is also ignored.
        initialized = false;
        overwriteDefaultSites();
        AppPrefs.putBoolean("MMKV_KEY_NEED_GOOGLE_SHOW_MAIN_YTB_VIDEO", false);
        AppPrefs.putBoolean("mmkv_key_need_show_tt", true);//强制显示TT
        // The visibility switches are rewritten on every run, so a user who stops counting as new
        // gets all four set to true on the next run after reset.
        if (AppUtils.isNewUser(AppContextHolder.getContext())) {
            AppPrefs.putBoolean("mmkv_key_need_show_download_button", false);
            AppPrefs.putBoolean("mmkv_key_need_show_ses_content", false);
            AppPrefs.putBoolean("mmkv_key_need_show_ses_content_cloud", false);
            AppPrefs.putBoolean("mmkv_key_need_show_vpn", false);
        } else {
            AppPrefs.putBoolean("mmkv_key_need_show_download_button", true);
            AppPrefs.putBoolean("mmkv_key_need_show_ses_content", true);
            AppPrefs.putBoolean("mmkv_key_need_show_ses_content_cloud", true);
            AppPrefs.putBoolean("mmkv_key_need_show_vpn", true);
        }

        // Runs synchronously from bundled and cached data before the network reply, so channel
        // navigation has content even when offline.
        loadChannelNav();
        HotkeyCache.getInstance().refreshAdultTags(false);
        RewardManager.getInstance().setStatus("1");
        fetchReportCategory();
        fetchWatchVideo();
        fetchSubscribeDiscount();
        // One feature-flags request feeds three parsers. Each parser checks its own keys and
        // swallows its own errors, so a bad section does not block the others.
        HttpApi.getFeatureFlags(new DefaultRequestCallback() {

            @Override
            public void onResponse(String response) {
                AppLogger.d("app-online-config", "onResponse1: " + response);
                String vCode = HttpApi.getVersion(AppContextHolder.getContext());
                AppLogger.d("app-online-config", "onResponse2: vCode=" + vCode + "cid=" + ChannelUtils.getChannelId(AppContextHolder.getContext(), false));
                // An empty body ends the callback quietly. A body that is not JSON, or has no
                // integer "code", throws JSONException, which is only printed.
                if (response == null || response.isEmpty()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The version string fetched above is passed in, because the
                        // security-policy switch is matched against it.
                        parseSecPolicy(vCode, data);
                        parseRateDialog(data);
                        syncGuideTemplates(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                AppLogger.d("app-online-config", "onFailure: " + error + "@" + statusCode);
            }
        });
        // 保存测速示例视频
        saveSpeedGuide();
    }

    /**
     * Refreshes two cached text blobs in the subscribe store only when their server-side md5
     * differs from the md5 of the local copy. Example: if the item named "debug_vip_guide_config"
     * has an md5 equal to Md5Util.md5String of the cached "key_guide_content", no request is made.
     */
    private void syncGuideTemplates(JSONObject data) {
        if (data == null) return;

        // 解析 in-app guide 配置
        JSONObject dlSubscribeGuide = data.optJSONObject("dl_subscribe_guide");
        // Without this section the method returns early, and the cached templates stay as they
        // were.
        if (dlSubscribeGuide == null) return;

        JSONArray list = dlSubscribeGuide.optJSONArray("list");
        SubscribeStore instance = SubscribeStore.getInstance(AppContextHolder.getContext());
        MMKV mmkv = instance.getMmkv();
        if (mmkv == null) return;

        if (list != null) {
            // Created lazily and shared by every item in the loop, so a list with no changed
            // entries opens no client.
            OkHttpClient mOkHttpClient = null;
            // 遍历 list
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) continue;

                String md5 = item.optString("md5");
                String name = item.optString("name");
                String urlStr = item.optString("url");

                // Only the two known names map to a cache key; the name decides both which value
                // is hashed here and which key the download is written to.
                String cachedMD5 = null;
                if ("debug_vip_template_config".equals(name)) {
                    cachedMD5 = mmkv.getString("key_template_content", "");
                } else if ("debug_vip_guide_config".equals(name)) {
                    cachedMD5 = mmkv.getString("key_guide_content", "");
                }
                cachedMD5 = Md5Util.md5String(cachedMD5);
                // On a mismatch the body is downloaded again. The new md5 is not stored, because
                // the next comparison hashes the saved content itself.
                if (!md5.equals(cachedMD5)) {
                    if (mOkHttpClient == null) {
                        mOkHttpClient = new OkHttpClient();
                    }
                    Request request = new Request.Builder().url(urlStr).get().build();
                    mOkHttpClient.newCall(request).enqueue(new DefaultRequestCallback() {
                        @Override
                        public void onResponse(String res) {
                            // The lambda captures this item's name, so each asynchronous reply
                            // writes to the right key even when several downloads finish out of
                            // order.
                            if ("debug_vip_template_config".equals(name)) {
                                mmkv.putString("key_template_content", res);
                            } else if ("debug_vip_guide_config".equals(name)) {
                                mmkv.putString("key_guide_content", res);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error) {
                        }
                    });
                }
            }
        }
    }


    /**
     * Fetches the single static config "dl_report_category". A response with code 0 hands its data
     * object to saveReportCategory; any other code leaves the stored value unchanged.
     */
    private void fetchReportCategory() {
        HttpApi.getSingleStaticConf("dl_report_category", new DefaultRequestCallback() {
            @Override
            public void onResponse(String result) {
                Log.d("OnlineConfigLoader", "getOnlineConfig onResponse: " + result);
                try {
                    JSONObject resObj = new JSONObject(result);
                    int code = resObj.optInt("code");
                    if (code == 0) {
                        JSONObject data = resObj.optJSONObject("data");
                        saveReportCategory(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                Log.d("OnlineConfigLoader", "onFailure: " + error);
            }
        });
    }

    /**
     * Expects data.dl_report_category.list. The array is stored as its JSON text, and a missing
     * key at either level leaves the previous value in place.
     */
    private void saveReportCategory(JSONObject object) {
        try {
            if (object == null) return;
            if (object.has("dl_report_category")) {
                JSONObject jsonObject = object.getJSONObject("dl_report_category");
                if (jsonObject.has("list")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    Log.d("OnlineConfigLoader", "save dl_report_category: " + jsonArray.toString());
                    AppPrefs.putString("mmkv_key_dl_report_category", jsonArray.toString());
                }
            }
        } catch (Exception e) {
            Log.e("OnlineConfigLoader", "dealReportCategory: ", e);
        }
    }

    /**
     * Works the same way as fetchReportCategory, but for the "dl_subscribe_discount" config, and
     * stores the result through saveSubscribeDiscount.
     */
    private void fetchSubscribeDiscount() {
        HttpApi.getSingleStaticConf("dl_subscribe_discount", new DefaultRequestCallback() {
            @Override
            public void onResponse(String result) {
                Log.d("OnlineConfigLoader", "loadBillingDiscount onResponse: " + result);
                try {
                    JSONObject resObj = new JSONObject(result);
                    int code = resObj.optInt("code");
                    if (code == 0) {
                        JSONObject data = resObj.optJSONObject("data");
                        saveSubscribeDiscount(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                Log.d("OnlineConfigLoader", "onFailure: " + error);
            }
        });
    }

    /**
     * Works the same way as fetchReportCategory, but for the "dl_norvitix_watchvideo" config, and
     * stores the result through saveWatchVideo.
     */
    private void fetchWatchVideo() {
        HttpApi.getSingleStaticConf("dl_norvitix_watchvideo", new DefaultRequestCallback() {
            @Override
            public void onResponse(String result) {
                Log.d("OnlineConfigLoader", "getOnlineConfig onResponse: " + result);
                try {
                    JSONObject resObj = new JSONObject(result);
                    int code = resObj.optInt("code");
                    if (code == 0) {
                        JSONObject data = resObj.optJSONObject("data");
                        saveWatchVideo(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                Log.d("OnlineConfigLoader", "onFailure: " + error);
            }
        });
    }

    /**
     * Stores data.dl_subscribe_discount.list as JSON text. Any exception, including a non-object
     * or non-array value, is logged and the old value is kept.
     */
    private void saveSubscribeDiscount(JSONObject object) {
        try {
            if (object == null) return;
            if (object.has("dl_subscribe_discount")) {
                JSONObject jsonObject = object.getJSONObject("dl_subscribe_discount");
                if (jsonObject.has("list")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    AppPrefs.putString("mmkv_key_dl_subscribe_discount", jsonArray.toString());
                }
            }
        } catch (Exception e) {
            Log.e("OnlineConfigLoader", "dealReportCategory: ", e);
        }
    }

    /**
     * Stores data.dl_norvitix_watchvideo.list as JSON text, under the same keep-old-on-error rules
     * as the other save methods.
     */
    private void saveWatchVideo(JSONObject object) {
        try {
            if (object == null) return;
            if (object.has("dl_norvitix_watchvideo")) {
                JSONObject jsonObject = object.getJSONObject("dl_norvitix_watchvideo");
                if (jsonObject.has("list")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    AppPrefs.putString("mmkv_key_dl_norvitix_watchvideo", jsonArray.toString());
                }
            }
        } catch (Exception e) {
            Log.e("OnlineConfigLoader", "dealReportCategory: ", e);
        }
    }

    private void loadChannelNav() {
        // Applies the bundled asset first, then the cached value, so the cache takes precedence
        // whenever ChannelNavManager accepts it.
        ChannelNavManager.getInstance().saveChannelNav(AssetUtils.readAsset(AppContextHolder.getContext(), "home_channel_nav.txt", null));
        //先从缓存取
        ChannelNavManager.getInstance().saveChannelNav(AppPrefs.getString("mmkv_key_channel_nav"));
        // Offers the network response to ChannelNavManager. If it is rejected (false) or the
        // request fails, the cached value is applied again, so a bad reply does not leave the
        // navigation on the asset defaults.
        HttpApi.getChannelNav(new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                boolean ok = ChannelNavManager.getInstance().saveChannelNav(response);
                if (!ok) {
                    ChannelNavManager.getInstance().saveChannelNav(AppPrefs.getString("mmkv_key_channel_nav"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                ChannelNavManager.getInstance().saveChannelNav(AppPrefs.getString("mmkv_key_channel_nav"));
            }
        });
    }
    /**
     * 默认网站文件不存在时写入默认网站
     */
    private void overwriteDefaultSites() {
        // Copies the bundled favourite-sites JSON only when the target file is absent, so a file
        // the user already has is never replaced.
        if (needsDefaultSitesOverwrite()) {
            String content = AssetUtils.readAsset(AppContextHolder.getContext(), "gridsite/grid_site_favorite2.json", null);
            CacheDirectories.writeFile(new File(GridSiteManager.INSTANCE.getFavoriteFilePath()), content);
            // Checks for the file again after writing, so the log shows true only when the file
            // now exists.
            AppLogger.d("app-online-config", "overwriteDefaultAllSitesFile: write?=" + !needsDefaultSitesOverwrite());
        }
    }

    /**
     * Existence is the only test; the file's content is not inspected.
     */
    private boolean needsDefaultSitesOverwrite() {
        File file = new File(GridSiteManager.INSTANCE.getFavoriteFilePath());
        return !file.exists();
    }

    /**
     * 安全政策
     */
    private void parseSecPolicy(String appVersion, JSONObject data) {
        try {
            if (data == null) return;
            // Each level (dl_sec_policy_pro, then map, then dl_switch_version) must be present and
            // non-null. Otherwise the method returns and mmkv_key_need_sec_policy keeps its
            // earlier value.
            if (data.isNull("dl_sec_policy_pro")) {
                return;
            }
            JSONObject featureSettingJSONObject = data.optJSONObject("dl_sec_policy_pro");
            if (featureSettingJSONObject == null) {
                return;
            }
            if (featureSettingJSONObject.isNull("map")) {
                return;
            }
            JSONObject mapJsonObject = featureSettingJSONObject.optJSONObject("map");
            if (mapJsonObject == null)
                return;
            if (mapJsonObject.isNull("dl_switch_version")) {
                return;
            }
            final String typeMapStr = mapJsonObject.optString("dl_switch_version");
            // The check is a text containment test on the raw string. Example: with
            // dl_switch_version "120,121" and appVersion "121" the flag is set to true; with
            // appVersion "130" it is set to false.
            if (typeMapStr.contains(appVersion)) {
                AppLogger.d("app-online-config", "onResponse3:: dl_sec_policy_pro off");
                AppPrefs.putBoolean("mmkv_key_need_sec_policy", true);
            } else {
                AppPrefs.putBoolean("mmkv_key_need_sec_policy", false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Beyond printing the trace, the failure is sent to analytics through
            // reportConfigError.
            reportConfigError("JSONException for dl_sec_policy_pro");
        }
    }

    /**
     * 评价弹窗 配置
     */
    private void parseRateDialog(JSONObject data) {
        // Reads dl_rate_dialog.map and writes each of its three settings only when that key exists
        // and is non-null. Keys left out of the response keep their stored values.
        try {
            if (data == null) return;
            if (data.isNull("dl_rate_dialog")) {
                return;
            }
            JSONObject jsonObject = data.optJSONObject("dl_rate_dialog");
            if (jsonObject == null) {
                return;
            }
            if (jsonObject.isNull("map")) {
                return;
            }
            JSONObject map = jsonObject.optJSONObject("map");
            if (map == null)
                return;
                if (!map.isNull("dl_rate_dialog")) {
                    // optBoolean gives false for values it cannot read as a boolean. Only true or
                    // the string "true" turns the review switch on.
                    AppPrefs.putBoolean("key_switch_review", map.optBoolean("dl_rate_dialog"));
                }
                if (!map.isNull("launchnum")) {
                    // optInt gives 0 when the value cannot be read as a number, so a malformed
                    // launchnum stores 0 rather than being skipped.
                    AppPrefs.putInt("key_config_launch_count", map.optInt("launchnum"));
                }
                if (!map.isNull("vpnnum")) {
                    // Stored as a string, unlike launchnum, so whatever reads it must parse it.
                    AppPrefs.putString("key_config_vpn_count", map.optString("vpnnum"));
                }
        } catch (Exception ex) {
            ex.printStackTrace();
            reportConfigError("JSONException for dl_sec_policy_pro");
        }
    }

    /**
     * 上报配置错误
     */
    private void reportConfigError(final String errorMsg) {
        // Logs one analytics event, "dl_cloud_fail", with the message under the parameter
        // "reason".
        AnalyticsLogger.logEventWithParam("dl_cloud_fail", "reason", errorMsg);
    }

    /**
     * Overwrites the speed-test sample list on every run with a fixed JSON array of three entries,
     * each with id, src, thumb and title. It runs synchronously after the requests are queued and
     * does not wait on them.
     */
    private void saveSpeedGuide() {
        // 保存示例视频
        AppPrefs.putString("mmkv_key_dl_speed_get_guide", "[{\"id\":\"1\",\"src\":\"https://media.example/videos/1_The end of summer.mp4\",\"thumb\":\"https://media.example/videos/1_The end of summer.png\",\"title\":\"The end of summer\"},{\"id\":\"2\",\"src\":\"https://media.example/videos/2_Aquarium.mp4\",\"thumb\":\"https://media.example/videos/2_Aquarium.png\",\"title\":\"Aquarium\"},{\"id\":\"3\",\"src\":\"https://media.example/videos/3_So cute animal.mp4\",\"thumb\":\"https://media.example/videos/3_So cute animal.png\",\"title\":\"So cute animal\"}]");
    }
}
