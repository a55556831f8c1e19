package com.google.android.gms.internal.byte_;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class try_ extends Binder implements IInterface {
    /**
     * Both overrides throw a NullPointerException, so this stub cannot act as a working binder.
     */
    @Override
    public final IBinder asBinder() {
        throw null;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        throw null;
    }
}
