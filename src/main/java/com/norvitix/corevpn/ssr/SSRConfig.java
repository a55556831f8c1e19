/*
 * Holds one shared SSRNodeInfo for the whole process and fills it from a ServerItem.
 * getSSRNodeInfo returns that same instance, so callers see whatever the last successful
 * parseFromVpnServer call copied in.
 */
package com.norvitix.corevpn.ssr;

import com.norvitix.corevpn.model.SSRNodeInfo;
import com.norvitix.corevpn.model.ServerItem;

public class SSRConfig {

    private static SSRNodeInfo ssrNodeInfoFree = new SSRNodeInfo();

    public static SSRNodeInfo getSSRNodeInfo() {
        return ssrNodeInfoFree;
    }

    /**
     * Returns false for a null server and true after a successful copy.
     */
    public static boolean parseFromVpnServer(ServerItem server) {
        if (server == null) {
            return false;
        }

        ssrNodeInfoFree.password = server.ssr_pwd;
        ssrNodeInfoFree.protocol = server.ssr_scheme;
        ssrNodeInfoFree.protocol_param = server.ssr_scheme_param;
        ssrNodeInfoFree.obfs = server.ssr_mix;
        ssrNodeInfoFree.obfs_param = server.ssr_mix_param;
        ssrNodeInfoFree.authscheme = server.ssr_method;
        ssrNodeInfoFree.port = server.port;

        // The remote DNS is fixed here and is not taken from the server.
        ssrNodeInfoFree.remoteDns = "8.8.8.8";
        return true;
    }


}
