/*
 * Converts a raw IBinder into an IInAppBillingService, returning the local object when one exists
 * and otherwise wrapping the binder in InAppBillingServiceProxy.
 */
package com.google.android.gms.internal.byte_;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InAppBillingServiceStub extends BaseStub implements IInAppBillingService {
    public static IInAppBillingService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Uses the same descriptor string the proxy sends, so only a matching same-process object
        // is returned.
        IInterface localInterface = binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
        if (localInterface instanceof IInAppBillingService) {
            return (IInAppBillingService) localInterface;
        }
        return new InAppBillingServiceProxy(binder);
    }
}
