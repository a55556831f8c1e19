/*
 * Decides, for each call, whether a request's callback runs at once on the calling thread or is
 * wrapped in a BusyTask and handed to BusyManager. call passes the stored builder and a copy of
 * its arguments to callTask. A null result means call runs callback inline and returns 0;
 * otherwise it enqueues the task and returns the enqueue result. builder() creates the builder
 * lazily and keeps it, so settings made on it persist across calls. A FlowRequest passed as the
 * first argument is given each task that gets built.
 */
package com.sysatro.for_.request;

import com.sysatro.async.BusyManager;
import com.sysatro.async.BusyTask;
import com.sysatro.async.BusyTask.BusyTaskBuilder;
import com.sysatro.async.BusyTask.ExecPolicy;
import com.sysatro.chain.FlowRequest;
import com.sysatro.lifecycle.Lifecycle;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

abstract public class BaseRequest {
    /**
     * Null until builder() or setTaskBuilder supplies one; every call reuses it, so settings made
     * on it carry over from call to call.
     */
    private BusyTaskBuilder taskBuilder;
    /**
     * When set and a builder exists, callTask builds a task instead of running the callback
     * inline.
     */
    private boolean postTask;

    public final BusyTaskBuilder getTaskBuilder() {
        return this.taskBuilder;
    }

    public final void setTaskBuilder(BusyTaskBuilder taskBuilder) {
        this.taskBuilder = taskBuilder;
    }

    public final boolean getPostTask() {
        return this.postTask;
    }

    public final void setPostTask(boolean postTask) {
        this.postTask = postTask;
    }

    /**
     * True while no builder is stored; in that state call always runs the callback inline.
     */
    public final boolean isDefaultThread() {
        return this.taskBuilder == null;
    }

    /**
     * Stores the builder it creates, so the helpers in RequestExtensionsKt all configure this same
     * instance.
     */
    public final BusyTaskBuilder builder() {
        BusyTaskBuilder taskBuilder = this.taskBuilder;
        if (taskBuilder == null) {
            taskBuilder = new BusyTaskBuilder();
            this.taskBuilder = taskBuilder;
        }

        return taskBuilder;
    }

    /**
     * Returns a task to enqueue, or null when the callback may run right away
     * on the current thread (or when no builder is given).
     */
    public final BusyTask callTask(BusyTaskBuilder builder, final Object... args) {
        if (builder != null) {
            // Becomes the builder's action; on each run it copies the captured arguments, so the
            // callback gets its own array.
            final class TaskAction extends Lambda implements Function0 {
                final Object[] args;

                TaskAction(Object[] args) {
                    super(0);
                    this.args = args;
                }

                public final void runCallback() {
                    callback(Arrays.copyOf(args, args.length));
                }

                @Override
                public Object invoke() {
                    runCallback();
                    return Unit.INSTANCE;
                }
            }

            // The action is replaced on the shared builder even when the callback later runs
            // inline.
            builder.setAction(new TaskAction(args));
            boolean post = true;
            FlowRequest flowRequest = null;
            if (args.length != 0) {
                Object first = args[0];
                if (first instanceof FlowRequest) {
                    flowRequest = (FlowRequest)first;
                }
            }

            Lifecycle lifecycle = builder.getStateMachine();
            boolean inactive = false;
            if (lifecycle != null) {
                // The state is refreshed before the check, so a lifecycle that still is not
                // active afterwards forces the task to be posted rather than run inline.
                lifecycle.refreshState();
                inactive = !Intrinsics.areEqual(lifecycle.getCurrentState(), Lifecycle.ContextKind.LifecycleState.INITIALIZED2);
            }

            // An inactive lifecycle, postTask or a positive timeout skips this block and leaves
            // post true.
            if (!inactive && !this.postTask && builder.getTimeoutMillis() <= 0L) {
                ExecPolicy policy = builder.getTaskType();
                boolean offThread;
                // offThread is true when the caller is not on the thread the policy names; the
                // default branch, taken by LIGHT and any other policy, treats the main thread as
                // the wrong one.
                switch (policy) {
                    case MAIN:
                        offThread = !BusyManager.INSTANCE.isMainThread();
                        break;
                    case LOGIC:
                        offThread = !BusyManager.INSTANCE.isBusyLogicThread();
                        break;
                    default:
                        offThread = BusyManager.INSTANCE.isMainThread();
                        break;
                }

                if (!offThread) {
                    // In this branch MAIN and LOGIC always yield false, so only other policies
                    // with a nonzero msgCode still need posting; e.g. LIGHT on a worker thread
                    // with msgCode 5 gives true, with msgCode 0 false.
                    boolean needsPost = builder.getMsgCode() != 0
                            && (builder.getTaskType() != ExecPolicy.MAIN || !BusyManager.INSTANCE.isMainThread())
                            && (builder.getTaskType() != ExecPolicy.LOGIC || !BusyManager.INSTANCE.isBusyLogicThread());

                    if (flowRequest != null) {
                        BusyTask current = flowRequest.getComponent();
                        // a pending task of the same group and no lower priority makes posting unnecessary
                        if (current != null && needsPost) {
                            // Example: current msgCode 5 with priority 1 and builder msgCode 5
                            // with priority 2 gives false, so the callback runs inline; builder
                            // priority 0 keeps it true.
                            needsPost = !(builder.getMsgCode() == current.getMsgCode()
                                    && current.getPriority() <= builder.getPriority());
                        }
                    }

                    if (!needsPost) {
                        post = false;
                    }
                }
            }

            // The flow records the task it is now running under.
            if (post) {
                // A task is built only on this path, so the FlowRequest keeps its previous
                // component when the callback runs inline.
                BusyTask task = builder.build();
                if (flowRequest != null) {
                    flowRequest.setComponent(task);
                }
                return task;
            }
        }

        // Reached when builder is null or post was cleared; call then runs the callback itself.
        return null;
    }

    /**
     * Returns BusyManager's enqueue result for a posted task, or 0 after running the callback on
     * the calling thread.
     */
    public final int call(final Object... args) {
        final BusyTask task = callTask(taskBuilder, Arrays.copyOf(args, args.length));
        int enqueue;
        if (task != null) {
            enqueue = com.sysatro.async.BusyManager.INSTANCE.enqueue(task);
        } else {
            this.callback(Arrays.copyOf(args, args.length));
            enqueue = 0;
        }
        return enqueue;
    }

    /**
     * Receives a copy of the arguments, either inline from call or later from the task's action.
     */
    public abstract void callback(final Object... args);
}
