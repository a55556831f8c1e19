package com.norvitix.corevpn.ipsec;

import com.norvitix.corevpn.model.ServerItem;
import com.norvitix.corevpn.model.VpnServer;

public class IpsecConfig {
	private static VpnServer ipsecInfo = new VpnServer();

	public static VpnServer getIpsecConfigInfo() {
		return ipsecInfo;
	}

	public static boolean parseFromVpnServer(ServerItem server) {
		if (server == null) {
			return false;
		}		

		// Only the four credential fields are copied into the shared static instance; host, port
		// and the rest keep their earlier values.
		ipsecInfo.account = server.account;
		ipsecInfo.eapPassword = server.eapPassword;
		ipsecInfo.eapUser = server.eapUser;
		ipsecInfo.password = server.password;
		// Returns true once the copy succeeds, so callers can tell success from a null
		// server by the result.
		return true;
	}

}
