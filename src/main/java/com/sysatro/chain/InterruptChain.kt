/*
 * TaskChain variant whose flows are InterruptFlow contexts. Once the task is finished and the flow
 * is enabled, findNext notifies the task's listeners and stops the chain; otherwise it defers to
 * the base chain. The builder overrides only narrow the return type so chained calls keep
 * InterruptChain.
 */
package com.sysatro.chain

import com.sysatro.async.BusyTask.BusyTaskBuilder
import com.sysatro.lifecycle.Lifecycle

/**
 * 提供中断传播功能的版本
 */
class InterruptChain<T, R>(val value: T, block: (InterruptFlow<R>, T) -> R) :
    TaskChain<T, R>(block as (FlowContext<R>, T) -> R) {

    companion object {
        /**
         * Builds a chain with a null input value whose block runs with the InterruptFlow as its
         * receiver.
         */
        fun <R> create(block: InterruptFlow<R>.() -> R): InterruptChain<Any?, R> =
            InterruptChain(null) { flow, _ -> flow.block() }
    }

    class InterruptFlow<R>(data: FlowRequest) : FlowContext<R>(data) {
        private var enabled = true
        val isEnabled: Boolean get() = enabled
    }
    /**中断功能 */
    override fun findNext(flow: FlowContext<R>)
            : TaskChain<out Any?, out Any?>? = when{
                // Example: a finished task in an enabled InterruptFlow notifies its listeners and
                // returns null, so no next chain runs. An unfinished task falls through to
                // super.findNext.
                flow.task.isFinished()
                        && flow is InterruptFlow
                        && flow.isEnabled -> {
                    flow.task.notifyListener()
                    null
                }
                else -> super.findNext(flow)
            }
    override fun transformFlow(data: FlowRequest): InterruptFlow<R> = InterruptFlow(data)
    override fun onAsync(): InterruptChain<T, R> = super.onAsync() as InterruptChain<T, R>
    override fun onMain(): InterruptChain<T, R> = super.onMain() as InterruptChain<T, R>
    override fun onLogic(): InterruptChain<T, R> = super.onLogic() as InterruptChain<T, R>
    override fun onBuilder(block: (BusyTaskBuilder) -> BusyTaskBuilder): InterruptChain<T, R> =
        super.onBuilder(block) as InterruptChain<T, R>
    override fun onLifecycle(lifecycle: Lifecycle): InterruptChain<T, R> =
        super.onLifecycle(lifecycle) as InterruptChain<T, R>
    override fun onPost(): InterruptChain<T, R> = super.onPost() as InterruptChain<T, R>


}
