/*
 * GmsClient subclass for the auth service. It gives the GmsClient base the start action, service
 * descriptor, version value and request extras it asks for, and a factory that wraps the returned
 * IBinder. The constructor throws NoSuchMethodError whenever options are passed, so callers must
 * pass null.
 */
package com.google.android.gms.internal.authproxy;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.AuthProxy;
import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class AuthServiceClient extends GmsClient {
    private final Bundle extras;

    public AuthServiceClient(final Context context, final Looper looper, final ClientSettings clientSettings,
            final AuthProxyOptions authProxyOptions, final GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            final GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 16, clientSettings, connectionCallbacks, connectionFailedListener);
        // Proxy options are not supported by this client.
        if (authProxyOptions != null) {
            throw new NoSuchMethodError();
        }
        // One Bundle is made for each client, and every getGetServiceRequestExtraArgs call returns
        // this same instance, so any change made to it lasts.
        this.extras = new Bundle();
    }

    protected final Bundle getGetServiceRequestExtraArgs() {
        return this.extras;
    }

    public final boolean requiresSignIn() {
        final ClientSettings clientSettings = this.getClientSettings();
        // Sign-in is required only when an account name is set and the settings hold at least one
        // scope for AuthProxy.API; a null or empty account name gives false whatever the scopes
        // are.
        return !TextUtils.isEmpty(clientSettings.getAccountName()) && !clientSettings.getApplicableScopes(AuthProxy.API).isEmpty();
    }

    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.service.START";
    }

    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    public final int getMinApkVersion() {
        return 12451000;
    }

    protected final IInterface createServiceInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        // The in-process object is used only if it is registered under the descriptor and
        // implements AuthServiceInterface; otherwise the binder is wrapped in AuthServiceProxy,
        // and a null binder gives null.
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        if (queryLocalInterface instanceof AuthServiceInterface) {
            return (AuthServiceInterface)queryLocalInterface;
        }
        return new AuthServiceProxy(binder);
    }
}
