/*
 * A single shared Consumer of Unit with an empty accept; SwipeAdapter subscribes it to throttled
 * taps on the follow view.
 */
package zentetro.norvitix.calmeto.main.details.swipe;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;

// Click handler that does nothing.
final class TryNoOpConsumer<T> implements Consumer<Unit> {
    
    public static final TryNoOpConsumer instance;
    
    static {
        instance = new TryNoOpConsumer();
    }
    
    @Override
    public final void accept(final Unit unit) {
    }
}
