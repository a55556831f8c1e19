/*
 * Abstract stub type whose static asInterface turns an IBinder into an AdvertisingIdService.
 */
package com.google.android.gms.internal.adsidentifier;

import android.os.IBinder;
import android.os.IInterface;

public abstract class QueueElement extends BinderStub implements AdvertisingIdService {

    public static AdvertisingIdService asInterface(final IBinder binder) {
        // A null binder gives null rather than a proxy.
        if (binder == null) {
            return null;
        }
        // If an object in this process is registered under the descriptor, it is returned
        // directly; otherwise calls go through a new proxy.
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (queryLocalInterface instanceof AdvertisingIdService) {
            return (AdvertisingIdService)queryLocalInterface;
        }
        return new AdvertisingIdBinderProxy(binder);
    }
}
