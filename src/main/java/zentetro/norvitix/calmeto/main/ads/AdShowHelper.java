/*
 * Decides whether an ad may be shown at a placement by combining a VIP check, a per-day show limit
 * and a minimum gap since the last show. Limits come from the "popover_limitations" object of
 * AdConfig. That object is cached in a static field after the first successful load and reused by
 * the interval and daily-limit getters. Daily counts persist through AdShowStorage, while the last
 * show time lives only in memory. recordShow must be called after each show so that both limits
 * advance.
 */
package zentetro.norvitix.calmeto.main.ads;

import android.content.Context;

import co.calmeto.lib.ad.showlimit.AdConfig;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowStorage;

import zentetro.norvitix.calmeto.main.account.vip.VipInfoManager;

import org.json.JSONObject;

public class AdShowHelper {
    /**
     * Once non-null, the interval and views getters reuse it without reloading; only a direct
     * getPopoverLimitations call replaces it.
     */
    private static JSONObject popoverLimitations;
    /**
     * Starts at 0 in each process, so the first interval check after launch passes.
     */
    private static long lastShowTime;
    private static boolean adEnabled;

    public static JSONObject getPopoverLimitations(Context context) {
        JSONObject allAdLimits = AdConfig.loadConfig(context);
        if (allAdLimits != null && allAdLimits.has("popover_limitations")) {
            popoverLimitations = allAdLimits.optJSONObject("popover_limitations");
            return popoverLimitations;
        }
        return null;
    }

    public static long getApartInterval(Context context) {
        JSONObject limitObj = popoverLimitations != null ? popoverLimitations : getPopoverLimitations(context);
        if (limitObj != null && limitObj.has("apart_times")) {
            // Config gives seconds: 30 becomes 30000 ms. A value that isn't an int yields -1, i.e.
            // -1000 ms, which the caller treats as no limit.
            int sec = limitObj.optInt("apart_times", -1);
            return sec * 1000L;
        } else {
            AdLog.v("ad-AdShowHelper", "default interval: -1");
        }
        return -1L;
    }

    public static int getViewsMax(Context context, String adPlace) {
        JSONObject limitObj = popoverLimitations != null ? popoverLimitations : getPopoverLimitations(context);
        if (limitObj == null) return -1;
        JSONObject maxViews = limitObj.optJSONObject("views_max");
        if (maxViews == null) return -1;
        // -1, from a missing object or placement, means no daily cap for that placement.
        return maxViews.optInt(adPlace, -1);
    }

    public static boolean isOverAdInterval(Context context, String adPlace) {
        long interval = getApartInterval(context);
        // A non-positive interval means no gap is required.
        if (interval <= 0) {
            AdLog.d("ad-AdShowHelper", "\t\t>>Interval= %s", interval);
            return true;
        }
        long elapsed = System.currentTimeMillis() - lastShowTime;
        AdLog.d("ad-AdShowHelper", "overAdIntervalLimit >>Interval= %s", elapsed);
        // Strictly greater, so a show exactly at the interval boundary is still blocked.
        return elapsed > interval;
    }

    public static void recordShow(String adPlace) {
        lastShowTime = System.currentTimeMillis();
        // The count is read before the timestamp is saved, then stored incremented by one.
        int count = AdShowStorage.getDayShowCount(adPlace);
        AdShowStorage.saveShowMillis(adPlace);
        AdShowStorage.saveDayShowCount(adPlace, count + 1);
    }

    public static boolean isOverDailyLimit(Context context, String adPlace) {
        int count = AdShowStorage.getDayShowCount(adPlace);
        int limit = getViewsMax(context, adPlace);
        AdLog.i("ad-AdShowHelper", ">>>%s judgement go...limit: %s ----show.. %s", adPlace, limit, count);
        // A limit of 0 blocks every show; with limit 3, the fourth check (count 3) is blocked.
        if (limit >= 0 && count >= limit) {
            AdLog.i("ad-AdShowHelper", "\tday max count limited, [%s] already show: [%s] times", adPlace, count);
            return true;
        }
        return false;
    }

    public static boolean shouldShowAd(Context context, String adPlace) {
        // Short-circuits: when isVipShowAd returns false, neither limit is evaluated.
        return VipInfoManager.Companion.getInstance().isVipShowAd()
                && !isOverDailyLimit(context, adPlace)
                && isOverAdInterval(context, adPlace);
    }

    /**
     * A standalone flag; shouldShowAd does not read it.
     */
    public static boolean getAdEnabled() {
        return adEnabled;
    }

    public static void setAdEnabled(boolean b) {
        adEnabled = b;
    }
}
