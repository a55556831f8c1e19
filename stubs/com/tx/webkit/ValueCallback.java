// Stand-in for the web kernel SDK's ValueCallback (the kernel itself is missing; see README).
package com.tx.webkit;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
