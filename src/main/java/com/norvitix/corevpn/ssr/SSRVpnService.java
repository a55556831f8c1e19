/*
 * Declares the hooks an SSR VPN implementation exposes: starting with a node's settings, stopping,
 * destruction, revocation, and setup through init2.
 */
package com.norvitix.corevpn.ssr;

import android.app.Application;
import android.content.Intent;

import com.norvitix.corevpn.ACVpnService;
import com.norvitix.corevpn.model.SSRNodeInfo;

public interface SSRVpnService {
    int onStartCommand(Intent intent, int flags, int startId, SSRNodeInfo ssrInfo);

    void onDestroy();

    void onRevoke();

    void stopVpn();

    void init2(Application application, ACVpnService shadowsocksServiceFree);
}
