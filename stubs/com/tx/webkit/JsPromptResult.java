// Stand-in for the web kernel SDK's JsPromptResult: hands on to android.webkit.JsPromptResult.
package com.tx.webkit;

public class JsPromptResult extends JsResult {
    private final android.webkit.JsPromptResult mResult;

    JsPromptResult(android.webkit.JsPromptResult result) {
        super(result);
        mResult = result;
    }

    public void confirm(String result) {
        mResult.confirm(result);
    }
}
