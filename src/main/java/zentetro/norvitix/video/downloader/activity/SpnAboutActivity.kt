package zentetro.norvitix.video.downloader.activity

import android.os.Bundle
import android.widget.TextView
import zentetro.norvitix.calmeto.main.api.HttpApi
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.TxActivity
import zentetro.norvitix.video.downloader.ui.TitleLayout

/** The settings' "About us" screen: the app's name and the version that is installed. */
class SpnAboutActivity : TxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spn_about)
        findViewById<TitleLayout>(R.id.title_bar)?.apply {
            setTitle(R.string.setting_about_us)
            setBackClickListener { finish() }
        }
        findViewById<TextView>(R.id.about_version)?.text = HttpApi.getVersion(this)
    }
}
