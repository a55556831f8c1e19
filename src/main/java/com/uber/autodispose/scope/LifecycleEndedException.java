/*
 * Exception for a scope requested after the lifecycle ended; defaults to "Lifecycle has ended!".
 */
package com.uber.autodispose.scope;

import com.uber.autodispose.this_;

/** 当流请求作用域并且生命周期已经结束时，将抛出异常 */
public class LifecycleEndedException extends this_ {

  public LifecycleEndedException() {
    this("Lifecycle has ended!");
  }

  public LifecycleEndedException(String message) {
    super(message);
  }
}
