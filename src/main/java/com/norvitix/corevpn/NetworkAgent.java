/*
 * Keeps a process-wide cache of whether any network is up, whether it is Wi-Fi, and a network type
 * label, refreshed by a receiver registered for connectivity broadcasts on the application
 * context. Each query method checks its own initialised flag: while that flag is false it asks
 * ConnectivityManager directly and stores the answer. Once the receiver has run, all three flags
 * are true and later queries mostly return the cached fields. getInstance creates the single
 * instance through init, so the receiver is registered once per process.
 */
package com.norvitix.corevpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 网络状态变化监听者
 *
 */
public class NetworkAgent {

    /**
     * Created once by init with double-checked locking.
     */
    private static NetworkAgent sInstance;
    private volatile boolean wifiConnected = false;
    /**
     * Starts true. isNetworkConnected re-queries whenever this is false, so a cached disconnect is
     * always rechecked, while a cached connect is trusted until the receiver changes it.
     */
    private volatile boolean networkConnected = true;
    private volatile String netType = "others";

    /**
     * Each flag means its matching field holds a real reading; the receiver sets all three, while
     * each query method sets only its own.
     */
    private volatile boolean generalNetInitialized = false;
    private volatile boolean wifiNetInitialized = false;
    private volatile boolean netTypeInitialized = false;

    private NetworkAgent(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.getApplicationContext().registerReceiver(new NetworkBroadcastReceiver(), intentFilter);
    }

    public static NetworkAgent getInstance(Context context) {
        NetworkAgent.init(context);
        return sInstance;
    }

    private class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Marks all three caches as filled before reading, so even the failure branches below
            // leave the query methods relying on these values.
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                generalNetInitialized = true;
                wifiNetInitialized = true;
                netTypeInitialized = true;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);

                if (connectivityManager == null) {
                    netType = "others";
                    wifiConnected = false;
                    networkConnected = false;
                    return;
                }

                try {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        networkConnected = true;
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            wifiConnected = true;
                            netType = "WiFi";
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            wifiConnected = false;
                            netType = StatUtils.getMobileNetWorkType(context);
                        } else {
                            wifiConnected = false;
                            netType = "others";
                        }
                    } else {
                        netType = "others";
                        wifiConnected = false;
                        networkConnected = false;
                    }
                } catch (SecurityException e) {
                    netType = "others";
                    wifiConnected = false;
                    networkConnected = true;
                }
            }
        }
    }

    /**
     * Builds the instance and its receiver only on the first call; later calls do nothing,
     * whatever context they pass.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (NetworkAgent.class) {
                if (sInstance == null) {
                    sInstance = new NetworkAgent(context);
                }
            }
        }
    }

    /**
     * Queries ConnectivityManager when no reading exists yet or the cached value is false. A
     * missing ConnectivityManager returns false without setting the flag, so the next call tries
     * again, and any exception during the query counts as connected.
     */
    public boolean isNetworkConnected(Context context) {
        if (!generalNetInitialized || !networkConnected) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    networkConnected = false;
                    return networkConnected;
                }
                generalNetInitialized = true;
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (null != networkInfo && networkInfo.isConnected()) {
                    networkConnected = true;
                } else {
                    networkConnected = false;
                }
            } catch (Throwable t) {
                networkConnected = true;
            }
        }
        return networkConnected;
    }

    /**
     * Queries only until the flag is set; afterwards only the receiver updates the value. Errors
     * count as not Wi-Fi, and an error after the flag is set leaves false cached.
     */
    public boolean isWifiConnected(Context context) {
        if (!wifiNetInitialized) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    wifiConnected = false;
                    return wifiConnected;
                }
                wifiNetInitialized = true;
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (null != networkInfo && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifiConnected = true;
                } else {
                    wifiConnected = false;
                }
            } catch (Throwable t) {
                wifiConnected = false;
            }
        }
        return wifiConnected;
    }

    /**
     * WIFI 或 移动网络名称
     */
    public String getNetType(Context context) {
        // The flag is set before the checks, so the label is worked out here once and the receiver
        // keeps it current afterwards: no connection gives "others", Wi-Fi gives "WiFi", and
        // anything else gets the mobile label.
        if (!netTypeInitialized) {
            netTypeInitialized = true;
            if (!isNetworkConnected(context)) {
                netType = "others";
            } else if (isWifiConnected(context)) {
                netType = "WiFi";
            } else {
                netType = StatUtils.getMobileNetWorkType(context);
            }
        }
        return netType;
    }
}
