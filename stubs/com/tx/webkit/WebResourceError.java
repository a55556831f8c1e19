// Stand-in for the web kernel SDK's WebResourceError: hands on to android.webkit.WebResourceError.
package com.tx.webkit;

public class WebResourceError {
    private final android.webkit.WebResourceError mError;

    WebResourceError(android.webkit.WebResourceError error) {
        mError = error;
    }

    public int getErrorCode() {
        return mError.getErrorCode();
    }

    public CharSequence getDescription() {
        return mError.getDescription();
    }
}
