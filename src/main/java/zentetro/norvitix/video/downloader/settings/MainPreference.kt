package zentetro.norvitix.video.downloader.settings

import us.zaltemex.common.utils.AppPrefs

/**
 * The browser page's own preferences: the keys whose changes SettingObservable.KeyChange carries,
 * whether sniff results outlive a back navigation, and whether a web video is shown fullscreen.
 */
object MainPreference {

    private const val KEY_KEEP_SNIFF_RESULT = "main_pref_keep_sniff_result"

    enum class Key { BackgroundPlay }

    /** Off unless stored: a back navigation clears what the page sniffed. */
    @JvmStatic
    val keepSniffResult: Boolean
        get() = AppPrefs.getBoolean(KEY_KEEP_SNIFF_RESULT, false)

    /** Whether a web video is shown fullscreen now. */
    @Volatile
    @JvmStatic
    var isFullScreenShown = false
        private set

    @JvmStatic
    fun setFullScreen(fullScreen: Boolean) {
        isFullScreenShown = fullScreen
    }
}
