package com.download.corevpn.feature;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * VPN 功能特征检测器
 * 
 * 根据编译时设置的 flag 识别当前 APK 版本包含的 VPN 功能组合
 */
public class VpnFeatureDetector {
    
    /**
     * 获取功能代码
     * 
     * 格式说明：
     * - "1_2" = strongswan + ssr
     * - "1"   = 只有 strongswan
     * - "2"   = 只有 ssr
     * - "0"   = 无 VPN 功能
     */
    public static String getFeatureCode(Context context) {
        // Both flags are read separately, so a build that declares only one of them still maps to
        // a single code.
        boolean hasStrongswan = hasStrongswanMeta(context);
        boolean hasSsr = hasSsrMeta(context);
        
        // The combined case must be tested first, because each single-flag branch below would
        // otherwise return early.
        if (hasSsr && hasStrongswan) {
            return "1_2";  // strongswan + ssr
        }
        if (hasStrongswan) {
            return "1";     // 只有 strongswan
        }
        if (hasSsr) {
            return "2";     // 只有 ssr
        }
        return "0";         // 无 VPN 功能
    }
    
    /**
     * 检查是否有 strongswan 功能
     * 通过检查 ApplicationInfo 的 metaData 来读取编译时设置的 flag
     */
    public static boolean hasStrongswanMeta(Context context) {
        try {
            // The flags are read from the manifest metadata of this package, so they reflect how
            // the APK was built and do not change at runtime.
            android.content.pm.ApplicationInfo ai = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null) {
                // A missing key, or a value that is not a boolean, yields false.
                return meta.getBoolean("strongswan", false);
            }
        } catch (Throwable t) {
            // ignore
        }
        // Any failure in the package lookup is treated as the feature being absent.
        return false;
    }
    
    /**
     * 检查是否有 ssr 功能（仅 API 21 及以上）
     * 通过检查 ApplicationInfo 的 metaData 来读取编译时设置的 flag
     */
    public static boolean hasSsrMeta(Context context) {
        // Below API 21 the check always reports false, whatever the metadata says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                android.content.pm.ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = ai.metaData;
                if (meta != null) {
                    return meta.getBoolean("ssr", false);
                }
            } catch (Throwable t) {
                // ignore
            }
        }
        return false;
    }
}
