/*
 * Callback for the result of a server list request: the servers on success, or an error signal.
 */
package zentetro.norvitix.video.downloader.link;

import com.norvitix.corevpn.model.ServerItem;

import java.util.List;

public interface IGetServerListRes {
    void onGetServerListSuccess(List<ServerItem> serverlist);

    void onGetServerListError();
}
