package com.norvitix.corevpn.model;

import android.text.TextUtils;

import java.io.Serializable;

public class SSRNodeInfo implements Serializable{

	public String serverIp;
	public String protocol;
	public String protocol_param;
	public String authscheme;
	public int port;
	public String password;
	public String obfs;
	public String obfs_param;
	public String delay;
	
	public String  remoteDns ="8.8.8.8";
	public boolean use_route = false;
	
	/**
	 * Throws NullPointerException when copy is null; the result is a new object, but its strings
	 * are the same references as the source's.
	 */
	public static SSRNodeInfo copy(SSRNodeInfo copy){
		SSRNodeInfo info = new SSRNodeInfo();
		info.protocol = copy.protocol;
		info.protocol_param = copy.protocol_param;
		info.authscheme = copy.authscheme;
		info.port = copy.port;
		info.password = copy.password;
		info.obfs = copy.obfs;
		info.obfs_param = copy.obfs_param;
		info.delay = copy.delay;
		info.remoteDns = copy.remoteDns;
		return info;
	}

	@Override
	public String toString() {
		return "SSRNodeInfo{" +
				"serverIp='" + serverIp + '\'' +
				", protocol='" + protocol + '\'' +
				", protocol_param='" + protocol_param + '\'' +
				", authscheme='" + authscheme + '\'' +
				", port=" + port +
				", password='" + password + '\'' +
				", obfs='" + obfs + '\'' +
				", obfs_param='" + obfs_param + '\'' +
				", delay='" + delay + '\'' +
				", remoteDns='" + remoteDns + '\'' +
				'}';
	}
	
	/**
	 * TextUtils.isEmpty is true for null or an empty string, so both make the node invalid; no
	 * other field is checked.
	 */
	public boolean isValid(){
		if(TextUtils.isEmpty(password)){
			return false;
		}
		return true;
	}
	
}
