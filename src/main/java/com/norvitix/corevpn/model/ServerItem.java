/*
 * One server entry read from a JSON object, extending VpnServer with SSR settings, load and sort
 * data. parseJson fills the fields, getScore turns the inherited delay and the load into a rank
 * value, and compareTo orders items by that score so a sort puts the best server first.
 */
package com.norvitix.corevpn.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ServerItem extends VpnServer implements Comparable<ServerItem>,Serializable{
    private static final long serialVersionUID = -3124976957633627050L;

    /**
     * isIpescServer is true for type "1" and isSSRServer for "2"; host and port here hide the
     * VpnServer fields of the same names, so reads through a VpnServer reference see the parent's
     * values.
     */
    public String type = "1";
	public String host = "";
	public int port = 0;
	public String city;
	public String desc;
	public String ssr_pwd;
	public String ssr_method ;
	public String img;
    public String ssr_scheme;
    public String ssr_scheme_param;
	public String ssr_mix;
	public String ssr_mix_param;
	public int is_bt = 2;
	public String server_load;
	public int load = 0;
	public int sort = 0;
    public int load_sort = 1;
	
	public String strTime = "-1";
	
	public ServerItem(){		
	}	
	/**
	 * optString gives an empty string and optInt gives 0 for a missing key, so an absent is_bt
	 * becomes 0, not 2, while load_sort keeps 1; a load of "37.9" truncates to 37, and a
	 * non-numeric load throws NumberFormatException.
	 */
	public void parseJson(JSONObject json){
		country = json.optString("country");
		this.city = json.optString("city");
		this.desc = json.optString("desc");
		this.type = json.optString("service_type");
		this.host = json.optString("host_ip");
		this.port = json.optInt("port");
		this.ssr_pwd = json.optString("passwd");
		this.ssr_method = json.optString("method");
		this.img = json.optString("ico");
		this.ssr_scheme = json.optString("protocol");
		this.ssr_scheme_param = json.optString("obfs");

		this.ssr_mix = json.optString("mix");
		this.ssr_mix_param = json.optString("mix_param");
		this.is_bt = json.optInt("is_bt");
		this.server_load = json.optString("server_load");
		this.sort = json.optInt("sort");
		String strLoad = json.optString("load");
		if(!TextUtils.isEmpty(strLoad)){
			this.load = (int)Float.parseFloat(strLoad);
		}
        this.load_sort = json.optInt("load_sort",1);
	}

	public boolean isIpescServer() {
		return type!=null && type.equals("1");
	}
	
	public boolean isSSRServer() {
		return type!=null && type.equals("2");
	}
	@Override
	public String toString() {
		return "ServerItem{" +
				"type='" + type + '\'' +
				", host='" + host + '\'' +
				", port=" + port +
				", city='" + city + '\'' +
				", desc='" + desc + '\'' +
				", pwd='" + ssr_pwd + '\'' +
				", method='" + ssr_method + '\'' +
				", scheme='" + ssr_scheme + '\'' +
				", scheme_param='" + ssr_scheme_param + '\'' +
				", is_bt=" + is_bt +
				'}';
	}

	/**
	 * A delay of 0 or less, including the default -1, scores 0; otherwise the score is 3000 minus
	 * the weighted delay, floored at 1, so delay 200 with load 250 gives 2700.
	 */
	public int getScore() {
		if (delay <= 0)
			return 0;
		// Load is capped at 500, so value runs from 0 at load 0 up to 1 at load 500 or more;
		// negative load makes value negative.
		float value = Math.min(500,load)/500.0f;
		// Example: delay 200, load 0 gives 200*1 = 200; delay 200, load 250 gives value 0.5
		// and 200*1.5 = 300.
		int load_score = (int)(delay*(1 + 2*value*value));
		return load_score < 3000 ? (3000 - load_score) : 1;
	}

	public boolean isSameServer(ServerItem serverItem) {
		if(serverItem == null || TextUtils.isEmpty(serverItem.host))
			return false;

		// Since && binds tighter than ||, the city part holds when both cities are non-empty or
		// when they are equal, both null included.
		return TextUtils.equals(serverItem.host,this.host)
				&& serverItem.port == port
				&& (!TextUtils.isEmpty(serverItem.city)
				&& !TextUtils.isEmpty(this.city) || TextUtils.equals(serverItem.city,this.city));
	}

	/**
	 * Returns -1 when this score is higher, so a sort puts higher scores first.
	 */
	@Override
	public int compareTo( ServerItem o) {
		 int serverItemScore = getScore();
		 int otherServerScore = o.getScore();
		 if (serverItemScore > otherServerScore)
		 	return -1;
		 else if(serverItemScore == otherServerScore)
		 	return 0;
		 else return 1;
	}
}
