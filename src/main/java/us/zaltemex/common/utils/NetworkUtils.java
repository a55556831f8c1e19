package us.zaltemex.common.utils;

import android.content.Context;

import com.common.unit.AppStateChecker;

/**
 * Whether the device is online, under the names the network-bound screens use.
 */
public class NetworkUtils {

    /**
     * Both methods delegate to AppStateChecker, which decides what available and connected mean.
     */
    public static boolean isNetworkAvailable(Context context) {
        return AppStateChecker.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return AppStateChecker.isNetworkConnected(context);
    }
}
