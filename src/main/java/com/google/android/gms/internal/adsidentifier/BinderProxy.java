/*
 * Shared base for Binder proxies that holds the target IBinder and the interface descriptor.
 * Subclasses call createParcelWithToken, append arguments and then transact, which always recycles
 * the request and returns the reply for the caller to read and recycle.
 */
package com.google.android.gms.internal.adsidentifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
    private final IBinder mBinder;

    private final String mDescriptor;

    protected BinderProxy(final IBinder mBinder, final String mDescriptor) {
        this.mBinder = mBinder;
        this.mDescriptor = mDescriptor;
    }

    public IBinder asBinder() {
        return this.mBinder;
    }

    protected final Parcel createParcelWithToken() {
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.mDescriptor);
        return data;
    }

    protected final Parcel transact(int code, final Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.mBinder.transact(code, data, reply, 0);
            // Rethrows an exception the other side wrote into the reply before any result is read.
            reply.readException();
            return reply;
        } catch (RuntimeException ex) {
            // On a RuntimeException the caller never receives the reply, so it is freed here.
            reply.recycle();
            throw ex;
        } finally {
            data.recycle();
        }
    }
}
