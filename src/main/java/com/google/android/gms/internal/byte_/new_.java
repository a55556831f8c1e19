package com.google.android.gms.internal.byte_;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class new_ implements IInterface {
    private final IBinder dlk;
    private final String aTt;

    /**
     * The caller owns the returned parcel until it is passed to goto__3, which recycles it.
     */
    protected final Parcel aGl() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.aTt);
        return obtain;
    }

    /**
     * The request parcel is always recycled. The reply is recycled only when a RuntimeException is
     * thrown; on success the caller must recycle it.
     */
    protected final Parcel goto__3(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.dlk.transact(i, parcel, obtain, 0);
            // Turns an exception written by the remote side into a thrown exception before any
            // result is read.
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    protected new_(IBinder iBinder, String str) {
        this.dlk = iBinder;
        // the descriptor argument is ignored; the billing service descriptor is always used
        this.aTt = "com.android.vending.billing.IInAppBillingService";
    }

    @Override
    public final IBinder asBinder() {
        return this.dlk;
    }
}
