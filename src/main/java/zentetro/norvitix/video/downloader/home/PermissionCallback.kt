/*
 * Starts a download through BrowserView when permission is granted; a denial is ignored.
 */
package zentetro.norvitix.video.downloader.home

import zentetro.norvitix.video.downloader.permission.PermissionManager

class PermissionCallback(private val events: WebChromeEvents) : PermissionManager.PermissionListener {
    override fun onGranted() {
        events.browserView.callStartDownload()
    }

    override fun onDenied() {}
}
