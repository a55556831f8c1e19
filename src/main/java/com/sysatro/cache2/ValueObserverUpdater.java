/*
 * Delivers a flow result to the ValueObserver stored in the flow context. It removes the observer
 * under the shared key, requires a ValueEvent, records the event's version as lastVersion and then
 * calls onVersionChanged with it.
 */
package com.sysatro.cache2;

import com.sysatro.chain.FlowContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ValueObserverUpdater extends Lambda implements Function2 {
    public static final ValueObserverUpdater INSTANCE = new ValueObserverUpdater();

    ValueObserverUpdater() {
        // Arity 2 matches the two arguments of invoke.
        super(2);
    }

    @Override
    public Object invoke(Object flow, Object event) {
        update((FlowContext) flow, (DaoObserverRegistry.DiffResult) event);
        return Unit.INSTANCE;
    }

    public final void update(FlowContext<Unit> flow, DaoObserverRegistry.DiffResult param) {
        Intrinsics.checkNotNullParameter(flow, "flow");
        Intrinsics.checkNotNullParameter(param, "param");
        Object remove = flow.remove(ValueObserver.observerKey);
        // A missing or foreign entry becomes null, and the event is then ignored.
        ValueObserver valueObserver = (ValueObserver) (!(remove instanceof ValueObserver) ? null : remove);
        if (valueObserver != null) {
            // The check runs only when an observer is present; then any event other than
            // ValueEvent throws.
            if (!(param instanceof ValueObserver.ValueEvent)) {
                throw new IllegalArgumentException("_CountObserver error type=" + param);
            }
            // The version is saved before notifying, so the observer can read it from either
            // source.
            valueObserver.setLastVersion(((ValueObserver.ValueEvent) param).getVersion());
            valueObserver.onVersionChanged(((ValueObserver.ValueEvent) param).getVersion());
        }
    }
}
