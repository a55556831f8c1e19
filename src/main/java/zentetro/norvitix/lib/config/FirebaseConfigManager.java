/*
 * Wraps Firebase Remote Config. The updateOnlineConfig overloads initialize Firebase, register
 * defaults, fetch with a two-hour interval and activate the result on success; the resource-based
 * variant also reports timing through StatAgent. Readers check Remote Config first, then a static
 * JSONObject cache, then a same-named .json file in assets, which is parsed and stored in that
 * cache. Keys are normalized by cutting everything from the first ".json", so "a.json" and "a"
 * share one cache entry. updateOnlineConfig must run before the asset fallback, because that
 * fallback reads the context it stores.
 */
package zentetro.norvitix.lib.config;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import zentetro.norvitix.lib.stat.StatAgent;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class FirebaseConfigManager {
    /**
     * Application context saved by updateOnlineConfig; asset reads through the one-argument
     * getJsonFromAssets use it, so before it is set they fail and return null.
     */
    private static Context sContext;
    /**
     * Cache of asset-loaded configs keyed by the suffix-stripped key; getOfflineJson stores
     * JSONObjects in it and getOfflineConfig stores strings.
     */
    private static JSONObject sOnlineConfig = new JSONObject();
    public static final String USER_PROPERTY_EXP_NAME = "exp_name";
    private static final String JSON_SUFFIX = ".json";
    /**
     * Minimum fetch interval passed to fetch(): within this many seconds of the last successful
     * fetch, Remote Config may answer from its cached values.
     */
    private static final long FIREBASE_EXPIRED_TIME_IN_SECOND = 7200;   // 2 hours.

    public static void updateOnlineConfig(final Context context, int remoteConfigResource) {
        Context appContext = context.getApplicationContext();
        sContext = appContext;

        FirebaseApp.initializeApp(appContext);

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        if (remoteConfigResource > 0) {
            // On the main thread the async setter keeps the thread from blocking; on other threads
            // the synchronous setDefaults is used.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                firebaseRemoteConfig.setDefaultsAsync(remoteConfigResource);
            } else {
                firebaseRemoteConfig.setDefaults(remoteConfigResource);
            }
        }

        final Context finalContext = appContext;
        final long startTimestamp = System.currentTimeMillis();
        StatAgent.onEvent(appContext, "tvp_remoteconfig_start");
        Task<Void> task = firebaseRemoteConfig.fetch(FIREBASE_EXPIRED_TIME_IN_SECOND);
        task
                .addOnCompleteListener(
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                Map<String, String> map = new HashMap<String, String>();
                                // cost_time holds the elapsed whole seconds, or "-1" past 30
                                // seconds.
                                map.put("cost_time", calculateCostTime(startTimestamp));
                                if (task.isSuccessful()) {
                                    // activate() makes the fetched values visible to getString.
                                    // Its Boolean is true only when new values were applied, and
                                    // only then is the exp_name user property refreshed from the
                                    // active config.
                                    FirebaseRemoteConfig.getInstance()
                                            .activate()
                                            .addOnSuccessListener(
                                                    new OnSuccessListener<Boolean>() {
                                                        @Override
                                                        public void onSuccess(Boolean aBoolean) {
                                                            if (aBoolean) {
                                                                FirebaseAnalytics m = FirebaseAnalytics.getInstance(context);
                                                                m.setUserProperty(USER_PROPERTY_EXP_NAME, firebaseRemoteConfig.getString(USER_PROPERTY_EXP_NAME));
                                                            }
                                                        }
                                                    });
                                    // The success event is logged as soon as the fetch succeeds,
                                    // without waiting for activation to finish.
                                    StatAgent.onEvent(finalContext, "tvp_remoteconfig_success", map);
                                } else {
                                    StatAgent.onEvent(finalContext, "tvp_remoteconfig_fail", map);
                                }
                            }
                        });
    }

    public static void updateOnlineConfig(Context context, Map<String, Object> remoteConfig, long appStartTimestamp) {
        sContext = context.getApplicationContext();
        FirebaseApp.initializeApp(sContext);

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        if (remoteConfig != null && !remoteConfig.isEmpty()) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                firebaseRemoteConfig.setDefaultsAsync(remoteConfig);
            } else {
                firebaseRemoteConfig.setDefaults(remoteConfig);
            }
        }

        final long startTimestamp = System.currentTimeMillis();
        // firstTime is true when the fetch starts within 5 seconds of appStartTimestamp. With the
        // -1 passed by the two-argument overload, the difference is the current time plus one, far
        // above 5000, so it is false.
        final boolean firstTime = (System.currentTimeMillis() - appStartTimestamp) < 5000L;
        Task<Void> task = firebaseRemoteConfig.fetch(FIREBASE_EXPIRED_TIME_IN_SECOND);
        task
                .addOnCompleteListener(
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("cost_time", calculateCostTime(startTimestamp));
                                map.put("fist_time", String.valueOf(firstTime));
                                if (task.isSuccessful()) {
                                    // Unlike the resource variant, activation here has no
                                    // listener, so exp_name is not updated.
                                    FirebaseRemoteConfig.getInstance().activate();
                                }
                            }
                        });
    }

    public static void updateOnlineConfig(Context context, Map<String, Object> remoteConfig) {
        updateOnlineConfig(context, remoteConfig, -1L);
    }

    private static String calculateCostTime(long startTimestamp) {
        // Integer division truncates: 2,999 ms gives "2" and 30,999 ms gives "30", while 31,000 ms
        // gives 31 and therefore "-1".
        long costTime = (System.currentTimeMillis() - startTimestamp) / 1000L;
        if (costTime <= 30L) {
            return String.valueOf(costTime);
        } else {
            return "-1";
        }
    }

    public static String getFirebaseConfigString(String key) {
        // Any exception from the lookup is swallowed and reported as null.
        try {
            return FirebaseRemoteConfig.getInstance().getString(removeJsonSuffix(key));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Unlike getOnlineJson, there is no cache or asset fallback; an empty value gives null, and a
     * parse failure is printed and gives null.
     */
    public static JSONObject getFirebaseConfigs(String key) {
        try {
            String config = FirebaseRemoteConfig.getInstance().getString(removeJsonSuffix(key));
            if(!TextUtils.isEmpty(config)) {
                return new JSONObject(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getOnlineJson(String key) {
        return getOnlineJson(key, true);
    }

    // if the remote config has no json for the key, returns the local json when loadOfflineIfGetNull is true, otherwise null
    public static JSONObject getOnlineJson(String key, boolean loadOfflineIfGetNull) {

        // A null or empty key returns null at once, even when loadOfflineIfGetNull is true.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        JSONObject object = null;
        String json = FirebaseConfigManager.getFirebaseConfigString(key);
        if (!TextUtils.isEmpty(json)) {
            try {
                // A remote value that is not a JSON object, such as an array, fails parsing here,
                // leaves object null and falls through to the offline lookup.
                object = new JSONObject(json);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        if (object != null) {
            return object;
        }
        if (loadOfflineIfGetNull) {
            object = getOfflineJson(key);
        }
        return object;
    }

    public static JSONObject getOfflineJson(String key) {
        JSONObject object = null;
        try {
            // optJSONObject returns null for an entry that getOfflineConfig stored as a string, so
            // in that case the asset is read again and the entry is replaced with the parsed
            // object.
            object = getCachedConfigJson(removeJsonSuffix(key));
            if (object != null) {
                return object;
            }
            String json = getJsonFromAssets(key);
            if (TextUtils.isEmpty(json)) {
                return null;
            }


            object = new JSONObject(json);
            sOnlineConfig.put(removeJsonSuffix(key), (object));
        } catch (Exception e) {
        }
        // A missing context, a missing asset or invalid JSON all end here with object still null.
        return object;
    }

    public static String getOnlineConfig(String key) {
        return getOnlineConfig(key, true);
    }

    public static String getOnlineConfig(String key, boolean loadOfflineIfGetNull) {
        // Uses the context stored by updateOnlineConfig.
        return getOnlineConfig(sContext, key, loadOfflineIfGetNull);
    }

    public static String getOnlineConfig(Context context, String key, boolean loadOfflineIfGetNull) {
        String config = FirebaseConfigManager.getFirebaseConfigString(key);
        if (!TextUtils.isEmpty(config)) {
            return config;
        }
        if (loadOfflineIfGetNull) {
            return getOfflineConfig(key);
        } else {
            return null;
        }
    }

    public static String getOfflineConfig(String key) {
        String value = null;
        try {
            // optString returns the text form of a JSONObject entry stored by getOfflineJson, so
            // either kind of cache entry can answer here.
            value = getCachedConfigString(removeJsonSuffix(key));
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
            value = getJsonFromAssets(key);
            if (!TextUtils.isEmpty(value)) {
                try {
                    // Bracketed text is parsed and cached in the compact form toString produces:
                    // an asset holding "[1, 2]" is cached as "[1,2]", while this call still
                    // returns the raw asset text.
                    if (value.startsWith("[") && value.endsWith("]")) {
                        JSONArray jsonArray = new JSONArray(value);
                        sOnlineConfig.put(removeJsonSuffix(key), jsonArray.toString());
                    } else if (value.startsWith("{") && value.endsWith("}")) {
                        JSONObject jsonObject = new JSONObject(value);
                        sOnlineConfig.put(removeJsonSuffix(key), (jsonObject).toString());
                    } else {
                        sOnlineConfig.put(removeJsonSuffix(key), (value));
                    }
                } catch (JSONException je) {
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * True when Remote Config gives an empty value and the cache has no entry for the stripped
     * key, meaning a read would fall through to the asset file.
     */
    public static boolean isNeedAsync(String key) {
        return (
                TextUtils.isEmpty(
                        getFirebaseConfigString(key))
                        && sOnlineConfig.has(removeJsonSuffix(key)) == false);
    }

    private static String removeJsonSuffix(String key) {
        // Cuts at the first ".json" anywhere in the key, so "a.json" and "a.jsonx" both become
        // "a".
        int index = key.indexOf(JSON_SUFFIX);
        if (index != -1) {
            return key.substring(0, index);
        } else {
            return key;
        }
    }

    private static String addJsonSuffix(String key) {
        // Appends only when ".json" appears nowhere in the key, so "a" opens "a.json" and "a.json"
        // is left unchanged.
        if (!key.contains(JSON_SUFFIX)) {
            key += JSON_SUFFIX;
        }
        return key;
    }

    private static String getJsonFromAssets(String json) {
        return getJsonFromAssets(sContext, json);
    }

    private static String getJsonFromAssets(Context context, String json) {
        try {
            // Throwable is caught, so a missing file or a null context yields null.
            return readString(context.getAssets().open(addJsonSuffix(json)));
        } catch (Throwable e) {
        }
        return null;
    }

    private static JSONObject getCachedConfigJson(String key) {
        // optJSONObject gives null when the cached value is not a JSONObject.
        if (sOnlineConfig.has(key)) {
            return sOnlineConfig.optJSONObject((key));
        }
        return null;
    }

    private static String getCachedConfigString(String view) {
        if (sOnlineConfig.has(view)) {
            return sOnlineConfig.optString((view));
        }
        return null;
    }

    private static String readString(InputStream is) throws IOException {
        InputStreamReader reader = new InputStreamReader(is, "UTF-8");
        StringBuilder buffer = new StringBuilder();
        try {
            // Reads in 8 KB chunks until read stops returning characters; the finally block closes
            // the reader, which also closes the asset stream.
            char[] temp = new char[8 * 1024];
            int count;
            while ((count = reader.read(temp, 0, temp.length)) > 0) {
                buffer.append(temp, 0, count);
            }
        } catch (EOFException eio) {
            eio.printStackTrace();
        } finally {
            reader.close();
        }
        return buffer.toString();
    }
}
