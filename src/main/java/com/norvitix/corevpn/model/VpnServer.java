/*
 * Holds a server's host, port, country, measured delay and credential strings, all defaulting to
 * empty or zero, and prints every one of them in toString.
 */
package com.norvitix.corevpn.model;

import java.io.Serializable;

public class VpnServer implements Serializable{
	public String host = "";
	public int port = 0;
	public String country = "";
	/**
	 * -1 means no measurement; getScore gives 0 for any delay at or below 0.
	 */
	public int delay = -1;
	public String eapUser = "";
	public String eapPassword = "";
	public String account = "";
	public String password = "";
	
	@Override
	public String toString() {
		return "VpnServer{host='" + host + "', port='" + port + "', country='"
				+ country + "', delay='" + delay + "', eapUser=" + eapUser
				+ ", eapPassword='" + eapPassword + "', account=" + account
				+ ", password='" + password + "'}";
	}
    	
}
