/*
 * Tracks whether the device is on mobile data, Wi-Fi or no network and tells listeners of each
 * change. After getInstance, init registers a connectivity receiver on the application context;
 * the receiver maps Wi-Fi and mobile states to TYPE_MOBILE, TYPE_WIFI or TYPE_NONE and calls
 * onNetworkChanged, which records the previous and current type and notifies listeners. onDestroy
 * unregisters the receiver and drops the instance, so a later getInstance needs init again.
 */
package com.norvitix.corevpn.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class NetworkManager {
	public static final int TYPE_MOBILE = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_NONE = -1;
	private static final String TAG = NetworkManager.class.getSimpleName();
	private Context mContext;
	/**
	 * -2 matches no TYPE_ value and stays until the first broadcast, so an immediate callback
	 * before then receives -2.
	 */
	private int mCurrNetworkType = -2;
	private int mPreNetworkType;
	private boolean isFirstRegister = true;
	private boolean is2G;
	private boolean isNetConnected = false;
	private ArrayList<INetworkChangeListener> listeners = new ArrayList<INetworkChangeListener>();
	private static volatile NetworkManager sInstance = null;

	private NetworkManager() {
	};

	public void addNetworkChangeListener(INetworkChangeListener listener) {
		addNetworkChangeListener(listener, false);
	}

	public void addNetworkChangeListener(INetworkChangeListener listener,
			boolean immediately) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		if (immediately && listener != null) {
			listener.onNetworkChanged(mCurrNetworkType);
		}
	}

	public void removeNetworkChangeListener(INetworkChangeListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * A listener that throws is removed from the list instead of stopping the loop.
	 */
	private void notifyNetworkChanged(int newNetwork) {
		if(listeners == null)return;
		
		for (int i = 0; i < listeners.size(); i++)
		{
			try
			{

				listeners.get(i).onNetworkChanged(newNetwork);
			}
			catch (Exception e)
			{
				listeners.remove(i);
			}
		}
	}

	public void onDestroy() {
		if (listeners != null) {
			listeners.clear();
			if (mContext != null) {
				mContext.unregisterReceiver(mNetworkStateReceiver);
			}
			sInstance = null;
		}
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		isFirstRegister = true;
		mContext.registerReceiver(mNetworkStateReceiver, filter);
	};

	public static final NetworkManager getInstance() {

		if (sInstance == null) {
			synchronized (NetworkManager.class) {
				if (sInstance == null) {
					sInstance = new NetworkManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * changeNetWorkType must run before mCurrNetworkType is overwritten so the old type becomes
	 * the previous one; after Wi-Fi then mobile, previous is 1 and current 0. The first call after
	 * init sets both to the new type and leaves isNetConnected unchanged.
	 */
	private void onNetworkChanged(int newNetwork) {
		changeNetWorkType(newNetwork);

		mCurrNetworkType = newNetwork;

		if (isFirstRegister) {
			isFirstRegister = false;
		} else {
			isNetConnected = !isNoNetwork();
		}

		switch (newNetwork) {
		case TYPE_MOBILE:
			notifyNetworkChanged(TYPE_MOBILE);
			break;
		case TYPE_WIFI:
			notifyNetworkChanged(TYPE_WIFI);
			break;
		case TYPE_NONE:
			notifyNetworkChanged(TYPE_NONE);
			break;

		default:
			break;
		}
	}

	private void changeNetWorkType(int newNetwork) {
		if (isFirstRegister) {
			mPreNetworkType = newNetwork;
			mCurrNetworkType = newNetwork;
		} else {
			mPreNetworkType = mCurrNetworkType;
		}
	}

	public int getPreNetworkType() {
		return mPreNetworkType;
	}

	public boolean isNoNetwork() {
		return mCurrNetworkType == TYPE_NONE;
	}

	/**
	 * get current network
	 */
	public int getmCurrNetworkType() {
		return mCurrNetworkType;
	}

	public void releaseResource() {
		if (listeners != null) {
			listeners.clear();
		}
	}

	// ----------------private---------------------------
	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		private NetworkInfo.State wifiState = null;
		private NetworkInfo.State mobileState = null;
		// Starts at -2 so the first state seen is reported; ConnectivityManager's mobile and Wi-Fi
		// constants are 0 and 1, matching this class's own.
		private int lastType = -2;

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectionManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// A failure reading either state drops this broadcast without changing any tracked
			// type.
			try {
				wifiState = connectionManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI) == null ? null
						: connectionManager.getNetworkInfo(
								ConnectivityManager.TYPE_WIFI).getState();
				mobileState = connectionManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null
						: connectionManager
								.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
								.getState();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Mobile wins when both are connected, and repeated mobile broadcasts are ignored
			// while lastType is mobile; CDMA, GPRS and EDGE subtypes set is2G.
			if (mobileState != null
					&& NetworkInfo.State.CONNECTED == mobileState
					&& lastType != ConnectivityManager.TYPE_MOBILE) {
				onNetworkChanged(TYPE_MOBILE);
				lastType = ConnectivityManager.TYPE_MOBILE;

				NetworkInfo info = connectionManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA
						|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
						|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
					is2G = true;
				}
			} else if (wifiState != null
					&& NetworkInfo.State.CONNECTED == wifiState) {
				// Unlike the mobile branch, this has no lastType check, so each Wi-Fi connected
				// broadcast notifies listeners again.
				onNetworkChanged(TYPE_WIFI);
				lastType = ConnectivityManager.TYPE_WIFI;
			} else if (wifiState != null
					&& NetworkInfo.State.CONNECTED != wifiState
					&& (mobileState == null
					|| NetworkInfo.State.CONNECTED != mobileState)
					&& lastType != TYPE_NONE) {
				// Reached only when Wi-Fi info exists, neither network is connected, and TYPE_NONE
				// was not the last report.
				onNetworkChanged(TYPE_NONE);
				lastType = TYPE_NONE;
			}
		}
	};

}
