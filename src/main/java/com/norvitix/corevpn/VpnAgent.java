/*
 * Drives one VPN connection for the whole app as a lazily created singleton. connect checks the
 * VPN permission, starts ACVpnService with the selected server's host and protocol, and reports
 * progress to a single VpnListener. The service reports back through status broadcasts, which
 * ConnectReceiver turns into listener callbacks. Every callback, delayed reconnect and
 * idle-service shutdown is posted to one main-looper Handler, so they run one at a time in posting
 * order. A server must be set with setSelectedServer before connect; without one, the catch-all in
 * startVpnService turns the failed dereference into error 3 and connect returns false.
 */
package com.norvitix.corevpn;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.norvitix.corevpn.ipsec.IpsecConfig;
import com.norvitix.corevpn.model.ServerItem;
import com.norvitix.corevpn.model.VpnStatus;
import com.norvitix.corevpn.ssr.SSRConfig;

import zentetro.norvitix.lib.util.BLog;

public class VpnAgent implements VpnStatus.ByteCountListener, VpnRevokeListener {

    public static final String TAG = "VpnAgent";

    private ConnectReceiver mConnectReceiver;
    private static volatile VpnAgent sInstance;
    private VpnListener mVpnListener;
    private Context mContext;
    private Handler mHandler;
    private ServerItem mSelectedServer;
    /**
     * Copied from the argument of connect and cleared by disconnect. While it is true,
     * ConnectedStatRunnable skips onConnectedStat, so a reconnect started through
     * reConnectRunnable does not report the connected statistic a second time.
     */
    private boolean reConnectForKill = false;
    /**
     * Kept as a single field instance so that disconnect can cancel a pending delayed reconnect
     * with removeCallbacks.
     */
    private final Runnable reConnectRunnable = new Runnable() {
        @Override
        public void run() {
            connect(true);
        }
    };

    /**
     * Only the application context is kept, so the long-lived singleton does not hold on to an
     * Activity. The Handler is bound to the main looper, so every posted runnable and listener
     * callback runs on the UI thread.
     */
    private VpnAgent(Context ctx) {
        this.mContext = ctx.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction(VpnHelper.getActivateStatusAction(mContext));
        filter.addAction(VpnHelper.getReplaceValidServerAction(mContext));
        VpnStatus.addByteCountListener(this);
    }

    /**
     * Double-checked locking on the volatile sInstance creates the agent only once. The context
     * from the first call wins, and later contexts are ignored.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (VpnAgent.class) {
                if (sInstance == null) {
                    sInstance = new VpnAgent(context);
                }
            }
        }
    }

    public static VpnAgent getInstance(Context context) {
        init(context);
        return sInstance;
    }

    public ServerItem getSelectedServer() {
        return this.mSelectedServer;
    }

    public void setSelectedServer(ServerItem server) {
        this.mSelectedServer = server;
    }

    public void setVpnName(String vpnName) {

    }

    /**
     * A null argument is ignored and the current listener is kept; clearVpnListener is the only
     * way to drop it.
     */
    public void setVpnListener(VpnListener listener) {
        if (listener != null) {
            this.mVpnListener = listener;
        }
    }

    public void clearVpnListener() {
        // Locks on the agent itself, so this is safe even if no listener was ever set.
        synchronized (this) {
            this.mVpnListener = null;
        }
    }

    /**
     * The disconnect cancels any earlier pending reconnect before scheduling a new one. So two
     * calls within 3000 ms still lead to only one connect(true), made 3000 ms after the second
     * call.
     */
    public void reConnectByCore() {
        BLog.d("vpnLink", "reConnectByCore");
        disconnect();
        mHandler.postDelayed(reConnectRunnable, 3000);
    }

    /**
     * Removing the pending pre-connected and reconnect runnables keeps onConnected and a delayed
     * connect from firing after the VPN has been told to stop.
     */
    public void disconnect() {
        isConnected();
        BLog.d("vpnLink", "disconnect and reConnectForKill set false");
        reConnectForKill = false;
        mHandler.removeCallbacks(preConnectedRunable);
        mHandler.removeCallbacks(reConnectRunnable);
        ACVpnService.stopVpn(false);

    }

    public boolean isConnected() {
        return ACVpnService.isConnected();
    }

