/*
 * Empty class that implements CredentialsApi and adds no members of its own.
 */
package com.google.android.gms.internal.credentials;

import com.google.android.gms.auth.api.credentials.CredentialsApi;

public final class CredentialsApiHolder implements CredentialsApi {
}
