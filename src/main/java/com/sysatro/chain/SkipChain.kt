/*
 * A chain step whose flow can be marked resolved, so execution jumps past a registered skip target
 * instead of going to the usual next step. transformFlow gives each run a SkipFlow, flagged as
 * requested only when setNext has stored a target. findNext reads that flag and either continues
 * after the target or defers to the base logic.
 */
package com.sysatro.chain

import com.sysatro.async.BusyTask.BusyTaskBuilder
import com.sysatro.lifecycle.Lifecycle

class SkipChain<T, R>(
    block: SkipFlow<R>.(T) -> R
) : TaskChain<T, R>(block as FlowContext<R>.(T) -> R) {

    private var skipTarget: TaskChain<*, R>? = null

    override fun transformFlow(data: FlowRequest): FlowContext<R> = newSkipFlow(data)

    fun setNext(next: TaskChain<*, R>?) {
        this.skipTarget = next
    }

    protected fun newSkipFlow(data: FlowRequest): SkipFlow<R> {
        val flow = SkipFlow<R>(data)
        // Without a target, checkResolved can never set resolved, so findNext always takes the
        // base path.
        flow.setRequested(this.skipTarget != null)
        return flow
    }

    override fun findNext(flow: FlowContext<R>): TaskChain<*, *>? {
        return if (flow is SkipFlow && flow.getResolved()) {
            when {
                flow.task.isFinished -> {
                    callInterruptChain(flow.task)
                }

                flow.isCanceled -> {
                    null
                }

                // The flow is canceled here and no next step is returned.
                closed() -> {
                    flow.cancel()
                    null
                }

                else -> {
                    // Continue after the skip target, stepping over any catch chains.
                    (skipTarget?.next).let { next ->
                        var target: TaskChain<*, *>? = next
                        // Catch chains after the target are passed one at a time: target, then
                        // CatchChain, then X continues at X.
                        while (target is CatchChain) {
                            target = advanceChain(target, flow.task)
                        }
                        callNext(flow.task, target)
                    }
                }
            }
        } else {
            super.findNext(flow)
        }
    }

    /**
     * These overrides only narrow the return type by casting the base result.
     */
    override fun onAsync(): SkipChain<T, R> = super.onAsync() as SkipChain<T, R>

    override fun onMain(): SkipChain<T, R> = super.onMain() as SkipChain<T, R>

    override fun onLogic(): SkipChain<T, R> = super.onLogic() as SkipChain<T, R>

    override fun onBuilder(block: BusyTaskBuilder.() -> BusyTaskBuilder): SkipChain<T, R> =
        super.onBuilder(block) as SkipChain<T, R>

    override fun onLifecycle(lifecycle: Lifecycle): SkipChain<T, R> =
        super.onLifecycle(lifecycle) as SkipChain<T, R>

    override fun onPost(): SkipChain<T, R> = super.onPost() as SkipChain<T, R>

    class SkipFlow<R>(data: FlowRequest) : FlowContext<R>(data) {
        private var requested: Boolean = false
        private var resolved: Boolean = false

        fun setRequested(requested: Boolean) {
            this.requested = requested
        }

        fun getResolved(): Boolean = resolved

        // Once resolved is set it is never reset, so later calls keep returning true.
        fun checkResolved(): Boolean {
            if (requested) {
                resolved = true
            }
            return resolved
        }
    }

    companion object
}
