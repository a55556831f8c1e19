/*
 * Wraps a Callable or Runnable as a FutureTask and carries the scheduling data that the submitter
 * sets: priority, weight, task id and name. comparePriority decides the order, and compareTo
 * reuses it so priority queues use the same rule: the higher priority comes first, then the lower
 * creation sequence.
 */
package com.sysatro.async;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The unit that BusyExecutor runs: a FutureTask that carries the id of its BusyTask, a weight
 * that picks its thread (MAIN, LOGIC or a worker level) and a priority; among equal priorities
 * the earlier one runs first.
 */
public class PriorityRunnable<V> extends FutureTask<V> implements QueueElement<V>, Comparable<PriorityRunnable<?>> {
    /**
     * Shared by every instance, so each PriorityRunnable gets a distinct, rising sequence when it
     * is constructed, not when it is submitted.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private final long sequence = SEQUENCE.incrementAndGet();
    /**
     * Volatile because the submitting thread sets these fields and a worker thread reads them; no
     * lock guards them.
     */
    private volatile int priority;
    private volatile BusyTask.ExecPolicy weight = BusyTask.ExecPolicy.LIGHT;
    private volatile int taskId;
    private volatile String name;

    public PriorityRunnable(Callable<V> callable) {
        super(callable);
    }

    public PriorityRunnable(Runnable runnable, V result) {
        super(runnable, result);
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final int getPriority() {
        return priority;
    }

    public final void setWeight(BusyTask.ExecPolicy weight) {
        this.weight = weight;
    }

    @Override
    public final BusyTask.ExecPolicy getWeight() {
        return weight;
    }

    public final void setId(int taskId) {
        this.taskId = taskId;
    }

    public final int getTaskId() {
        return taskId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final boolean isMainTask() {
        return weight == BusyTask.ExecPolicy.MAIN;
    }

    public final boolean isLogicTask() {
        return weight == BusyTask.ExecPolicy.LOGIC;
    }

    @Override
    public final int comparePriority(QueueElement<?> other) {
        if (!(other instanceof PriorityRunnable)) {
            return 0;
        }
        PriorityRunnable<?> that = (PriorityRunnable<?>) other;
        if (priority != that.priority) {
            // The higher priority sorts first: priority 5 against 3 gives -1, so this one runs
            // first.
            return priority > that.priority ? -1 : 1;
        }
        // Equal priorities fall back to creation order: sequence 10 against 12 gives a negative
        // result, so the older task runs first.
        return Long.compare(sequence, that.sequence);
    }

    @Override
    public final int compareTo(PriorityRunnable<?> other) {
        return comparePriority(other);
    }
}
