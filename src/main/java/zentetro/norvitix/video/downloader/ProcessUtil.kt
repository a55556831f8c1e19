/*
 * Works out which of the app's processes the code runs in. The process name is read from
 * /proc/<pid>/cmdline, falls back to ActivityManager's running process list, and is cached.
 * processType is computed lazily on first access through CurrentProcessTypeProvider, and the
 * is...Process properties compare against it. Classification splits the name on ':' and checks the
 * package prefix, then the suffix.
 */
package zentetro.norvitix.video.downloader

import android.app.ActivityManager
import android.content.Context
import java.io.FileInputStream

object ProcessUtil {
	/**
	 * Empty means the name is not yet known. A failed lookup leaves it empty, so getProcessName
	 * tries again on its next call.
	 */
	private var cachedProcessName = ""
	val processType by lazy { CurrentProcessTypeProvider.computeProcessType() }

	fun resolveProcessType(pkgName: String, processName: String): ProcessType {
		return parseProcessType(pkgName, processName)
	}

	val isUiProcess get() = ProcessType.UiProcess == this.processType
	val isQosProcess get() = ProcessType.QosProcess == this.processType
	val isFFmpegProcess get() = ProcessType.FFmpegProcess == this.processType
	val isUnknownProcess get() = ProcessType.UnkownProcess == this.processType

	private fun parseProcessType(pkgName: String, processName: String): ProcessType {
		// Splitting drops trailing empty parts: "pkg:qos" gives ["pkg","qos"] and "pkg:" gives
		// ["pkg"].
		val strs = processName.split(":".toRegex())
			.dropLastWhile { it.isEmpty() }.toTypedArray()
		// An empty name splits to [""], which dropLastWhile empties, so a failed name lookup ends
		// up here.
		if (strs.isEmpty()) {
			return ProcessType.UnkownProcess
		} else if (strs.size == 1) {
			return if (strs[0] == pkgName) {
				ProcessType.UiProcess
			} else {
				ProcessType.UnkownProcess
			}
		} else if (strs.size == 2) {
			if (strs[0] != pkgName) {
				return ProcessType.UnkownProcess
			} else if (strs[1].contains("bg")) {
				return ProcessType.VPNBgProcess
			} else if (strs[1].contains("qos")) {
				return ProcessType.QosProcess
			} else if (strs[1].contains(ProcessType.FFmpegProcess.tag)) {
				return ProcessType.FFmpegProcess
			} else if (strs[1].contains("PushClient")) {
				return ProcessType.PushClientProcess
			}
			return ProcessType.UnkownProcess
		} else {
			return ProcessType.UnkownProcess
		}
	}

	fun getProcessName(context: Context): String {
		if (cachedProcessName.isEmpty()) {
			cachedProcessName = readCmdlineName()
			if (cachedProcessName.isEmpty()) {
				cachedProcessName = findRunningProcessName(context)
			}
		}
		return cachedProcessName
	}

	private fun readCmdlineName(): String {
		// Only the first 128 bytes are read, so a longer name is cut at that length.
		val buf = ByteArray(128)
		var inputStream: FileInputStream? = null
		return try {
			inputStream = FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline")
			var nbytes = inputStream.read(buf)
			if (nbytes <= 0) return ""
			for (i in 0 until nbytes) {
				// The name is cut at the first byte whose signed value lies from -127 to 0. This
				// excludes the 0 byte that ends the name in cmdline.
				if ((buf[i] > java.lang.Byte.MIN_VALUE) && (buf[i] <= 0)) {
					nbytes = i
					break
				}
			}
			String(buf, 0, nbytes, Charsets.UTF_8)
		} catch (tr: Throwable) {
			// Any failure, such as the file not opening, yields "", so getProcessName falls back
			// to ActivityManager.
			return ""
		} finally {
			try {
				inputStream?.close()
			} catch (tr: Throwable) {
			}
		}
	}

	private fun findRunningProcessName(context: Context): String {
		val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		val pid = android.os.Process.myPid()
		// If runningAppProcesses is null or no entry has this pid, the result is "".
		manager.runningAppProcesses?.forEach { processInfo ->
			if (processInfo.pid == pid) return processInfo.processName
		}
		return ""
	}

	/**
	 * parseProcessType reads only FFmpegProcess.tag. The other suffixes are matched against
	 * literal strings.
	 */
	enum class ProcessType(val tag: String) {
		UnkownProcess("unkown"),
		MainProcess("main"),
		UiProcess("zentetro.norvitix.calmeto.main"),
		VPNBgProcess("vpnbg"),
		QosProcess("qos"),
		FFmpegProcess("ffp"),
		PushClientProcess("PushClient")
	}
}
