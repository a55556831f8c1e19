/*
 * Base for credentials service proxies: createParcelWithToken starts a request headed by the
 * descriptor, and transact sends it and frees the reply without returning it, so it fits calls
 * that return nothing.
 */
package com.google.android.gms.internal.credentials;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class CredentialsBinderProxy implements IInterface {
    private final IBinder mBinder;

    private final String mDescriptor;

    protected final Parcel createParcelWithToken() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.mDescriptor);
        return data;
    }

    protected final void transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.mBinder.transact(code, data, reply, 0);
            // Surfaces an exception written by the other side; the finally block frees both
            // parcels whether or not this throws, so callers must not reuse data after transact.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    protected CredentialsBinderProxy(final IBinder mBinder, final String mDescriptor) {
        this.mBinder = mBinder;
        this.mDescriptor = mDescriptor;
    }

    public final IBinder asBinder() {
        return this.mBinder;
    }
}
