/*
 * Sends analytics events through AnalyticsProxy after tagging them with VPN details. The tags
 * record whether the VPN link is connected, the server host and port, and the server city. The
 * simpler overloads feed into the map version, which reads the server selected in GeoLocator.
 * onEventServer uses a given server instead and falls back to that path when none is given.
 */
package zentetro.norvitix.video.downloader.utils;

import android.content.Context;
import android.text.TextUtils;

import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.VpnInfo;
import com.valtavo.ping.VpnLinkManager;

import zentetro.norvitix.video.downloader.AnalyticsProxy;

import java.util.HashMap;
import java.util.Map;

public class DottingUtil {
    public static void onEvent(Context context, String key) {
        onEvent(context, key, new HashMap<>());
    }

    public static void onEvent(Context context, String key, String k, String v) {
        Map<String, String> map = new HashMap<>();
        map.put(k, v);
        onEvent(context, key, map);
    }

    public static void onEvent(Context context, String key, Map<String, String> map) {
        // Writes into the caller's map, overwriting any vpn_connect, vpn_ip or vpn_name already
        // present.
        map.put("vpn_connect", VpnLinkManager.getInstance().isConnected() ? "1" : "0");
        if (GeoLocator.getInstance(context).getSelectedServer() != null) {
            String serverHost = GeoLocator.getInstance(context).getSelectedServer().host;
            int p = GeoLocator.getInstance(context).getSelectedServer().port;
            // An empty host means no vpn_ip entry at all. Otherwise the port is added only when
            // positive: host h with port 443 gives h:443, and with port 0 just h.
            if (!TextUtils.isEmpty(serverHost)) {
                serverHost += (p > 0 ? (":" + p) : "");
                map.put("vpn_ip", serverHost);
            }
            if (!TextUtils.isEmpty(GeoLocator.getInstance(context).getSelectedServer().city)) {
                map.put("vpn_name", GeoLocator.getInstance(context).getSelectedServer().city);
            }
        }
        AnalyticsProxy.onEvent(context, key, map);
    }

    /**
     * A null map is replaced with a new one. A null serverItem falls back to the server currently
     * selected in GeoLocator.
     */
    public static void onEventServer(Context context, VpnInfo serverItem, String key, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        if (serverItem != null) {
            // vpn_connect still reflects the live link state, not whether serverItem is the server
            // in use.
            map.put("vpn_connect", VpnLinkManager.getInstance().isConnected() ? "1" : "0");
            String serverHost = serverItem.host;
            int p = serverItem.port;
            if (!TextUtils.isEmpty(serverHost)) {
                serverHost += (p > 0 ? (":" + p) : "");
                map.put("vpn_ip", serverHost);
            }
            if (!TextUtils.isEmpty(serverItem.city)) {
                map.put("vpn_name", serverItem.city);
            }
            AnalyticsProxy.onEvent(context, key, map);
        } else {
            onEvent(context, key, map);
        }
    }
}
