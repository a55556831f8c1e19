/*
 * AuthServiceInterface implementation that ties the auth service descriptor to a given IBinder
 * through AuthBinderProxy and adds no calls of its own.
 */
package com.google.android.gms.internal.authproxy;

import android.os.IBinder;

public final class AuthServiceProxy extends AuthBinderProxy implements AuthServiceInterface {
    AuthServiceProxy(final IBinder iBinder) {
        super(iBinder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}
