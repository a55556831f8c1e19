/*
 * Contract for reading the advertising identifier and for reading or setting the limit-ad-tracking
 * flag; every call can throw RemoteException.
 */
package com.google.android.gms.internal.adsidentifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;

    boolean setLimitAdTrackingEnabled(final boolean p0) throws RemoteException;
}
