/*
 * Serializable base holding the address, measured delay and account credentials of a server.
 * VpnInfo extends it, and ServerHolder keeps one shared instance.
 */
package com.download.corevpn.model;

import java.io.Serializable;

public class VpnServer implements Serializable{
    public boolean isSetting = false;

    public String host = ""; // ip地址
    public int port = 0; // 端口号
    public String country = ""; // 国家
    public String city = ""; // 城市
    /**
     * -1 means not measured; VpnInfo.getScore returns 0 for any value of 0 or less.
     */
    public int delay = -1; // 延迟
    /** 设置信息 **/
    public String eapUser = "";
    public String eapPassword = "";
    public String account = "";
    public String password = "";
    public String uid = "";
    public String diviceid = "";

    @Override
    public String toString() {
        // Prints the credentials as plain text and leaves out city, uid, diviceid and isSetting.
        return "VpnServer{" +
                "host='" + host + '\'' +
                ", port='" + port + '\'' +
                ", country='" + country + '\'' +
                ", delay='" + delay + '\'' +
                ", eapUser=" + eapUser +
                ", eapPassword='" + eapPassword + '\'' +
                ", account=" + account +
                ", password='" + password + '\'' +
                '}';
    }
}
