/*
 * Relays a network request's outcome back to page JavaScript. Each result is posted through
 * browserView as a runnable that calls the callback named by params["callback"]. Nothing is sent
 * when that entry is null or empty.
 */
package zentetro.norvitix.video.downloader.home

import android.text.TextUtils
import com.common.unit.net.DefaultRequestCallback
import org.json.JSONObject
import us.zaltemex.common.utils.LogUtil

class JsTagCloudCallback(val events: WebChromeEvents, private val params: Map<*, *>) :
    DefaultRequestCallback() {

        override fun onResponse(response: String) {
            LogUtil.d("jsTagCloudLoadData response onResponse$response")
            val callbackName = params["callback"] as String?
            if (!TextUtils.isEmpty(callbackName)) {
                events.browserView.post(JsCallbackSuccessRunnable(this, callbackName, response))
            }
        }

        override fun onFailure(code: Int, msg: String?) {
            LogUtil.d("jsTagCloudLoadData response onFailure$msg")
            val callbackName = params["callback"] as String?
            if (!TextUtils.isEmpty(callbackName)) {
                // Code 404 with msg "Not Found" gives {"code":"404","msg":"Not Found"}; a null msg
                // is sent as the string "null".
                val json = "{\"code\":\"" + code + "\",\"msg\":" + JSONObject.quote(msg.toString()) + "}"
                events.browserView.post(JsCallbackErrorRunnable(this, callbackName, json))
            }
        }
}
