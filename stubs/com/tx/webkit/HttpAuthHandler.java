// Stand-in for the web kernel SDK's HttpAuthHandler: hands on to android.webkit.HttpAuthHandler.
package com.tx.webkit;

public class HttpAuthHandler {
    private final android.webkit.HttpAuthHandler mHandler;

    HttpAuthHandler(android.webkit.HttpAuthHandler handler) {
        mHandler = handler;
    }

    public boolean useHttpAuthUsernamePassword() {
        return mHandler.useHttpAuthUsernamePassword();
    }

    public void cancel() {
        mHandler.cancel();
    }

    public void proceed(String username, String password) {
        mHandler.proceed(username, password);
    }
}
