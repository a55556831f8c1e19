/*
 * Classifies the current process by matching its name against the app's package name through
 * ProcessUtil.
 */
package zentetro.norvitix.video.downloader

internal object CurrentProcessTypeProvider {
	fun computeProcessType(): ProcessUtil.ProcessType {
		val pkgName = AppGlobals.getAppContext().packageName
		return ProcessUtil.resolveProcessType(pkgName, ProcessUtil.getProcessName(AppGlobals.getAppContext()))
	}
}
