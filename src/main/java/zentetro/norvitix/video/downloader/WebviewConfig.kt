/*
 * Tells the web SDK to use a custom password manager and to keep multi-process mode disabled.
 */
package zentetro.norvitix.video.downloader

import com.tx.webkit.extension.WebviewConfigDelegate

class WebviewConfig: WebviewConfigDelegate() {
	override fun isCustomPasswordManager(): Boolean {
		return true
	}

	override fun isMultiProcessEnabled(): Boolean {
		return false
	}
}
