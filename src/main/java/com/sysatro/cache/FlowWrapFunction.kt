/*
 * Discards the task builder it is given and returns a new one that the registry creates for the
 * request, which must be a Fetcher.
 */
package com.sysatro.cache

import com.sysatro.async.BusyTaskBuilder

internal class FlowWrapFunction constructor(private val boxRequest: FlowRequest) : (BusyTaskBuilder) -> BusyTaskBuilder {

    override operator fun invoke(it: BusyTaskBuilder): BusyTaskBuilder {
        return CacheRegistry.instance.createFlow(boxRequest as Fetcher)
    }
}
