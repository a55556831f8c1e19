package us.zaltemex.common.utils;

// Logging is disabled: every call does nothing.
public class LogUtil {

  /**
   * Callers still evaluate their arguments, although nothing is output.
   */
  public static void d(String msg) {
  }

  public static void d(String tag, String msg) {
  }

  public static void e(String tag, String msg) {
  }
}
