/*
 * A single shared Consumer of Unit whose accept ignores its argument; SwipeAdapter subscribes it
 * to throttled avatar taps.
 */
package zentetro.norvitix.calmeto.main.details.swipe;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;

// Click handler that does nothing.
final class NoOpConsumer<T> implements Consumer<Unit>
{
    public static final NoOpConsumer instance = new NoOpConsumer();
    
    @Override
    public final void accept(final Unit unit) {
    }
}
