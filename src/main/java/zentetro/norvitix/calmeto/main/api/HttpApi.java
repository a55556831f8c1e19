/*
 * Builds and sends the app's backend HTTP calls through OkHttp, each queued asynchronously with
 * its outcome handed to the caller's DefaultRequestCallback. Most methods start from
 * buildBaseFormBuilder, which fills a form with the signed device, version, channel, nonce and
 * timestamp fields from buildCommonParams, then add their own fields and POST to a path under a
 * base host read from AppPrefs, so one stored setting redirects them all. Two lazily created
 * shared clients differ only in connect timeout, and each method picks one. A few methods send
 * plain GETs without the common fields, and helpers shape objects into JSON arrays, copy a request
 * body into an analytics event, or read the app version.
 */
package zentetro.norvitix.calmeto.main.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.common.unit.attribution.AttributionManager;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.report.StatReport;
import com.common.unit.util.DateUtils;
import com.common.unit.util.DebugLog;
import com.common.unit.util.JsonUtils;
import com.download.corevpn.GeoLocator;
import com.tencent.mmkv.MMKV;

import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.language.ChannelUtils;
import zentetro.norvitix.calmeto.main.language.CredentialFile;
import zentetro.norvitix.calmeto.main.language.DeviceInfo;
import zentetro.norvitix.calmeto.main.language.LanguageHelper;
import zentetro.norvitix.calmeto.main.search.bean.SiteSearchBean;
import zentetro.norvitix.calmeto.main.subscribe.SubscribeStore;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.AppUtils;
import us.zaltemex.common.utils.DeviceUtils;

public class HttpApi {

    private static final String TAG = "BaseHttp";

    /**
     * Content type with an explicit UTF-8 charset; submitFeedback uses it to send its raw JSON
     * body.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Hosts listed here are refused by both clients' hostname verifiers even when the certificate
     * would match them.
     */
    private static String[] hostBlacklist = new String[0];

    /**
     * Holder class: the JVM initializes it, and so builds this client, only on the first call to
     * getShortConnectClient, and class initialization runs once, so every caller shares one
     * instance and its connection pool.
     */
    private static class DefaultClientHolder {

