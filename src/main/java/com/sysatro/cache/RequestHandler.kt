/*
 * Enqueues a chain step that runs the request's cache flow. It then configures the returned
 * request so its task builder is replaced by the one the registry creates for the same request.
 */
package com.sysatro.cache

import com.sysatro.chain.FlowContext
import com.sysatro.chain.TaskChain
import com.sysatro.for_.request.BaseRequest
import com.sysatro.request.configure

internal object RequestHandler : (FlowContext, FlowRequest) -> Nothing? {

    override fun invoke(
        flow: FlowContext,
        boxRequest: FlowRequest
    ): Nothing? {
        // The enqueue result must be a BaseRequest or the cast throws.
        val req = flow.enqueue(TaskChain(FlowTransformFunction(boxRequest))) as BaseRequest
        req.configure(FlowWrapFunction(boxRequest))
        return null
    }
}
