package com.google.android.gms.internal.byte_;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for binder proxies: holds the remote binder and builds request parcels that open with the
 * interface token.
 */
public class BaseProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    /**
     * The caller owns the returned parcel until it is passed to transactAndReadException, which
     * recycles it.
     */
    protected final Parcel obtainAndWriteInterfaceToken() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /**
     * The request parcel is always recycled. The reply is recycled only when a RuntimeException is
     * thrown; on success the caller must recycle it.
     */
    protected final Parcel transactAndReadException(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes this a blocking two-way call, so the reply is filled in before
            // transact returns.
            this.remote.transact(code, data, reply, 0);
            // Turns an exception written by the remote side into a thrown exception before any
            // result is read.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    protected BaseProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        // the descriptor argument is ignored; the billing service descriptor is always used
        this.descriptor = "com.android.vending.billing.IInAppBillingService";
    }

    @Override
    public final IBinder asBinder() {
        // Returns the remote binder, so the proxy can be handed back to binder APIs.
        return this.remote;
    }
}
