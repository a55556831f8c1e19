/*
 * Shows the download settings screen, with the stored cap on parallel downloads and a row that
 * opens SettingDialog to change it. When a value is picked, the listener reads the stored value
 * back and reports it. It then applies it to DownloadDispatcher and DownloadScheduler and
 * refreshes the count label. Each tap on the row also sends an analytics event.
 */
package zentetro.norvitix.video.downloader.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.common.unit.report.StatReport
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import zentetro.norvitix.calmeto.main.settings.SettingDialog
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.TxActivity
import zentetro.norvitix.video.downloader.download.DownloadScheduler
import zentetro.norvitix.video.downloader.inject.VideoEventTracker
import zentetro.norvitix.video.downloader.ui.TitleLayout
import us.zaltemex.common.utils.SharedPrefsUtil

class DownloadSettingActivity : TxActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_settings)
        initViews()
    }

    private fun initViews() {
        findViewById<TitleLayout>(R.id.title_bar)!!.setTitle(resources.getString(R.string.common_download_setting))
        findViewById<TitleLayout>(R.id.title_bar)!!.setBackClickListener { finish() }
        title = getString(R.string.play_settings)
        findViewById<LinearLayout>(R.id.llDownloadSetting)!!.setOnClickListener(this)
        // The stored value falls back to 3 when the key is absent. The cast to Int throws if the
        // preference holds another type.
        findViewById<TextView>(R.id.count)!!.text =
                (SharedPrefsUtil.getDownData(
                        this,
                        "KEY_SETTING_MAX_DOWNLOAD_NUM",
                        3
                ) as Int).toString()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.llDownloadSetting) {
            // A new dialog is built on every tap. The analytics event below is sent as soon as the
            // dialog is shown, whether or not a value is then chosen.
            SettingDialog(this)
                    .setTitle("max num")
                    .setupMaxDownloadOptions()
                    .setOnSelectListener {
                        // Reads back the value the dialog just stored. It then copies it into
                        // DownloadDispatcher before telling DownloadManager to refresh, so the refresh
                        // runs after the store holds the new limit.
                        val maxDownloadNum = (SharedPrefsUtil.getDownData(
                                this,
                                "KEY_SETTING_MAX_DOWNLOAD_NUM",
                                3
                        ) as Int)
                        VideoEventTracker.INSTANCE.reportConcurrentClick(maxDownloadNum.toString())
                        DownloadDispatcher.setMaxParallelRunningCount(maxDownloadNum)
                        DownloadScheduler.updateMaxDownloadNum()
                        // Reuses the same value for the label, so the screen shows the cap the
                        // dispatcher was just given, for example 5 after picking 5.
                        findViewById<TextView>(R.id.count)!!.text = maxDownloadNum.toString()
                    }.showDialog()

            val segBean = StatReport.ReportEvent.SegBean().apply {
                setAction("download")
                setType("download_count")
            }
            // Uses the same event name, tvp_all_setting_click, as the auto-play toggle on the play
            // settings screen.
            AnalyticsProxy.fetchConfigCompat("tvp_all_setting_click", segBean)
        }
    }
}
