/*
 * Static helpers for the subscription pages: template-type checks that pick the page class,
 * billing period text, SKU lookup and a daily countdown. dayStartMillis marks the start of a
 * 24-hour window shared by every caller. SubscribeListener sets it when a template-3 bean is
 * loaded, and the countdown methods restart it when it has run out.
 */
package zentetro.norvitix.calmeto.main.subscribe;

import android.content.Context;
import android.view.Gravity;

import co.android.lib.strongswan.R;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class SubscribeUiHelper {
    /**
     * Epoch millis of the current window start; 0 means unset, and the first countdown call
     * replaces it.
     */
    public static long dayStartMillis;

    /**
     * Compares against the literal first, so a null template type gives false.
     */
    public static boolean isTemplate1(Subscribe subscribe) {
        String templateId = subscribe.getTemplate_type();
        return "1".equals(templateId);
    }

    public static boolean isTemplate2(Subscribe subscribe) {
        String templateId = subscribe.getTemplate_type();
        return "2".equals(templateId);
    }

    public static boolean isTemplate3(Subscribe subscribe) {
        String templateId = subscribe.getTemplate_type();
        return "3".equals(templateId);
    }

    public static int getDefaultGravity() {
        return Gravity.BOTTOM | Gravity.END;
    }

    public static Class<? extends BasePremiumTemplateActivity> getActivityClass(Subscribe bean) {
        if (SubscribeUiHelper.isTemplate1(bean)) {
            return PremiumTemplate1Activity.class;
        } else if (SubscribeUiHelper.isTemplate2(bean)) {
            return PremiumTemplate2Activity.class;
        } else if (SubscribeUiHelper.isTemplate3(bean)) {
            return PremiumTemplate3Activity.class;
        }
        // Any other type has no page; SubscribeManager treats null as a refusal.
        return null;
    }

    /**
     * Maps ISO 8601 periods such as P1W or P3M to a count and a localized unit; any other string
     * is returned as given.
     */
    public static String formatSkuPeriod(Context context, String period) {
        if ("P1W".equalsIgnoreCase(period)) {
            return 1 + " " + context.getResources().getString(R.string.week);
        } else if ("P1M".equalsIgnoreCase(period)) {
            return 1 + " " + context.getResources().getString(R.string.month);
        } else if ("P3M".equalsIgnoreCase(period)) {
            return 3 + " " + context.getResources().getString(R.string.month);
        } else if ("P6M".equalsIgnoreCase(period)) {
            return 6 + " " + context.getResources().getString(R.string.month);
        } else if ("P1Y".equalsIgnoreCase(period)) {
            return 1 + " " + context.getResources().getString(R.string.year);
        }
        return period;
    }

    /**
     * Returns the first SKU whose id equals productId, or null when the list is null or none
     * matches.
     */
    public static SkuDetails findProductDetails(List<SkuDetails> skuDetails, String productId) {
        if (skuDetails == null) {
            return null;
        }
        for (SkuDetails details : skuDetails) {
            if (details != null && details.getSku().equals(productId)) {
                return details;
            }
        }
        return null;
    }

    public static String getRemainingTimeText() {
        final long millsInDay = 24 * 60 * 60 * 1000; // 86,400,000
        long end = millsInDay - (System.currentTimeMillis() - dayStartMillis);
        // Once 24 hours have passed since the start, the window restarts now, so the result is
        // close to a full day again, e.g. 23:59:59.
        if (end <= 0) {
            dayStartMillis = System.currentTimeMillis();
            end = millsInDay - (System.currentTimeMillis() - dayStartMillis);
        }
        String text;
        // Example: 5,025,000 ms left gives 5025 s, so h = 1, m = 23 and s = 45, shown as
        // "1:23:45"; minutes and seconds are zero-padded, hours are not.
        int secsInitialTime = (int) (end / 1000);
        int h = (int) (secsInitialTime / 60 / 60);
        int m = (int) ((secsInitialTime - h * 60 * 60) / 60);
        int s = secsInitialTime - m * 60 - (h * 60 * 60);
        text = h + ":" + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
        return text;
    }

    /**
     * Same computation as getRemainingTimeText, returned as unpadded {hours, minutes, seconds},
     * e.g. {1, 23, 45}.
     */
    public static int[] getRemainingTimeParts() {
        final long millsInDay = 24 * 60 * 60 * 1000; // 86,400,000
        long end = millsInDay - (System.currentTimeMillis() - dayStartMillis);
        if (end <= 0) {
            dayStartMillis = System.currentTimeMillis();
            end = millsInDay - (System.currentTimeMillis() - dayStartMillis);
        }
        int secsInitialTime = (int) (end / 1000);
        int h = (int) (secsInitialTime / 60 / 60);
        int m = (int) ((secsInitialTime - h * 60 * 60) / 60);
        int s = secsInitialTime - m * 60 - (h * 60 * 60);
        return new int[]{h, m, s};
    }
}
