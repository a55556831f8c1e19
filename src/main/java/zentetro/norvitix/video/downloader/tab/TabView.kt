package zentetro.norvitix.video.downloader.tab

import android.view.View

/**
 * Every member has a default, so implementers override only what they support.
 */
interface TabView {
    /**
     * The default cast assumes the implementer is a View. Any other implementer gets a
     * ClassCastException.
     */
    fun getView(): View {
        return this as View
    }

    // by default, do nothing.
    fun viewDestroy() {}

    // by default, do nothing.
    fun viewPause() {}

    // by default, do nothing.
    fun viewResume() {}

    // by default, return false.
    fun canViewBack(): Boolean {
        return false
    }

    // by default, return false.
    fun canViewForward(): Boolean {
        return false
    }

    // by default, return false.
    fun viewBack(): Boolean {
        return false
    }

    // by default, return false.
    fun viewForward(): Boolean {
        return false
    }
}
