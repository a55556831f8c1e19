/*
 * Observes a version number produced by a subclass's query chain. Results arrive as ValueEvent
 * objects. ValueObserverUpdater, given to the superclass as the callback, records the version and
 * calls onVersionChanged. transformFlow tags each flow context with this observer under a shared
 * key so the updater can find it. getQuery builds the chain once through initQuery and reuses it.
 */
package com.sysatro.cache2;

import com.sysatro.async.BusyTask;
import com.sysatro.chain.FlowContext;
import com.sysatro.chain.FlowRequest;
import com.sysatro.chain.TaskChain;
import com.sysatro.observable.StickyFlowObserver;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ValueObserver extends StickyFlowObserver<DaoObserverRegistry.DiffResult, Unit> {
    public static final class ValueEvent extends DaoObserverRegistry.DiffResult {
        /**
         * The number that the updater copies into lastVersion.
         */
        private final long version;

        public final long getVersion() {
            return version;
        }

        public ValueEvent(long version) {
            this.version = version;
        }
    }

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * One key shared by every instance, separate from UniqueObserver's key because both are drawn
     * from the same counter.
     */
    static final int observerKey = TaskChain.Companion.nextId();
    private TaskChain<Object, Long> chain;
    private final int msgCode = BusyTask.ID_FACTORY.nextId();
    private boolean notifyWhenAdded = true;
    /**
     * Stays 0 until the first event is delivered.
     */
    private long lastVersion;

    public final boolean getNotifyWhenAdded() {
        return this.notifyWhenAdded;
    }

    public ValueObserver() {
        super(ValueObserverUpdater.INSTANCE);
    }

    // Stores this observer in the flow so the callback can hand it the result.
    @Override
    protected FlowContext<Unit> transformFlow(FlowRequest data) {
        Intrinsics.checkNotNullParameter(data, "data");
        FlowContext<Unit> flowContext = super.transformFlow(data);
        // The updater removes this entry, so each tagged context reaches this observer once.
        flowContext.put(observerKey, this);
        return flowContext;
    }

    public final TaskChain<Object, Long> getQuery() {
        TaskChain<Object, Long> taskChain;
        // There is no locking; the first call runs initQuery and later calls return that chain.
        if (this.chain != null) {
            taskChain = this.chain;
        } else {
            TaskChain<Object, Long> newChain = initQuery();
            this.chain = newChain;
            taskChain = newChain;
        }
        return taskChain;
    }

    public final long getLastVersion() {
        return this.lastVersion;
    }

    public final void setLastVersion(long version) {
        this.lastVersion = version;
    }

    public abstract TaskChain<Object, Long> initQuery();

    /**
     * Called after lastVersion is updated, so getLastVersion equals the version argument.
     */
    public abstract void onVersionChanged(long version);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
