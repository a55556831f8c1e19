/*
 * Callbacks VpnLinkManager passes on for authorization, each connection stage, errors, server-list
 * refreshes and connect requests. The engine receives the largest onPreConnected result.
 */
package com.valtavo.ping;

import android.content.Intent;

import com.download.corevpn.model.VpnInfo;

public interface VpnStateListener {

    void onAuth(Intent intent);

    void onConnecting(VpnInfo server);

    long onPreConnected(VpnInfo server);

    void onConnected(VpnInfo server);

    void onDisconnected(VpnInfo server, boolean notConnected);

    void onError(int errorCode, String message);

    void onServerListUpdated();

    void onConnectStart();
}
