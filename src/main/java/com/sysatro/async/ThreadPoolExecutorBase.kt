package com.sysatro.async

import java.util.concurrent.BlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The worker pool under BusyExecutor. Workers take from the given queue; before running a task
 * a worker asks isRejected, and a rejected task is skipped (its owner resubmits or cancels it).
 * Threads beyond corePoolSize end after keepAliveTime without work. A new thread starts while
 * the pool is below corePoolSize, or below maximumPoolSize when a LeveledBlockingQueue says the
 * task's weight may start one.
 */
abstract class ThreadPoolExecutorBase(
    private val corePoolSize: Int,
    private val maximumPoolSize: Int,
    keepAliveTime: Long,
    unit: TimeUnit,
    private val workQueue: BlockingQueue<Runnable>,
    private val threadFactory: ThreadFactory
) {
    /**
     * Converted once; it is the poll timeout of workers above corePoolSize.
     */
    private val keepAliveNanos = unit.toNanos(keepAliveTime)
    private val workerCount = AtomicInteger(0)

    protected open fun isRejected(t: Thread, r: Runnable): Boolean = false

    protected open fun afterExecute(r: Runnable, e: Throwable?) {}

    fun execute(command: Runnable) {
        // The task is queued before any thread decision, so an existing worker takes it when no
        // thread starts.
        workQueue.offer(command)
        // Retried when another caller changed workerCount between the read and the compareAndSet.
        while (true) {
            val count = workerCount.get()
            val canStart = when {
                count < corePoolSize -> true
                count >= maximumPoolSize -> false
                else -> {
                    // Beyond corePoolSize only a LeveledBlockingQueue with a QueueElement command
                    // can grow the pool.
                    val queue = workQueue as? LeveledBlockingQueue<*>
                    val element = command as? QueueElement<*>
                    queue != null && element != null && queue.canStart(count, element.getWeight())
                }
            }
            if (!canStart) return
            // The slot is reserved before the thread starts, so concurrent calls never pass
            // maximumPoolSize.
            if (workerCount.compareAndSet(count, count + 1)) {
                threadFactory.newThread { runWorker() }.start()
                return
            }
        }
    }

    fun remove(task: Runnable): Boolean = workQueue.remove(task)

    private fun runWorker() {
        val thread = Thread.currentThread()
        while (true) {
            val task: Runnable? = try {
                if (workerCount.get() > corePoolSize) {
                    workQueue.poll(keepAliveNanos, TimeUnit.NANOSECONDS)
                } else {
                    workQueue.take()
                }
            } catch (e: InterruptedException) {
                // An interrupt is treated like an empty poll.
                null
            }
            if (task == null) {
                val count = workerCount.get()
                // Only workers above corePoolSize leave, one per successful decrement; the rest
                // wait again.
                if (count > corePoolSize && workerCount.compareAndSet(count, count - 1)) return
                continue
            }
            if (isRejected(thread, task)) continue
            var error: Throwable? = null
            // A throwing task does not end the worker; FutureTask.run keeps its own exception, so
            // PriorityRunnable failures reach afterExecute as null.
            try {
                task.run()
            } catch (e: Throwable) {
                error = e
            }
            afterExecute(task, error)
            // A cancelled task leaves its interrupt on the worker; it is cleared, as the main and
            // logic queues do, so that the next wait does not end at once and the worker does not
            // leave without releasing the slot of the task it ran (LIGHT tasks were then never run).
            Thread.interrupted()
        }
    }
}
