package zentetro.norvitix.video.downloader.home

import com.common.unit.TaskRunner

/**
 * Stateless shared object returning the same message for every prompt.
 */
internal object JsPromptLog: TaskRunner.Loggable {
    override fun log(): String {
        return "210112t-BrowserView-onJsPrompt-01->"
    }
}
