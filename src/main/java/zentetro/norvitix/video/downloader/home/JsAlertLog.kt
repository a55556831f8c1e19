package zentetro.norvitix.video.downloader.home

import com.common.unit.TaskRunner

/**
 * Stateless shared object returning the same message for every alert.
 */
internal object JsAlertLog: TaskRunner.Loggable {
    override fun log(): String {
        return "210112t-BrowserView-onJsAlert-01->"
    }
}
