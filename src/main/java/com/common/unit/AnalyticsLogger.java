package com.common.unit;

import com.common.unit.firebase.FirebaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps FirebaseHelper. Every method catches exceptions so analytics failures never reach callers.
 */
public class AnalyticsLogger {

    private static final String TAG = AnalyticsLogger.class.getSimpleName();

    /**
     * Log一个事件出去，不带任何配置参数
     *
     * @param eventName 事件名
     */
    public static void logEvent(String eventName) {
        try {
            FirebaseHelper.logEvent(eventName);
        } catch (Exception e) {
            // !!! Do NOT impact app's running due to this issue !!!
            e.printStackTrace();
        }
    }

    /**
     * 同logEvent，但是带有一些配置的KEY，VALUE参数
     *
     * @param eventName 事件名
     * @param params    参数keyvalue
     */
    public static void logEventWithParams(String eventName, Map<String, String> params) {
        try {
            FirebaseHelper.logEventWithParams(eventName, params);
        } catch (Exception e) {
            // !!! Do NOT impact app's running due to this issue !!!
            e.printStackTrace();
        }
    }

    /**
     * 同logEvent， 只带一个参数。
     */
    public static void logEventWithParam(String eventName, String key, String value) {
        try {
            // The single pair goes into a fresh HashMap, which accepts a null key or value as
            // given.
            Map<String, String> params = new HashMap<>();
            params.put(key, value);
            FirebaseHelper.logEventWithParams(eventName, params);
        } catch (Exception e) {
            // !!! Do NOT impact app's running due to this issue !!!
            e.printStackTrace();
        }
    }
}
