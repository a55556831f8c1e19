/*
 * Keeps one shared SsrNodeInfo, which fillFromServerItem overwrites from a VpnInfo's ssr_* fields
 * and port. serverIp, delay and use_route are not touched.
 */
package com.download.corevpn.ssr;

import com.download.corevpn.model.SsrNodeInfo;
import com.download.corevpn.model.VpnInfo;

/**
 * 临时保存SSR节点数据.
 */
public class SsrNodeHolder {
    private static SsrNodeInfo nodeInfo = new SsrNodeInfo();

    public static SsrNodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public static boolean fillFromServerItem(VpnInfo item) {
        if (item == null){
            return false;
        }
        nodeInfo.password = item.ssr_pwd;
        nodeInfo.protocol = item.ssr_protocol;
        nodeInfo.protocol_param = item.ssr_protocol_param;
        nodeInfo.obfs = item.ssr_obfs;
        nodeInfo.obfs_param = item.ssr_obfs_param;
        nodeInfo.authscheme = item.ssr_method;
        nodeInfo.port = item.port;

        // Reset on every fill, so a change to remoteDns on the shared node lasts only until the
        // next fill.
        nodeInfo.remoteDns = "8.8.8.8";
        return true;
    }
}
