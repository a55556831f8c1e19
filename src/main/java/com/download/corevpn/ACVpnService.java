/*
 * Runs the VPN as an Android VpnService. Each start request picks one of two engines, which are
 * loaded by reflection, and the service relays their status, error and traffic callbacks to the
 * app. onStartCommand reads "protocol_type" and the server address from the Intent, builds the
 * engine on first use, and hands it either the server from ServerHolder or the node from
 * SsrNodeHolder. Engines report back through onStatus, onError and onTrafficUpdate. These update
 * the static connected and vpnEnabled flags, the foreground notification, and broadcasts named by
 * BroadcastActions. Static helpers let other code reach the live instance, stop the engines, and
 * register sockets to be protected from the tunnel.
 */
package com.download.corevpn;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.text.TextUtils;

import com.download.corevpn.server.ServerHolder;
import com.download.corevpn.listener.NextServerListener;
import com.download.corevpn.model.SsrNodeInfo;
import com.download.corevpn.model.TrafficStats;
import com.download.corevpn.model.VpnServer;
import com.download.corevpn.ssr.SsrNodeHolder;
import com.download.corevpn.ssr.VpnServiceDelegate;

import java.net.DatagramSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACVpnService extends VpnService implements TrafficStats.TrafficListener {
    /**
     * The live service, set in onCreate and cleared in onDestroy. While it is null, static helpers
     * such as setVpnRunning and addSocket leave the service alone.
     */
    private static volatile ACVpnService instance;
    /**
     * Read by updateForeground: while true, a status of 0 leaves the notification in place instead
     * of dropping foreground.
     */
    public volatile boolean running = true;
    private static PendingIntent configureIntent;
    /**
     * Sockets grouped by a caller-supplied owner so removeOwner can drop a whole group at once.
     * Guarded by socketLock, not by the class lock.
     */
    private static final Map<Object, List<Socket>> socketsByOwner = new HashMap();
    private static final Map<Object, List<DatagramSocket>> datagramSocketsByOwner = new HashMap();
    /**
     * True only while the last status was 8, or 12 on the SSR path. stopProxies clears it.
     */
    private static volatile boolean connected = false;
    /**
     * Set true when an engine starts or status 9 arrives. Set false on engine failure, on status 8
     * or 12, and by setVpnRunning(false). updateForeground reads it to decide whether to drop
     * foreground.
     */
    private static volatile boolean vpnEnabled = false;
    private static final Object socketLock = new Object();
    private LocalBinder localBinder;
    private NextServerListener ipsecProxy;
    private volatile VpnServiceDelegate ssrProxy;
    private volatile boolean started;
    private Handler handler;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Start time of the timer back-off in onTrafficUpdate. A value of 0 switches the timer
     * broadcast off.
     */
    private long lastEventTime = 0;
    private int retryCount = 0;

    /**
     * Without force, this does nothing until a start has succeeded. It drops foreground when the
     * VPN is not enabled, unless status is 8 or 12. Status 0 drops foreground only when running is
     * false. Any other case shows the notification for the status. Example: status 0 with
     * vpnEnabled true and running false reaches the second stopForeground; status 3 with
     * vpnEnabled true shows the notification.
     */
    private void updateForeground(final int status, boolean force) {
        if (!started && !force) return;
        if (!vpnEnabled && status != 8 && status != 12 && !force) {
            stopForeground(true);
        } else {
            if (status == 0 && !force) {
                if (running) return;
                stopForeground(true);
            } else {
                VpnNotifier.getInstance().showNotification(this, status);
            }
        }
    }

    private static synchronized void setInstance(ACVpnService instance) {
        ACVpnService.instance = instance;
    }

    public static ACVpnService getInstance() {
        return instance;
    }

    /**
     * Synchronized on the class like setInstance, so it reads instance and connected under the
     * same lock that setInstance writes under.
     */
    public static synchronized boolean isConnected() {
        return instance != null && connected;
    }

    /**
     * Stops both engines. When disabling, it also clears started so later updateForeground calls
     * return early, and cancels the notification. Exceptions are swallowed. With no live instance,
     * even vpnEnabled stays unchanged.
     */
    public static synchronized void setVpnRunning(boolean enabled) {
        if (instance != null) {
            instance.running = enabled;
            vpnEnabled = enabled;
            try {
                instance.stopProxies(false);
                if (!enabled) {
                    instance.started = false;
                    VpnNotifier.getInstance();
                    VpnNotifier.cancelNotification(instance);
                }
            } catch (Throwable ignore) {
            }
        }

    }

    /**
     * Only sets the class VpnNotifier uses for its notification; no service is started here.
     */
    public static void restartService(Class cls) {
        VpnNotifier.setNotificationClass(cls);
    }

    /**
     * Shows the status-4 notification, joins the TrafficStats listeners, publishes the instance,
     * and registers the connectivity receiver that onDestroy unregisters.
     */
    public void onCreate() {
        super.onCreate();
        VpnNotifier.getInstance().showNotification(ACVpnService.this, 4);
        TrafficStats.addListener(this);
        setInstance(this);
        localBinder = new LocalBinder();
        handler = new Handler();
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Unregisters the receiver, ignoring any failure, and leaves TrafficStats. It then stops the
     * engines and lets the SSR delegate clean up. Last, it clears the static instance so the
     * helpers stop reaching this service.
     */
    public void onDestroy() {
        if (connectivityReceiver != null) {
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (Throwable ignore) {
            }
            connectivityReceiver = null;
        }

        TrafficStats.removeListener(this);
        running = false;
        stopProxies(false);
        if (ssrProxy != null) {
            ssrProxy.onDestroy();
        }
        setInstance(null);
        revokeListeners.clear();
        super.onDestroy();
    }

    /**
     * Replaced by every non-null start Intent. It becomes null when the extra is missing; then
     * neither branch matches and the service stops itself.
     */
    private String protocolType = "protocol_ipsec";

    /**
     * Returns START_NOT_STICKY for a null intent or an engine that cannot be built. It returns
     * START_STICKY_COMPATIBILITY after starting IPsec, and the delegate's own result after
     * starting SSR. In every other case (unknown protocol, empty SSR password) it stops itself.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnNotifier.getInstance().showNotification(ACVpnService.this, 4);
        // Android passes a null intent when it restarts a sticky service, and that restart is
        // refused here.
        if (intent == null) {
            vpnEnabled = false;
            stopSelf();
            return START_NOT_STICKY;
        } else {
            protocolType = intent.getStringExtra("protocol_type");
        }
        // Both engines are loaded by reflection; when one is missing, status 0 is reported.
        if (TextUtils.equals(protocolType, "protocol_ipsec")) {
            try {
                if (ipsecProxy == null) {
                    Class clazz = Class.forName("co.android.lib.strongswan.CharonVpnServiceProxy");
                    Object service = clazz.getConstructor(ACVpnService.class).newInstance(this);
                    // An object that does not implement NextServerListener leaves ipsecProxy null
                    // and is rejected by the check below.
                    if (service instanceof NextServerListener) {
                        ipsecProxy = (NextServerListener) service;
                    }
                }
                if (ipsecProxy == null) {
                    vpnEnabled = false;
                    onStatus("protocol_ipsec", 0);
                    return START_NOT_STICKY;
                }
            } catch (Throwable e) {
                vpnEnabled = false;
                onStatus("protocol_ipsec", 0);
                return START_NOT_STICKY;
            }
            running = true;
            vpnEnabled = true;
            String host = intent.getStringExtra("EXTRA_KEY_SERVER_ADDRESS");
            VpnServer vpnServer = ServerHolder.getServer();
            // The object from ServerHolder.getServer has its host overwritten with the intent's
            // address before it goes to the engine.
            vpnServer.host = host;
            ipsecProxy.setNextServer(vpnServer);
            // Set only after a successful hand-off, because updateForeground ignores statuses
            // until started is true.
            started = true;
            return START_STICKY_COMPATIBILITY;
        } else if (TextUtils.equals(protocolType, "protocol_ssr")) {
            try {
                if (ssrProxy == null) {
                    Class clazz = Class.forName("com.github.shadowsocks." + "bg" + "." + "char");
                    Object service = clazz.getConstructor().newInstance();
                    if (service instanceof VpnServiceDelegate) {
                        ssrProxy = (VpnServiceDelegate) service;
                    }
                }
                if (ssrProxy == null) {
                    vpnEnabled = false;
                    onStatus("protocol_ssr", 0);
                    return START_NOT_STICKY;
                }
            } catch (Throwable e) {
                vpnEnabled = false;
                onStatus("protocol_ssr", 0);
                return START_NOT_STICKY;
            }
            // The delegate is attached to the application and this service before its
            // onStartCommand is called.
            ssrProxy.attach(getApplication(), this);
            running = true;
            vpnEnabled = true;
            String host = intent.getStringExtra("EXTRA_KEY_SERVER_ADDRESS");
            // The node from SsrNodeHolder is passed through SsrNodeInfo.copy, and the result gets
            // the intent's address as serverIp.
            SsrNodeInfo ssrNodeInfo = SsrNodeInfo.copy(SsrNodeHolder.getNodeInfo());
            ssrNodeInfo.serverIp = host;
            // An empty password skips the start and falls through to stopSelf below.
            if (!TextUtils.isEmpty(ssrNodeInfo.password)) {
                started = true;
                return ssrProxy.onStartCommand(intent, flags, startId, ssrNodeInfo);
            }
        }
        stopSelf();
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * The int form takes a file descriptor; addSocket calls the inherited Socket overload instead.
     */
    public boolean protect(int socket) {
        return super.protect(socket);
    }

    /**
     * Clears connected first so isConnected reports false at once. Then, under the service lock,
     * it hands the IPsec engine a null server and calls onCreate on the SSR delegate.
     */
    public void stopProxies(boolean sendBroadcast) {
        connected = false;
        synchronized (this) {
            if (ipsecProxy != null) {
                ipsecProxy.setNextServer(null);
            }

            if (ssrProxy != null) {
                ssrProxy.onCreate();
            }
        }

    }

    /**
     * Android calls this when the VPN permission is taken away. Every revoke listener is told
     * first. Then running is cleared, the engines are stopped, and the status-0 notification is
     * shown if a start had succeeded.
     */
    public void onRevoke() {
        for (StopListener listener : revokeListeners) {
            listener.onRevoke();
        }
        running = false;
        stopProxies(true);
        if (started) {
            VpnNotifier.getInstance().showNotification(ACVpnService.this.getApplicationContext(), 0);
        }
    }

    /**
     * Static totals, updated only while connected and while the timer is armed.
     */
    public static long inBytes = 0;
    public static long outBytes = 0;

    @Override
    public void onTrafficUpdate(long inBytes, long outBytes, long inSpeed, long outSpeed) {
        // Runs only while connected with the timer armed by status 8 or 12. The speed update at
        // the end still reaches the notifier in every case.
        if (connected && lastEventTime != 0) {
            // Timer broadcast with a back-off of 30 s, 60 s, then 120 s.
            if (System.currentTimeMillis() - lastEventTime > 30000 * Math.pow(2, retryCount)) {
                // Example: with retryCount 0, the first broadcast needs more than 30 s since
                // lastEventTime. retryCount then becomes 1 and the next needs 60 s. The cap of 2
                // keeps every later wait at 120 s.
                if (retryCount < 2) {
                    retryCount += 1;
                }
                Intent intent = new Intent(BroadcastActions.timerAction(ACVpnService.this));
                sendBroadcast(intent);
                lastEventTime = System.currentTimeMillis();
            }
            this.inBytes = inBytes;
            this.outBytes = outBytes;
        }
        VpnNotifier.getInstance().updateSpeed(this, inSpeed, outSpeed, inBytes, outBytes);
    }

    private long connectStartTime = 0;

    /**
     * Statuses 12 and 13 go to onSsrStatus, and an 8 from the SSR engine is ignored. Status 8 arms
     * the timer and marks the VPN connected; any other status disarms the timer. Each handled
     * status is broadcast on the status action under "status". Status 0 also hands the IPsec
     * engine a null server.
     */
    public void onStatus(String protocol, int status) {
        // Statuses 12 and 13 come from the SSR engine.
        if (status == 12 || status == 13) {
            onSsrStatus("protocol_ssr", status);
            return;
        }

        if (status == 8 && TextUtils.equals(protocol, "protocol_ssr")) {
            return;
        }

        if (status == 8) {
            // With vpnEnabled now false, updateForeground still shows the notification, because
            // status 8 is exempt from the drop.
            vpnEnabled = false;
            lastEventTime = System.currentTimeMillis();
            retryCount = 0;
            connectStartTime = System.currentTimeMillis();

        } else {
            lastEventTime = 0;
            connectStartTime = 0;
            if (status == 9) {
                vpnEnabled = true;
            }
        }
        updateForeground(status, false);
        connected = status == 8;
        Intent intent = new Intent(BroadcastActions.statusAction(ACVpnService.this));
        intent.putExtra("status", status);
        sendBroadcast(intent);
        if (status == 0) {
            if (ipsecProxy != null) {
                ipsecProxy.setNextServer(null);
            }
        }
    }

    /**
     * Mirrors onStatus for the SSR engine, with 12 as the connected code. The broadcast also
     * carries protocol_type so receivers can tell the engines apart. Status 13 ends in
     * setVpnRunning(false), which stops the engines and cancels the notification.
     */
    private void onSsrStatus(String protocol, int status) {
        if (status == 12) {
            vpnEnabled = false;
            lastEventTime = System.currentTimeMillis();
            retryCount = 0;
            connectStartTime = System.currentTimeMillis();

        } else {
            lastEventTime = 0;
            connectStartTime = 0;
            if (status == 9) {
                vpnEnabled = true;
            }
        }
        updateForeground(status, false);
        connected = status == 12;
        Intent intent = new Intent(BroadcastActions.statusAction(ACVpnService.this));
        intent.putExtra("status", status);
        intent.putExtra("protocol_type", "protocol_ssr");
        sendBroadcast(intent);
        if (status == 13) {
            setVpnRunning(false);
        }
    }

    /**
     * Uses the same action as onStatus but adds the "error" text. It changes no state and no
     * notification.
     */
    public void onError(int status, String error) {
        Intent intent = new Intent(BroadcastActions.statusAction(ACVpnService.this));
        intent.putExtra("status", status);
        intent.putExtra("error", error);
        sendBroadcast(intent);
    }

    /**
     * Creates the owner's list on first use. A socket already in the list is neither added nor
     * protected again. A socket is protected only while a service instance exists, so one added
     * before onCreate stays listed but unprotected.
     */
    public static void addSocket(Object owner, Socket socket) {
        synchronized (socketLock) {
            if (!socketsByOwner.containsKey(owner)) {
                socketsByOwner.put(owner, new ArrayList());
            }

            List<Socket> sockets = socketsByOwner.get(owner);
            if (!sockets.contains(socket)) {
                sockets.add(socket);
                if (instance != null) {
                    instance.protect(socket);
                }
            }

        }
    }

    /**
     * Drops both lists for the owner without closing their sockets. An unknown owner is ignored.
     */
    public static void removeOwner(Object owner) {
        synchronized (socketLock) {
            datagramSocketsByOwner.remove(owner);
            socketsByOwner.remove(owner);
        }
    }

    /**
     * Returns a fresh Builder already carrying the session name "VPN" and the static
     * configureIntent.
     */
    public VpnService.Builder newBuilder() {
        VpnService.Builder builder = new VpnService.Builder();
        builder.setSession("VPN");
        builder.setConfigureIntent(configureIntent);
        return builder;
    }

    /**
     * Notified in order at the start of onRevoke and cleared in onDestroy.
     */
    private List<StopListener> revokeListeners = new ArrayList<StopListener>();

    public class LocalBinder extends Binder {
    }

    /**
     * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {

                }
            }
        }
    }
}
