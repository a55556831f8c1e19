/*
 * Asks the telephony service for the device id. Any exception is printed and swallowed, and in
 * every case the method returns an empty string.
 */
package zentetro.norvitix.video.downloader

import android.content.Context
import android.telephony.TelephonyManager

internal object DeviceIdProvider {
	fun readDeviceId(): String {
		try {
			val tm =
				AppGlobals.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
			// The id is read but not returned
			tm.deviceId
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return ""
	}
}
