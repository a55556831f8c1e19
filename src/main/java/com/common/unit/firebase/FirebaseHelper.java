/*
 * Sends Firebase Analytics events, adding to each one an "ABTest" parameter that holds the remote
 * config string "testconfig". init must run first: it creates the default FirebaseApp and stores
 * the FirebaseAnalytics instance in the static field that the three logging methods share. Those
 * methods differ only in how a caller's map becomes event parameters, either copied whole or
 * filtered and echoed to the verbose log. Each one catches and prints its own exceptions.
 */
package com.common.unit.firebase;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import us.zaltemex.common.log.Logger;

import java.util.Map;

public class FirebaseHelper {

    private static FirebaseAnalytics analytics;

    public static void init(Application application) {
        try {
            FirebaseApp.initializeApp(application);

            analytics = FirebaseAnalytics.getInstance(application);

            AppLogger.i("FirebaseHelper-init-99->");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(String eventName) {
        try {
            // Returns early only when analytics is unset and AppStateChecker is not ready; any
            // failure past this point lands in the catch below.
            if (analytics == null && !AppStateChecker.isReady()) {
                return;
            }

            Bundle bundle = new Bundle();
            // The first getInstance call builds RemoteConfigManager, and the tag is whatever
            // "testconfig" currently holds.
            bundle.putString("ABTest", RemoteConfigManager.getInstance().getTestConfig());
            analytics.logEvent(eventName, bundle);
            AppLogger.i("FirebaseHelper-onEvent-a-99->");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEventWithParams(String eventName, Map<String, String> mapParams) {
        try {
            if (analytics == null && !AppStateChecker.isReady()) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("ABTest", RemoteConfigManager.getInstance().getTestConfig());

            if (mapParams != null) {
                for (String key : mapParams.keySet()) {
                    // Copies every entry, null values included; a caller key named "ABTest"
                    // overrides the tag set above.
                    bundle.putString(key, mapParams.get(key));
                }
            }

            analytics.logEvent(eventName, bundle);
            AppLogger.i("FirebaseHelper-onEvent-b-99->");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEventFiltered(String eventName, Map<String, String> mapParams) {
        try {
            if (analytics == null && !AppStateChecker.isReady()) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("ABTest", RemoteConfigManager.getInstance().getTestConfig());

            if (mapParams != null) {
                for (String key : mapParams.keySet()) {
                    // Drops null keys and null or empty values, e.g. {"a":"1","b":""} sends only
                    // ABTest and a.
                    if ((key != null) && !TextUtils.isEmpty(mapParams.get(key))) {
                        bundle.putString(key, mapParams.get(key));
                    }
                }
            }

            analytics.logEvent(eventName, bundle);
            // Receives the caller's map rather than the bundle, so the ABTest tag never appears in
            // the debug line.
            logDebugEvent(eventName, mapParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logDebugEvent(String eventName, Map<String, String> mapParams) {
        // Verbose output only when Log.DEBUG is on; only entries with non-empty values are
        // printed, matching what was sent.
        if (!Logger.isLoggable(Log.DEBUG)) {
            return;
        }
        try {
            StringBuilder msg = new StringBuilder();
            msg.append(eventName);
            msg.append("  ");
            // Event "open" with {"a":"1"} prints "open  a = 1  ".
            if (mapParams != null && mapParams.size() > 0) {
                for (Map.Entry<String, String> entry : mapParams.entrySet()) {
                    if (entry.getValue() != null && !TextUtils.isEmpty(entry.getValue())) {
                        msg.append(entry.getKey());
                        msg.append(" = ");
                        msg.append(entry.getValue());
                        msg.append("  ");
                    }
                }
            }
            // Errors while building or writing the message are ignored.
            Log.v("Ad-DottingUtil", msg.toString());
        } catch (Exception e) {
        }
    }
}
