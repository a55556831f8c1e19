/*
 * Placeholder Binder base whose asBinder and onTransact both throw NoSuchMethodError, so any use
 * of it as a live service fails at once.
 */
package com.google.android.gms.internal.adsidentifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {
    public IBinder asBinder() {
        throw new NoSuchMethodError();
    }

    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        throw new NoSuchMethodError();
    }

    private static StubMarker stubCache;
}
