/*
 * Supplies a constant log line tagged for onJsConfirm.
 */
package zentetro.norvitix.video.downloader.home

import com.badlogic.utils.LogHelper

internal object JsConfirmLog: LogHelper.LogMessage {
    override fun log(): String {
        return "210112t-BrowserView-onJsConfirm-01->"
    }
}
