/*
 * Decides whether a placement may show an ad, using daily show and click caps read from AdConfig
 * and a minimum gap between shows, and records shows and clicks. Daily counts and timestamps are
 * persisted per placement through AdShowStorage. The gap, by contrast, is measured from
 * lastShowMillis, a static field that only recordShow updates and that lives only in memory.
 */
package co.calmeto.lib.ad.showlimit;

import android.content.Context;

import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.interstitial.AdmobInterstitial;
import co.calmeto.lib.ad.interstitial.PangleInterstitial;

public class AdShowHelper {
    /**
     * Starts at 0, so until recordShow runs the elapsed time equals the current epoch time and any
     * realistic gap, such as 30000 ms, passes.
     */
    private static long lastShowMillis = 0;

    /**
     * Checks the daily cap and the interval but, unlike isShowAllowed, not the click cap. A
     * negative limit disables the cap, and a limit of 0 blocks every show, since any count is at
     * least 0.
     */
    public static boolean canShow(Context context, String placement) {
        int dayShowCount = AdShowStorage.getDayShowCount(placement);
        int limit = AdConfig.getViewsMax(context, placement);
        AdLog.i("ad-AdShowHelper", ">>>%s judgement go...limit: %s ----show.. %s", placement, limit, dayShowCount);
        if (limit >= 0 && dayShowCount >= limit) {
            AdLog.i("ad-AdShowHelper", "\tday max count limited, [%s] already show: [%s] times", placement, dayShowCount);
            return false;
        }
        if (!isIntervalElapsed(context, placement)) {
            AdLog.i("ad-AdShowHelper", "\twithin ad interval limited");
            return false;
        }
        return true;
    }

    public static boolean isNativeAd(AdBase adBase) {
        return adBase instanceof AdmobInterstitial || adBase instanceof PangleInterstitial;
    }

    /**
     * Increments the day count like recordShow but leaves lastShowMillis alone, so shows saved
     * this way don't restart the interval.
     */
    public static void saveShowTime(String placement) {
        int dayShowCount = AdShowStorage.getDayShowCount(placement);
        AdShowStorage.saveShowMillis(placement);
        AdShowStorage.saveDayShowCount(placement, dayShowCount + 1);
    }

    public static void recordShow(String placement) {
        lastShowMillis = System.currentTimeMillis();
        // The count is read before the new timestamp is saved. Example: last show yesterday with
        // count 5, so the read returns and stores 0, today's time is saved, and the count becomes
        // 1.
        int dayShowCount = AdShowStorage.getDayShowCount(placement);
        AdShowStorage.saveShowMillis(placement);
        AdShowStorage.saveDayShowCount(placement, dayShowCount + 1);
    }

    public static void recordClick(String placement) {
        int dayClickCount = AdShowStorage.getDayClickCount(placement);
        AdShowStorage.saveClickMillis(placement);
        AdShowStorage.saveDayClickCount(placement, dayClickCount + 1);
    }

    public static boolean showAndRecord(AdBase adBase) {
        if (adBase == null) return false;
        String placement = adBase.getPlacementKey();
        // The show is recorded only when isReadyToShow() reports success; banners always return false here.
        boolean shown = adBase.isReadyToShow();
        if (shown) recordShow(placement);
        return shown;
    }

    public static boolean isIntervalElapsed(Context context, String placement) {
        // The placement argument is unused, so the gap is shared across all placements; a zero or
        // negative gap disables the check.
        long apartTimeInMillis = AdConfig.getApartTimeMs(context);
        if (apartTimeInMillis <= 0) {
            AdLog.d("ad-AdShowHelper", "\t\t>>Interval= %s", apartTimeInMillis);
            return true;
        }
        long elapsedTime = System.currentTimeMillis() - lastShowMillis;
        // The comparison is strictly greater: with a 60000 ms gap, a check exactly 60000 ms after
        // the last recorded show still fails.
        return elapsedTime > apartTimeInMillis;
    }

    public static boolean isClickLimitReached(Context context, String placement) {
        int dayClickCount = AdShowStorage.getDayClickCount(placement);
        // As with the show cap, a negative value means no cap.
        int limit = AdConfig.getClickLimit(context, placement);
        return limit >= 0 && dayClickCount >= limit;
    }

    public static boolean isShowAllowed(Context context, String placement) {
        // All three checks must pass. Because of short-circuit order, the interval and click
        // checks run only when the day cap isn't reached.
        return !isDayLimitReached(context, placement) && isIntervalElapsed(context, placement) && !isClickLimitReached(context, placement);
    }

    public static boolean isDayLimitReached(Context context, String placement) {
        int dayShowCount = AdShowStorage.getDayShowCount(placement);
        int maxDailyShows = AdConfig.getViewsMax(context, placement);
        AdLog.i("ad-AdShowHelper", ">>>%s judgement go...limit: %s ----show.. %s", placement, maxDailyShows, dayShowCount);
        if (maxDailyShows >= 0 && dayShowCount >= maxDailyShows) {
            AdLog.i("ad-AdShowHelper", "\tday max count limited, [%s] already show: [%s] times", placement, dayShowCount);
            return true;
        }
        return false;
    }
}
