/*
 * Callback contract for VPN lifecycle events, error reports, running state, forwarded Intents and
 * per-connection byte counters.
 */
package com.download.corevpn;

import android.content.Intent;

import com.download.corevpn.model.VpnInfo;

public interface VpnListener {
    void onStarted(VpnInfo info);

    void onPaused(VpnInfo info);

    void onStopped(VpnInfo info);

    void onError(int errorCode, String errorMessage);

    boolean isRunning();

    void handleIntent(Intent intent);

    long getBytesIn(VpnInfo info);

    long getBytesOut(VpnInfo info);
}
