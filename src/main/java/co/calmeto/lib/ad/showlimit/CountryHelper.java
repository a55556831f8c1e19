/*
 * Resolves a country code, preferring the country of GeoLocator's selected server and falling back
 * to the telephony network country, with "??" when unknown. It also reads string values from the
 * app's manifest meta-data.
 */
package co.calmeto.lib.ad.showlimit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.download.corevpn.GeoLocator;

import java.util.Locale;

public class CountryHelper {

    private static String countryCode = "";

    public static String getCountryCode(Context context) {
        if (context == null) return "??";
        String locationCode = "";
        if (GeoLocator.getInstance(context).getSelectedServer() != null)
            locationCode = GeoLocator.getInstance(context).getSelectedServer().country;
        // A server country is returned as it is, without the upper-casing applied to the telephony
        // value.
        if (!TextUtils.isEmpty(locationCode)) {
            return locationCode;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            return "??";
        }
        String countryIso = telephonyManager.getNetworkCountryIso();
        // Only a two-character value is accepted: "us" becomes "US", while an empty or longer
        // value becomes "??". Either result is stored in countryCode.
        if (null != countryIso && countryIso.length() == 2) {
            countryCode = countryIso.toUpperCase(Locale.US);
        } else {
            countryCode = "??";
        }
        return countryCode;
    }

    public static String getCachedCountryCode(Context context) {
        // Only the telephony path fills the cache, so a selected server's country is looked up
        // again on every call.
        if (TextUtils.isEmpty(countryCode)) {
            return getCountryCode(context);
        }
        return countryCode;
    }

    public static String getMetaDataString(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key, a missing meta-data bundle or a null context all yield null, because
            // the resulting exception is swallowed. Non-string values such as numbers are
            // converted with String.valueOf.
            Object value = ai.metaData.get(key);
            if (value != null) {
                return String.valueOf(value);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
