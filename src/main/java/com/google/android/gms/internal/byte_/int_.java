package com.google.android.gms.internal.byte_;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for the billing service; the order of parameters mirrors the order the proxy
 * writes them into the parcel.
 */
public interface int_ extends IInterface {
    Bundle do__7(int i, String str, String str2, Bundle bundle) throws RemoteException;

    Bundle do__6(int i, String str, String str2, String str3, String str4, Bundle bundle) throws RemoteException;

    Bundle do__11(int i, String str, String str2, String str3, String str4) throws RemoteException;

    Bundle do__10(int i, String str, String str2, String str3, Bundle bundle) throws RemoteException;

    Bundle do__9(int i, String str, String str2, String str3) throws RemoteException;

    Bundle do__8(int i, String str, String str2, Bundle bundle, Bundle bundle2) throws RemoteException;

    int int__3(int i, String str, String str2) throws RemoteException;
}
