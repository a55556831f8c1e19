package com.uber.autodispose.disposable;

import do_.do_.goto_;
import do_.do_.if_.if__2;

/**
 * 同时继承 {@link goto_} 与 {@link if__2} 的接口
 */
public interface ScopeDisposable extends goto_, if__2 {}
