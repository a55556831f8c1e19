/*
 * Supplies OkHttp's internal cache for the registry's client by calling the client's non-public
 * internalCache method. The result is stored on the registry before it is returned.
 */
package com.sysatro.cache

import okhttp3.internal.cache.InternalCache

internal object InternalCacheProvider : () -> InternalCache? {

    override fun invoke(): InternalCache? {
        return try {
            // the client's internal cache is only reachable through reflection
            val method = CacheRegistry.instance.httpClient::class.java.getDeclaredMethod("internalCache")
            method.isAccessible = true
            CacheRegistry.instance.internalCache =
                method.invoke(CacheRegistry.instance.httpClient) as InternalCache
            CacheRegistry.instance.internalCache
        } catch (e: Exception) {
            // On any failure the trace is printed and the value stored earlier, which may be null,
            // is returned instead.
            e.printStackTrace()
            CacheRegistry.instance.internalCache
        }
    }
}
