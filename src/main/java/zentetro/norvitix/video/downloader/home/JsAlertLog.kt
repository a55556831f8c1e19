/*
 * Supplies a constant log line tagged for onJsAlert.
 */
package zentetro.norvitix.video.downloader.home

import com.badlogic.utils.LogHelper

internal object JsAlertLog: LogHelper.LogMessage {
    override fun log(): String {
        return "210112t-BrowserView-onJsAlert-01->"
    }
}
