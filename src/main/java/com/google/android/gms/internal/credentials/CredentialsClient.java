/*
 * GmsClient subclass for the credentials service. The constructor takes the caller's options, or
 * the defaults when none are given, sets a fresh random session id on them and stores the result.
 * Each service request then sends those options as a Bundle. The class also gives the base the
 * descriptor, start action and version value it asks for, and wraps the service IBinder in
 * CredentialsServiceProxy.
 */
package com.google.android.gms.internal.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class CredentialsClient extends GmsClient {
    private final Auth.AuthCredentialsOptions options;

    protected final Bundle getGetServiceRequestExtraArgs() {
        // The session id set in the constructor travels with every request this client makes.
        return this.options.toBundle();
    }

    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    public final int getMinApkVersion() {
        return 12800000;
    }

    protected final IInterface createServiceInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        CredentialsServiceProxy credentialsServiceProxy;
        // An in-process object is reused only if it is already a CredentialsServiceProxy; any
        // other local object is passed over and a new proxy wraps the binder. A null binder gives
        // null.
        if (queryLocalInterface instanceof CredentialsServiceProxy) {
            credentialsServiceProxy = (CredentialsServiceProxy) queryLocalInterface;
        } else {
            credentialsServiceProxy = new CredentialsServiceProxy(binder);
        }
        return credentialsServiceProxy;
    }

    public CredentialsClient(final Context context, final Looper looper, final ClientSettings clientSettings, final Auth.AuthCredentialsOptions authCredentialsOptions, final GoogleApiClient.ConnectionCallbacks connectionCallbacks, final GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 68, clientSettings, connectionCallbacks, connectionFailedListener);
        // Null options fall back to DEFAULT as the builder's starting point.
        final Auth.AuthCredentialsOptions.Builder builder = new Auth.AuthCredentialsOptions.Builder((authCredentialsOptions == null) ? Auth.AuthCredentialsOptions.DEFAULT : authCredentialsOptions);
        // Each client instance gets a fresh random session id.
        builder.setSessionId(RandomStrings.generateRandomString());
        this.options = new Auth.AuthCredentialsOptions(builder);
    }
}
