/*
 * Reports transfer progress for requests tagged with a Fetcher that has a progressCallback. A
 * request with a body has that body wrapped to report upload progress. A bodiless request has its
 * response body wrapped to report download progress. Untagged requests, and those without a
 * callback, pass through unchanged.
 */
package com.sysatro.cache

import okhttp3.Interceptor
import okhttp3.Response

internal object ProgressInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val fetcher = request.tag() as? Fetcher
        val progressCallback = fetcher?.progressCallback ?: return chain.proceed(request)
        val body = request.body()
        return body?.let {
            request = request.newBuilder()
                .method(request.method(), ProgressRequestBody(it, progressCallback))
                .build()
            chain.proceed(request)
        } ?: run {
            var response = chain.proceed(request)
            // The start offset parsed from the Range header is handed to the wrapper along with
            // the callback.
            response.body()?.let { responseBody ->
                val range = ImageUtils.parseRangeStart(request.header("Range"))
                response = response.newBuilder()
                    .body(ProgressResponseBody(responseBody, progressCallback, range))
                    .build()
            }
            return response
        }
    }
}
