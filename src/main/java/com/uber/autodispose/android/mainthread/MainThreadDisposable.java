/*
 * Disposable whose subclass cleanup in onDispose runs at most once: directly on the main thread,
 * and otherwise scheduled through do__2.bHQ().finally__2.
 */
package com.uber.autodispose.android.mainthread;

import java.util.concurrent.atomic.AtomicBoolean;

/** 在主线程执行 {@link #onDispose()} 的一次性资源 */
public abstract class MainThreadDisposable implements do_.do_.if_.if__2 {

  private final AtomicBoolean disposed = new AtomicBoolean();

  public final boolean isDisposed() {
    return disposed.get();
  }

  @Override
  public final void dispose() {
    // compareAndSet lets only the first of concurrent dispose calls proceed; isDisposed turns true
    // before onDispose has run.
    if (disposed.compareAndSet(false, true)) {
      if (DefaultMainThreadChecker.isMainThread()) {
        onDispose();
      } else {
        do_.do_.do_.if_.do__2.bHQ().finally__2(MainThreadDisposable.this::onDispose);
      }
    }
  }

  protected abstract void onDispose();
}
