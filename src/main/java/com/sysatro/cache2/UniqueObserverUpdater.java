/*
 * Delivers a flow result to the UniqueObserver stored in the flow context. It removes the observer
 * under the shared key, requires a UniqueEvent, saves the event's data as the value and then
 * notifies the observer.
 */
package com.sysatro.cache2;

import com.sysatro.chain.FlowContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UniqueObserverUpdater extends Lambda implements Function2 {
    public static final UniqueObserverUpdater INSTANCE = new UniqueObserverUpdater();

    UniqueObserverUpdater() {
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
        Object remove = flow.remove(UniqueObserver.observerKey);
        // A missing or foreign entry becomes null, and the event is then ignored.
        UniqueObserver uniqueObserver = (UniqueObserver) (!(remove instanceof UniqueObserver) ? null : remove);
        if (uniqueObserver != null) {
            // The type is checked only once an observer is found: a wrong event with no observer
            // passes silently, and with one it throws.
            if (!(param instanceof UniqueObserver.UniqueEvent)) {
                throw new IllegalArgumentException("_UniqueObserver error type=" + param);
            }
            // The value is stored first, so onValueChanged and getValue agree.
            uniqueObserver.setValue(((UniqueObserver.UniqueEvent) param).getData());
            uniqueObserver.onValueChanged(uniqueObserver.getValue());
        }
    }
}
