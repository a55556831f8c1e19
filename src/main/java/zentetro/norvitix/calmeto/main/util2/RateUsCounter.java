package zentetro.norvitix.calmeto.main.util2;

import us.zaltemex.common.utils.AppPrefs;

/**
 * Counts the shows of the rate-us dialog: how many times it was shown, and the time of its first
 * show, which the application reports as the install info's first-show date.
 */
public final class RateUsCounter {

    private static final String FIRST_SHOW_DATE_KEY = "rate_us_first_show_date";
    /** RateUsDialog.RateUsShowNumKey. */
    private static final String SHOW_NUM_KEY = "rate_us_show_num";

    private RateUsCounter() {
    }

    public static void saveShowCounts() {
        // The first-show time is written once; 0 or below means it was never set. The count goes
        // up on every call.
        if (AppPrefs.getLong(FIRST_SHOW_DATE_KEY, 0L) <= 0L) {
            AppPrefs.putLong(FIRST_SHOW_DATE_KEY, System.currentTimeMillis());
        }
        AppPrefs.putInt(SHOW_NUM_KEY, AppPrefs.getInt(SHOW_NUM_KEY, 0) + 1);
    }
}
