package us.zaltemex.common.utils;

import android.os.Build;

public class SystemInfoUtil {

    /**
     * An id made of the build's hardware fields, for devices that give neither an Android id nor
     * a serial. Devices of the same model share it.
     */
    public static String getFallbackId() {
        // The fields are joined without separators, so the id changes whenever any one of these
        // fields does.
        return Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
    }
}
