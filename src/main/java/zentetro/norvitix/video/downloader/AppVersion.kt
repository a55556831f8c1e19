/*
 * Holds a fixed version string and two private values that read the device id and MAC address on
 * first access.
 */
package zentetro.norvitix.video.downloader

object AppVersion {
	fun getVersionName(): String = "1.4.2.1080"

	private var channel = ""
	private val deviceId by lazy { DeviceIdProvider.readDeviceId() }
	private val macAddress by lazy { MacAddressProvider.readMacAddress() }
	private var extraTag = ""
}
