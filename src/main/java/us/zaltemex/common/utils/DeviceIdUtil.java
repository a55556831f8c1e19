/*
 * Reads device identifiers, each behind a catch that turns any failure into an empty string.
 * getDeviceId hashes the Android id and serial through AppUtils.generateUid. getMacAddress picks a
 * Wi-Fi MAC lookup by SDK level and scans the network interfaces on Android M and later.
 */
package us.zaltemex.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import us.zaltemex.common.app.AppContextHolder;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceIdUtil
{
    private static byte[] mBuffer = new byte[1024];

    /**
     * The MD5 of this device's Android id and serial, worked out the same way as the stored uid
     * but without the store, so it is ready before MMKV is initialized.
     */
    public static String getDeviceId()
    {
        return AppUtils.generateUid(AppContextHolder.getContext());
    }

    public static String getSerial(Context context)
    {
        String serial = "";
        try {
            // Any Throwable while reading Build.SERIAL leaves the empty string.
            serial = Build.SERIAL;
        }
        catch (Throwable localThrowable)
        {
            ;
        }
        return serial;
    }

    public static String getAndroidId(Context context)
    {
        String android_id = "";
        try
        {
            // "android_id" is the key of Settings.Secure.ANDROID_ID.
            android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        catch (Throwable localThrowable)
        {
            ;
        }
        return android_id;
    }

    public static String getMacAddress(Context context)
    {
        try
        {
            WifiManager manager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Returns "" when Wi-Fi is off or the Wi-Fi service is unavailable.
            if (manager != null && manager.isWifiEnabled()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    WifiInfo info = manager.getConnectionInfo();
                    return info.getMacAddress();
                } else {
                    return getWlan0MacAddress();
                }
            }
        }
        catch (Throwable localThrowable)
        {
            ;
        }
        return "";
    }

    /**
     * mac地址获取兼容
     */
    private static String getWlan0MacAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                // Interfaces with no hardware address are skipped without building a string.
                if (hardwareAddress == null || hardwareAddress.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : hardwareAddress) {
                    // %02X prints a byte as two unsigned hex digits, so byte -1 gives "FF"; bytes
                    // {0x02, 0xAB} build "02:AB:" before the trailing colon is removed.
                    builder.append(String.format("%02X:", b));
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                String mac = builder.toString();

                // Every interface with a hardware address is formatted, but only the one named
                // wlan0 is returned; without it the method returns "".
                if (TextUtils.equals(networkInterface.getName(), "wlan0")) {
                    return mac;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
