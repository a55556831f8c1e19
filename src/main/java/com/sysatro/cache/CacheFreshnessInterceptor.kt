/*
 * Answers a request from OkHttp's internal cache when a recent enough copy exists. This applies
 * only when the request is tagged with a Fetcher whose maxStaleSeconds is non-negative. Otherwise
 * the request proceeds unchanged.
 */
package com.sysatro.cache

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

internal object CacheFreshnessInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.tag() is Fetcher) {
            val fetcher = request.tag() as Fetcher
            if (fetcher.maxStaleSeconds >= 0) {
                val cache = RequestManager.requireInternalCache()
                val candidate = cache?.get(request)
                candidate?.let {
                    val cachedMillis = it.sentRequestAtMillis()
                    // Only the send time is needed, so the cached response is closed at once to
                    // release its body.
                    ImageUtils.closeQuietly(it)
                    val diff = System.currentTimeMillis() - cachedMillis
                    // maxStaleSeconds of 30 gives 30000 ms, so a copy sent 10 s ago (diff 10000)
                    // forces the cache.
                    val stale = TimeUnit.SECONDS.toMillis(fetcher.maxStaleSeconds.toLong())
                    // a cached copy younger than staleSeconds is served from the cache
                    if (Math.abs(diff) < stale) {
                        return chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build())
                    }
                }
            }
        }
        return chain.proceed(request)
    }
}
