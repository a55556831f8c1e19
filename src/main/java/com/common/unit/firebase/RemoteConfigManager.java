/*
 * Provides string and JSON settings from Firebase Remote Config, falling back to bundled JSON
 * asset files when the remote value is empty or unparseable. A lazily created singleton owns the
 * FirebaseRemoteConfig instance, applies a fetch interval and XML defaults, and refreshes values
 * on request while reporting the elapsed time through AnalyticsProxy. Keys are normalised by
 * stripping ".json" for remote lookups and cache entries, and by appending it when opening an
 * asset. Asset contents are kept in a static JSONObject shared by the JSON and string loaders, so
 * a file is normally read once per process.
 */
package com.common.unit.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.common.unit.AppLogger;
import com.common.unit.report.StatReport;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import us.zaltemex.common.app.AppContextHolder;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager {

    private static final String TAG = RemoteConfigManager.class.getSimpleName();

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile RemoteConfigManager instance;

    private FirebaseRemoteConfig remoteConfig;

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    private RemoteConfigManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // 120 * 60 = 7200 seconds; fetches within that interval are served from Firebase's cached
        // values instead of the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(120 * 60) //2小时
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Values from the bundled XML resource answer getString until fetched values are
        // activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    public void fetchRemoteConfig() {
        AnalyticsProxy.setUserId("tvp_firebase_config_start");
        // The start time is captured here and handed to the completion listener, so the reported
        // time covers the whole fetch.
        long beginTime = System.currentTimeMillis();
        StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();

        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> onFetchComplete(segBean, beginTime, task));
    }

    private void onFetchComplete(StatReport.ReportEvent.SegBean segBean, long beginTime, final Task task) {
        if (task.isSuccessful()) {
            // The Boolean result comes from fetchAndActivate; true leads to a further activate
            // call.
            boolean isFetchSucceed = (Boolean) task.getResult();
            if (isFetchSucceed) {
                remoteConfig.activate();
            }
            // For example, a start at 1000 ms and a completion at 1850 ms report 850.
            segBean.setSegTimes(System.currentTimeMillis() - beginTime);
            AnalyticsProxy.fetchConfig("tvp_firebase_config_success", segBean);
            AppLogger.d(TAG, "getRemoteConfig success update :" + task.isSuccessful());
        } else {
            AppLogger.d(TAG, "getRemoteConfig fail");
            segBean.setSegTimes(System.currentTimeMillis() - beginTime);
            AnalyticsProxy.fetchConfig("tvp_firebase_config_fail", segBean);
        }
    }

    public String getTestConfig() {
        return remoteConfig.getString("testconfig");
    }

    public String getConfigString(String key) {
        try {
            // Stripping makes "ads.json" and "ads" read the same remote key; a null key throws
            // inside stripJsonSuffix and yields null.
            return remoteConfig.getString(
                    stripJsonSuffix(key)
            );
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject getConfigJson(String key) {
        return getConfigJsonWithFallback(key, true);
    }

    public JSONObject getConfigJsonWithFallback(String key, boolean fallback) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        JSONObject result = null;
        String configString = getConfigString(key);
        if (!TextUtils.isEmpty(configString)) {
            try {
                result = new JSONObject(configString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A parsed remote value wins; otherwise the asset is used only when fallback is true, so
        // an empty or malformed remote value with fallback false returns null.
        return result != null ? result : (fallback ? loadJsonAsset(key) : null);
    }

    public JSONObject loadJsonAsset(String key) {
        JSONObject result = null;
        try {
            // optJSONObject gives null when the cached entry is a string stored by
            // loadStringAsset, so the file is read again and the entry is replaced with a
            // JSONObject.
            result = getCachedJson(stripJsonSuffix(key));
            if (result != null) {
                return result;
            }
            String source = readAssetFile(key);
            if (!TextUtils
                    .isEmpty(source)) {
                result = new JSONObject(source);
                cachedJson.put(stripJsonSuffix(key), result);
            }
        } catch (Exception e) {
        }
        // Read or parse failures are swallowed, leaving null.
        return result;
    }

    public String getConfigStringWithFallback(String key, boolean fallback) {
        String result = getConfigString(key);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return (fallback ? loadStringAsset(key) : null);
    }

    public String loadStringAsset(String key) {
        String result = null;
        try {
            // optString turns a JSONObject cached by loadJsonAsset into its text, so either loader
            // can satisfy this lookup.
            result = getCachedString(stripJsonSuffix(key));
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            String source = readAssetFile(key);
            // The raw file text is returned even if the caching below fails to parse it.
            result = source;
            if (!TextUtils
                    .isEmpty(source)) {
                try {
                    // Text that looks like JSON is validated and re-serialized before caching,
                    // e.g. "[1, 2]" caches "[1,2]"; a parse failure skips only the caching.
                    if (source.startsWith("[") && source.endsWith("]")) {
                        JSONArray jsonArray = new JSONArray(source);
                        cachedJson.put(stripJsonSuffix(key), jsonArray.toString());
                    } else if (source.startsWith("{") && source.endsWith("}")) {
                        JSONObject jsonObject = new JSONObject(source);
                        cachedJson.put(stripJsonSuffix(key), jsonObject.toString());
                    } else {
                        cachedJson.put(stripJsonSuffix(key), source);
                    }
                } catch (JSONException ignored) {
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private String stripJsonSuffix(String key) {
        // Cuts at the first ".json" anywhere in the key, e.g. "ads.json" becomes "ads" and
        // "a.json.bak" becomes "a".
        int idx = key.indexOf(".json");
        if (idx != -1) {
            key = key.substring(0, idx);
        }
        return key;
    }

    private String appendJsonSuffix(String key) {
        // Appends only when ".json" is absent anywhere, e.g. "ads" becomes "ads.json".
        if (!key.contains(".json")) {
            key += ".json";
        }
        return key;
    }

    private String readAssetFile(String filename) {
        return readAsset(AppContextHolder.getContext(), filename);
    }

    private String readAsset(Context context, String filename) {
        try {
            // Any error while opening or reading, such as a missing asset, returns null instead of
            // throwing.
            InputStream assets = context.getAssets().open(appendJsonSuffix(filename));
            return readStream(assets);
        } catch (Throwable e) {
            return null;
        }
    }

    // 从 assets 读取的配置缓存，键为去掉 .json 后缀的文件名
    private static JSONObject cachedJson = new JSONObject();
    private JSONObject getCachedJson(String key) {
        if (cachedJson.has(key)) {
            return cachedJson.optJSONObject(key);
        }
        return null;
    }

    private String getCachedString(String key) {
        if (cachedJson.has(key)) {
            return cachedJson.optString(key);
        }
        return null;
    }

    private String readStream(InputStream inputStream) throws IOException {
        InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
        StringBuilder builder = new StringBuilder();

        try {
            char[] buffer = new char[8192];

            int readCount;
            // Reads up to 8192 chars at a time until read returns -1; closing the reader in
            // finally also closes the asset stream.
            while((readCount = reader.read(buffer, 0, buffer.length)) > 0) {
                builder.append(buffer, 0, readCount);
            }
        } catch (EOFException e) {
            // Only EOFException is absorbed here; other IOExceptions propagate to readAsset, which
            // turns them into null.
            e.printStackTrace();
        }finally {
            reader.close();
        }
        return builder.toString();
    }
}
