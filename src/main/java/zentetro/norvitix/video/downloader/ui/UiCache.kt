package zentetro.norvitix.video.downloader.ui

/**
 * UI objects kept across instances of the main screen, by name. A new main screen clears them
 * before it builds its home shell, so none outlives the screen that made it.
 */
object UiCache {
    @JvmField
    val items: MutableMap<String, Any> = HashMap()
}
