/*
 * Writes a decoded bitmap and its bytes to the registry's image cache under the given URL, as a
 * Runnable so the write can run on another thread. A null format falls back to PNG.
 */
package com.sysatro.cache

import android.graphics.Bitmap

internal class CacheWriteTask constructor(
    private val url: String,
    private val bitmap: Bitmap,
    private val format: Bitmap.CompressFormat?,
    private val bytes: ByteArray,
    private val quality: Int
) : Runnable {

    override fun run() {
        CacheRegistry.instance.imageCache.writeBitmap(
            url,
            bitmap,
            format ?: Bitmap.CompressFormat.PNG,
            bytes,
            quality
        )
    }
}
