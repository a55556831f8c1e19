/*
 * Declares the remote calls of an in-app billing service reached through a binder. Every call
 * takes an API version and the calling package name, returns a Bundle (isBillingSupported returns
 * an int) and throws RemoteException when the binder call fails.
 */
package com.google.android.gms.internal.byte_;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /**
     * Each ExtraParams method takes the arguments of its plain counterpart plus one more Bundle.
     */
    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchasesExtraParams(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getSkuDetailsExtraParams(int apiVersion, String packageName, String type, Bundle skusBundle, Bundle extraParams) throws RemoteException;

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;
}
