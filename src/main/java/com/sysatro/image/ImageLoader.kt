package com.sysatro.image

import android.graphics.Bitmap
import com.sysatro.cache.ImageRequest
import com.sysatro.cache.RequestBuilderKt
import com.sysatro.view.ImageRequest as ViewImageRequest

/**
 * Entry point of the image loader: a request for an image url, or for a bitmap that a loader
 * makes from a value, to be loaded into an ImageView (ViewImageRequest.loadInto).
 */
object ImageLoader {

    /**
     * A null url is set on the builder as it is; this method does not check it.
     */
    fun load(url: String?): ViewImageRequest =
        ViewImageRequest(ImageRequest.Builder().also { it.url = url })

    /** The bitmap is made by loader from value and cached under a url derived from value. */
    fun <P> loadWithLoader(value: P, loader: (P) -> Bitmap): ViewImageRequest =
        ViewImageRequest(RequestBuilderKt.applyRequest(ImageRequest.Builder(), value, loader))
}
