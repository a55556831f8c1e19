/*
 * Keeps one process-wide VpnServer. fillFromServerItem copies only the credentials and ids from a
 * VpnInfo into it, and getServer returns that same mutable instance.
 */
package com.download.corevpn.server;

import com.download.corevpn.model.VpnInfo;
import com.download.corevpn.model.VpnServer;

/**
 * 临时保存Server数据.
 */
public class ServerHolder {

    private static VpnServer server = new VpnServer();

    public static VpnServer getServer() {
        return server;
    }

    /**
     * Returns false only for null. Address, country and delay are left as they were, and the
     * update is not synchronized.
     */
    public static boolean fillFromServerItem(VpnInfo item) {
        if (item == null) {
            return false;
        }
        server.account = item.account;
        server.eapPassword = item.eapPassword;
        server.eapUser = item.eapUser;
        server.password = item.password;
        server.diviceid = item.diviceid;
        server.uid = item.uid;
        return true;
    }
}
