/*
 * Static helpers that report app version, network country, SIM operator, time zone offset and
 * network state to any caller that passes a Context. Country ISO and SIM operator are kept in
 * static volatile fields after a lookup, so later calls can skip the TelephonyManager. The network
 * checks hand off to the NetworkState singleton, which calls back into getMobileNetworkType for
 * connections that are not Wi-Fi.
 */
package com.download.corevpn;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
    private static volatile String countryIso;
    private static volatile String simOperator;

    public static volatile int MODE_ONE = 1;
    public static volatile int MODE_TWO = 2;
    public static volatile int MODE_THREE = 3;
    public static volatile int MODE_FOUR = 4;

    /**
     * Returns the package's versionCode, or 0 when any exception is thrown during the lookup.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only NameNotFoundException is caught here, and that case yields the string "invalid".
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "invalid";
        }
    }

    /**
     * Queries the network country on every call and refreshes the cache. A null Context or a
     * missing TelephonyManager returns "??" and leaves the cache unchanged.
     */
    public static String getCountryIso(Context ctx) {
        if (ctx == null) {
            return "??";
        } else {
            final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "??";
            } else {
                String networkCountryIso = tm.getNetworkCountryIso();
                // Anything that is not exactly two characters, including null or empty, becomes
                // "??". That placeholder is cached too, so getCachedCountryIso will not retry
                // after it.
                if (networkCountryIso == null || networkCountryIso.length() != 2) {
                    networkCountryIso = "??";
                }

                // Locale.US keeps the uppercasing the same whatever the device language is; for
                // example, "de" becomes "DE".
                DeviceInfo.countryIso = networkCountryIso.toUpperCase(Locale.US);
                return DeviceInfo.countryIso;
            }
        }
    }

    /**
     * Reuses the cached code once any non-empty value is stored. Only a null or empty cache
     * triggers a fresh lookup.
     */
    public static String getCachedCountryIso(Context ctx) {
        if (TextUtils.isEmpty(countryIso)) {
            return getCountryIso(ctx);
        } else {
            return countryIso;
        }
    }

    /**
     * Looks up the operator once, and an empty result is stored as "" so it is not queried again.
     * A missing TelephonyManager returns null and leaves the cache null, so the next call tries
     * again.
     */
    public static String getSimOperator(Context ctx) {
        if (simOperator == null) {
            final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            } else {
                final String operator = tm.getSimOperator();
                if (!TextUtils.isEmpty(operator)) {
                    simOperator = operator;
                } else {
                    simOperator = "";
                }
            }
        }

        return simOperator;
    }

    /**
     * Parses the hour from the short display name. For "GMT+05:30", the characters from index 3 to
     * 6 are "+05", giving 5, and "GMT-08:00" gives -8. Minutes are dropped. Names of six
     * characters or fewer, such as "PST", give 0, and a slice that is not numeric throws and also
     * yields 0.
     */
    public static int getTimezoneOffset() {
        int offset = 0;

        try {
            TimeZone tz = TimeZone.getDefault();
            String displayName = tz.getDisplayName(false, TimeZone.SHORT);
            if (!(displayName == null || displayName.length() <= 6)) {
                offset = Integer.parseInt(displayName.substring(3, 6));
            }
        } catch (Exception e) {
            offset = 0;

        }

        return offset;
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkState.getInstance(context).isConnected(context);
    }

    public static String getCurrentNetworkType(Context context) {
        return NetworkState.getInstance(context).getNetworkType(context);
    }

    /**
     * Always returns "others", whatever the TelephonyManager lookup does or throws.
     */
    public static String getMobileNetworkType(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Throwable e) {
        }

        return "others";
    }
}
