package zentetro.norvitix.video.downloader.activity

import android.os.Bundle
import android.view.View
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.TxActivity
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.ui.CommonToggleItemView
import zentetro.norvitix.video.downloader.ui.TitleLayout

/**
 * The settings' "Browsing" screen: whether the last tabs come back at start, swipe gestures
 * between pages, and whether searches are kept in history. Each tap flips the row and stores it.
 */
class BrowsingSettingActivity : TxActivity(), View.OnClickListener {

    private val settings = BrowserSettings.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browsing_settings)
        findViewById<TitleLayout>(R.id.title_bar)?.apply {
            setTitle(R.string.setting_browsing)
            setBackClickListener { finish() }
        }
        bind(R.id.browsing_restore_page, settings.restoreLastUnclosedTab)
        bind(R.id.browsing_gesture_switch, settings.gestureSwipeSwitch)
        bind(R.id.browsing_search_history, settings.searchHistoryToggle)
    }

    private fun bind(id: Int, state: Boolean) {
        findViewById<CommonToggleItemView>(id)?.apply {
            showToggle()
            toggleState = state
            setOnClickListener(this@BrowsingSettingActivity)
        }
    }

    override fun onClick(v: View?) {
        val row = v as? CommonToggleItemView ?: return
        val newState = !row.toggleState
        row.toggleState = newState
        when (row.id) {
            R.id.browsing_restore_page -> settings.restoreLastUnclosedTab = newState
            R.id.browsing_gesture_switch -> settings.gestureSwipeSwitch = newState
            R.id.browsing_search_history -> settings.searchHistoryToggle = newState
        }
    }
}
