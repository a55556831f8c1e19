package com.google.android.gms.internal.credentials;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for credentials proxies. Its transact returns no reply data, so it suits only calls without
 * a result.
 */
public class CredentialsBinderProxy implements IInterface {
    private final IBinder mBinder;

    private final String mDescriptor;

    protected final Parcel createParcelWithToken() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.mDescriptor);
        return obtain;
    }

    /**
     * Both parcels are recycled on every path, including when readException throws.
     */
    protected final void transact(int n, Parcel obtain) throws RemoteException {
        Parcel obtain2 = Parcel.obtain();
        try {
            this.mBinder.transact(n, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain.recycle();
            obtain2.recycle();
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
