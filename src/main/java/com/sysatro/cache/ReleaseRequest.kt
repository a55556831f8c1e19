/*
 * Releases a request by cancelling the registry task under its key; it always returns null.
 */
package com.sysatro.cache

internal class ReleaseRequest constructor(private val request: Fetcher) : () -> Nothing? {

    override fun invoke(): Nothing? {
        CacheRegistry.instance.cancelTask(request.key)
        return null
    }
}
