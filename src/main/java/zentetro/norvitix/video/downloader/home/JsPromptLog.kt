/*
 * Supplies a constant log line tagged for onJsPrompt.
 */
package zentetro.norvitix.video.downloader.home

import com.badlogic.utils.LogHelper

internal object JsPromptLog: LogHelper.LogMessage {
    override fun log(): String {
        return "210112t-BrowserView-onJsPrompt-01->"
    }
}
