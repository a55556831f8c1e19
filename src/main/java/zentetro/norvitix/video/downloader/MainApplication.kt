/*
 * Sets up the application at startup. In every process it records the application context and
 * registers DownloadTaskFactory with the download database, then returns unless this is the UI
 * process. In the UI process it configures request caching under the app's cache directory, gives
 * the web SDK its context, kernel listener and config delegate, registers activity lifecycle
 * tracking, and cancels download tasks. The lifecycle callbacks keep the last resumed activity, a
 * map of names keyed by hash code, and start/stop counters that switch AppGlobals.setAdsLoaded.
 */
package zentetro.norvitix.video.downloader

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.SparseArray
import com.sysatro.cache.RequestManager
import com.sysatro.cache.RequestConfig
import com.tx.webkit.extension.SdkManager
import zentetro.norvitix.video.dao.gen.DownloadDaoConfig
import zentetro.norvitix.video.downloader.download.DownloadScheduler
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import zentetro.norvitix.video.storage.util.FileUtils
import zentetro.norvitix.video.logging.KeyboardUtils
import java.lang.ref.WeakReference

class MainApplication {
	fun initApp(application: Application) {
		AppGlobals.setAppContext(application)
		// This runs before the process check, so every process, background ones included, has the
		// download directory and task factory registered.
		this.initDownloadDao()
		// Any process not classified as UiProcess returns here. For example "<package>:qos"
		// resolves to QosProcess, so the cache, web SDK and lifecycle setup below run only in the
		// UI process.
		if (ProcessUtil.isQosProcess || ProcessUtil.isFFmpegProcess || ProcessUtil.isUnknownProcess || !ProcessUtil.isUiProcess) {
			return
		}

		FileUtils.logElapsed("MainApplication onCreate start")
		val engineOptions = RequestConfig(application)
		engineOptions.setCacheRootDir(application.cacheDir.absolutePath)
		engineOptions.setNetCacheDir("/netCache")
		engineOptions.setImageCacheDir("/imageCache")
		RequestManager.configure(engineOptions)

		SdkManager.setApplicationContext(application)
		SdkManager.setStateListener(KernelLoadListener(application))
		SdkManager.setDelegate(WebviewConfig())
		this.registerActivityCallbacks(application)
		DownloadScheduler.cancelAllTasks()

		// The call is wrapped in workOnLogic and any exception it throws is discarded, so a
		// failure there cannot abort initApp.
		workOnLogic {
			try {
				SdkManager.useSystemWebView()
			} catch (e: Exception) {
			}
		}
		FileUtils.logElapsed("MainApplication onCreate end")
	}

	/**
	 * Holds the most recently resumed activity weakly, so this field does not keep a finished
	 * activity in memory.
	 */
	var currentActivity: WeakReference<Activity>? = null
		private set
	/**
	 * Keyed by activity.hashCode(). Entries are added in onActivityCreated and removed in
	 * onActivityDestroyed.
	 */
	val activityNames: SparseArray<String> = SparseArray()
	private var visibleActivityCount = 0
	private var startedActivityCount = 0
	private var foregroundStartTime = 0L

	private fun registerActivityCallbacks(app: Application) {
		app.registerActivityLifecycleCallbacks(object: Application.ActivityLifecycleCallbacks {
			override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
				// Stores the class name of the activity that was current before this one under the
				// new activity's hash code. Nothing is stored if no activity has resumed yet.
				this@MainApplication.currentActivity?.get()
					?.also { this@MainApplication.activityNames.put(activity.hashCode(), it.javaClass.simpleName) }
			}

			override fun onActivityStarted(activity: Activity) {
				this@MainApplication.startedActivityCount++
				if (foregroundStartTime == 0L) {
					this@MainApplication.foregroundStartTime = System.currentTimeMillis()
				}
				this@MainApplication.visibleActivityCount++
				AppGlobals.setAdsLoaded(true)
			}

			override fun onActivityResumed(activity: Activity) {
				this@MainApplication.currentActivity = WeakReference(activity)
			}

			override fun onActivityPaused(activity: Activity) {
			}

			// Each stop lowers both counters. With one started activity, a stop takes
			// visibleActivityCount from 1 to 0 and marks ads as not loaded. The <= 0 check also
			// covers a stop that arrives without a matching start.
			override fun onActivityStopped(activity: Activity) {
				this@MainApplication.startedActivityCount--
				this@MainApplication.visibleActivityCount--
				if (this@MainApplication.visibleActivityCount <= 0) {
					AppGlobals.setAdsLoaded(false)
				}
			}

			override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
			}

			override fun onActivityDestroyed(activity: Activity) {
				KeyboardUtils.onContextDestroyed(activity)
				// The identity check keeps the destruction of an older activity from clearing a
				// newer one that has since resumed.
				if (this@MainApplication.currentActivity != null && this@MainApplication.currentActivity!!.get() == activity) {
					this@MainApplication.currentActivity = null
				}
				this@MainApplication.activityNames.remove(activity.hashCode())
			}
		})
	}

	fun initDownloadDao() {
		DownloadDaoConfig.setDownloadDir(BrowserSettings.instance.getDefaultDownloadDir())
		DownloadDaoConfig.setItemCallback(DownloadTaskFactory())
	}
}