        private static OkHttpClient client = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String host, SSLSession session) {
                        // An empty or null host cannot be verified, so it is rejected before the
                        // blacklist or platform check runs.
                        if (TextUtils.isEmpty(host)) {
                            return false;
                        }
                        // Both conditions must hold: the host is absent from hostBlacklist and the
                        // platform default verifier accepts it for this session, so the blacklist
                        // can only narrow what the default allows.
                        return !Arrays.asList(hostBlacklist).contains(host)
                                && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                    }
                })
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Same lazy-holder pattern and verifier as the default client, but a 20-second connect timeout
     * instead of 3, for calls that may wait longer to connect; both read timeouts are 30 seconds.
     */
    private static class LongConnectClientHolder {
        private static OkHttpClient client = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String host, SSLSession session) {
                        if (TextUtils.isEmpty(host)) {
                            return false;
                        }
                        return !Arrays.asList(hostBlacklist).contains(host)
                                && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                    }
                })
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns the 20-second-connect client; used by search, account, script-driven and region
     * calls.
     */
    private static OkHttpClient getLongConnectClient() {
        return LongConnectClientHolder.client;
    }

    /**
     * Returns the 3-second-connect client; used by config fetches, reports and most content calls.
     */
    private static OkHttpClient getShortConnectClient() {
        return DefaultClientHolder.client;
    }

    /**
     * Requests a fixed set of config keys from cms/key/mget as one comma-separated key_list field,
     * adding the subscribe-guide key only in the case checked below.
     */
    public static void getFeatureFlags(DefaultRequestCallback okHttpCallback) {
        // The path is concatenated straight onto the stored host, so any host saved under this key
        // must end with a slash or the path fuses into the host name.
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "cms/key/mget";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();

        StringBuffer keyList = new StringBuffer();

        keyList.append("dl_sec_policy_pro");

        keyList.append(",").append("dl_rate_dialog");


        // If the subscription store has no MMKV instance, the guide key is left out and the list
        // stays at two keys.
        MMKV mmkv = SubscribeStore.getInstance(AppContextHolder.getContext())
                .getMmkv();
        if (mmkv != null) {
            // An absent key decodes as false, so the guide key is requested unless the flag was
            // stored as true; with it the list becomes
            // "dl_sec_policy_pro,dl_rate_dialog,dl_subscribe_guide".
            boolean isHavefirebase = mmkv.decodeBool("IS_HAVE_FIREBASE");
            if (!isHavefirebase) {
                keyList.append(",").append("dl_subscribe_guide");
            }
        }

        bodyBuilder.add("key_list", keyList.toString());

        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        // enqueue returns at once; OkHttp runs the call on its dispatcher threads and invokes the
        // callback there, not on the caller's thread.
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Fetches the single ad config key from the same cms/key/mget endpoint on the short client.
     */
    public static void getAdmobConfig(DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "cms/key/mget";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        StringBuffer keyList = new StringBuffer();

        keyList.append("dl_adconf_norvitix_admob");

        bodyBuilder.add("key_list", keyList.toString());

        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Sends a caller-built comma-separated key list to cms/key/mget; when keys is null or empty
     * the request still goes out, carrying only the common fields and no key_list.
     */
    public static void getConfigsByKeys(String keys, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "cms/key/mget";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        if (!TextUtils.isEmpty(keys)) {
            StringBuffer keyList = new StringBuffer();
            keyList.append(keys);
            bodyBuilder.add("key_list", keyList.toString());
        }

        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Plain GET of an arbitrary URL with no common fields; Request.Builder.url throws
     * IllegalArgumentException on a malformed URL here in the caller, before any callback runs.
     */
    public static void openUrl(String url, DefaultRequestCallback okHttpCallback) {
        final Request request = new Request.Builder().url(url).get().build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Fetches the single app-settings key from cms/key/mget on the short client.
     */
    public static void getAppSettings(DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "cms/key/mget";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        StringBuffer keyList = new StringBuffer();
        keyList.append("dl_appsetting");
        bodyBuilder.add("key_list", keyList.toString());

        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Fetches the single sniffer-picture key from cms/key/mget on the short client.
     */
    public static void getSnifferPicConfig(DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "cms/key/mget";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        StringBuffer keyList = new StringBuffer();
        keyList.append("dl_sniffer_pic");
        bodyBuilder.add("key_list", keyList.toString());

        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Posts the given code plus common fields to v1/dp/check on the long client; the URL is chosen
     * after the body is built, which does not affect the request.
     */
    public static void checkDpCode(DefaultRequestCallback okHttpCallback, String dpCode) {
        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        bodyBuilder.add("code", dpCode);
        FormBody formBody = bodyBuilder.build();

        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "v1/dp/check";
        // When this stored flag is true the stored or default host is discarded and the fixed
        // staging host is used instead, the same flag buildFeedbackUrl checks.
        boolean aBoolean = AppPrefs.getBoolean("v2mate_debug_server_feedbak", false);
        if (aBoolean) {
            url = "http://qa1.test.staging.example/" + "v1/dp/check";
        }
        final Request request = new Request.Builder().post(formBody).url(url).build();
        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Posts a site list, already joined by the caller, as key_list to v1/icon/site and logs the
     * URL and list under the "icon-site" tag.
     */
    public static void getSiteIcons(String siteList, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "v1/icon/site";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        bodyBuilder.add("key_list", siteList);
        FormBody formBody = bodyBuilder.build();

        final Request request = new Request.Builder().url(url).post(formBody).build();
        Log.d("icon-site", "getSiteInfo: url = " + url);
        Log.d("icon-site", "getSiteInfo: key_list = " + siteList);
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Requests hotkey list types for a channel from v2/hotkey/listtype; with a null or empty
     * channelId no type field is sent.
     */
    public static void getHotkeyTypes(String channelId, DefaultRequestCallback okHttpCallback) {
        FormBody.Builder builder = buildBaseFormBuilder();
        if (!TextUtils.isEmpty(channelId)) {
            // Only this exact id gets the "_b" suffix, so the server receives "adultcatetag_b";
            // every other id is sent unchanged.
            if ("adultcatetag".equals(channelId)) {
                channelId = channelId + "_b";
            }
            builder.add("type", channelId);
        }
        FormBody body = builder.build();
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "v2/hotkey/listtype";

        final Request request = new Request.Builder().url(url).post(body).build();
        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Pages through a channel listing: nextPageToken and pageSize are optional and sent only when
     * non-null, while type and channelId are always added.
     */
    public static void getChannelList(String nextPageToken, String pageSize, String type, String channelId, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "channel/list";
        // The from=tp marker travels in the query string while every other parameter goes in the
        // POST form.
        url += "?from=tp";

        FormBody.Builder builder = buildBaseFormBuilder();
        if (nextPageToken != null) {
            builder.add("npt", nextPageToken);
        }
        if (pageSize != null) {
            builder.add("page_size", pageSize);
        }
        builder.add("data_type", type);
        builder.add("channel_id", channelId);
        FormBody formBody = builder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Plain GET with no common fields on the short client, the same request openUrl and fetchUrl
     * build.
     */
    public static void getUrl(String url, DefaultRequestCallback okHttpCallback) {
        final Request request = new Request.Builder().url(url).get().build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Reports one VPN connection event to vpn/dd; a null segBean returns without sending and
     * without invoking the callback.
     */
    public static void reportVpnConnection(String event, StatReport.ReportEvent.SegBean segBean, DefaultRequestCallback okHttpCallback) {
        if (segBean == null) {
            return;
        }
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "vpn/dd";
        FormBody.Builder builder = buildBaseFormBuilder();

        // The stored VPN line is sent as vpn_ip, empty when nothing has been stored under
        // key_vpn_line.
        String ip = AppPrefs.getString("key_vpn_line", "");
        builder.add("vpn_ip", ip);
        builder.add("connect_time", String.valueOf(segBean.getSegTimes()));
        // event must be non-null, since switching on a null String throws NullPointerException
        // inside mapConnectStatus.
        builder.add("connect_status", mapConnectStatus(event));
        builder.add("vpn_ping", GeoLocator.vpn_ping);
        FormBody body = builder.build();

        final Request request = new Request.Builder().url(url).post(body).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    // Maps a VPN event name to the status code expected by the server
    private static String mapConnectStatus(String event) {
        String eventName;
        String result;
        // Worked cases: "tvp_vpn_connect_success" gives "1", "tvp_vpn_connect_fail" gives "2",
        // either disconnect name gives "4", and any other name, such as a timeout event, falls to
        // "3".
        switch (event) {
            case "tvp_vpn_connect_success":
                eventName = "1";
                break;
            case "tvp_vpn_connect_fail":
                eventName = "2";
                break;
            case "tvp_vpn_active_disconnect":
            case "tvp_vpn_disconnect_manual":
                eventName = "4";
                break;
            default:
                eventName = "3";
                break;
        }
        result = eventName;
        return result;
    }

    /**
     * Plain GET with no common fields on the short client, identical in effect to openUrl and
     * getUrl.
     */
    public static void fetchUrl(String url, DefaultRequestCallback okHttpCallback) {
        final Request request = new Request.Builder().url(url).get().build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Each call rebuilds the common parameters, so every request gets a fresh nonce, timestamp and
     * signature; a builder must not be reused across requests.
     */
    public static FormBody.Builder buildBaseFormBuilder() {
        Map<String, String> commonParams = buildCommonParams();
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : commonParams.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /**
     * Renders the same common parameters as a query suffix, appending keys and values exactly as
     * stored; their order follows HashMap iteration, so for entries a=1 and b=2 the result is
     * "?a=1&b=2" or "?b=2&a=1".
     */
    public static String buildQueryString() {
        StringBuffer queryString = new StringBuffer();
        Map<String, String> commonParams = buildCommonParams();
        FormBody.Builder builder = new FormBody.Builder();
        int i = 0;
        for (Map.Entry<String, String> entry : commonParams.entrySet()) {
            // The first entry opens with "?" and every later one with "&"; since buildCommonParams
            // always adds entries, the result is never empty.
            if (i == 0) {
                queryString.append("?");
            } else {
                queryString.append("&");
            }
            i++;
            queryString.append(entry.getKey());
            queryString.append("=");
            queryString.append(entry.getValue());
        }
        return queryString.toString();
    }

    /**
     * Builds the feedback page URL with version, OS release, device model, channel, uid and
     * package name as query parameters; it only returns the string and sends nothing.
     */
    public static String buildFeedbackUrl() {

        String feedbackH5Url = AppPrefs.getString("v2mate_debug_res_server_key", "https://res.backend.example/") + "apph5/feedback_jp.html";


        // When this flag is true the fixed staging page replaces the stored or default page, and
        // its trailing "#/" means the query parameters appended below follow the fragment marker.
        boolean isOnlineServerDebug = AppPrefs.getBoolean("v2mate_debug_server_feedbak", false);
        if (isOnlineServerDebug) {
            feedbackH5Url = "http://testres.staging.example/feedback.html#/";
        }

        final StringBuilder feedbackUrl = new StringBuilder();
        feedbackUrl.append(feedbackH5Url);

        // getVersion returns an empty string on failure, which yields "?ver=" with no value rather
        // than an exception.
        final String version = HttpApi.getVersion(AppContextHolder.getContext());
        feedbackUrl.append("?ver=").append(version);

        feedbackUrl.append("&systemVer=").append(Build.VERSION.RELEASE);

        feedbackUrl.append("&deviceType=").append(DeviceInfo.getDeviceModel());

        feedbackUrl.append("&channel=").append(ChannelUtils.getChannelId(AppContextHolder.getContext(), false));

        feedbackUrl.append("&mid=").append(AppUtils.getUid(AppContextHolder.getContext()));

        feedbackUrl.append("&app_name=").append(AppContextHolder.getContext().getPackageName());

        return feedbackUrl.toString();
    }

    /**
     * Records a user action at v1/user/action/set: contentId goes in field op, and dataType and
     * ext are sent only when non-empty.
     */
    public static void setUserAction(String contentId, String actionName, String dataType, String ext, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "v1/user/action/set";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        bodyBuilder.add("op", contentId);
        bodyBuilder.add("action", actionName);
        if (!TextUtils.isEmpty(dataType)) {
            bodyBuilder.add("data_type", dataType);
        }

        if (!TextUtils.isEmpty(ext)) {
            bodyBuilder.add("data", ext);
        }

        FormBody formBody = bodyBuilder.build();

        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Forwards a script-supplied request: data must hold a "url" entry, and the "data" entry is
     * parsed as a JSON object whose fields are posted alongside the common fields on the long
     * client.
     */
    public static void postJsData(Map<String, String> data, DefaultRequestCallback okHttpCallback) {
        if (data == null) {
            return;
        }

        String url;
        FormBody.Builder bodyBuilder = buildBaseFormBuilder();

        url = data.get("url");
        // startsWith("http") also matches "https", so any URL beginning with http passes; a null
        // map, empty URL or other scheme returns without sending and without invoking the
        // callback.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http") || url.startsWith("https"))) {
            DebugLog.debug("getLoadJsData", "url error : url " + url);
            return;
        }

        try {
            // If the "data" string is not a JSON object, the exception is logged and the request
            // is still sent to the URL with only the common fields.
            JSONObject jsonObject = new JSONObject(data.get("data"));
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // JSON null values and values whose string form is empty are skipped, so
                // {"a":"x","b":null,"c":""} adds only a=x.
                if (!jsonObject.isNull(key)) {
                    String value = jsonObject.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        // FormBody.Builder appends rather than replaces, so a JSON key matching a
                        // common field name is sent twice.
                        bodyBuilder.add(key, value);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.debug("getLoadJsData", "param error : param " + e.getMessage());
        }

        FormBody formBody = bodyBuilder.build();

        final Request request = new Request.Builder().post(formBody).url(url).build();
        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }


    /**
     * Requests video search suggestions from v5/s/ob/sug on the long client, naming the search
     * engine picked from the stored engine index.
     */
    public static void getVideoSuggestions(String keyword, DefaultRequestCallback okHttpCallback) {
        FormBody.Builder builder = buildBaseFormBuilder();
        builder.add("wd", keyword);
        List<SiteSearchBean.ListBean> list = SearchEngineManager.INSTANCE.getSearchEngines();
        // A stored engine index outside the current list falls back to the first engine.
        if (list.size() > 0) {
            int engId = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0);
            if (engId < 0 || engId >= list.size()) {
                engId = 0;
            }
            String engineName = list.get(engId).getName();
            builder.add("engine", engineName);
        } else {
            String engineName = SearchEngineManager.INSTANCE.getDefaultType().getName();
            builder.add("engine", engineName);
        }
        // The data type is fixed to video for this endpoint, unlike getSearchSuggestions where it
        // depends on the caller.
        builder.add("dt", "video");

        FormBody body = builder.build();
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "v5/s/ob/sug";
        final Request request = new Request.Builder().post(body).url(url).build();
        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Posts a search keyword to v1/s/wd/go on the long client with no engine or type fields.
     */
    public static void goSearch(String keyword, DefaultRequestCallback okHttpCallback) {
        FormBody.Builder builder = buildBaseFormBuilder();
        builder.add("wd", keyword);

        FormBody body = builder.build();
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "v1/s/wd/go";
        final Request request = new Request.Builder().post(body).url(url).build();
        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Registers an account using the password held by CredentialFile rather than a caller-supplied
     * one; a null stored password is sent as an empty string.
     */
    public static void register(String email, DefaultRequestCallback okHttpCallback) {
        String password = CredentialFile.getPassword();
        if (password == null) {
            password = "";
        }
        FormBody.Builder builder = buildBaseFormBuilder();
        builder.add("email", email);
        builder.add("password", password);

        FormBody body = builder.build();
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "user/auth/reg";

        final Request request = new Request.Builder().url(url).post(body).build();
        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Posts to the same user/auth/reg endpoint as register but with the caller's password, where
     * null likewise becomes an empty string.
     */
    public static void signUp(String email, String password, DefaultRequestCallback okHttpCallback) {
        if (password == null) {
            password = "";
        }
        FormBody.Builder builder = buildBaseFormBuilder();
        builder.add("email", email);
        builder.add("password", password);

        FormBody body = builder.build();
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "user/auth/reg";

        final Request request = new Request.Builder().url(url).post(body).build();
        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Starts password recovery by posting the account string as the email field to
     * user/auth/findpwd.
     */
    public static void findPassword(String account, DefaultRequestCallback okHttpCallback) {
        FormBody.Builder builder = buildBaseFormBuilder();
        builder.add("email", account);
        FormBody body = builder.build();

        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "user/auth/findpwd";
        final Request request = new Request.Builder().url(url).post(body).build();
        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Posts to user/speed/avatar, sending filename as field code only when it is non-empty.
     */
    public static void fetchSpeedAvatar(String filename, DefaultRequestCallback okHttpCallback) {
        FormBody.Builder builder = HttpApi.buildBaseFormBuilder();
        if (!TextUtils.isEmpty(filename)) {
            builder.add("code", filename);
        }
        FormBody body = builder.build();
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "user/speed/avatar";

        final Request request = new Request.Builder().post(body).url(url).build();

        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Pages through synced user actions: dataId is sent as field action, pageSize as its decimal
     * string, and dataType and npt only when non-empty.
     */
    public static void syncUserActions(String dataId, String dataType, int pageSize, String npt, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "v1/user/action/sync";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        bodyBuilder.add("action", dataId);
        if (!TextUtils.isEmpty(dataType)) {
            bodyBuilder.add("data_type", dataType);
        }
        bodyBuilder.add("page_size", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(npt)) {
            bodyBuilder.add("npt", npt);
        }
        FormBody formBody = bodyBuilder.build();

        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Posts only the common fields to user/speed/newtask on the short client.
     */
    public static void getSpeedNewTask(DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "user/speed/newtask";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);

    }

    /**
     * Posts only the common fields to task/user/conf on the short client.
     */
    public static void getTaskUserConf(DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "task/user/conf";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Reports a watched video to task/video/watch, sending taskId in field type.
     */
    public static void reportVideoWatch(DefaultRequestCallback okHttpCallback, String taskId) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "task/video/watch";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        bodyBuilder.add("type", taskId);
        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);

    }

    /**
     * Fetches one task by id from task/index/id on the short client.
     */
    public static void getTaskIndex(String taskId, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "task/index/id";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        bodyBuilder.add("task_id", taskId);
        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);

    }

    /**
     * GETs a static config document from the res host with no common fields, on the long client.
     */
    public static void getSingleStaticConf(String dataid, DefaultRequestCallback okHttpCallback) {
        StringBuilder urlBuilder = new StringBuilder();
        final boolean isTestServerDebug = AppPrefs.getBoolean("v2mate_h5_server_debug", false);
        // The res host, like the api host, can be pointed elsewhere by a stored setting.
        urlBuilder.append(AppPrefs.getString("v2mate_debug_res_server_key", "https://res.backend.example/"));
        // The flag picks the path: true selects the test path and false the prod path.
        if (isTestServerDebug) {
            urlBuilder.append("cms/test/");
        } else {
            urlBuilder.append("cms/prod/");
        }
        // dataid is appended as the last path segment, so with the test flag off "x" ends the URL
        // in "cms/prod/x".
        urlBuilder.append(dataid);
        String url = urlBuilder.toString();
        Log.d(TAG, "getSingleStaticConf: " + url);
        final Request request = new Request.Builder().url(url).get().build();
        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Sends a Google Play purchase to user/googleplay/subscribe for server-side handling, after
     * checking that all four identifiers are present.
     */
    public static void subscribeGooglePlay(String productId, String purchaseToken, String outerTransactionId, String vipDurationType, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "user/googleplay/subscribe";

        // Any null or empty argument fails fast with code -1 before anything is built or sent; the
        // callback is invoked directly on the calling thread, and skipped if it is null.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(purchaseToken) || TextUtils.isEmpty(outerTransactionId) || TextUtils.isEmpty(vipDurationType)) {
            if (okHttpCallback != null) {
                okHttpCallback.onFailure(-1, "params invalid");
            }
            return;
        }

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        bodyBuilder.add("product_id", productId);
        bodyBuilder.add("purchase_token", purchaseToken);
        bodyBuilder.add("outer_id", outerTransactionId);
        bodyBuilder.add("vip_product_name", vipDurationType);

        FormBody formBody = bodyBuilder.build();

        Request.Builder builder = new Request.Builder().url(url).post(formBody);
        // The built form, including purchase token and common fields, is copied into an analytics
        // event before the request is enqueued.
        logDottingBody(formBody);
        final Request request = builder.build();

        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Posts sign-in provider details and token to user/speed/token; uid, providerId and token are
     * required, the four profile fields optional.
     */
    public static void submitSpeedToken(String uid, String displayName, String email, String photoUrl, String phoneNumber,
                                        String providerId, String token, DefaultRequestCallback okHttpCallback) {
        // A missing required value reports -1 through the callback on the calling thread and sends
        // nothing.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(providerId) || TextUtils.isEmpty(token)) {
            if (okHttpCallback != null) {
                okHttpCallback.onFailure(-1, "param uid/providerId/token cannot be null");
            }
            return;
        }
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "user/speed/token";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        bodyBuilder.add("uid", uid);
        // Each optional profile field is added only when non-empty, so the server sees no field at
        // all rather than an empty one.
        if (!TextUtils.isEmpty(displayName)) {
            bodyBuilder.add("display_name", displayName);
        }

        if (!TextUtils.isEmpty(email)) {
            bodyBuilder.add("email", email);
        }
        if (!TextUtils.isEmpty(photoUrl)) {
            bodyBuilder.add("photo_url", photoUrl);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            bodyBuilder.add("phone_number", phoneNumber);
        }
        bodyBuilder.add("provider_id", providerId);
        bodyBuilder.add("token", token);

        FormBody formBody = bodyBuilder.build();

        Request.Builder builder = new Request.Builder().url(url).post(formBody);
        logDottingBody(formBody);
        final Request request = builder.build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Copies a request body's text into a "tvp_sign_in_request" analytics event; a null body does
     * nothing.
     */
    private static void logDottingBody(RequestBody body) {
        if (body != null) {
            // Use a Buffer to convert the RequestBody to a String
            Buffer buffer = new Buffer();
            try {
                // FormBody can be written repeatedly, so copying it into this separate buffer
                // leaves the body the request sends untouched.
                body.writeTo(buffer);
            } catch (IOException e) {
                Log.e(TAG, "dottingRequestBody: ", e);
                return;
            }

            // A form body's content type carries no charset, so the UTF-8 fallback applies and the
            // text is the encoded form, such as "device=1&format=JSON&...".
            Charset charset = StandardCharsets.UTF_8;
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset = contentType.charset(StandardCharsets.UTF_8);
            }
            String param = buffer.readString(charset);
            Log.d(TAG, "dottingRequestBody: length=" + (param == null ? 0 : param.length()));
            // An empty body produces only the length log line and no analytics event.
            if (!TextUtils.isEmpty(param)) {
                StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
                segBean.setExt(param);
                AnalyticsProxy.fetchConfigCompat("tvp_sign_in_request", segBean);
            }
        }
    }

    /**
     * Posts account details to user/speed/bind; uid and providerId are required, the profile
     * fields optional, and unlike submitSpeedToken no token is sent and the body is not logged.
     */
    public static void bindSpeedAccount(String uid, String displayName, String email, String photoUrl, String phoneNumber,
                                        String providerId, DefaultRequestCallback okHttpCallback) {
        // A missing uid or providerId reports -1 through the callback on the calling thread and
        // sends nothing.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(providerId)) {
            if (okHttpCallback != null) {
                okHttpCallback.onFailure(-1, "param uid/providerId/token cannot be null");
            }
            return;
        }
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "user/speed/bind";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        bodyBuilder.add("uid", uid);
        if (!TextUtils.isEmpty(displayName)) {
            bodyBuilder.add("display_name", displayName);
        }

        if (!TextUtils.isEmpty(email)) {
            bodyBuilder.add("email", email);
        }
        if (!TextUtils.isEmpty(photoUrl)) {
            bodyBuilder.add("photo_url", photoUrl);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            bodyBuilder.add("phone_number", phoneNumber);
        }
        bodyBuilder.add("provider_id", providerId);

        FormBody formBody = bodyBuilder.build();

        final Request request = new Request.Builder().url(url).post(formBody).build();

        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Posts only the common fields to user/speed/info, first copying the body into the analytics
     * event.
     */
    public static void getSpeedInfo(DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "user/speed/info";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        logDottingBody(request.body());
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    public static void getExchangeTodo(int exchangeId, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "exchange/todo/one";
        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        bodyBuilder.add("exchange_id", String.valueOf(exchangeId));
        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        logDottingBody(request.body());
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Fetches the task list for a type from task/index/list on the short client.
     */
    public static void getTaskIndexList(String type, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "task/index/list";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        bodyBuilder.add("type", type);
        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Wraps each map entry as {"dataid": key, "content": {"key": value}}, value being
     * JsonUtils.toJson output parsed as a JSON object, and returns the array text, in map
     * iteration order.
     */
    public static String assembleBatchData(Map<String, Object> datas) {

        JSONArray array = new JSONArray();
        JSONObject item;
        JSONObject content;

        for (Map.Entry<String, Object> entrySet : datas.entrySet()) {
            item = new JSONObject();
            try {
                item.put("dataid", entrySet.getKey());
                Log.d(TAG, "assembleBatchData: " + entrySet.getKey() + " " + entrySet.getValue().getClass().getName());
                content = new JSONObject();
                // The serialized value must be JSON object text; an array or scalar throws here,
                // so that element keeps only its dataid and no content.
                content.put("key", new JSONObject(JsonUtils.toJson(entrySet.getValue())));
                item.put("content", content);
            } catch (JSONException ex) {
                Log.e(TAG, "assembleBatchData: ", ex);
            }
            array.put(item);
        }

        Log.d(TAG, "assembleBatchData: " + array.toString());
        return array.toString();
    }

    /**
     * Produces the same array shape as assembleBatchData for one object, so {"dataid": dataId,
     * "content": {"key": ...}} inside a one-element array.
     */
    public static String assembleSingleData(Object data, String dataId) {

        JSONArray array = new JSONArray();
        JSONObject item = new JSONObject();
        try {
            item.put("dataid", dataId);
            JSONObject content = new JSONObject();
            content.put("key", new JSONObject(JsonUtils.toJson(data)));
            item.put("content", content);
        } catch (JSONException ex) {

        }
        // The element is added even when serialization failed, in which case it holds only the
        // fields set before the exception, and that exception is not logged.
        array.put(item);

        Log.d(TAG, "assembleSingleData: " + array.toString());
        return array.toString();
    }

    /**
     * Sends the given key string as key_list to cms/key/mget, the same request getConfigsByKeys
     * builds, omitting key_list when it is empty.
     */
    public static void getKeyList(String key, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "cms/key/mget";

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        if (!TextUtils.isEmpty(key)) {
            StringBuffer keyList = new StringBuffer();
            keyList.append(key);
            bodyBuilder.add("key_list", keyList.toString());
        }

        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Posts a search phrase to v1/s/ob/alsosearch on the long client.
     */
    public static void getAlsoSearch(String words, DefaultRequestCallback okHttpCallback) {
        FormBody.Builder requestBuilder = buildBaseFormBuilder();
        requestBuilder.add("wd", words);
        FormBody formBody = requestBuilder.build();

        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "v1/s/ob/alsosearch";
        final Request request = new Request.Builder().post(formBody).url(url).build();

        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Requests search suggestions from v6/s/ob/sug; the data type and page token are sent only for
     * video suggestions.
     */
    public static void getSearchSuggestions(String words, String type, String nextPageToken, DefaultRequestCallback okHttpCallback) {
        FormBody.Builder builder = buildBaseFormBuilder();
        builder.add("wd", words);

        // For any other type, including null, npt is dropped as well, so only video suggestions
        // can be paged.
        if (type != null && type.equals("video")) {
            builder.add("dt", type);
            if (!TextUtils.isEmpty(nextPageToken)) {
                builder.add("npt", nextPageToken);
            }
        }
        FormBody body = builder.build();

        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "v6/s/ob/sug";

        final Request request = new Request.Builder().post(body).url(url).build();

        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Posts a caller-prepared log payload as field data to v1/e/plog on the short client.
     */
    public static void reportLog(DefaultRequestCallback okHttpCallback, String object) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "v1/e/plog";
        FormBody.Builder bodyBuilder = buildBaseFormBuilder();
        bodyBuilder.add("data", object);
        FormBody formBody = bodyBuilder.build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Submits feedback as a raw JSON body to a separate host key, carrying identity and version in
     * the query string instead of the signed common fields.
     */
    public static void submitFeedback(DefaultRequestCallback okHttpCallback, String reqContent) {
        String deviceId = AppUtils.getUid(AppContextHolder.getContext());

        StringBuilder urlBuilder = new StringBuilder();
        // This host has its own stored override, independent of the api and res host settings.
        urlBuilder.append(AppPrefs.getString("v2mate_debug_dd_server_key", "https://dd.backend.example/")).append("channel/qrec_feedback/feedback");
        urlBuilder.append("?from=tp");
        urlBuilder.append("&u=").append(deviceId);
        urlBuilder.append("&ver=").append(getVersion(AppContextHolder.getContext()));
        // sid is the current millis followed directly by a random int from 0 to 9999, so millis
        // 5000 and random 42 give "500042".
        urlBuilder.append("&sid=").append(System.currentTimeMillis()).append((int) (Math.random() * 10000));
        urlBuilder.append("&ch=").append(AppPrefs.getString("channel_id", ""));
        // currentTimeMillis is read again here, so time can differ slightly from the millis inside
        // sid.
        urlBuilder.append("&time=").append(System.currentTimeMillis());
        urlBuilder.append("&imsi=").append(DeviceUtils.getImsi(AppContextHolder.getContext()));

        String url = urlBuilder.toString();

        // jsonMediaType declares UTF-8, so reqContent is encoded as UTF-8 and sent as the whole
        // body.
        RequestBody requestBody = RequestBody.create(jsonMediaType, reqContent);
        final Request request = new Request.Builder().url(url).post(requestBody).build();

        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Requests related videos from channel/video/related, sending videoId as id and the
     * mediaDuration argument as field title.
     */
    public static void getRelatedVideos(String videoId, String mediaDuration, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "channel/video/related" + "?from=tp";
        FormBody.Builder builder = buildBaseFormBuilder();
        builder.add("id", videoId);
        builder.add("title", mediaDuration);
        FormBody body = builder.build();
        final Request request = new Request.Builder().url(url).post(body).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Requests video info from channel/video/info, sending height as field h.
     */
    public static void getVideoInfo(String id, String height, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "channel/video/info" + "?from=tp";
        FormBody.Builder builder = buildBaseFormBuilder();
        builder.add("id", id);
        builder.add("h", height);
        FormBody body = builder.build();
        final Request request = new Request.Builder().url(url).post(body).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Posts a video id to channel/video/fetchytburl on the short client.
     */
    public static void fetchYtbUrl(String videoId, DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "channel/video/fetchytburl";
        FormBody.Builder builder = buildBaseFormBuilder();
        builder.add("video_id", videoId);
        FormBody body = builder.build();
        final Request request = new Request.Builder().url(url).post(body).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Requests channel navigation, adding operator, language and region fields to the common ones.
     */
    public static void getChannelNav(DefaultRequestCallback okHttpCallback) {
        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "channel/nav";
        FormBody.Builder builder = buildBaseFormBuilder();
        // When this stored switch is on, the fixed netop value replaces the device IMSI that is
        // otherwise sent.
        boolean china_lp_switch_key = AppPrefs.getBoolean("china_lp_switch_key", false);
        if (china_lp_switch_key) {
            builder.add("netop", "46000");
        } else {
            String netop = DeviceUtils.getImsi(AppContextHolder.getContext());
            builder.add("netop", netop);
        }
        // Language and region both come from DeviceUtils, separately from the lang common field
        // from LanguageHelper.
        String lang = DeviceUtils.getLang();
        builder.add("lang_region", lang);

        String region = DeviceUtils.getRegion();
        builder.add("region", region);

        FormBody body = builder.build();
        final Request request = new Request.Builder().url(url).post(body).build();
        getShortConnectClient().newCall(request).enqueue(okHttpCallback);
    }

    /**
     * Posts only the common fields to cms/app/region on the long client.
     */
    public static void fetchRegion(DefaultRequestCallback okHttpCallback) {

        FormBody.Builder bodyBuilder = buildBaseFormBuilder();

        FormBody formBody = bodyBuilder.build();

        String url = AppPrefs.getString("v2mate_debug_server_key", "https://api.backend.example/") + "cms/app/region";

        final Request request = new Request.Builder().post(formBody).url(url).build();

        getLongConnectClient().newCall(request).enqueue(okHttpCallback);
    }


    /**
     * Collects the shared request fields into a new map each time; HashMap gives no field order,
     * so forms and query strings list them in varying order.
     */
    private static Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<>();

        final String mid = AppUtils.getUid(AppContextHolder.getContext());
        // Nonce is current millis plus a random long from 100 up to but not including 999999999,
        // so millis 5000 plus 250 gives "5250".
        final String signNonce = Long.toString(System.currentTimeMillis() + ThreadLocalRandom.current().nextLong(100, 999999999));
        // The timestamp uses the server-adjusted time from AppContextHolder rather than the raw
        // device clock.
        final String timestampStr = DateUtils.formatIso8601(AppContextHolder.getServerTimeMillis());


        params.put("device", "1");
        params.put("appver", getVersion(AppContextHolder.getContext()));
        params.put("format", "JSON");
        params.put("sign_method", "SHA256");
        params.put("sign_version", "1.0.0");

        params.put("signnonce", signNonce);
        params.put("timestamp", timestampStr);
        params.put("version", "20201105");
        params.put("mid", mid);
        params.put("channel", ChannelUtils.getChannelId(AppContextHolder.getContext(), false));
        // At this point the map holds only the ten fields put above, so lang, timezone, app_name,
        // campaign, imsi and access_token are added after the map is passed to the signer; moving
        // a put across this line changes what it sees.
        params.put("sign", SignUtils.sign(params, mid));

        String language = LanguageHelper.getLanguageCode(AppContextHolder.getContext());

        // These later fields are overwritten by value for the same key, unlike form fields, which
        // FormBody.Builder appends.
        params.put("lang", language);
        params.put("timezone", TimeZone.getDefault().getID());
        params.put("app_name", AppContextHolder.getContext().getPackageName());
        params.put("campaign", AttributionManager.getInstance().getCampaign());
        params.put("imsi", DeviceUtils.getImsi(AppContextHolder.getContext()));

        // The access token is added only when the user has a non-empty one, and only its presence
        // is logged.
        String accessToken = UserInfoUtils.getUserAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            Log.d(TAG, "createSign: access token present");
            params.put("access_token", accessToken);
        }


        DebugLog.debug("mtest", "appver :" + getVersion(AppContextHolder.getContext()));
        return params;
    }

    /**
     * Returns the installed versionName; any lookup failure is printed and turned into an empty
     * string.
     */
    public static String getVersion(Context mContext) {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the installed versionCode; any lookup failure is printed and returns 0.
     */
    public static int getVersionCode(Context mContext) {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
