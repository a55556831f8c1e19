// Stand-in for the strongSwan (IPsec) engine that ACVpnService loads by name: no IKE or tunnel, it resolves the server's host and reports through the service's own callbacks.
package co.android.lib.strongswan;

import android.os.Handler;
import android.os.Looper;

import com.download.corevpn.ACVpnService;
import com.download.corevpn.listener.NextServerListener;
import com.download.corevpn.model.TrafficStats;
import com.download.corevpn.model.VpnServer;

import java.net.InetAddress;

public class CharonVpnServiceProxy implements NextServerListener {
    private final ACVpnService service;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile VpnServer current;

    /** Reports the session's traffic once a second while it is up; nothing passes through this stand-in, so the totals stay 0. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            TrafficStats.updateByteCount(0, 0);
            main.postDelayed(this, 1000);
        }
    };

    public CharonVpnServiceProxy(ACVpnService service) {
        this.service = service;
    }

    /** A server starts a session (ending any earlier one); null ends the session. */
    @Override
    public void setNextServer(VpnServer server) {
        main.removeCallbacks(ticker);
        if (server == null) {
            if (current != null) {
                current = null;
                report(0);
            }
            return;
        }
        current = server;
        report(2);
        new Thread(() -> {
            try {
                InetAddress.getByName(server.host);
                if (current == server) {
                    report(8);
                    main.post(ticker);
                }
            } catch (Exception e) {
                if (current == server) {
                    current = null;
                    report(11);
                }
            }
        }, "charon-session").start();
    }

    private void report(int status) {
        main.post(() -> service.onStatus("protocol_ipsec", status));
    }
}
