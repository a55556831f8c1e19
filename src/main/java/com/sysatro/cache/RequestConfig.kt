package com.sysatro.cache

import android.content.Context

/**
 * Settings of the request and image cache engine, handed to RequestManager.configure: the cache
 * root and, under it, the http cache and bitmap cache folders with their sizes. A default
 * instance (isDefault) stands for "not configured yet"; build() gives the configured copy.
 */
class RequestConfig @JvmOverloads constructor(val context: Context?, val isDefault: Boolean = false) {

    /**
     * Falls back to an empty path when context is null or has no cache directory.
     */
    var cacheDir: String = context?.cacheDir?.absolutePath ?: ""
        private set
    var httpCacheDir: String = "/netCache"
        private set
    var bitmapCacheDir: String = "/imageCache"
        private set
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes. The L suffix makes the product a Long.
     */
    var httpCacheSize: Long = 50L * 1024 * 1024
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    var bitmapCacheSize: Long = 100L * 1024 * 1024
    var isDebug: Boolean = false

    fun setCacheRootDir(dir: String): RequestConfig = apply { cacheDir = dir }

    /** A folder under the cache root, starting with a slash. */
    fun setNetCacheDir(dir: String): RequestConfig = apply { httpCacheDir = dir }

    /** A folder under the cache root, starting with a slash. */
    fun setImageCacheDir(dir: String): RequestConfig = apply { bitmapCacheDir = dir }

    /**
     * The copy always has isDefault false, whatever this instance had.
     */
    fun build(): RequestConfig = RequestConfig(context, false).also {
        it.cacheDir = cacheDir
        it.httpCacheDir = httpCacheDir
        it.bitmapCacheDir = bitmapCacheDir
        it.httpCacheSize = httpCacheSize
        it.bitmapCacheSize = bitmapCacheSize
        it.isDebug = isDebug
    }
}
