/*
 * Acts as a process-wide controller that checks VPN permission, starts ACVpnService with the
 * selected server, and turns the service's status broadcasts into VpnListener callbacks on the
 * main thread. connect registers the status receiver once. It posts PrepareTask when the user must
 * still grant permission, and otherwise starts the service; on the IPsec path it first asks the
 * server for DNS addresses over a socket. Status 8 or 12 starts pollTask and ReconnectTask, while
 * 0, 11 or 13 lead to DisconnectTask and a delayed stopServiceTask. Callbacks reach no one until
 * setListener has been called.
 */
package com.download.corevpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.download.corevpn.server.ServerHolder;
import com.download.corevpn.model.TrafficStats;
import com.download.corevpn.model.VpnInfo;
import com.download.corevpn.ssr.SsrNodeHolder;

import us.zaltemex.common.log.Logger;

public class GeoLocator implements TrafficStats.TrafficListener, StopListener {
    private static volatile GeoLocator instance;
    public static volatile String vpn_ping = "";
    private Context mContext;
    private Handler mHandler;
    private VpnInfo selectedServer;
    private String connectedAddress;
    private VpnListener listener;
    /**
     * Set from connect's argument and cleared by disconnect. While it is true, ReconnectTask skips
     * its listener call.
     */
    private boolean reconnectForKill = false;