    public void setConfigIntent(PendingIntent intent) {
        ACVpnService.setConfigIntent(intent);
    }

    /**
     * Returns true only when the service start was accepted. It returns false when user consent is
     * still needed (onAuth is posted), when prepare throws (error 4), or when the start fails. The
     * status receiver is registered on the first call only and then kept for the life of the
     * agent.
     */
    public boolean connect(boolean reconnect) {
        this.reConnectForKill = reconnect;
        BLog.d("vpnLink", "connect and reConnectForKill set " + reconnect);
        if (mConnectReceiver == null) {
            this.mConnectReceiver = new ConnectReceiver();
            mContext.registerReceiver(mConnectReceiver,
                    new IntentFilter(VpnHelper.getVpnStatusBroadcastAction(mContext)));
        }
        Intent intent = null;
        try {
            // VpnService.prepare returns an intent while the user has not yet granted VPN consent,
            // and null once consent exists.
            intent = VpnService.prepare(mContext);
            if (intent != null) {
                mHandler.post(new AuthRunnable());
                return false;
            }
        } catch (Throwable e1) {
            mHandler.post(new ErrorRunnable(4));
            return false;
        }
        try {
            boolean started = startVpnService(false);
            if (started) {
                mHandler.post(new ConnectingRunnable());
            }
            return started;
        } catch (IllegalStateException e) {
            BLog.d("vpnLink", "connect exception %s", e.getMessage());
            BLog.d("vpnLink", "exception then disconnect", e.getMessage());
            disconnect();
        }
        return false;
    }

