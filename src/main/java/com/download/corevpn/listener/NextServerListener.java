package com.download.corevpn.listener;

import com.download.corevpn.model.VpnServer;

public interface NextServerListener {

	/**
	 * Called with the server to connect to next, or null to stop.
	 */
	public void setNextServer(VpnServer server);
	
}
