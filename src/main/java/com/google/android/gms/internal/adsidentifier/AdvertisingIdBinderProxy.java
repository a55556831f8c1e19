/*
 * Client-side proxy that turns each advertising-id call into a Binder transaction on the wrapped
 * IBinder, using BinderProxy to build a request headed by the service descriptor and to send it.
 * Each method reads one result from the reply and then recycles the reply, because transact hands
 * the reply to the caller.
 */
package com.google.android.gms.internal.adsidentifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdBinderProxy extends BinderProxy implements AdvertisingIdService {
    AdvertisingIdBinderProxy(final IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        final Parcel transact = this.transact(1, this.createParcelWithToken());
        final String string = transact.readString();
        transact.recycle();
        return string;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        final Parcel transact = this.transact(6, this.createParcelWithToken());
        // The reply's int is read as a boolean, so any nonzero value means tracking is limited.
        final boolean readBoolean = ParcelUtils.readBoolean(transact);
        transact.recycle();
        return readBoolean;
    }

    @Override
    public final boolean setLimitAdTrackingEnabled(final boolean b) throws RemoteException {
        final Parcel createParcelWithToken = this.createParcelWithToken();
        // The flag is appended after the interface token, so the other side reads the token first
        // and then one int.
        ParcelUtils.writeBoolean(createParcelWithToken, b);
        final Parcel transact = this.transact(2, createParcelWithToken);
        final boolean readBoolean = ParcelUtils.readBoolean(transact);
        transact.recycle();
        return readBoolean;
    }
}
