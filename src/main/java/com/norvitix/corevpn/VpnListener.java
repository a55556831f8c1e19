/*
 * Callbacks that VpnAgent posts on the main thread. onPreConnected returns a delay in milliseconds
 * before onConnected, and onReconnect returning true suppresses onDisconnected while a connection
 * is still in progress.
 */
package com.norvitix.corevpn;

import android.content.Intent;

import com.norvitix.corevpn.model.ServerItem;

public interface VpnListener {

    void onAuth(Intent intent);

    void onConnecting(ServerItem server);

    void onConnected(ServerItem server);

    long onPreConnected(ServerItem server);

    long onConnectedStat(ServerItem server);

    void onDisconnected(ServerItem server);

    void onError(int error, String msg);

    boolean tryNextPort(int size, String protocol);

    boolean tryNextServer(ServerItem server);

    boolean onReconnect();

}
