/*
 * One server-list row: view type (2 unless changed), VPN server and banner title.
 */
package zentetro.norvitix.calmeto.main.start.serverlist;

import com.download.corevpn.model.VpnInfo;

public class ServerItem {

    public int viewType = 2;
    public VpnInfo server = new VpnInfo();

    public String title;
}
