package zentetro.norvitix.video.downloader

import android.text.TextUtils
import com.google.gson.Gson
import com.liulishuo.okdownload.DownloadTask
import zentetro.norvitix.video.dao.gen.DownloadDaoConfig
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.downloader.download.base.DownloadUtil
import zentetro.norvitix.video.downloader.settings.BrowserSettings
import us.zaltemex.common.app.AppContextHolder
import us.zaltemex.common.utils.SharedPrefsUtil

class DownloadTaskFactory: DownloadDaoConfig.DownloadItemCallback {
	override fun matchesVideoItem(entity: DownloadItemData): Boolean {
		return isVideoItem(entity)
	}

	fun isVideoItem(entity: DownloadItemData): Boolean {
		// A mime type that contains "video" is enough; otherwise the title decides.
		if (!TextUtils.isEmpty(entity.mimeType) && (entity.mimeType?.contains("video") == true)) {
			return true
		}
		return DownloadUtil.isVideo(entity.title)
	}

	override fun createTask(entity: DownloadItemData): DownloadTask {
		val headerMapType = HeaderMapTypeToken().type
		// This yields null when entity.header is null or empty.
		val headers = Gson().fromJson<Map<String, List<String?>>?>(entity.header, headerMapType)
		// The header map gets the caller entry only when Gson's map is mutable; the same map
		// object is then passed on as headers.
		val mutableHeaders = headers as? MutableMap<String, List<String?>>
		if (mutableHeaders != null) {
			mutableHeaders["spn_caller"] = mutableListOf(entity.caller)
		}
		return DownloadTask.Builder(
			entity.url ?: "https://m.baidu.com", if (entity.isM3u8) (entity.m3u8Folder ?: BrowserSettings
				.instance.getDefaultDownloadDir()) else (entity.parentFolder ?: BrowserSettings
				.instance.getDefaultDownloadDir()), entity.title
		// The connections are OkDownload's choice (one below 1 MB, up to five): DownloadConfig's
		// maxConcurrent (1000) as its exact count split every file into 1000 blocks, one connection
		// each, and a resumed task then never ended.
		).setHeaderMapFields(headers).setPassIfAlreadyCompleted(false).setMinIntervalMillisCallbackProcess(250).setAutoCallbackToUIThread(false)
			.setPriority((entity.lastResumeTime / 1000).toInt()).setWifiRequired((SharedPrefsUtil.getDownData(
				AppContextHolder.getContext(), "KEY_SETTING_ONLY_WIFI", false
			) as Boolean)).build().also {
				// Keeps the entity on the task under a fixed tag key
				it.addTag(251168624, entity)
				// The entity stores the task id so it can be linked back to the task later.
				entity.okTaskId = it.id
			}
	}
}
