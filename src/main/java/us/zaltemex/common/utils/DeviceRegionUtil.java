/*
 * Decides whether the device counts as having a Chinese SIM. isChinaSim first asks
 * isWhitelistedDevice, which passes either a debuggable build on one exact model and fingerprint
 * or any device where the stored "china_lp_switch_key" flag is true. A whitelisted device is
 * always reported as not Chinese.
 */
package us.zaltemex.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceRegionUtil {

    private static final String PRODUCT = Build.PRODUCT.toLowerCase();
    private static final String BRAND = Build.BRAND.toLowerCase();
    private static final String MODEL = Build.MODEL.toLowerCase();
    private static final String MANUFACTURER = Build.MANUFACTURER.toLowerCase();
    private static final String DISPLAY = Build.DISPLAY.toLowerCase();

    public static boolean isWhitelistedDevice(Context context) {
        String model = Build.MODEL;
        String fingerprint = Build.FINGERPRINT;
        // The debuggable check, the model and the fingerprint must all match.
        if (isDebuggable(context)
                && "V1963A".equals(model)
                && "vivo/PD1963/PD1963:10/QP1A.190711.020/compiler11201606:user/release-keys".equals(fingerprint)) {
            return true;
        }

        // The flag is read from AppPrefs and defaults to false when it was never written.
        boolean chinaLpSwitch = AppPrefs.getBoolean("china_lp_switch_key", false);
        if (chinaLpSwitch) {
            return true;
        }

        return false;
    }

    public static boolean isChinaSim(Context context) {
        boolean white = isWhitelistedDevice(context);
        if (white) {
            LogUtil.d("telManager", "telManager isAddWhite ");
            return false;
        }

        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Substring match on the lowercased SIM country ISO, so "CN" passes; an absent service or
        // an empty code gives false.
        if (telManager != null
                && !TextUtils.isEmpty(telManager.getSimCountryIso())
                && telManager.getSimCountryIso().toLowerCase().contains("cn")) {
            LogUtil.d("telManager", "telManager contains cn ");
            return true;
        } else {
            LogUtil.d("telManager", "telManager no contains cn ");
            return false;
        }
    }

    public static boolean isDebuggable(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (null != info) {
                // Any exception from the package lookup is caught and reported as not debuggable.
                return (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
