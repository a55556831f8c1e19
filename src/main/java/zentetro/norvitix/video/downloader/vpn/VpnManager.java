/*
 * A process-wide hub that sends VPN lifecycle events to registered VpnListener observers and holds
 * public flags that other code reads and writes. Each dispatch method sets connecting first and
 * then calls every observer in turn, on the caller's thread. Observers are keys in a
 * ConcurrentHashMap, so adding one again only replaces its tag, and the loops do not throw when
 * observers are added or removed during a dispatch. dispatchConnected also saves the server host
 * in AppPrefs under vpnLineKey.
 */
package zentetro.norvitix.video.downloader.vpn;

import android.content.Intent;

import com.common.unit.AppLogger;
import com.download.corevpn.model.VpnServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import us.zaltemex.common.utils.AppPrefs;

public class VpnManager {
    private final Map<VpnListener, String> observers;
    /**
     * volatile makes sure that a thread seeing a non-null instance in the unlocked check also sees
     * it fully constructed.
     */
    private static volatile VpnManager instance;
    public boolean pendingDisconnect = false;
    public boolean isAuthorized = false;
    public boolean isAutoConnect = false;
    /**
     * Kept by the main screen: whether it is in the foreground, and whether a connect was asked
     * for while it was.
     */
    public boolean isForeground = false;
    public boolean connectRequested = false;
    public final String usedVpnKey = "key_usered_vpn";
    /**
     * AppPrefs key under which dispatchConnected saves the host of the last connected server.
     */
    public final String vpnLineKey = "key_vpn_line";


    /**
     * True only from dispatchConnecting until the next pre-connected, connected, disconnected or
     * error dispatch.
     */
    public volatile boolean connecting = false;


    public void dispatchAuth(Intent intent) {

        for (VpnListener listener : observers.keySet()) {
            listener.onAuth(intent);
        }

    }

    public VpnManager() {
        observers = new ConcurrentHashMap<VpnListener, String>();

    }

    public static VpnManager getInstance() {
        // Double-checked locking: the lock is taken only while instance is still null, and the
        // second check stops two racing threads from each building one.
        if (instance == null) { //Single Checked
            synchronized (VpnManager.class) {
                if (instance == null) {  //Double Checked
                    instance = new VpnManager();
                }
            }
        }
        return instance;
    }


    public void addObserver(VpnListener observer, String tag) {
        // The tag is stored but never read in this class.
        observers.put(observer, tag);
    }

    public void removeObserver(VpnListener targetObserver) {
        if (targetObserver == null) return;
        observers.remove(targetObserver);
    }


    public void dispatchConnecting(VpnServer server) {
        connecting = true;

        for (VpnListener listener : observers.keySet()) {
            listener.onConnecting(server);
        }

    }


    public long dispatchPreConnected(VpnServer server) {
        connecting = false;

        for (VpnListener listener : observers.keySet()) {
            listener.onPreConnected(server);
        }

        // Always returns 1; the values observers return are discarded.
        return 1;
    }


    public void dispatchConnected(VpnServer server) {
        connecting = false;
        // A null server skips saving the line, but observers are still told.
        if(server!=null){
            AppPrefs.putString(vpnLineKey,server.host);
        }

        for (VpnListener listener : observers.keySet()) {
            AppLogger.d("vpn", "observer" + listener);
                listener.onConnected(server);
        }

    }

    public void dispatchDisconnected(VpnServer server) {
        connecting = false;


        for (VpnListener listener : observers.keySet()) {
            listener.onDisconnected(server);
        }


    }

    public void dispatchError(int code, String reason, VpnServer server) {
        connecting = false;
        for (VpnListener listener : observers.keySet()) {
            listener.onError(code, reason, server);
        }
    }


}
