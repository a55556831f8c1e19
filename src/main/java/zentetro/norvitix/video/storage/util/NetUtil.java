/*
 * Sorts the active network into the three NetType kinds that BrowserSettings uses: none, mobile,
 * or Wi-Fi.
 */
package zentetro.norvitix.video.storage.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import zentetro.norvitix.video.downloader.settings.BrowserSettings;

/**
 * The kind of network the device is on.
 */
public class NetUtil {

    /** Wi-Fi (or Ethernet), mobile data, or no connection. */
    public static BrowserSettings.NetType getSimpleNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service, no active network, or one not yet connected all count as no
        // network.
        if (info == null || !info.isConnected()) {
            return BrowserSettings.NetType.NoNetType.instance;
        }
        // Only TYPE_MOBILE counts as mobile. Every other connected type, Ethernet included, falls
        // to the Wi-Fi kind.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return BrowserSettings.NetType.MobileNetType.instance;
        }
        return BrowserSettings.NetType.WifiNetType.instance;
    }
}
