/*
 * Persists per-placement show and click timestamps and daily counters in AppPrefs, under keys
 * built from a prefix plus the placement id. A daily count is valid only while its timestamp falls
 * on today. Reading it otherwise writes back 0 and returns 0, so counts reset at the first read on
 * a new day.
 */
package co.calmeto.lib.ad.showlimit;

import android.text.format.DateUtils;

import us.zaltemex.common.utils.AppPrefs;

public class AdShowStorage {

    public static void saveShowMillis(String spaceId) {
        AppPrefs.putLong("millis_show_" + spaceId, System.currentTimeMillis());
    }

    private static long getShowMillis(String spaceId) {
        return AppPrefs.getLong("millis_show_" + spaceId);
    }

    public static int getDayShowCount(String spaceId) {
        // The count's day comes from the last saved show time, which is why AdShowHelper saves the
        // timestamp whenever it writes an incremented count.
        boolean isToday = DateUtils.isToday(getShowMillis(spaceId));
        if (!isToday) {
            AppPrefs.putInt("day_show_count_" + spaceId, 0);
            return 0;
        }
        return AppPrefs.getInt("day_show_count_" + spaceId);
    }

    public static void saveDayShowCount(String spaceId, int count) {
        AppPrefs.putInt("day_show_count_" + spaceId, count);
    }

    public static void saveClickMillis(String spaceId) {
        AppPrefs.putLong("millis_click_" + spaceId, System.currentTimeMillis());
    }

    private static long getClickMillis(String spaceId) {
        return AppPrefs.getLong("millis_click_" + spaceId);
    }

    public static int getDayClickCount(String spaceId) {
        // Click counts follow the same rule, keyed on the last saved click time.
        boolean isToday = DateUtils.isToday(getClickMillis(spaceId));
        if (!isToday) {
            AppPrefs.putInt("day_click_count_" + spaceId, 0);
            return 0;
        }
        return AppPrefs.getInt("day_click_count_" + spaceId);
    }

    public static void saveDayClickCount(String spaceId, int count) {
        AppPrefs.putInt("day_click_count_" + spaceId, count);
    }
}
