/*
 * Decodes a fetched image body into a BitmapValue and hands it back through the shared cell
 * reference, which the caller reads after invoke returns. For a size-limited request with an
 * oversized body, the disk cache is flushed and the registry's large-image decoder produces the
 * value. Every other body is read fully into memory and probed for bounds and MIME type. It is
 * then either decoded to a sampled bitmap or kept as raw bytes.
 */
package com.sysatro.cache

import android.graphics.BitmapFactory
import kotlin.jvm.internal.Ref
import okhttp3.Response
import okhttp3.internal.Util

internal class BodyDecoder constructor(
    private val req: Fetcher,
    private val responseBody: CachedResponseBody,
    private val holder: CacheRegistry.CacheHolder,
    private val response: Response,
    private val cell: Ref.ObjectRef<BitmapValue?>,
    private val params: CacheRegistry.DecodeParams
) : () -> Unit {

    override fun invoke() {
        // bodies over 5 MB are not decoded from memory but through decodeLargeImage
        if (req.isSizeLimited && responseBody.contentLength() > 5242880) {
            responseBody.source().setProgressListener(ProgressListener())
            Util.closeQuietly(responseBody)
            CacheRegistry.instance.imageCache.flushDisk()
            cell.element = CacheRegistry.instance.decodeLargeImage(
                params.config,
                params.maxWidth,
                params.maxHeight,
                req
            )
        } else {
            val bytes = responseBody.bytes()
            val option = BitmapFactory.Options()
            // The bounds-only pass fills outMimeType and the source dimensions that
            // computeSampleSize reads, without allocating pixels.
            ImageUtils.decodeBoundsOnly(bytes = bytes, options = option)
            if (!ImageUtils.isGifMime(option.outMimeType) && !ImageUtils.isWebpMime(option.outMimeType)) {
                val bitmap = ImageUtils.decodeBitmap(
                    bytes = bytes,
                    sampleSize = ImageUtils.computeSampleSize(
                        option,
                        maxWidth = params.maxWidth,
                        maxHeight = params.maxHeight,
                        request = req
                    ),
                    request = req,
                    options = option,
                    mineType = responseBody.contentType()?.toString()
                )
                if (bitmap != null) {
                    // When decodeBitmap returns null the cell is left untouched, so the caller
                    // sees whatever value it held before.
                    cell.element = BitmapValue.EMPTY.ofBitmap(bitmap)
                }
            } else {
                // GIF and WebP bodies are kept as raw bytes
                cell.element = BitmapValue.EMPTY.ofBytes(bytes)
            }
        }
    }
}
