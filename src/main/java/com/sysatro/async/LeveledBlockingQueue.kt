/*
 * Holds tasks in one priority queue per level and hands them to worker threads only while the
 * running count for the task's weight is below the adapter's capacity for that weight. Offer
 * routes each element to the level the adapter gives for its weight and may signal one parked
 * worker. Take and timed poll first release the count for the thread's previous task, then remove
 * the best eligible head across levels, bump its weight counter and record it as the thread's
 * policy. Parked workers wait on per-thread conditions of the single lock, which guards the
 * levels, the waiters and every count change.
 */
package com.sysatro.async

import android.util.SparseArray
import com.sysatro.async.BusyTask.ExecPolicy as TaskWeight
import java.lang.StringBuffer
import java.util.AbstractQueue
import java.util.NoSuchElementException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class LeveledBlockingQueue<E : QueueElement<*>>(
private val adapter: LevelAdapter
) : AbstractQueue<E>(), BlockingQueue<E> {

/**
 * Supplies the fixed number of levels, read once when the level list is built, plus the level
 * index and running-task capacity for each weight.
 */
abstract class LevelAdapter {
    abstract fun getLevelCount(): Int
    abstract fun getCapacity(weight: TaskWeight): Int
    abstract fun getLevelIndex(weight: TaskWeight): Int
}

class Waiter(
    val priority: Int,
    val condition: Condition
) : Comparable<Waiter> {
    /**
     * Smaller priorities sort first, so the waiters queue signals the lowest thread index first;
     * for example waiters with priorities 1 and 3 wake 1 first.
     */
    override fun compareTo(other: Waiter): Int = priority - other.priority
}

/**
 * Index i holds the elements whose weight maps to level i, each ordered by its own priority queue.
 */
private val levels: List<PriorityBlockingQueue<E>> = List(adapter.getLevelCount()) { PriorityBlockingQueue<E>() }

// Worker threads parked in take()/poll(timeout), ordered by priority
private val waiters = PriorityBlockingQueue<Waiter>()
// Waiters that have been signalled but have not woken up yet
private val waitersByPriority = SparseArray<Waiter>()
/**
 * Every condition in this class is created from this lock, so waiting and signalling must happen
 * while it is held.
 */
private val lock = ReentrantLock()

// Number of running tasks per weight
private val lightCount = AtomicInteger(0)
private val mediumCount = AtomicInteger(0)
private val heavyCount = AtomicInteger(0)

/**
 * No bound exists, so put and timed offer never block.
 */
override fun remainingCapacity(): Int = Int.MAX_VALUE

override fun offer(e: E): Boolean {
    lock.withLock {
        val level = adapter.getLevelIndex(e.getWeight())
        // A weight mapped outside 0 until getLevelCount throws IllegalStateException while the
        // lock is held, and the element is not stored.
        check(level in 0 until adapter.getLevelCount()) { "index $level out of 0..${adapter.getLevelCount() - 1}" }
        levels[level].offer(e)
        // When the weight is already at capacity no worker could take this element, so nobody is
        // woken; it waits until a running task of that weight finishes.
        if (!hasCapacity(e.getWeight())) return true
        // A cancelable worker thread will pick the task up itself, so no waiter is woken
        val thread = Thread.currentThread() as? BusyManager.BusyWorkerThread
        if (thread?.cancelable != true) {
            waiters.poll()?.let {
                // The signalled waiter has already left the waiters queue, so canStart no longer
                // counts it as idle.
                waitersByPriority.put(it.priority, it)
                it.condition.signal()
            }
        }
    }
    return true
}

override fun offer(e: E, timeout: Long, unit: TimeUnit?): Boolean {
    return offer(e)
}

// Removes the best head among the levels whose weight still has free capacity
private fun pollEligible(): E? {
    var best: E? = null
    var bestLevel = -1
    levels.forEachIndexed { level, queue ->
        queue.peek()?.takeIf { hasCapacity(it.getWeight()) }?.let {
            val current = best
            // A negative comparePriority means the new head goes first; on a tie the earlier level
            // wins. For example, if level 0 has a LIGHT head and level 1 a better HEAVY head while
            // the heavy count equals its capacity, the LIGHT head is returned.
            if (current == null || it.comparePriority(current) < 0) {
                best = it
                bestLevel = level
            }
        }
    }
    // Only the chosen level is polled, so heads of full weights stay queued.
    return if (bestLevel >= 0) levels[bestLevel].poll() else null
}

override fun poll(): E? {
    lock.withLock {
        return pollEligible()
    }
}

override fun poll(timeout: Long, unit: TimeUnit): E? {
    val thread = Thread.currentThread() as? BusyManager.BusyWorkerThread ?: return null
    var remaining = unit.toNanos(timeout)
    lock.lockInterruptibly()
    try {
        // A worker calling in again means its previous task ended, so that weight's running count
        // is released before any new task is chosen.
        thread.policy?.let {
            decrementCount(it)
            thread.policy = null
        }
        val waiter = waiterFor(thread)
        var candidate: E? = null
        while (true) {
            candidate = pollEligible() ?: candidate
            if (candidate != null || remaining <= 0) break
            waiters.put(waiter)
            // awaitNanos returns the time left, so a wake-up with time still left loops to retry,
            // while zero or less ends the wait on the next pass.
            remaining = waiter.condition.awaitNanos(remaining)
            // The waiter may already have been removed by offer; removing it again is harmless and
            // makes sure a timed-out or spurious wake leaves no stale entry.
            waiters.remove(waiter)
            waitersByPriority.remove(waiter.priority)
        }
        return if (candidate != null) {
            incrementCount(candidate.getWeight())
            thread.policy = candidate.getWeight()
            candidate
        } else null
    } finally {
        lock.unlock()
    }
}

/**
 * Iterates a copy taken at creation, so later queue changes are not seen; remove deletes the last
 * returned element from the live levels.
 */
inner class SnapshotIterator(private val array: Array<Any?>) : MutableIterator<E> {
    private var cursor = 0
    private var lastReturnedIndex = -1

    override fun hasNext(): Boolean = cursor < array.size

    override fun next(): E {
        if (cursor >= array.size) throw NoSuchElementException()
        lastReturnedIndex = cursor++
        @Suppress("UNCHECKED_CAST")
        return array[lastReturnedIndex] as E
    }

    override fun remove() {
        // Calling remove twice, or before next, throws because the index is reset to -1 after each
        // removal.
        if (lastReturnedIndex < 0) throw IllegalStateException()
        removeElement(array[lastReturnedIndex])
        lastReturnedIndex = -1
    }
}

@Suppress("UNCHECKED_CAST")
private fun removeElement(element: Any?) {
    remove(element as E)
}

override fun iterator(): MutableIterator<E> {
    val total = size
    val list = ArrayList<Any?>(total)
    // Elements come level by level, each in its priority queue's array order, which is not
    // necessarily sorted.
    levels.forEach { list.addAll(it.toArray()) }
    return SnapshotIterator(list.toArray())
}

override val size: Int
    get() = lock.withLock { levels.fold(0) { acc, queue -> acc + queue.size } }

override fun drainTo(c: MutableCollection<in E>): Int {
    return drainTo(c, Int.MAX_VALUE)
}

override fun drainTo(c: MutableCollection<in E>, maxElements: Int): Int {
    if (c === this) throw IllegalArgumentException()
    if (maxElements <= 0) return 0
    var moved = 0
    lock.withLock {
        // At most size elements are tried, and the loop stops early once no head has capacity
        // left, so fewer can be moved.
        val total = size.coerceAtMost(maxElements)
        repeat(total) {
            val next = pollEligible() ?: return@withLock
            c.add(next)
            moved++
        }
    }
    return moved
}

override fun take(): E? {
    val thread = Thread.currentThread() as? BusyManager.BusyWorkerThread ?: return null
    lock.lockInterruptibly()
    try {
        // Same release step as in the timed poll, so a worker's counts stay balanced across
        // consecutive takes.
        thread.policy?.let {
            decrementCount(it)
            thread.policy = null
        }
        val waiter = waiterFor(thread)
        while (true) {
            val candidate = pollEligible()
            if (candidate != null) {
                incrementCount(candidate.getWeight())
                thread.policy = candidate.getWeight()
                return candidate
            }
            waiters.put(waiter)
            // Waits without a timeout until offer signals this worker's condition.
            waiter.condition.await()
            waiters.remove(waiter)
            waitersByPriority.remove(waiter.priority)
        }
    } finally {
        lock.unlock()
    }
}

/**
 * Each worker thread keeps one Waiter, created on first use, so its condition is reused on every
 * wait.
 */
private fun waiterFor(thread: BusyManager.BusyWorkerThread): Waiter {
    return thread.listener ?: Waiter(thread.index, lock.newCondition()).also {
        thread.listener = it
    }
}

// True when no waiter is still sleeping and the given weight has room for another task
fun canStart(level: Int, newTaskType: TaskWeight): Boolean {
    return lock.withLock {
        // Sleeping waiters are those queued but not yet signalled; any such waiter means an idle
        // worker exists, so a new thread is not started. Signalled waiters have already left the
        // queue, so for example 2 queued with 1 more signalled returns false.
        waiters.size <= 0 &&
                level < adapter.getCapacity(newTaskType) &&
                hasCapacity(newTaskType)
    }
}

/**
 * Any weight other than the three named ones shares the light counter.
 */
private fun counterFor(weight: TaskWeight): AtomicInteger {
    return when (weight) {
        TaskWeight.LIGHT -> lightCount
        TaskWeight.MEDIUM -> mediumCount
        TaskWeight.HEAVY -> heavyCount
        else -> lightCount
    }
}

private fun incrementCount(weight: TaskWeight): Int {
    return counterFor(weight).incrementAndGet()
}

private fun decrementCount(weight: TaskWeight): Int {
    return counterFor(weight).decrementAndGet()
}

/**
 * For example, with a MEDIUM capacity of 2 and two MEDIUM tasks running, this is false.
 */
private fun hasCapacity(weight: TaskWeight): Boolean {
    return counterFor(weight).get() < adapter.getCapacity(weight)
}

override fun peek(): E? {
    lock.withLock {
        // Unlike poll, capacity is ignored here, so the returned head may be one that poll would
        // skip.
        return levels.mapNotNull { it.peek() }
            .reduceOrNull { a, b -> if (b.comparePriority(a) < 0) b else a }
    }
}

override fun put(e: E) {
    offer(e)
}

override fun remove(element: E): Boolean {
    lock.withLock {
        // Only the first level holding an equal element loses one copy.
        levels.forEach { if (it.remove(element)) return true }
    }
    return false
}

override fun contains(element: E): Boolean {
    lock.withLock {
        levels.forEach { if (it.contains(element)) return true }
    }
    return false
}

override fun clear() {
    lock.withLock {
        // Only queued elements are dropped; running counts and waiters are left unchanged.
        levels.forEach { it.clear() }
    }
}

override fun toString(): String {
    val buffer = StringBuffer()
    levels.forEach { buffer.append(it.toString()) }
    return buffer.toString()
}

override fun toArray(): Array<Any> {
    val total = size
    val list = ArrayList<Any>(total)
    levels.forEach { list.addAll(it.toArray()) }
    return list.toArray()
}
}
