/*
 * Observes a query result of type T through the sticky flow observer. A subclass supplies the
 * query chain in initQuery, and results arrive as UniqueEvent objects that carry the new value.
 * transformFlow tags each flow context with this observer under a shared key.
 * UniqueObserverUpdater, the callback given to the superclass, uses that key to find the observer,
 * store the event data as its value and call onValueChanged. A synchronized side queue lets events
 * be posted with putEvent and drained with popEvents.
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

import java.util.ArrayList;
import java.util.List;

public abstract class UniqueObserver<T> extends StickyFlowObserver<DaoObserverRegistry.DiffResult, Unit> {
    /**
     * Holds the result as an untyped Object; the updater stores it into value with no check
     * against T.
     */
    public static final class UniqueEvent extends DaoObserverRegistry.DiffResult {
        private final Object data;

        public final Object getData() {
            return this.data;
        }

        public UniqueEvent(Object data) {
            this.data = data;
        }
    }

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * One key shared by every instance, taken from the chain id counter when the class loads.
     */
    static final int observerKey = TaskChain.Companion.nextId();
    /**
     * Built by getQuery on the first call and reused afterward.
     */
    private TaskChain<Object, T> chain;
    /**
     * Guarded by its own monitor in putEvent and popEvents.
     */
    private final ArrayList<DaoObserverRegistry.DiffResult> optionEvents = new ArrayList<>();
    private final int msgCode = BusyTask.ID_FACTORY.nextId();
    private boolean notifyWhenAdded = true;
    private T value;

    public final int getMsgCode() {
        return this.msgCode;
    }

    public final boolean getNotifyWhenAdded() {
        return this.notifyWhenAdded;
    }

    public final void putEvent(DaoObserverRegistry.DiffResult event) {
        Intrinsics.checkNotNullParameter(event, "event");
        synchronized (this.optionEvents) {
            this.optionEvents.add(event);
        }
    }

    // Returns the queued events and empties the queue.
    public final List<DaoObserverRegistry.DiffResult> popEvents() {
        List<DaoObserverRegistry.DiffResult> copy;
        synchronized (this.optionEvents) {
            // Copying and clearing under one lock means a concurrent putEvent lands either in this
            // snapshot or in the next pop, so no event is lost.
            copy = new ArrayList<>(this.optionEvents);
            this.optionEvents.clear();
        }
        return copy;
    }

    public UniqueObserver() {
        // The superclass runs the shared updater singleton for every delivered result.
        super(UniqueObserverUpdater.INSTANCE);
    }

    // Stores this observer in the flow so the callback can hand it the result.
    @Override
    protected FlowContext<Unit> transformFlow(FlowRequest data) {
        Intrinsics.checkNotNullParameter(data, "data");
        FlowContext<Unit> flowContext = super.transformFlow(data);
        // The updater removes this entry, so a tagged context delivers to this observer at most
        // once.
        flowContext.put(observerKey, this);
        return flowContext;
    }

    public final TaskChain<Object, T> getQuery() {
        TaskChain<Object, T> taskChain;
        // There is no locking around this check, so the chain is created on the first call and the
        // same one is returned afterward.
        if (this.chain != null) {
            taskChain = this.chain;
        } else {
            TaskChain<Object, T> newChain = initQuery();
            this.chain = newChain;
            taskChain = newChain;
        }
        return taskChain;
    }

    public final T getValue() {
        return this.value;
    }

    public final void setValue(T t) {
        this.value = t;
    }

    /**
     * Called by the updater after value is set, so getValue here already returns the new data.
     */
    public abstract void onValueChanged(T t);

    public abstract TaskChain<Object, T> initQuery();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
