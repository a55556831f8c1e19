package zentetro.norvitix.video.downloader.home

import com.common.unit.TaskRunner
import zentetro.norvitix.video.downloader.settings.SettingObservable

internal class EnableSettingLog(private val event: SettingObservable.AutoCollapseBottomBar) :
    TaskRunner.Loggable {
    override fun log(): String {
        // Reads event.enable when log() runs, not at construction.
        return "200104b-BrowserView-SettingObservable.addObserver-data.enable->${event.enable}"
    }
}
