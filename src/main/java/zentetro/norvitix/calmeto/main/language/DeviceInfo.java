/*
 * Returns the device model name reported by Build.MODEL.
 */
package zentetro.norvitix.calmeto.main.language;

import android.os.Build;

public class DeviceInfo {

	/**
	 * return device model
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
