/*
 * Builds chain steps that take a Throwable as input: catchRecover passes its handler's result on,
 * while catchCancel runs the handler and then cancels the flow.
 */
package com.sysatro.chain

class CatchChain<R> private constructor(
    block: FlowContext<R>.(Throwable) -> R
) : TaskChain<Any?, R>({ flow, error ->
    flow.block(error as Throwable)
}) {

    companion object {
        fun <R> catchRecover(block: FlowContext<R>.(Throwable) -> R): CatchChain<R> = CatchChain {
            block(it)
        }

        @Suppress("UNCHECKED_CAST")
        fun <R> catchCancel(block: FlowContext<R>.(Throwable) -> Unit): CatchChain<R> = CatchChain {
            block(it)
            // cancel() on the FlowContext comes only after the handler has run, so the handler
            // still sees the error first.
            cancel()
            Any() as R
        }
    }
}
