/*
 * Function object that reads the gesture swipe setting afresh on every call, so a change takes
 * effect at once.
 */
package zentetro.norvitix.video.downloader.home

import zentetro.norvitix.video.downloader.settings.BrowserSettings

internal object GestureSwipeChecker : () -> Boolean {

    override operator fun invoke(): Boolean {
        return BrowserSettings.instance.gestureSwipeSwitch
    }
}
