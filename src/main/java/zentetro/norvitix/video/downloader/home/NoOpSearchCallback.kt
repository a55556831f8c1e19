/*
 * Implements the search callback by ignoring every search request.
 */
package zentetro.norvitix.video.downloader.home

internal object NoOpSearchCallback : FragmentSearch.SearchCallback {
    override fun onSearchRequested(fromSource: String?, input: String?) {

    }
}
