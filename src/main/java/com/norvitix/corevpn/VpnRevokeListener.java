package com.norvitix.corevpn;

public interface VpnRevokeListener {

    /**
     * VPN  permission has been revoked
     */
    void vpnRevoke();

}
