/*
 * Serializable settings for one SSR node, held in shared form by SsrNodeHolder, which fills it
 * from a VpnInfo.
 */
package com.download.corevpn.model;

import java.io.Serializable;

public class SsrNodeInfo implements Serializable {
    public String serverIp;
    public String protocol;                    //protocol
    public String protocol_param;               //protocol param
    public String authscheme;                   //method
    public int port;
    public String password;
    public String obfs;                        //obfs
    public String obfs_param;            //obfs param
    public String delay;
    /**
     * A fixed default resolver, which SsrNodeHolder also sets again on each fill.
     */
    public String remoteDns = "8.8.8.8";
    public boolean use_route = false;

    /**
     * Copies every field except serverIp and use_route, which stay null and false in the result.
     * String fields share references with the source, and a null info throws NullPointerException.
     */
    public static SsrNodeInfo copy(SsrNodeInfo info) {
        SsrNodeInfo retItem = new SsrNodeInfo();
        retItem.protocol = info.protocol;
        retItem.protocol_param = info.protocol_param;
        retItem.authscheme = info.authscheme;
        retItem.port = info.port;
        retItem.password = info.password;
        retItem.obfs = info.obfs;
        retItem.obfs_param = info.obfs_param;
        retItem.delay = info.delay;
        retItem.remoteDns = info.remoteDns;
        return retItem;
    }

    @Override
    public String toString() {
        // Prints the password as plain text and leaves out use_route.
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
}
