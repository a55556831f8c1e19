/*
 * Lifecycle hooks a VPN service forwards to a delegate. attach supplies the application and
 * service, and onStartCommand adds the SSR node to the usual start arguments.
 */
package com.download.corevpn.ssr;

import android.app.Application;
import android.content.Intent;

import com.download.corevpn.ACVpnService;
import com.download.corevpn.model.SsrNodeInfo;

public interface VpnServiceDelegate {
    void onCreate();

    int onStartCommand(Intent intent, int flags, int startId, SsrNodeInfo node);

    void attach(Application app, ACVpnService service);

    void onDestroy();
}
