/*
 * Turns failed requests into the best response it can find. A call is tried once. If it throws or
 * fails and the request is tagged with a Fetcher, a NETWORK_FIRST fetcher gets one forced network
 * retry, and qualifying cache policies get a cache attempt. Each successful fallback replaces the
 * earlier result, which is closed. When no response exists at all, a synthetic 504 with an empty
 * body and the caught exception text is returned instead of throwing.
 */
package com.sysatro.cache

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.Util
import okhttp3.internal.http.HttpDate
import java.util.Date
import java.util.concurrent.TimeUnit

internal object StaleResponseInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var result: Response? = null
        var message = "no response data!"
        try {
            result = chain.proceed(request)
        } catch (e: Throwable) {
            // The exception is swallowed and only its text is kept, so the fallbacks below still
            // run.
            message = e.toString()
        }
        if ((result == null || !result.isSuccessful) && request.tag() is Fetcher) {
            val fetcher = request.tag() as Fetcher
            if (fetcher.cachePolicy == Fetcher.CachePolicy.NETWORK_FIRST) {
                // a failed network retry keeps the first response
                try {
                    val networkResponse: Response? = chain.proceed(
                        request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()
                    )
                    if (networkResponse != null && networkResponse.isSuccessful) {
                        ImageUtils.closeQuietly(result)
                        result = networkResponse
                    } else {
                        ImageUtils.closeQuietly(networkResponse)
                    }
                } catch (e: Throwable) {
                }
            }
            if (result == null || !result.isSuccessful) {
                var cacheRequest: Request? = null
                // allowStale with CACHE_FIRST or CACHE_ONLY forces the cache regardless of age.
                // Otherwise a size-limited CACHE_ONLY fetcher asks only-if-cached, bounded by
                // maxAgeSeconds when non-negative, so 60 accepts a stored copy up to 60 s old.
                if (fetcher.allowStale &&
                    (fetcher.cachePolicy == Fetcher.CachePolicy.CACHE_FIRST ||
                            fetcher.cachePolicy == Fetcher.CachePolicy.CACHE_ONLY)
                ) {
                    cacheRequest = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
                } else if (fetcher.isSizeLimited && fetcher.cachePolicy == Fetcher.CachePolicy.CACHE_ONLY) {
                    val c = CacheControl.Builder().apply {
                        if (fetcher.maxAgeSeconds >= 0) maxAge(fetcher.maxAgeSeconds, TimeUnit.SECONDS)
                        onlyIfCached()
                    }.build()
                    cacheRequest = request.newBuilder().cacheControl(c).build()
                }
                if (cacheRequest != null) {
                    // An unsuccessful cache answer leaves the earlier result in place.
                    val cacheResponse: Response? = chain.proceed(cacheRequest)
                    if (cacheResponse != null && cacheResponse.isSuccessful) {
                        ImageUtils.closeQuietly(result)
                        result = cacheResponse
                    }
                }
            }
        }

        // A non-null result is returned even when unsuccessful; the synthetic 504 is built only
        // when no response object exists.
        if (result != null) return result
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .header("Date", HttpDate.format(Date()))
            .sentRequestAtMillis(System.currentTimeMillis())
            .receivedResponseAtMillis(System.currentTimeMillis())
            .body(Util.EMPTY_RESPONSE)
            .code(504)
            .message(message)
            .build()
    }
}
