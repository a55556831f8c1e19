package zentetro.norvitix.video.downloader.home

import com.common.unit.TaskRunner

/**
 * Stateless shared object returning the same message for every confirm.
 */
internal object JsConfirmLog: TaskRunner.Loggable {
    override fun log(): String {
        return "210112t-BrowserView-onJsConfirm-01->"
    }
}
