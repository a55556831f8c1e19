package us.zaltemex.common.utils;

import android.content.Context;

import com.download.corevpn.DeviceInfo;

import java.util.Locale;

/**
 * The SIM operator and the locale that requests report about the device.
 */
public class DeviceUtils {

    /** The SIM's operator code (MCC+MNC), "" without a SIM. */
    public static String getImsi(Context context) {
        String operator = DeviceInfo.getSimOperator(context);
        // A null operator becomes "", so callers can send the value as it is.
        return operator == null ? "" : operator;
    }

    /** The device language with its region, such as "en_US". */
    public static String getLang() {
        Locale locale = Locale.getDefault();
        // Without a region only the language is returned, for example "en".
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    /** The device region, such as "US". */
    public static String getRegion() {
        // Returns "" when the default locale has no region.
        return Locale.getDefault().getCountry();
    }
}
