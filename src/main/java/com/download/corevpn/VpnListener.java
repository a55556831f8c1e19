package com.download.corevpn;

import android.content.Intent;

/**
 * Callbacks for VPN state changes and per-server byte counters.
 */
public interface VpnListener {
    void onStarted(ServerModels.VpnInfo info);

    void onPaused(ServerModels.VpnInfo info);

    void onStopped(ServerModels.VpnInfo info);

    void onError(int errorCode, String errorMessage);

    boolean isRunning();

    void handleIntent(Intent intent);

    long getBytesIn(ServerModels.VpnInfo info);

    long getBytesOut(ServerModels.VpnInfo info);
}
