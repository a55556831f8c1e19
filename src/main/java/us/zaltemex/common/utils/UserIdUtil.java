/*
 * Saves and reads the uid under key "KEY_MID" in AppPrefs; "" means no uid is saved.
 */
package us.zaltemex.common.utils;

public class UserIdUtil {

    public static void saveUserId(String uid) {
        AppPrefs.putString("KEY_MID", uid);
    }

    public static String getUserID() {
        return AppPrefs.getString("KEY_MID", "");
    }
}
