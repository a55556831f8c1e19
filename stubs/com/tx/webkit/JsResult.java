// Stand-in for the web kernel SDK's JsResult: hands on to android.webkit.JsResult.
package com.tx.webkit;

public class JsResult {
    private final android.webkit.JsResult mResult;

    JsResult(android.webkit.JsResult result) {
        mResult = result;
    }

    public final void cancel() {
        mResult.cancel();
    }

    public final void confirm() {
        mResult.confirm();
    }
}
