package com.uber.autodispose.android.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.scope.AutoDispose;
import com.uber.autodispose.scope.LifecycleEndedException;
import com.uber.autodispose.scope.ScopeProvider;
import com.uber.autodispose.scope.ThrowingFunction;
import com.uber.autodispose.this_;

import do_.do_.for__2;
import do_.do_.try__2;

/**
 * LifecycleScopeProvider 是一个管理生命周期的作用域提供者
 **/
public final class LifecycleScopeProvider implements ScopeProvider {
  private final LifecycleEventsObservable lifecycleEvents;
  private final ThrowingFunction<Lifecycle.Event> correspondingEvents;

  /**
   * Shared default mapping from the last event to the event that ends the scope.
   */
  private static final ThrowingFunction<Lifecycle.Event> DEFAULT_END_FUNCTION =
      LifecycleScopeProvider::correspondingEvent;

  @Override
  public Object peekLifecycle() {
    return peekLifecycleEvent();
  }

  /**
   * Maps the last seen event to its end event: ON_RESUME ends at ON_PAUSE, ON_CREATE and ON_STOP
   * at ON_DESTROY. ON_DESTROY and ON_ANY mean the lifecycle is over and throw
   * LifecycleEndedException.
   */
  private static Lifecycle.Event correspondingEvent(Lifecycle.Event lastEvent) throws this_ {
    switch (lastEvent) {
      case ON_CREATE:
        return Lifecycle.Event.ON_DESTROY;
      case ON_START:
        return Lifecycle.Event.ON_STOP;
      case ON_RESUME:
        return Lifecycle.Event.ON_PAUSE;
      // A paused lifecycle ends at ON_STOP, the same as a started one.
      case ON_PAUSE:
        return Lifecycle.Event.ON_STOP;
      // A stopped owner is still alive, so its scope ends at ON_DESTROY.
      case ON_STOP:
        return Lifecycle.Event.ON_DESTROY;
      default:
        throw new LifecycleEndedException("Lifecycle has ended! Last event was " + lastEvent);
    }
  }

  /**
   * 使用默认的结束函数创建新的lifecycle provider
   *
   * @param owner 内部引用其生命周期的拥有者
   * @return 新的lifecycle provider.
   */
  public static LifecycleScopeProvider from(LifecycleOwner owner) {
    return from(owner.getLifecycle());
  }

  /**
   * 为原始{@link Lifecycle}创建新的lifecycle provider.
   * 使用默认的结束函数。
   *
   * @param lifecycle 内部引用的生命周期
   * @return 新的lifecycle provider.
   */
  public static LifecycleScopeProvider from(Lifecycle lifecycle) {
    return create(lifecycle, DEFAULT_END_FUNCTION);
  }

  /**
   * 为原始{@link Lifecycle}创建新的lifecycle provider.
   *
   * @param lifecycle 内部引用的生命周期.
   * @return 新的lifecycle provider.
   */
  public static LifecycleScopeProvider create(
      Lifecycle lifecycle, ThrowingFunction<Lifecycle.Event> correspondingEvents) {
    return new LifecycleScopeProvider(lifecycle, correspondingEvents);
  }

  private LifecycleScopeProvider(
      Lifecycle lifecycle, ThrowingFunction<Lifecycle.Event> correspondingEvents) {
    // Each provider wraps the lifecycle in its own event observable.
    this.lifecycleEvents = new LifecycleEventsObservable(lifecycle);
    this.correspondingEvents = correspondingEvents;
  }

  @Override
  public try__2<Lifecycle.Event> lifecycle() {
    return lifecycleEvents;
  }

  @Override
  public ThrowingFunction<Lifecycle.Event> correspondingEvents() {
    return correspondingEvents;
  }

  /**
   * @return 最近记录的生命周期事件
   */
  public Lifecycle.Event peekLifecycleEvent() {
    // bjC() is called before bjB() is read; keep this order.
    lifecycleEvents.bjC();
    return lifecycleEvents.bjB();
  }

  @Override
  public for__2 requestScope() {
    return AutoDispose.subscribeScope(this);
  }
}
