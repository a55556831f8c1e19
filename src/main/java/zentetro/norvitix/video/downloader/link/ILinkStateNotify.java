/*
 * Callback through which connection progress is reported as a sequence of stage events, from the
 * connecting UI state through server selection, connecting, connected and disconnected. Errors
 * arrive as a code and description. The boolean and long returns let the receiver steer retry
 * behaviour (next server, next port) and pre-connect handling.
 */
package zentetro.norvitix.video.downloader.link;

import android.content.Intent;

import com.norvitix.corevpn.model.ServerItem;

public interface ILinkStateNotify {

    void onUIConnecting();

    void onGetServer();

    void onServerPrepared();

    void onConnecting(ServerItem server);

    void onConnected(ServerItem server);

    long onPreConnected(ServerItem server);

    void onDisconnected(ServerItem server);

    void onError(int code, String desc);

    boolean tryNextServer(ServerItem curServer);

    void onAuth(Intent intent);

    boolean tryNextPort(int nextPort, String proto);

    /**
     * do reconnect operation
     */
    void onReconnect();
}
