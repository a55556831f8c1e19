/*
 * Keeps one process-wide Callback in a public static field; setCallback replaces whatever was
 * there.
 */
package com.common.unit;

public class CallbackHolder {

    public static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public interface Callback {
    }
}
