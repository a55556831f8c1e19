/*
 * Turns a ScopeProvider into a scope. The provider's last event is mapped to its end event, and
 * the lifecycle stream is filtered for that end event, by natural order when the event is
 * Comparable and by equals otherwise.
 */
package com.uber.autodispose.scope;

import com.uber.autodispose.byte_;
import com.uber.autodispose.this_;

import do_.do_.for__2;
import do_.do_.int_.case_;
import do_.do_.try__2;

import java.util.Comparator;

/** 根据 {@link ScopeProvider} 生成作用域的工具类 */
public final class AutoDispose {

  @SuppressWarnings({"unchecked", "RawTypeCheck"})
  private static final Comparator<Comparable<Object>> NATURAL_ORDER =
      (Comparator<Comparable<Object>>) Comparable::compareTo;

  /**
   * 根据 {@link ScopeProvider} 的上次事件及其对应的结束事件生成作用域.
   *
   * @param provider 作用域提供者
   * @param <E> 生命周期事件的类型
   * @return 在结束事件到来时完成的作用域
   */
  public static <E> for__2 subscribeScope(ScopeProvider<E> provider
  ) throws this_ {
    return subscribeScopeChecked(provider, true);
  }

  public static <E> for__2 subscribeScopeChecked(ScopeProvider<E> provider,
      boolean bubbleLifecycleEndExceptions
  ) throws this_ {
    E lastEvent = provider.peekLifecycle();
    ThrowingFunction<E> correspondingEvents = provider.correspondingEvents();
    // A provider that has seen no event throws OutsideScopeException before any mapping.
    if (lastEvent == null) {
      throw new OutsideScopeException();
    }
    E peekEvent;
    try {
      peekEvent = correspondingEvents.apply(lastEvent);
    } catch (Exception e) {
      // With bubbling on, a LifecycleEndedException goes to the handler from byte_.bju(). With no
      // handler it is rethrown; a handler that throws gives do__2.public__2 of that error, and one
      // that returns gives do__2.bHK(). Other failures, or bubbling off, give do__2.public__2 of
      // the original exception.
      if (bubbleLifecycleEndExceptions && e instanceof LifecycleEndedException) {
        do_.do_.int_.new_ handler = byte_.bju();
        if (handler == null) {
          throw e;
        }
        try {
          handler.accept((LifecycleEndedException) e);
        } catch (Exception e2) {
          return do_.do_.do__2.public__2(e2);
        }
        return do_.do_.do__2.bHK();
      }
      return do_.do_.do__2.public__2(e);
    }

    return scopeFromValue(provider.lifecycle(), peekEvent);
  }

  public static <E> for__2 scopeFromValue(try__2<E> lifecycle, E peekEvent) {
    @SuppressWarnings("unchecked")
    Comparator<E> comparator = peekEvent instanceof Comparable ? (Comparator<E>) NATURAL_ORDER : null;
    return scopeWithComparator(lifecycle, peekEvent, comparator);
  }

  public static <E> for__2 scopeWithComparator(
      try__2<E> lifecycle, E peekEvent, Comparator<E> comparator
  ) {
    case_ filter;
    if (comparator != null) {
      filter = e -> compareAgainst(comparator, peekEvent, e);
    } else {
      filter = e -> isEqual(peekEvent, e);
    }
    return lifecycle.fl(1L)
        .do__18(filter)
        .bHO();
  }

  private static boolean compareAgainst(Comparator comparator, Object peekEvent, Object event)
          throws Exception {
    // An event passes when it compares equal to or after the end event. For example, with end
    // ON_STOP, ON_DESTROY also passes because it is declared later.
    return comparator.compare(event, peekEvent) >= 0;
  }

  private static boolean isEqual(Object peekEvent, Object event)
          throws Exception {
    return event.equals(peekEvent);
  }
}
