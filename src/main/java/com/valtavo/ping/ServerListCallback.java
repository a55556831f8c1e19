/*
 * Receives the server list fetched from the network, or a failure signal.
 */
package com.valtavo.ping;

import com.download.corevpn.model.VpnInfo;

import java.util.List;

public interface ServerListCallback {

    void onServerListLoaded(List<VpnInfo> servers);

    void onServerListError();
}
