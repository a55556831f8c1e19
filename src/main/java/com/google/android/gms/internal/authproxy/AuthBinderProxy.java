/*
 * Base proxy that stores a target IBinder and an interface descriptor for subclasses and returns
 * the binder from asBinder.
 */
package com.google.android.gms.internal.authproxy;

import android.os.IBinder;
import android.os.IInterface;

public class AuthBinderProxy implements IInterface {
    private final IBinder mBinder;

    private final String mDescriptor;

    protected AuthBinderProxy(final IBinder mBinder, final String mDescriptor) {
        this.mBinder = mBinder;
        this.mDescriptor = mDescriptor;
    }

    public IBinder asBinder() {
        return this.mBinder;
    }
}
