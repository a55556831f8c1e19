package com.sysatro.cache

import android.text.TextUtils
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal object CacheControlInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        val requestCacheControl: CacheControl = request.cacheControl()
        // OkHttp reports -1 when no max-age is set, so requests without one leave the response as
        // the server sent it.
        if (requestCacheControl.maxAgeSeconds() >= 0) {
            val respCacheControl = response.cacheControl()

            if (TextUtils.isEmpty(respCacheControl.toString())) {
                response = response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=${requestCacheControl.maxAgeSeconds()}")
                    .build()
            } else if (respCacheControl.maxAgeSeconds() < 0) {
                // When the server sent directives but no max-age, the request's value is appended,
                // so "no-transform" with a request max-age of 60 becomes "no-transform,
                // max-age=60".
                response = response.newBuilder()
                    .removeHeader("Pragma")
                    .header(
                        "Cache-Control",
                        respCacheControl.toString() + ", max-age=" + requestCacheControl.maxAgeSeconds()
                    )
                    .build()
            }
        }
        return response
    }
}
