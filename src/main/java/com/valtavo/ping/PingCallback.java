/*
 * Receives the result of a ping pass: the pinged server list, or a failure.
 */
package com.valtavo.ping;

import com.download.corevpn.model.VpnInfo;

import java.util.List;

public interface PingCallback {

    void onPingSuccess(List<VpnInfo> servers);

    void onPingError();
}