    /**
     * The protocol extra defaults to the OpenVPN value and switches only for IPsec servers. SSR
     * and IPsec servers have their configuration parsed from the server item before the service is
     * started.
     */
    private boolean startVpnService(boolean isReconnect) {
        try {
            Intent intent = new Intent(mContext, ACVpnService.class);
            intent.putExtra("EXTRA_KEY_SERVER_ADDRESS", mSelectedServer.host);
            String protocol = "protocol_ov";
            if (mSelectedServer.isIpescServer()) {
                protocol = "protocol_ipsec";
            }
            intent.putExtra("protocol_type", protocol);
            if (mSelectedServer.isSSRServer()) {
                SSRConfig.parseFromVpnServer(this.mSelectedServer);
            } else if (mSelectedServer.isIpescServer()) {
                IpsecConfig.parseFromVpnServer(this.mSelectedServer);
            }
            // From Android O, a service started with startForegroundService must call
            // startForeground soon after it starts. The extra tells the service that it was
            // started this way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("foreground_service", true);
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }
            return true;
        } catch (Throwable e) {
            if (e instanceof IndexOutOfBoundsException) {
                return true;
            }
            if (e instanceof IllegalStateException) {
                throw e;
            }
            mHandler.postDelayed(new ErrorRunnable(3), 1000L);
            return false;
        }
    }

    /**
     * The service is stopped only if an instance exists and is not connected. A reconnect that
     * succeeds within the delay therefore keeps the service running.
     */
    private Runnable shutdownServiceRunnable = new Runnable() {
        public void run() {
            ACVpnService service = ACVpnService.getInstance();
            if (service == null) {
                return;
            }
            if (!ACVpnService.isConnected()) {
                mContext.stopService(new Intent(mContext, ACVpnService.class));
            }
        }
    };

    /**
     * Asks the listener how long to wait before reporting the connection. A positive delay reposts
     * this same runnable, which asks again, until the listener returns zero or less or no listener
     * is set. Then onConnected is posted. For example, answers of 500 and then 0 give onConnected
     * about 500 ms after the first ask.
     */
    private Runnable preConnectedRunable = new Runnable() {
        public boolean needStat = false;

        @Override
        public void run() {
            long delay = mVpnListener == null ? 0 : mVpnListener.onPreConnected(mSelectedServer);
            if (delay <= 0) {
                delay = 0;
            }
            if (delay == 0) {
                mHandler.post(new ConnectedRunnable());
            } else {
                mHandler.postDelayed(this, delay);
            }
        }
    };

    /**
     * Reports the connected statistic once per successful connection, but not for connections
     * begun by connect(true).
     */
    private class ConnectedStatRunnable implements Runnable {
        @Override
        public void run() {
            if (mVpnListener != null) {
                if (reConnectForKill) {
                    return;
                }
                mVpnListener.onConnectedStat(mSelectedServer);
            }
        }
    }

    @Override
    public void updateByteCount(long inB, long outB, long diffInB, long diffOutB) {

    }

    @Override
    public void vpnRevoke() {
    }

    /**
     * Like the other callback runnables, it reads mVpnListener when it runs rather than when it
     * was posted. A listener cleared in between therefore gets no callback.
     */
    private class ConnectedRunnable implements Runnable {
        @Override
        public void run() {
            if (mVpnListener != null) {
                mVpnListener.onConnected(mSelectedServer);
            }
        }
    }

    private class ConnectingRunnable implements Runnable {

        @Override
        public void run() {
            if (mVpnListener != null) {
                mVpnListener.onConnecting(mSelectedServer);
            }
        }

    }


    /**
     * Checks consent again on the main thread. If it was granted in the meantime, prepare returns
     * null and nothing is reported.
     */
    private class AuthRunnable implements Runnable {

        @Override
        public void run() {

            Intent intent = ACVpnService.prepare(mContext);
            if (intent == null) {
                return;
            }
            if (mVpnListener != null) {
                mVpnListener.onAuth(intent);
            }
        }
    }

    private class DisconnectedRunnable implements Runnable {
        @Override
        public void run() {
            if (mVpnListener != null) {
                mVpnListener.onDisconnected(mSelectedServer);
            }
        }
    }

    private class ErrorRunnable implements Runnable {
        private int error;

        ErrorRunnable(int error) {
            this.error = error;
        }

        @Override
        public void run() {
            if (mVpnListener != null) {
                mVpnListener.onError(error, "error");
            }
        }
    }

    /**
     * connStatus follows the service broadcasts: 2 after a connecting status, 8 after the
     * connected status, and 0 after a disconnect has been handled. disconnectedImpl uses it to
     * react only once per connection.
     */
    private class ConnectReceiver extends BroadcastReceiver {

        private int connStatus = 0;
        private long connStartTime = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as 0 and is handled as a disconnect.
            int currentStatus = intent.getIntExtra("status", 0);
            if (currentStatus == 2) {
                connStatus = 2;
                connStartTime = System.currentTimeMillis();
            } else if (currentStatus == 8) {
                connectSucImpl();
            } else if (currentStatus == 0 || currentStatus == 11) {
                BLog.d("vpnLink", "onReceive currentStatus = %d", currentStatus);
                disconnectedImpl(context);
            }
        }

        /**
         * The pending pre-connected run is removed before it is posted again. Repeated connected
         * broadcasts therefore restart the delay loop instead of running two loops side by side.
         */
        private void connectSucImpl() {
            if (connStatus != 8) {
                connStatus = 8;
            }
            mHandler.removeCallbacks(preConnectedRunable);
            mHandler.post(preConnectedRunable);
            mHandler.post(new ConnectedStatRunnable());
        }

        /**
         * Returns at once when already at 0, so repeated disconnect broadcasts report only once.
         * Because of the short-circuit, onReconnect is asked only while still connecting (state 2)
         * with a listener set. If it returns true, the state is reset without onDisconnected and
         * without scheduling a shutdown. A drop from the connected state always reports.
         */
        private void disconnectedImpl(Context context) {
            if (connStatus == 0) {
                BLog.d("vpnLink", "disconnectedImpl  multi call return");
                return;
            }
            BLog.d("vpnLink", "disconnectedImpl");
            if (connStatus == 8 || mVpnListener == null || !mVpnListener.onReconnect()) {
                if (connStatus != 0) {
                    connStatus = 0;
                    mHandler.post(new DisconnectedRunnable());
                    // stop the idle service after a delay unless it reconnects first
                    mHandler.removeCallbacks(shutdownServiceRunnable);
                    mHandler.postDelayed(shutdownServiceRunnable, DELAY_TO_SHUTDOWN_VPN_SERVICE);
                }
            } else {
                connStatus = 0;
            }
        }
    }

    /**
     * Milliseconds that an idle service is allowed to live after a disconnect before
     * shutdownServiceRunnable stops it.
     */
    private static final int DELAY_TO_SHUTDOWN_VPN_SERVICE = 10000;
}
