/*
 * Runs a script in BrowserView's mWebView that passes the response, parsed as JSON inside the
 * page, to a named page callback.
 */
package zentetro.norvitix.video.downloader.home

import org.json.JSONObject

internal class JsCallbackSuccessRunnable(
    private val tagCloudCallback: JsTagCloudCallback,
    private val callbackName: String?,
    private val json: String?
) : Runnable {
    override fun run() {
        tagCloudCallback.events.browserView.mWebView!!.evaluateJavascript(buildCallbackScript(callbackName, json), null)
    }

    private fun buildCallbackScript(name: String?, data: String?): String {
        // The response is quoted as a string and given to JSON.parse in the page, so a null
        // response arrives as null. Malformed JSON throws in the page before the callback runs.
        return "(function(n,d){var o=window,f=window;n.split('.').forEach(function(k){o=f;f=(f==null)?f:f[k];});" +
            "if(typeof f==='function'){f.call(o,d);}})(" + JSONObject.quote(name ?: "") + ",JSON.parse(" + JSONObject.quote(data ?: "null") + "))"
    }
}
