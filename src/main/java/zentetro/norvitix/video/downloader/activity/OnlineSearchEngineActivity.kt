package zentetro.norvitix.video.downloader.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import us.zaltemex.common.utils.AppPrefs
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.TxActivity
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.downloader.ui.TitleLayout

/**
 * The settings' search engine screen when the server hands out engines: the list with the one in
 * use checked. A pick is stored as its index, the way the location bar's engine menu stores it.
 */
class OnlineSearchEngineActivity : TxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_search_engine)
        findViewById<TitleLayout>(R.id.title_bar)?.apply {
            setTitle(R.string.url_select_engine)
            setBackClickListener { finish() }
        }
        val engines = SearchEngineManager.INSTANCE.searchEngines
        val list = findViewById<ListView>(R.id.online_engine_list) ?: return
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, engines.map { it.name })
        val current = AppPrefs.getInt(KEY_ENGINE_INDEX, 0)
        if (current in engines.indices) {
            list.setItemChecked(current, true)
        }
        list.setOnItemClickListener { _, _, position, _ ->
            AppPrefs.putInt(KEY_ENGINE_INDEX, position)
            // The first seven server engines stand for the built-in engine ids 1 to 7; any later
            // one for id 1, as in the location bar's menu.
            val engineId = if (position > 6) 1 else position + 1
            BrowserSettings.instance.searchEngineType = SearchEngineManager.SearchEngine.companion.findById(engineId)
            finish()
        }
    }

    private companion object {
        const val KEY_ENGINE_INDEX = "mmkv_key_dl_sec_policy_search_img_id"
    }
}
