package com.sysatro.util.net

import zentetro.norvitix.video.downloader.UrlUtils
import zentetro.norvitix.video.downloader.settings.BrowserSettings

/**
 * What a page load came to, read from the url that the tab shows: the kernel's error page means
 * the site could not be reached, Offline while the device has a network and NoNetwork without one.
 */
enum class LoadState {
    Loaded, Offline, NoNetwork;

    companion object {
        @JvmStatic
        fun parse(url: String?): LoadState = when {
            // Any url that is not the error page counts as Loaded, whatever the network state.
            !UrlUtils.isTxErrorUrl(url) -> Loaded
            // The network type is read when parse is called, not when the load failed.
            BrowserSettings.instance.currentNetType is BrowserSettings.NetType.NoNetType -> NoNetwork
            else -> Offline
        }
    }
}
