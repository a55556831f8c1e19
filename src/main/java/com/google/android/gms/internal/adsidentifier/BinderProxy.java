package com.google.android.gms.internal.adsidentifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Shared base for the proxies. It holds the remote binder and the descriptor written into each
 * request.
 */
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

    /**
     * The caller owns the returned parcel and must hand it to transact, which recycles it.
     */
    protected final Parcel createParcelWithToken() {
        final Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.mDescriptor);
        return obtain;
    }

    /**
     * The request parcel is always recycled here. On success the caller owns the reply and must
     * recycle it.
     */
    protected final Parcel transact(int n, final Parcel obj) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            // Flag 0 makes this a synchronous call that blocks until the reply arrives.
            this.mBinder.transact(n, obj, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException ex) {
            // The reply is recycled before rethrowing, because the caller never receives it.
            obtain.recycle();
            throw ex;
        } finally {
            obj.recycle();
        }
    }
}
