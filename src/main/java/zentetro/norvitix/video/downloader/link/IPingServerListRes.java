/*
 * Callback for the result of pinging a server list.
 */
package zentetro.norvitix.video.downloader.link;

import com.norvitix.corevpn.model.ServerItem;

import java.util.List;

public interface IPingServerListRes {
    void onPingSuccess(List<ServerItem> serverlist);

    void onPingError();
}
