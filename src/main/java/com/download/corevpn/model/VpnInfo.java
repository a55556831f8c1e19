/*
 * A server entry filled from a JSON object, adding SSR settings and ranking data to VpnServer.
 * getScore combines the inherited delay with load, and compareTo returns a negative value for the
 * higher score, so a sort puts the best servers first. isSameServer matches entries by host, port
 * and city, and copy duplicates the fields one by one.
 */
package com.download.corevpn.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class VpnInfo extends VpnServer implements Serializable, Comparable {

    /**
     * Fixed so that serialized instances stay readable while the field layout is compatible.
     */
    private static final long serialVersionUID = -3124976957633627050L;

    /**
     * parseJson overwrites this with optString, which gives "" when service_type is missing. Then
     * neither isTypeOne nor isTypeTwo holds.
     */
    public String type = "1";//类型

    /**
     * host, port and city hide the same-named VpnServer fields. Code that sees the object as a
     * VpnServer reads the superclass copies, which parseJson never sets.
     */
    public String host = "";// ip地址

    public int port;// 端口号

    public String city;// 城市

    public String desc;// desc

    public String ssr_pwd;//密码

    public String ssr_method;//加密方式

    public String ssr_protocol;// protocol

    public String ssr_protocol_param;// protocol param

    public String ssr_obfs;//obfs

    public String ssr_obfs_param;//obfs param

    public String img;// img

    /**
     * The default 2 applies only before parseJson, since optInt gives 0 when is_bt is missing.
     */
    public int is_bt = 2;// 是否支持bt

    public String server_load;// 服务器负载
    /**
     * Parsed from the "load" string and truncated, so "73.9" becomes 73. A non-numeric string
     * makes parseJson throw NumberFormatException.
     */
    public int load = 0;//服务器负载具体数值

    public int sort = 0;// 服务器顺序

    public int load_sort = 1;//按负载是否排序

    /**
     * Not set by parseJson; only copy carries it over.
     */
    public String strTime = "-1";// 服务器延迟时间

    public boolean isVip = false;// 是否是 vip 服务器

    @Override
    public int compareTo(Object o) {
        // Anything other than a VpnInfo throws ClassCastException.
        return compareScore((VpnInfo) o);
    }

    public void parseJson(JSONObject jsonObject) {
        country = jsonObject.optString("country");
        city = jsonObject.optString("city");
        desc = jsonObject.optString("desc");
        type = jsonObject.optString("service_type");
        host = jsonObject.optString("host_ip");
        port = jsonObject.optInt("port");
        ssr_pwd = jsonObject.optString("pass");
        ssr_method = jsonObject.optString("method");
        img = jsonObject.optString("ico");
        ssr_protocol = jsonObject.optString("protocol");
        ssr_protocol_param = jsonObject.optString("protocol_param");
        ssr_obfs = jsonObject.optString("obfs");
        ssr_obfs_param = jsonObject.optString("obfs_param");
        is_bt = jsonObject.optInt("is_bt");
        server_load = jsonObject.optString("server_load");
        sort = jsonObject.optInt("sort");

        String strLoad = jsonObject.optString("load");
        if (!TextUtils.isEmpty(strLoad)) {
            load = (int) Float.parseFloat(strLoad);
        }

        // Defaults to 1 when absent, matching the field default.
        load_sort = jsonObject.optInt("load_sort", 1);
    }

    public boolean isTypeOne() {
        return type != null && type.equals("1");
    }

    public boolean isTypeTwo() {
        return type != null && type.equals("2");
    }

    @Override
    public String toString() {
        return "ServerItem{" +
                "type='" + type + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", city='" + city + '\'' +
                ", desc='" + desc + '\'' +
                ", ssr_pwd='" + ssr_pwd + '\'' +
                ", ssr_method='" + ssr_method + '\'' +
                ", ssr_protocol='" + ssr_protocol + '\'' +
                ", ssr_protocol_param='" + ssr_protocol_param + '\'' +
                ", ssr_obfs='" + ssr_obfs + '\'' +
                ", ssr_obfs_param='" + ssr_obfs_param + '\'' +
                ", img='" + img + '\'' +
                ", is_bt=" + is_bt +
                ", server_load='" + server_load + '\'' +
                ", load=" + load +
                ", sort=" + sort +
                ", load_sort=" + load_sort +
                ", strTime='" + strTime + '\'' +
                ", isVip=" + isVip +
                '}';
    }

    /**
     * Returns a score from 1 to 2999, higher being better, or 0 when delay is unknown or not
     * positive. Load is capped at 500, and a higher load yields a larger factor. For delay 200 and
     * load 100: loadRate 0.2, factor 1.08, realDelay 216, score 2784.
     */
    public int getScore() {

        // delay is the inherited field, -1 until measured, so unmeasured servers score 0, below
        // any measured one.
        if (delay <= 0) {
            return 0;
        }
        int min = Math.min(500, load);

        float loadRate = (float) min / 500;

        int realDelay = (int) (delay * (1 + 2 * loadRate * loadRate));

        // Delay 1000 at load 500 gives factor 3 and realDelay 3000, which takes the else branch
        // and scores 1.
        if (realDelay < 3000) {
            return 3000 - realDelay;
        } else {
            return 1;
        }
    }


    /**
     * The city test passes when both cities are non-empty, even if they differ ("A" vs "B"), or
     * when they are equal ("" vs ""). It fails for "" vs "A".
     */
    public boolean isSameServer(VpnInfo vpnInfo) {
        return vpnInfo != null
                && !TextUtils.isEmpty(vpnInfo.host)
                && TextUtils.equals(vpnInfo.host, this.host)
                && vpnInfo.port == this.port
                && ((!TextUtils.isEmpty(vpnInfo.city)
                && !TextUtils.isEmpty(this.city))
                || TextUtils.equals(vpnInfo.city, this.city));
    }

    /**
     * Sorts in descending order of score, and equal scores compare as 0.
     */
    public int compareScore(VpnInfo r) {
        int lScore = getScore();
        int rScore = r.getScore();
        if (lScore > rScore) {
            return -1;
        } else if (lScore == rScore) {
            return 0;
        } else {
            return 1;
        }
    }

    public VpnInfo copy() {
        VpnInfo vpnInfo = new VpnInfo();

        //VpnServer
        vpnInfo.isSetting = isSetting;
        // These assign this class's host, port and city, so the copy's hidden VpnServer fields of
        // those names keep their defaults.
        vpnInfo.host = host;
        vpnInfo.port = port;
        vpnInfo.country = country;
        vpnInfo.city = city;
        // The inherited delay is copied, so the copy gets the same score.
        vpnInfo.delay = delay;
        vpnInfo.eapUser = eapUser;
        vpnInfo.eapPassword = eapPassword;
        vpnInfo.account = account;
        vpnInfo.password = password;
        vpnInfo.uid = uid;
        vpnInfo.diviceid = diviceid;

        vpnInfo.type = type;
        vpnInfo.host = host;
        vpnInfo.port = port;
        vpnInfo.city = city;
        vpnInfo.desc = desc;
        vpnInfo.ssr_pwd = ssr_pwd;
        vpnInfo.ssr_method = ssr_method;
        vpnInfo.ssr_protocol = ssr_protocol;
        vpnInfo.ssr_protocol_param = ssr_protocol_param;
        vpnInfo.ssr_obfs = ssr_obfs;
        vpnInfo.ssr_obfs_param = ssr_obfs_param;
        vpnInfo.img = img;
        vpnInfo.is_bt = is_bt;
        vpnInfo.server_load = server_load;
        vpnInfo.load = load;
        vpnInfo.sort = sort;
        vpnInfo.load_sort = load_sort;
        vpnInfo.strTime = strTime;
        vpnInfo.isVip = isVip;
        return vpnInfo;
    }
}
