/*
 * Decides main-thread status through a checker: overrideChecker when it is set, else the supplied
 * default.
 */
package com.uber.autodispose.android;

import do_.do_.for_.if__2;
import do_.do_.int_.int_;

/**
 * MainThreadChecker 用于检查当前是否为主线程
 * */
public final class MainThreadChecker {

  private static volatile int_ overrideChecker = null;

  /**
   * 返回是否为主线程
   *
   * @param defaultChecker 主线程检测接口
   * @return 是否为主线程
   */
  public static boolean isMainThread(int_ defaultChecker) {
    // A null default throws even when an override is set; reading the volatile field once keeps
    // the null test and the call on the same checker.
    if (defaultChecker == null) {
      throw new NullPointerException("defaultChecker == null");
    }
    int_ checker = overrideChecker;
    try {
      return checker == null ? defaultChecker.getAsBoolean() : checker.getAsBoolean();
    } catch (Exception e) {
        throw if__2.throws__2(e);
    }
  }
}
