/*
 * Keeps one process-wide cached view of connectivity: whether a network is up, whether it is
 * Wi-Fi, and a type label of "WiFi" or the mobile label from DeviceInfo.getMobileNetworkType. The
 * singleton registers a connectivity-change receiver when it is created, and that receiver
 * overwrites all three values and marks them checked. Until a broadcast arrives, each getter
 * queries ConnectivityManager on demand and uses its checked flag to decide whether to query
 * again. getNetworkType builds its label from isConnected and isWifi.
 */
package com.download.corevpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkState {

    /**
     * Created lazily by init. The receiver registered in the constructor is tied to the
     * application context.
     */
    private static NetworkState instance;

    private volatile boolean wifiConnected = false;
    /**
     * Starts optimistic: the state reads as connected until a check or a broadcast says otherwise.
     */
    private volatile boolean connected = true;
    private volatile String networkType = "others";

    /**
     * These flags record whether the matching value came from a real query or broadcast, so the
     * getters know when they can return the cached value.
     */
    private volatile boolean connectionChecked = false;
    private volatile boolean wifiChecked = false;
    private volatile boolean typeChecked = false;

    /**
     * Registers on the application context rather than the passed one, so the receiver is not tied
     * to an Activity or Service that may be destroyed.
     */
    private NetworkState(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.getApplicationContext().registerReceiver(new ConnectivityReceiver(), filter);
    }

    public static NetworkState getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * Double-checked locking keeps this to one instance, and so one receiver registration, even
     * when several threads call it at once.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (NetworkState.class) {
                if (instance == null) {
                    instance = new NetworkState(context);
                }
            }
        }
    }

    public boolean isConnected(Context context) {
        // Queries again while the value is unchecked or was last seen as disconnected. A cached
        // false is therefore always re-checked, but a cached true stays until a broadcast changes
        // it.
        if ((!this.connectionChecked) || !this.connected) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    // connectionChecked stays false on this path, so the next call tries again.
                    this.connected = false;
                } else {
                    this.connectionChecked = true;
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    this.connected = info != null && info.isConnected();
                }
            } catch (Throwable e) {
                // A failed query is treated as connected, not offline.
                this.connected = true;
            }
        }
        return this.connected;
    }

    public boolean isWifi(Context context) {
        if (this.wifiChecked) {
            return this.wifiConnected;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                this.wifiConnected = false;
            } else {
                // Once this flag is set, later calls return the cached Wi-Fi value until the
                // receiver replaces it. A missing ConnectivityManager leaves the flag false, so
                // the query is repeated.
                this.wifiChecked = true;
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                this.wifiConnected = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
            }
        } catch (Throwable e) {
            this.wifiConnected = false;
        }
        return this.wifiConnected;
    }

    public String getNetworkType(Context context) {
        if (this.typeChecked) {
            return this.networkType;
        }
        // The flag is set before computing and is never cleared, so this method computes the label
        // at most once; after that, only the receiver can change it.
        this.typeChecked = true;
        if (!isConnected(context)) {
            this.networkType = "others";
        } else if (isWifi(context)) {
            this.networkType = "WiFi";
        } else {
            // A connection that is up but not Wi-Fi takes the mobile label from DeviceInfo, which
            // is "others".
            this.networkType = DeviceInfo.getMobileNetworkType(context);
        }
        return this.networkType;
    }

    /**
     * An inner class, so it can write the enclosing instance's fields directly. It runs on the
     * main thread, and its writes go to the volatile fields that the getters read.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "android.net.conn.CONNECTIVITY_CHANGE")) {
                // Marking all three values checked first means the getters stop querying and
                // return whatever this broadcast writes.
                NetworkState.this.connectionChecked = true;
                NetworkState.this.wifiChecked = true;
                NetworkState.this.typeChecked = true;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    NetworkState.this.networkType = "others";
                    NetworkState.this.wifiConnected = false;
                    NetworkState.this.connected = false;
                    return;
                }
                try {
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null && info.isConnected()) {
                        NetworkState.this.connected = true;
                        // Wi-Fi, mobile and any other transport each set both the Wi-Fi flag and
                        // the label. Only Wi-Fi sets wifiConnected to true.
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            NetworkState.this.wifiConnected = true;
                            NetworkState.this.networkType = "WiFi";
                        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            NetworkState.this.wifiConnected = false;
                            NetworkState.this.networkType = DeviceInfo.getMobileNetworkType(context);
                        } else {
                            NetworkState.this.wifiConnected = false;
                            NetworkState.this.networkType = "others";
                        }
                    } else {
                        NetworkState.this.networkType = "others";
                        NetworkState.this.wifiConnected = false;
                        NetworkState.this.connected = false;
                    }
                } catch (SecurityException e) {
                    NetworkState.this.networkType = "others";
                    NetworkState.this.wifiConnected = false;
                    NetworkState.this.connected = true;
                }
            }
        }
    }
}
