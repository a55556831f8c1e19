// Stand-in for the web kernel SDK's SslErrorHandler: hands on to android.webkit.SslErrorHandler.
package com.tx.webkit;

public class SslErrorHandler {
    private final android.webkit.SslErrorHandler mHandler;

    SslErrorHandler(android.webkit.SslErrorHandler handler) {
        mHandler = handler;
    }

    public void proceed() {
        mHandler.proceed();
    }

    public void cancel() {
        mHandler.cancel();
    }
}
