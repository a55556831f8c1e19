/*
 * Typed get and put helpers over one multi-process MMKV store, so a value written by one process
 * of the app can be read by another. Each put returns MMKV's encode result. Each get returns the
 * supplied default when the key is absent, or the empty string, false or zero from the overloads
 * without a default.
 */
package us.zaltemex.common.utils;

import com.tencent.mmkv.MMKV;

public class AppPrefs {

    public static boolean putString(String key, String value) {
        return MmkvInstances.bigFootPrefs.encode(key, value);
    }

    /**
     * A missing key gives "" rather than null, so callers can test the result with
     * TextUtils.isEmpty.
     */
    public static String getString(String key) {
        return MmkvInstances.bigFootPrefs.decodeString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return MmkvInstances.bigFootPrefs.decodeString(key, defaultValue);
    }

    public static boolean putBoolean(String key, boolean value) {
        return MmkvInstances.bigFootPrefs.encode(key, value);
    }

    /**
     * Does the same lookup as getBoolean(key, defaultValue).
     */
    public static boolean getBooleanDefault(String key, boolean defaultValue) {
        return MmkvInstances.bigFootPrefs.decodeBool(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return MmkvInstances.bigFootPrefs.decodeBool(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return MmkvInstances.bigFootPrefs.decodeBool(key);
    }

    public static boolean putLong(String key, long value) {
        return MmkvInstances.bigFootPrefs.encode(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return MmkvInstances.bigFootPrefs.decodeLong(key, defaultValue);
    }

    public static long getLong(String key) {
        return MmkvInstances.bigFootPrefs.decodeLong(key);
    }

    public static boolean putInt(String key, int value) {
        return MmkvInstances.bigFootPrefs.encode(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return MmkvInstances.bigFootPrefs.decodeInt(key, defaultValue);
    }

    public static int getInt(String key) {
        return MmkvInstances.bigFootPrefs.decodeInt(key);
    }

    /**
     * Holder class whose MMKV instances are opened when the class is first used, so MMKV must
     * already be initialized by the first call to any helper above.
     */
    static class MmkvInstances {
        private static final MMKV bigFootPrefs = MMKV.mmkvWithID("BigFoot", MMKV.MULTI_PROCESS_MODE);
        private static final MMKV bigFootAbPrefs = MMKV.mmkvWithID("BigFoot_ab", MMKV.MULTI_PROCESS_MODE);
        private static final MMKV bigFootReminderPrefs = MMKV.mmkvWithID("BigFoot_Strong_Reminder", MMKV.MULTI_PROCESS_MODE);
    }
}
