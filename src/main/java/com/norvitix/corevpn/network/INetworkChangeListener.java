/*
 * Callback receiving NetworkManager's TYPE_MOBILE, TYPE_WIFI or TYPE_NONE on each change.
 */
package com.norvitix.corevpn.network;

public interface INetworkChangeListener {
	public void onNetworkChanged(int networkType);
}
