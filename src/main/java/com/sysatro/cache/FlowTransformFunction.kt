/*
 * Ignores the incoming result and builds a flow for the request through the registry, then runs
 * it. Its outcome is passed on if it is a BaseResult, otherwise null. The request must be a
 * Fetcher or the cast throws.
 */
package com.sysatro.cache

import com.sysatro.chain.FlowContext
import com.sysatro.for_.request.BaseResult

internal class FlowTransformFunction constructor(private val boxRequest: FlowRequest) :
        (FlowContext, BaseResult?) -> BaseResult? {

    override fun invoke(
        flow: FlowContext,
        ignored: BaseResult?
    ): BaseResult? {
        return CacheRegistry.instance.runTask(CacheRegistry.instance.buildFlow(boxRequest as Fetcher)) as? BaseResult
    }
}
