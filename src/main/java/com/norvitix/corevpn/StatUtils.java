/*
 * Collects device and network details: app version, network country code, SIM operator, time zone
 * offset, hex SHA-1 tokens and connection state. Connection questions are passed to the
 * NetworkAgent singleton, and the country code and SIM operator are kept in static fields once
 * read. Most lookups return a fallback such as 0, "invalid", "??" or "others" instead of throwing.
 */
package com.norvitix.corevpn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StatUtils {
    private volatile static String sImsi;
    private volatile static String sCountryCode;
    /**
     * Status codes 1 to 4; declared volatile and not final, so any code can reassign them.
     */
    public static volatile int VPN_STATUS_SUC = 1;
    public static volatile int VPN_STATUS_FAIL = 2;
    public static volatile int VPN_STATUS_START = 3;
    public static volatile int VPN_STATUS_DISCONNECT = 4;
    private StatUtils() {
    }

    /**
     * Returns 0 when the package lookup fails for any reason.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        String versionName = "invalid";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return versionName;
    }

    /**
     * 获取网络国家码
     */
    public static String getCountryCode(Context context) {
        // A null context or telephony service returns "??" without touching the cache.
        if (context == null) {
            return "??";
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "??";
        }
        String cc = manager.getNetworkCountryIso();
        // Anything but exactly two characters, including an empty string when there is no network,
        // becomes "??"; otherwise it is upper-cased with a fixed locale, so "us" becomes "US"
        // whatever the device language.
        if (cc == null || cc.length() != 2) {
            sCountryCode = "??";
        } else {
            sCountryCode = cc.toUpperCase(Locale.US);
        }
        return sCountryCode;
    }


    /**
     * Returns the stored code when one exists; "??" counts as stored, so after a failed read it is
     * not retried here.
     */
    public static String getCachedCountryCode(Context context) {
        if (TextUtils.isEmpty(sCountryCode)) {
            return getCountryCode(context);
        }
        return sCountryCode;
    }

    /**
     * SHA-1 of the default-charset bytes, as 40 lowercase hex characters; null or empty input, or
     * a missing algorithm, gives null.
     */
    public static String getHexToken(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data.getBytes());

            return bytesToHex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String bytesToHex(byte[] data) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking removes sign extension: byte 0xAB gives v = 171, whose high nibble 10 maps
            // to 'a' and low nibble 11 to 'b'.
            int v = data[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns the telephony service's SIM operator string, cached after the first call that finds
     * the service. When no operator is reported it caches "", so a SIM inserted later is not seen.
     * A missing service returns null and leaves the cache empty for a later retry.
     */
    public static String getImsi(Context context) {
        String result = "";
        if (sImsi == null) {
            TelephonyManager info = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (info != null) {
                String operator = info.getSimOperator();
                if (operator != null && !TextUtils.isEmpty(operator)) {
                    result = operator;
                }

                sImsi = result;
            }
        }

        return sImsi;
    }

    public static int getTimeZone() {
        int result = 0;
        try {
            TimeZone tz = TimeZone.getDefault(); // 手机时区
            String name = tz.getDisplayName(false, TimeZone.SHORT);
            // The short display name is parsed by position: for "GMT+08:00", characters 3 to 5 are
            // "+08", giving 8, and minutes are dropped, so "GMT+05:30" gives 5. Names of six
            // characters or fewer, such as a three-letter abbreviation, and unparsable text leave
            // 0.
            if (name != null && name.length() > 6) {
                String str = name.substring(3, 6);
                result = Integer.parseInt(str);
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkAgent.getInstance(context).isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkAgent.getInstance(context).isWifiConnected(context);
    }

    public static String getNetWorkType(Context context) {
        return NetworkAgent.getInstance(context).getNetType(context);
    }

    public static String getMobileNetWorkType(Context context) {
        String nettype = "others";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Throwable t) {
        }
        return nettype;
    }

    /**
     * 获取当前连接的网络名称
     */
    public static String getConnectedNetworkName(Context context) {
        // Relies on the agent's cached readings, so the results follow its refresh rules.
        NetworkAgent networkAgent = NetworkAgent.getInstance(context); // 缓存了网络情况

        if (!networkAgent.isNetworkConnected(context)) {
            return "no_net";
        }

        if (networkAgent.isWifiConnected(context)) {
            try {
                WifiManager mWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (mWifi != null) {
                    WifiInfo connectedInfo = mWifi.getConnectionInfo();
                    // Up to O the SSID comes straight from the connection info; later versions
                    // match the connected network id against the configured networks and return
                    // that entry's SSID.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                        return connectedInfo.getSSID();
                    } else {
                        List<WifiConfiguration> networks = mWifi.getConfiguredNetworks();
                        if (networks != null) {
                            for (WifiConfiguration network : networks) {
                                if (network.networkId == connectedInfo.getNetworkId()) {
                                    return network.SSID;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable th) {
            }
            // Reached when Wi-Fi is up but no name was found, the Wi-Fi service is missing, or a
            // lookup threw.
            return "wifi";
        } else {
            // The mobile name is the type label with the SIM operator appended without a
            // separator, or just the label when no operator is reported.
            String netType = StatUtils.getMobileNetWorkType(context);
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                String simOperator = manager.getSimOperator();
                if (!TextUtils.isEmpty(simOperator)) {
                    netType = netType + simOperator;
                }
            }
            return netType;
        }
    }

}
