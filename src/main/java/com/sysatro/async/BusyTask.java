/*
 * Describes one unit of work for the async executor. It holds the work itself (a Runnable, a
 * BackgroundTask or callables), its thread policy, grouping mode, parallel limit, timeout, id and
 * an optional lifecycle. Tasks are made through BusyTaskBuilder, whose setters check and normalize
 * values before build() copies them in, and toBuilder() goes the other way to derive a variant.
 * Ids come from one shared atomic counter, with 0 reserved to mean unset. The stage only moves
 * forward through advanceStage, which at stage 2 wraps the lifecycle's transition listener and
 * registers the lifecycle with ContextRegistry, and at stage 7 unregisters it.
 */
package com.sysatro.async;

import com.sysatro.lifecycle.ContextRegistry;
import com.sysatro.lifecycle.Lifecycle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class BusyTask {
    /**
     * Shared entry point for drawing fresh ids from the same counter that auto-assigns ids in the
     * constructor.
     */
    public static final BusyTask.TaskIdFactory ID_FACTORY = new BusyTask.TaskIdFactory((DefaultConstructorMarker) null);
    private static final AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * A second name for idCounter, not a separate counter: constructor auto-ids and
     * TaskIdFactory.nextId advance the same sequence, so they do not collide until the int wraps.
     */
    private static final AtomicInteger defaultTaskIds = idCounter;
    private final boolean coalescing;
    private final int priority;
    private final boolean blocking;
    private final Collection<Callable<?>> callables;
    private final BusyTask.ExecPolicy taskType;
    private final BackgroundTask<?, ?, ?> asyncWork;
    private final boolean serial;
    private final boolean typeUnset;
    private final int msgCode;
    private final BusyTask.GroupMode msgType;
    private final int maxParallel;
    private final Lifecycle stateMachine;
    private final Function1<Integer, Unit> stageCallback;
    /**
     * The only work field that can change after build; asyncWork and callables stay fixed.
     */
    private Runnable runnable;
    private final long timeoutMillis;

    private int taskId;
    /**
     * Guarded by this; only advanceStage writes it, and only to a higher value.
     */
    private int stage;
    private final String name;

    private BusyTask(BusyTaskBuilder builder) {
        // Tasks start at stage 1, so the first accepted advanceStage target must be 2 or more.
        this.stage = 1;
        this.priority = builder.getPriority();
        this.runnable = builder.getRunnable();
        this.asyncWork = builder.getAsyncWork();
        this.callables = builder.getCallables();
        this.timeoutMillis = builder.getTimeoutMillis();
        this.blocking = builder.isBlocking();
        this.serial = builder.isSerial();
        this.coalescing = builder.isCoalescing();
        this.taskType = builder.getTaskType();
        this.typeUnset = builder.isTypeUnset();
        this.msgCode = builder.getMsgCode();
        this.msgType = builder.getMsgType();
        this.maxParallel = builder.getMaxParallel();
        this.stateMachine = builder.getStateMachine();
        this.name = builder.getName();
        this.stageCallback = builder.getStageCallback();
        this.taskId = builder.getTaskId();
        // An id of 0 means none was set, so the task takes the next value from the shared counter;
        // for example, with the counter at 41 the task gets 42.
        if (this.taskId == 0) {
            this.taskId = defaultTaskIds.incrementAndGet();
        }

        if (this.taskId == 0) {
            this.taskId = defaultTaskIds.incrementAndGet();
        }

    }

    public static final AtomicInteger getIdCounter() {
        return idCounter;
    }

    public final int getPriority() {
        return priority;
    }

    public final Runnable getRunnable() {
        return runnable;
    }


    public final void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public final BackgroundTask<?, ?, ?> getAsyncWork() {
        return asyncWork;
    }

    public final long getTimeoutMillis() {
        return timeoutMillis;
    }

    public final boolean isBlocking() {
        return blocking;
    }

    public final boolean isSerial() {
        return serial;
    }

    public final boolean isCoalescing() {
        return coalescing;
    }

    public final ExecPolicy getTaskType() {
        return taskType;
    }

    public final boolean isTypeUnset() {
        return typeUnset;
    }

    public final int getMsgCode() {
        return msgCode;
    }

    public final GroupMode getMsgType() {
        return msgType;
    }

    public final int getMaxParallel() {
        return maxParallel;
    }

    public final int getTaskId() {
        return taskId;
    }

    public final Lifecycle getStateMachine() {
        return stateMachine;
    }

    public final String getName() {
        return name;
    }

    public final Function1<Integer, Unit> getStageCallback() {
        return stageCallback;
    }

    /**
     * Moves the stage forward and runs its side effects, returning true only if this call's target
     * is still the current stage afterwards. For example, at stage 1 advanceStage(2) returns true,
     * and a repeated advanceStage(2) or a later advanceStage(1) returns false with no side
     * effects.
     */
    public final boolean advanceStage(int targetStage) {
        synchronized (this) {
            // Because equal or lower targets are rejected under the lock, each stage value is
            // entered at most once, so the lifecycle hook below is installed at most once per
            // task.
            if (targetStage <= this.stage) {
                return false;
            } else {
                this.stage = targetStage;
            }
        }

        // Lifecycle work runs after the lock is released, so listener and registry calls here do
        // not run while holding this task's monitor.
        Lifecycle stateMachine = this.stateMachine;
        if (stateMachine != null) {
            if (targetStage == 2) {
                // The current listener is captured so that the new one chains to it instead of
                // replacing it.
                Function3<Lifecycle.LifecycleEvent, Lifecycle.ContextKind, Lifecycle.ContextKind, Unit> previousListener = stateMachine.getTransitionListener();
                // every lifecycle transition redispatches this task, then chains to the earlier listener
                Function3<Lifecycle.LifecycleEvent, Lifecycle.ContextKind, Lifecycle.ContextKind, Unit> listener = (event, oldState, newState) -> {
                    // A null event or state makes the listener throw before it dispatches
                    // anything.
                    Intrinsics.checkNotNullParameter(event, "event");
                    Intrinsics.checkNotNullParameter(oldState, "oldState");
                    Intrinsics.checkNotNullParameter(newState, "newState");
                    BusyManager.INSTANCE.dispatch(BusyTask.this.getTaskId());
                    if (previousListener != null) {
                        previousListener.invoke(event, oldState, newState);
                    }
                    return Unit.INSTANCE;
                };
                stateMachine.setTransitionListener((Function3) listener);
                ContextRegistry.INSTANCE.observe(stateMachine);
            } else if (targetStage == 7) {
                // Only the registration is undone; the wrapped listener stays set on the
                // lifecycle.
                ContextRegistry.INSTANCE.unobserve(stateMachine);
            }
        }

        // This re-read is made without the lock. If another thread advanced the stage further in
        // the meantime, this call returns false and skips the callback, which the later call runs
        // for its own stage.
        if (targetStage == this.stage) {
            Function1<Integer, Unit> callback = this.stageCallback;
            if (callback != null) {
                callback.invoke(targetStage);
            }

            return true;
        } else {
            return false;
        }
    }


    /**
     * Synchronized so that readers see the latest value written by advanceStage.
     */
    public final int getStage() {
        synchronized (this) {
            return this.stage;
        }
    }

    /**
     * 0 stands for no code, and the builder refuses to set it.
     */
    public final boolean hasMsgCode() {
        return msgCode != 0;
    }

    /**
     * Starts a builder from this task's settings; the copying constructor decides which fields
     * carry over.
     */
    public final BusyTask.BusyTaskBuilder toBuilder() {
        return new BusyTask.BusyTaskBuilder(this);
    }

    public BusyTask(BusyTaskBuilder builder, DefaultConstructorMarker marker) {
        this(builder);
    }

    /**
     * Thread policy a task asks for. The builder defaults to LIGHT and marks it unset until
     * setTaskType is called.
     */
    public enum ExecPolicy {
        LIGHT,
        MEDIUM,
        HEAVY,
        LOGIC,
        MAIN;

    }

    /**
     * Mutable, unsynchronized settings for a BusyTask. Setters return this for chaining, and each
     * build() call makes a new task that draws its own id unless setTaskId fixed one.
     */
    public static final class BusyTaskBuilder {
        private int priority;
        private Runnable runnable;
        private BackgroundTask<?, ?, ?> asyncWork;
        private Collection<? extends Callable<?>> callables;
        private long timeoutMillis;
        private boolean blocking;
        private boolean serial;
        private boolean coalescing;
        private ExecPolicy taskType;
        private boolean typeUnset;
        private int msgCode;
        private GroupMode msgType;
        private int maxParallel;
        private int taskId;
        private Lifecycle stateMachine;
        private String name;
        private Function1<? super Integer, Unit> stageCallback;

        public final int getPriority() {
            return priority;
        }

        public final Runnable getRunnable() {
            return runnable;
        }

        public final BackgroundTask<?, ?, ?> getAsyncWork() {
            return asyncWork;
        }

        /**
         * The cast drops the wildcard. The builder has no setter for callables, and both work
         * setters clear them.
         */
        public final Collection<Callable<?>> getCallables() {
            return (Collection) callables;
        }

        public final long getTimeoutMillis() {
            return timeoutMillis;
        }

        public final boolean isBlocking() {
            return blocking;
        }

        public final boolean isSerial() {
            return serial;
        }

        public final boolean isCoalescing() {
            return coalescing;
        }

        public final ExecPolicy getTaskType() {
            return taskType;
        }

        public final boolean isTypeUnset() {
            return typeUnset;
        }

        public final int getMsgCode() {
            return msgCode;
        }

        public final GroupMode getMsgType() {
            return msgType;
        }

        public final int getMaxParallel() {
            return maxParallel;
        }

        public final int getTaskId() {
            return taskId;
        }

        public final Lifecycle getStateMachine() {
            return stateMachine;
        }

        public final String getName() {
            return name;
        }

        public final Function1<Integer, Unit> getStageCallback() {
            return (Function1) stageCallback;
        }

        /**
         * Defaults are LIGHT with typeUnset true, GROUP mode and no parallel limit; numeric fields
         * start at 0, so taskId 0 asks for an auto id.
         */
        public BusyTaskBuilder() {
            this.taskType = BusyTask.ExecPolicy.LIGHT;
            this.typeUnset = true;
            this.msgType = BusyTask.GroupMode.GROUP;
            this.maxParallel = Integer.MAX_VALUE;
        }

        /**
         * Copies settings but not the runnable, async work, callables or task id, so a task built
         * from it needs new work and gets a fresh id unless setTaskId is called.
         */
        public BusyTaskBuilder(BusyTask task) {
            Intrinsics.checkNotNullParameter(task, "task");

            this.taskType = ExecPolicy.LIGHT;
            this.typeUnset = true;
            this.msgType = BusyTask.GroupMode.GROUP;
            this.maxParallel = Integer.MAX_VALUE;
            this.priority = task.getPriority();
            this.timeoutMillis = task.getTimeoutMillis();
            this.blocking = task.isBlocking();
            this.serial = task.isSerial();
            this.coalescing = task.isCoalescing();
            this.taskType = task.getTaskType();
            this.typeUnset = task.isTypeUnset();
            this.msgCode = task.getMsgCode();
            this.msgType = task.getMsgType();
            this.maxParallel = task.getMaxParallel();
            this.name = task.getName();
            this.stageCallback = (Function1) task.getStageCallback();
            // The lifecycle goes through copy() instead of being shared by reference; without a
            // lifecycle the field stays null.
            if (task.getStateMachine() != null) {
                this.stateMachine = task.getStateMachine().copy();
            }

        }

        /**
         * A negative timeout throws, and 0 keeps whatever timeout was set before instead of
         * clearing it. For example, setTimeout(2, SECONDS) stores 2000, and TimeUnit.toMillis
         * saturates at Long.MAX_VALUE on overflow.
         */
        public final BusyTaskBuilder setTimeout(long timeout, TimeUnit timeUnit) {
            Intrinsics.checkNotNullParameter(timeUnit, "timeUnit");
            if (timeout < 0L) {
                throw new IllegalArgumentException("time < 0: " + timeout);
            } else {
                if (timeout > 0L) {
                    this.timeoutMillis = timeUnit.toMillis(timeout);
                }
                return this;
            }
        }

        public final BusyTaskBuilder setBlocking(boolean blocking) {
            this.blocking = blocking;
            return this;
        }

        public final BusyTaskBuilder makeBlocking() {
            return this.setBlocking(true);
        }

        /**
         * The work sources exclude each other: setting a runnable clears async work and callables,
         * setAsyncWork does the reverse, and the last call wins.
         */
        public final BusyTaskBuilder setRunnable(Runnable runnable) {
            Intrinsics.checkNotNullParameter(runnable, "runnable");
            this.runnable = runnable;
            this.asyncWork = null;
            this.callables = null;
            return this;
        }

        /**
         * Wraps the lambda so that it follows the same path as setRunnable.
         */
        public final BusyTaskBuilder setAction(Function0<Unit> r) {
            Intrinsics.checkNotNullParameter(r, "r");
            return this.setRunnable(new TaskActionRunnable(r));
        }

        public final BusyTaskBuilder setAsyncWork(BackgroundTask<?, ?, ?> asyncTask) {
            Intrinsics.checkNotNullParameter(asyncTask, "asyncTask");
            this.asyncWork = asyncTask;
            this.runnable = null;
            this.callables = null;
            return this;
        }

        public final BusyTaskBuilder mainThread() {
            return this.setTaskType(BusyTask.ExecPolicy.MAIN);
        }

        public final BusyTaskBuilder lightThread() {
            return this.setTaskType(BusyTask.ExecPolicy.LIGHT);
        }

        public final BusyTaskBuilder mediumThread() {
            return this.setTaskType(BusyTask.ExecPolicy.MEDIUM);
        }


        /**
         * Clearing typeUnset lets an explicit LIGHT be told apart from the default.
         */
        public final BusyTaskBuilder setTaskType(ExecPolicy taskType) {
            Intrinsics.checkNotNullParameter(taskType, "taskType");
            typeUnset = false;
            this.taskType = taskType;
            return this;
        }

        /**
         * 0 is rejected because it marks a task without a code, as hasMsgCode reads it.
         */
        public final BusyTaskBuilder setMsgCode(int msgCode) {
            this.msgCode = msgCode;
            if (msgCode == 0) {
                throw new IllegalArgumentException("msgCode can't be set to 0");
            }
            return this;
        }

        public final BusyTaskBuilder setMsgType(GroupMode msgType) {
            Intrinsics.checkNotNullParameter(msgType, "msgType");

            // ALONE_EXECUTE is not stored as such; it becomes GROUP with maxParallel 1. Other
            // modes are stored and leave maxParallel as it was.
            switch (msgType) {
                case ALONE_EXECUTE:
                    this.setMaxParallel(1);
                    break;
                default: {
                    this.msgType = msgType;
                }
            }

            return this;
        }

        /**
         * Any explicit limit forces GROUP mode and is clamped to at least 1, so 0 or -5 become 1.
         * Calling it after setMsgType(ALONE_QUEUE) switches the mode back to GROUP.
         */
        public final BusyTaskBuilder setMaxParallel(int newMax) {
            this.msgType = BusyTask.GroupMode.GROUP;
            this.maxParallel = Math.max(1, newMax);
            return this;
        }

        /**
         * Passing 0 leaves id assignment to the constructor's shared counter.
         */
        public final BusyTaskBuilder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public final BusyTaskBuilder setStateMachine(Lifecycle stateMachine) {
            this.stateMachine = stateMachine;
            return this;
        }

        public final BusyTaskBuilder setStageCallback(Function1<? super Integer, Unit> cb) {
            this.stageCallback = cb;
            return this;
        }

        public final BusyTask build() {
            return new BusyTask(this);
        }

    }

    /**
     * Grouping mode stored on a task; GROUP is both the default and the mode that setMaxParallel
     * forces.
     */
    public enum GroupMode {
        GROUP,
        ALONE_EXECUTE,
        ALONE_QUEUE,
        ALONE_QUEUE_NEW,
        ALONE_LIFE;

    }

    public static final class TaskIdFactory {
        private TaskIdFactory() {
        }

        /**
         * Skips 0 so that callers do not receive the unset id: after the counter wraps from -1 to
         * 0 it is advanced once more, giving 1. The counter itself overflows silently from
         * Integer.MAX_VALUE to Integer.MIN_VALUE.
         */
        public final int nextId() {
            int id = getIdCounter().incrementAndGet();
            return id == 0 ? getIdCounter().incrementAndGet() : id;
        }

        public TaskIdFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
