/*
 * Wraps a stage callback, removing the registry's busy task for its id when stage 7 is reported.
 * Every stage is then forwarded to the original listener, if one was given.
 */
package com.sysatro.cache

internal class StageListener(
    private val limitRunning: Boolean,
    private val boxRequest: Fetcher,
    private val busyTaskId: Int,
    private val oriStageListener: ((Int) -> Unit)?
) : (Int) -> Unit {
    override operator fun invoke(p1: Int) {
        // stage 7 releases the busy task
        if (p1 == 7) {
            CacheRegistry.instance.removeBusyTask(busyTaskId)
        }
        oriStageListener?.invoke(p1)

    }
}