    /**
     * Keeps the application context and a main-looper Handler, so every posted task runs on the
     * main thread.
     */
    private GeoLocator(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.activateAction(this.mContext));
        filter.addAction(BroadcastActions.replaceServerAction(this.mContext));
        TrafficStats.addListener(this);
    }

    /**
     * Double-checked locking on the volatile instance. The context of the first call wins, and
     * later contexts are ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (GeoLocator.class) {
                if (instance == null) {
                    instance = new GeoLocator(context);
                }
            }
        }
    }

    public static GeoLocator getInstance(Context context) {
        init(context);
        return instance;
    }

    public VpnInfo getSelectedServer() {
        return selectedServer;
    }

    public void setSelectedServer(VpnInfo selectedServer) {
        this.selectedServer = selectedServer;
    }

    /**
     * The name reports give the selected server: its city, or "" while none is selected.
     */
    public String getVpnName() {
        return selectedServer == null || selectedServer.city == null ? "" : selectedServer.city;
    }

    /**
     * A null listener is ignored, so a listener once set cannot be cleared this way.
     */
    public void setListener(VpnListener listener) {
        if (listener != null) this.listener = listener;
    }

    /**
     * Stops the VPN now and calls connect(true) 3000 ms later on the main thread. disconnect does
     * not remove this post, so a disconnect in between does not cancel the reconnect.
     */
    public void reconnectAfterDelay() {
        disconnect();
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                GeoLocator.this.connect(true);
            }
        }, 3000L);
    }

    /**
     * Clears reconnectForKill, cancels pending pollTask runs, and stops the engines through
     * ACVpnService.setVpnRunning(false). The service itself is stopped later by stopServiceTask
     * once a disconnect status arrives.
     */
    public void disconnect() {
        if (isConnected()) {

        }
        Logger.debug("vpnLink","disconnect and reConnectForKill set false");
        this.reconnectForKill = false;
        this.mHandler.removeCallbacks(this.pollTask);
        ACVpnService.setVpnRunning(false);
    }

    public boolean isConnected() {
        return ACVpnService.isConnected();
    }

    public String getConnectedAddress() {
        return this.connectedAddress;
    }

    /**
     * Returns true only after startVpnService succeeds, and posts ConnectedTask. It returns false
     * in four cases: permission is still needed (PrepareTask), prepare threw (ErrorTask 4), the
     * start failed (ErrorTask 3 from startVpnService), or an IllegalStateException led to
     * disconnect.
     */
    public boolean connect(boolean toReconnectIfKill) {

        this.reconnectForKill = toReconnectIfKill;
        Logger.debug("vpnLink","connect and reConnectForKill set " + toReconnectIfKill);

        // The receiver is registered once and kept for the singleton's lifetime; later connects
        // reuse it.
        if (this.statusReceiver == null) {
            this.statusReceiver = new StatusReceiver();
            this.mContext.registerReceiver(this.statusReceiver, new IntentFilter(BroadcastActions.statusAction(this.mContext)));
        }

        try {
            // VpnService.prepare returns a consent Intent while the user has not yet approved this
            // app as a VPN. PrepareTask repeats the check on the main thread.
            Intent intent = VpnService.prepare(this.mContext);
            if (intent != null) {
                this.mHandler.post(new PrepareTask());
                return false;
            }
        } catch (Throwable e) {
            this.mHandler.post(new ErrorTask(4));
            return false;
        }

        try {
            if (startVpnService(false)) {
                this.mHandler.post(new ConnectedTask());
                return true;
            }
        } catch (IllegalStateException e){
            Logger.debug("vpnLink","connect exception %s",e.getMessage());
            Logger.debug("vpnLink","exception then disconnect", e.getMessage());
            disconnect();
        }

        return false;
    }

    /**
     * Type-two servers fill SsrNodeHolder and start the service directly. Type-one servers fill
     * ServerHolder and start the service only after the DNS request. A null selectedServer throws
     * inside the try and ends in ErrorTask(3) after 1000 ms with false. An
     * IndexOutOfBoundsException counts as success. An IllegalStateException is rethrown for
     * connect to handle.
     */
    private boolean startVpnService(boolean foreground) {
        try {
            Logger.debug("vpnLink","210529p-startVpnService mSelectedServer ="+this.selectedServer);
            Intent intent = new Intent(this.mContext, ACVpnService.class);
            intent.putExtra("EXTRA_KEY_SERVER_ADDRESS", this.selectedServer.host);
            // Any server that is not type one is labelled protocol_ssr. If it is not type two
            // either, neither branch below runs and it reaches the error path.
            intent.putExtra("protocol_type", this.selectedServer.isTypeOne() ? "protocol_ipsec" : "protocol_ssr");

            if (this.selectedServer.isTypeTwo()) {
                SsrNodeHolder.fillFromServerItem(this.selectedServer);
                // From API 26, Android requires startForegroundService to start a service from the
                // background.
                if (Build.VERSION.SDK_INT >= 26) {
                    intent.putExtra("foreground_service", true);
                    this.mContext.startForegroundService(intent);
                } else {
                    this.mContext.startService(intent);
                }
                return true;
            } else if (selectedServer.isTypeOne()) {
                ServerHolder.fillFromServerItem(this.selectedServer);
                return startTcpDnsThenService(intent);
            }
        } catch (Throwable e) {
            if (e instanceof IndexOutOfBoundsException) {
                return true;
            } else if (e instanceof IllegalStateException) {
                throw (IllegalStateException) e;
            }
        }

        mHandler.postDelayed(new ErrorTask(3), 1000);
        return false;
    }

    /**
     * Filled with the current time in ms as a path part that changes on every request, and with
     * the server host. The blank line ends the HTTP/1.1 headers.
     */
    private static String requestTemplate = "GET /iplist_%s.html HTTP/1.1\r\nPragma: no-cache\r\nDSCName: all.nodes.example\r\nHost: %s\r\n\r\n";

    // Asks port 81 of the selected host for DNS servers, then starts the service whether or not that worked.
    private boolean startTcpDnsThenService(Intent intent) {
        String host = this.selectedServer.host;
        String request = String.format(requestTemplate, System.currentTimeMillis(), host);
        // Sends the request to port 81 on the VPN host. The service starts from onData or from
        // onError, so a failed connection still starts it, just without remote DNS servers.
        SocketConnection connection = new SocketConnection(host, 81);
        Logger.debug("tcpDns","tcp connect");
        connection.connect(host, 81, request.getBytes());
        Logger.debug("tcpDns","tcp connect 2");
        connection.setListener(new SocketListener() {

            @Override
            public void onData(byte[] data) {
                String resList = new String(data);
                Logger.debug("tcpDns",resList);
                try {
                    // Everything after the 8-character "Servers:" marker is taken as the list.
                    // With no marker, the list is empty and the remote servers are cleared.
                    // Example: a reply ending in "Servers:a,b," stores a and b.
                    int idx = resList.indexOf("Servers:");
                    String list = idx < 0 ? "" : resList.substring(idx + 8);
                    DnsIpRegistry.setRemoteDnsServers(list);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.putExtra("foreground_service", true);
                        mContext.startForegroundService(intent);
                    } else {
                        mContext.startService(intent);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError() {
                Logger.debug("tcpDns","tcp error, start connect without dnsips");
                DnsIpRegistry.setRemoteDnsServers("");
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.putExtra("foreground_service", true);
                        mContext.startForegroundService(intent);
                    } else {
                        mContext.startService(intent);
                    }
                } catch (Exception e) {

                }
            }
        });
        // Returns true at once; the service starts later from one of the listener callbacks.
        return true;

    }

    public void onTrafficUpdate(long inTotal, long outTotal, long deltaTime, long deltaTimeOut) {
    }

    public void onRevoke() {
    }

    /**
     * Checks permission again on the main thread and passes the consent Intent to the listener's
     * handleIntent. Without a listener, the Intent is dropped.
     */
    private class PrepareTask implements Runnable {
        public void run() {
            Intent intent = VpnService.prepare(GeoLocator.this.mContext);
            if (intent != null && GeoLocator.this.listener != null) {
                GeoLocator.this.listener.handleIntent(intent);
            }
        }
    }

    private class ConnectedTask implements Runnable {
        public void run() {
            if (GeoLocator.this.listener != null) {
                GeoLocator.this.listener.onStarted(GeoLocator.this.selectedServer);
            }
        }
    }

    /**
     * Asks the listener's getBytesIn for a delay in ms and re-posts itself after that delay. A
     * zero or negative value, or no listener, ends the loop with ServerReadyTask. Example: 5000
     * runs the task again in 5 s, while 0 leads to onStopped next.
     */
    private Runnable pollTask = new Runnable() {
        public boolean polling = false;

        public void run() {
            long waitTime = 0L;
            if (GeoLocator.this.listener != null) {
                waitTime = GeoLocator.this.listener.getBytesIn(GeoLocator.this.selectedServer);
                if (waitTime <= 0L) {
                    waitTime = 0L;
                }
            }

            if (waitTime == 0L) {
                GeoLocator.this.mHandler.post(GeoLocator.this.new ServerReadyTask());
            } else {
                GeoLocator.this.mHandler.postDelayed(this, waitTime);
            }

        }
    };

    private class ServerReadyTask implements Runnable {
        public void run() {
            if (GeoLocator.this.listener != null) {
                GeoLocator.this.listener.onStopped(GeoLocator.this.selectedServer);
            }

        }
    }

    private class ErrorTask implements Runnable {
        private int error;

        ErrorTask(int error) {
            this.error = error;
        }

        public void run() {
            if (GeoLocator.this.listener != null) {
                GeoLocator.this.listener.onError(this.error, "error");
            }

        }
    }

    private class DisconnectTask implements Runnable {
        public void run() {
            if (GeoLocator.this.listener != null) {
                GeoLocator.this.listener.onPaused(GeoLocator.this.selectedServer);
            }

        }
    }

    /**
     * Posted 10 s after a disconnect. It stops ACVpnService only if the service still exists and
     * has not reconnected in the meantime.
     */
    private Runnable stopServiceTask = new Runnable() {
        public void run() {
            if (ACVpnService.getInstance() == null) return;
            if (!ACVpnService.isConnected()) {
                mContext.stopService(new Intent(mContext, ACVpnService.class));
            }

        }
    };

    /**
     * Calls getBytesOut on the listener only when connect was not asked to reconnect if killed.
     * The return value is ignored.
     */
    private class ReconnectTask implements Runnable {
        public void run() {
            if (GeoLocator.this.listener != null && !reconnectForKill) {
                GeoLocator.this.listener.getBytesOut(GeoLocator.this.selectedServer);
            }

        }
    }
    private StatusReceiver statusReceiver;

    /**
     * currentStatus is 0 while disconnected, 2 while connecting, and 8 after either connected code
     * (8 or 12). onDisconnected uses it to tell a real drop from a repeated notice.
     */
    private class StatusReceiver extends BroadcastReceiver {
        private int currentStatus = 0;
        private long statusTime = 0;

        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 0);
            if (status == 2) {
                this.currentStatus = 2;
                this.statusTime = System.currentTimeMillis();
            } else if (status == 8) {
                onConnected();
            } else if (status == 12) {
                onConnected();
            } else if (status == 13) {
                onDisconnected(context);
            } else if (status == 0 || status == 11) {
                Logger.debug("vpnLink","onReceive currentStatus = " + status);
                onDisconnected(context);
            }
        }

        /**
         * removeCallbacks before post keeps a single pollTask loop when connected statuses repeat.
         */
        private void onConnected() {
            if (this.currentStatus != 8) {
                this.currentStatus = 8;
            }

            GeoLocator.this.mHandler.removeCallbacks(GeoLocator.this.pollTask);
            GeoLocator.this.mHandler.post(GeoLocator.this.pollTask);
            GeoLocator.this.mHandler.post(GeoLocator.this.new ReconnectTask());
        }

        /**
         * A repeat while already at 0 is ignored. While still connecting (2) with a listener whose
         * isRunning is true, it only resets to 0 and tells no one. Otherwise it posts
         * DisconnectTask and restarts the 10 s stopServiceTask timer. Example: 2 then 0 with
         * isRunning false calls onPaused, and 8 then 0 always calls onPaused.
         */
        private void onDisconnected(Context context) {
            if (currentStatus == 0) {
                Logger.debug("vpnLink","disconnectedImpl  multi call return");
                return;
            }

            Logger.debug("vpnLink","disconnectedImpl");

            if (this.currentStatus != 8  && GeoLocator.this.listener != null && GeoLocator.this.listener.isRunning()) {
                this.currentStatus = 0;
            } else if (this.currentStatus != 0) {
                this.currentStatus = 0;
                GeoLocator.this.mHandler.post(GeoLocator.this.new DisconnectTask());
                GeoLocator.this.mHandler.removeCallbacks(GeoLocator.this.stopServiceTask);
                GeoLocator.this.mHandler.postDelayed(GeoLocator.this.stopServiceTask, 10000);
            }
        }
    }
}
