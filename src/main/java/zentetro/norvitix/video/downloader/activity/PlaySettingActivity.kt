/*
 * Shows the playback settings screen, with toggle rows for auto-play and mute-play of flow videos,
 * both backed by BrowserSettings. initViews loads each toggle from its stored setting. onClick
 * flips the tapped toggle, writes the new state back to the settings and sends an analytics event
 * whose ext is "on" or "off".
 */
package zentetro.norvitix.video.downloader.activity

import android.os.Bundle
import android.view.View
import com.common.unit.report.StatReport
import zentetro.norvitix.calmeto.main.language.ResourceStrings
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.TxActivity
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.ui.CommonToggleItemView
import zentetro.norvitix.video.downloader.ui.TitleLayout

class PlaySettingActivity : TxActivity(), View.OnClickListener {

    /**
     * One instance is held per activity, and both initViews and onClick read and write through it.
     */
    private val settings = BrowserSettings.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_settings)
        initViews()
    }

    private fun initViews() {
        // With safe calls, a layout that lacks one of these views just skips that setup instead of
        // throwing as the !! lookups in DownloadSettingActivity would.
        findViewById<TitleLayout>(R.id.title_bar)?.apply {
            setTitle(ResourceStrings.getResourceString(R.string.common_play_setting))
            setBackClickListener { finish() }
        }

        findViewById<CommonToggleItemView>(R.id.auto_play)?.apply {
            showToggle()
            setOnClickListener(this@PlaySettingActivity)

            toggleState = settings.autoPlayFlowVideo
        }

        findViewById<CommonToggleItemView>(R.id.mute_play)?.apply {
            showToggle()
            setOnClickListener(this@PlaySettingActivity)

            toggleState = settings.mutePlayFlowVideo
            // The mute row still gets its stored state but is hidden. While it stays GONE, taps
            // cannot reach its onClick branch.
            visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.auto_play -> (v as CommonToggleItemView).apply {
                // Flips from the view's own state. For example, a toggle that is on turns off,
                // autoPlayFlowVideo is saved as false and the event carries ext "off".
                val newState = !toggleState
                toggleState = newState
                settings.autoPlayFlowVideo = newState

                val segBean = StatReport.ReportEvent.SegBean().apply {
                    setAction("play")
                    setType("auto_play")
                    setExt(if (!newState) "off" else "on")
                }
                AnalyticsProxy.fetchConfigCompat("tvp_all_setting_click", segBean)
            }
            R.id.mute_play -> (v as CommonToggleItemView).apply {
                val newState = !toggleState
                toggleState = newState
                settings.mutePlayFlowVideo = newState

                val segBean = StatReport.ReportEvent.SegBean().apply {
                    setAction("play")
                    setType("mute_play")
                    setExt(if (!newState) "off" else "on")
                }
                // Reports under sd_all_setting_click, while the auto-play branch uses
                // tvp_all_setting_click.
                AnalyticsProxy.fetchConfigCompat("sd_all_setting_click", segBean)
            }

        }
    }
}
