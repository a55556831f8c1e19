/*
 * Binder base that also serves as its own IInterface; asBinder and onTransact are declared final,
 * so subclasses cannot override how transactions are handled.
 */
package com.google.android.gms.internal.byte_;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseStub extends Binder implements IInterface {
    @Override
    public final IBinder asBinder() {
        throw null;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }
}
