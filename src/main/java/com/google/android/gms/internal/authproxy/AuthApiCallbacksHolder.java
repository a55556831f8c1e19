/*
 * Empty class that implements ProxyApi and adds no members of its own.
 */
package com.google.android.gms.internal.authproxy;

import com.google.android.gms.auth.api.proxy.ProxyApi;

public final class AuthApiCallbacksHolder implements ProxyApi {
}
