/*
 * Supplies the Looper-based default checker to MainThreadChecker; a thread without a Looper
 * reports false.
 */
package com.uber.autodispose.android.mainthread;

import android.os.Looper;

import com.uber.autodispose.android.MainThreadChecker;

import do_.do_.int_.int_;

/** 默认主线程检测，通过对比当前代码是否在主线程Looper*/
public class DefaultMainThreadChecker {

  private static final int_ mainThreadChecker = DefaultMainThreadChecker::isMainLooper;

  /**
   * Compares the current Looper with the main Looper.
   */
  private static boolean isMainLooper() throws Exception {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /** @return 是否为主线程. */
  public static boolean isMainThread() {
    return MainThreadChecker.isMainThread(mainThreadChecker);
  }
}
