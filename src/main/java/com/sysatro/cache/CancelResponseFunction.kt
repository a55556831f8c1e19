/*
 * Closes the response held in the shared reference and then always throws an IOException, so the
 * caller's fetch aborts.
 */
package com.sysatro.cache

import kotlin.jvm.internal.Ref
import okhttp3.Response
import java.io.IOException

internal class CancelResponseFunction constructor(
    private val response: Ref.ObjectRef<Response>
) : () -> Nothing {

    override fun invoke(): Nothing {
        ImageUtils.closeQuietly(response.element)
        throw IOException("Canceled")
    }
}
