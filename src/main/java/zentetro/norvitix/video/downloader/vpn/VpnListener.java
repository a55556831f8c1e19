/*
 * Callbacks that VpnManager sends to each registered observer as a VPN connection passes through
 * auth, connecting, pre-connect, connected, error and disconnect.
 */
package zentetro.norvitix.video.downloader.vpn;

import android.content.Intent;

import com.download.corevpn.model.VpnServer;

public interface VpnListener {

    void onConnected(VpnServer server);

    void onConnecting(VpnServer server);

    void onAuth(Intent intent);

    long onPreConnected(VpnServer server);

    void onError(int code, String reason,VpnServer server);

    void onDisconnected(VpnServer server);
}
