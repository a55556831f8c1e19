/*
 * Exception for a scope requested before any lifecycle event; defaults to "Lifecycle hasn't
 * started!".
 */
package com.uber.autodispose.scope;

import com.uber.autodispose.this_;

/**
 * 生命周期尚未开始时抛出的异常
 */
public class OutsideScopeException extends this_ {

  public OutsideScopeException() {
    this("Lifecycle hasn't started!");
  }

  public OutsideScopeException(String message) {
    super(message);
  }

}
