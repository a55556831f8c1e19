package com.uber.autodispose.scope;

import com.uber.autodispose.void_;

import do_.do_.for__2;
import do_.do_.try__2;

/**
 * 基于生命周期事件的作用域提供者。
 *
 * @param <E> the event type of this provider.
 */
public interface ScopeProvider<E> extends void_ {

  /**
   * The underlying event emitter used to provide this scope.
   * @return 生命周期事件流
   */
  try__2<E> lifecycle();

  /** 根据上次事件得出结束事件的函数 */
  ThrowingFunction<E> correspondingEvents();

  /**
   * The last event. Note: This does not imply that the scope is still valid!
   * @return 最近一次生命周期事件，可能为 null
   */
  E peekLifecycle();

  /**
   * 根据 {@link #peekLifecycle()} 生成作用域。
   */
  @Override
  default for__2 requestScope() {
    // Throws OutsideScopeException when peekLifecycle() returns null.
    return AutoDispose.subscribeScope(this);
  }
}
