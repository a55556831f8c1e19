/*
 * Builds the log line reporting the enable flag of an AutoCollapseBottomBar setting event; the
 * text is formed only when log() is called.
 */
package zentetro.norvitix.video.downloader.home

import com.badlogic.utils.LogHelper
import zentetro.norvitix.video.downloader.settings.SettingObservable

internal class EnableSettingLog(private val event: SettingObservable.AutoCollapseBottomBar) :
    LogHelper.LogMessage {
    override fun log(): String {
        return "200104b-BrowserView-SettingObservable.addObserver-data.enable->${event.enable}"
    }
}
