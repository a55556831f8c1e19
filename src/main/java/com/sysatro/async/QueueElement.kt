package com.sysatro.async

/**
 * An element of LeveledBlockingQueue: its weight picks the level it waits in, and
 * comparePriority orders it against the heads of the other levels.
 */
interface QueueElement<V> {
    /**
     * Read by the executor to decide whether this element may start a thread.
     */
    fun getWeight(): BusyTask.ExecPolicy

    /** Negative when this element should run before the other one. */
    fun comparePriority(other: QueueElement<*>): Int
}
