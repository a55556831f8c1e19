/*
 * Accepts the VpnServer that the implementation should use next.
 */
package com.norvitix.corevpn.strongswan;

import com.norvitix.corevpn.model.VpnServer;

public interface CharonVpnService {
    void setNextServer(VpnServer ipsecServerData);
}
