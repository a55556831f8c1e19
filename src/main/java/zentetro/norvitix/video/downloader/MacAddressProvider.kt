/*
 * Asks the Wi-Fi service for the connection's MAC address. Exceptions are printed and ignored, and
 * the method always returns the fixed TX_DEFAULT_MAC string.
 */
package zentetro.norvitix.video.downloader

import android.content.Context
import android.net.wifi.WifiManager

internal object MacAddressProvider {
	fun readMacAddress(): String {
		try {
			val wifi =
				AppGlobals.getAppContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
			// The address is read but not returned
			wifi.connectionInfo?.macAddress
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return "TX_DEFAULT_MAC"
	}
}
