package com.valtavo.ping;

import com.download.corevpn.ServerModels.VpnInfo;

import java.util.List;

public interface ServerListCallback {

    /**
     * Results are dropped unless VpnLinkManager is in the requesting state.
     */
    void onServerListLoaded(List<VpnInfo> servers);

    void onServerListError();
}
