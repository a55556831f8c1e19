/*
 * Reacts to the web kernel finishing its load. Only the UI-thread callback does anything: it
 * initializes WebKernelInitializer unless the system WebView is in use, then flushes analytics
 * events and logs the elapsed time.
 */
package zentetro.norvitix.video.downloader

import android.app.Application
import com.tx.webkit.extension.SdkManager
import com.tx.webkit.extension.WebviewStateListener
import zentetro.norvitix.video.downloader.login.WebKernelInitializer
import zentetro.norvitix.video.storage.util.FileUtils

class KernelLoadListener(private val application: Application): WebviewStateListener {
	override fun onKernelLoadUpdateOnThread(path: String?) {
	}

	override fun onKernelLoadFinishOnThread(path: String?, errorCode: Int) {
	}

	override fun onKernelLoadFinishOnUIThread() {
		// The web kernel wrapper is set up only when the SDK is not falling back to the system
		// WebView.
		if (!SdkManager.useSystemWebView()) {
			WebKernelInitializer.INSTANCE.init(application)
		}
		AnalyticsProxy.flushEvents()
		FileUtils.logElapsed("MainApplication onKernelLoadFinishOnUIThread end")
	}
}
