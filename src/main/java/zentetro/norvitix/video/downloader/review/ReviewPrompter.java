/*
 * Decides when to prompt for an app review, using counters kept in AppPrefs. recordLaunch tracks
 * launches on consecutive days, and shouldPromptReviewByLaunch fires once that run reaches a
 * configured count. incrementVpnCount counts VPN connections, and shouldPromptReviewByVpn fires
 * when that count matches a configured list. Both checks require the review switch to be on and no
 * review shown within the same day, and each records the show time when it returns true.
 */
package zentetro.norvitix.video.downloader.review;

import com.common.unit.util.DateUtils;

import java.util.List;

import kotlin.text.StringsKt;

import us.zaltemex.common.utils.AppPrefs;

public final class ReviewPrompter {
    private ReviewPrompter() {}

    public static final ReviewPrompter INSTANCE = new ReviewPrompter();

    /* 启动次数 */
    private static final String KEY_LAUNCH_COUNT = "key_launch_count";
    /**
     * This class reads the config keys and the review switch but never writes them.
     */
    private static final String KEY_CONFIG_LAUNCH_COUNT = "key_config_launch_count";
    private static final String KEY_LAST_LAUNCH_TS = "key_last_launch_ts";

    /* 开关 */
    private static final String KEY_SWITCH_REVIEW = "key_switch_review";

    /* VPN逻辑 */
    private static final String KEY_VPN_COUNT = "key_vpn_count";
    private static final String KEY_CONFIG_VPN_COUNT = "key_config_vpn_count";

    /* 最近一次展示review */
    private static final String KEY_LAST_REVIEW_SHOW_TS = "key_last_review_show_ts";

    /**
     * 记录App启动
     */
    public final void recordLaunch() {
        long nowTs = System.currentTimeMillis();
        long lastLaunchTs = AppPrefs.getLong(KEY_LAST_LAUNCH_TS, 0);
        long launchCount = AppPrefs.getLong(KEY_LAUNCH_COUNT, 0);

        // A stored timestamp of 0 means no run is being tracked, either on first launch or after a
        // prompt reset it; the count is then bumped from its stored value.
        if (lastLaunchTs == 0) {
            AppPrefs.putLong(KEY_LAUNCH_COUNT, launchCount + 1);
            AppPrefs.putLong(KEY_LAST_LAUNCH_TS, nowTs);
            return;
        }

        int diffDays = DateUtils.getDaysBetween(lastLaunchTs, nowTs);
        // A day difference of 0 only refreshes the timestamp, 1 extends the run, and any other
        // value restarts it at 1. For example, launches on three consecutive days give a count of
        // 3, and a two-day gap then resets it to 1.
        switch (diffDays) {
            case 0:
                AppPrefs.putLong(KEY_LAST_LAUNCH_TS, nowTs);
                break;
            case 1:
                AppPrefs.putLong(KEY_LAST_LAUNCH_TS, nowTs);
                AppPrefs.putLong(KEY_LAUNCH_COUNT, launchCount + 1);
                break;
            default:
                AppPrefs.putLong(KEY_LAST_LAUNCH_TS, nowTs);
                AppPrefs.putLong(KEY_LAUNCH_COUNT, 1);
                break;
        }
    }

    /**
     * 当App启动的计数逻辑
     * */
    public final boolean shouldPromptReviewByLaunch() {
        // 如果当前在review展示的缓冲区内的话，则返回false
        if (wasReviewShownRecently()) {
            return false;
        }
        boolean isSwitchOpen = AppPrefs.getBoolean(KEY_SWITCH_REVIEW, false);
        // 开关关闭的话，则强制不展示
        if (!isSwitchOpen) {
            return false;
        }

        long launchCount = AppPrefs.getLong(KEY_LAUNCH_COUNT, 0);
        int launchConfigCount = AppPrefs.getInt(KEY_CONFIG_LAUNCH_COUNT, 0);
        // A configured count of 0 disables this path. With a config of 3, a count of 3 or more
        // prompts and a count of 2 does not.
        if (launchCount < launchConfigCount || launchConfigCount == 0) {
            return false;
        }

        // 满足条件，重置AppLaunch逻辑
        AppPrefs.putLong(KEY_LAST_LAUNCH_TS, 0);
        AppPrefs.putLong(KEY_LAUNCH_COUNT, 0);
        AppPrefs.putLong(KEY_LAST_REVIEW_SHOW_TS, System.currentTimeMillis());

        return true;
    }

    /**
     * 连接到VPN的情况
     */
    public final void incrementVpnCount() {
        // Nothing in this class resets this counter.
        int count = AppPrefs.getInt(KEY_VPN_COUNT, 0);
        AppPrefs.putInt(KEY_VPN_COUNT, count + 1);
    }


    @SuppressWarnings("SpellCheckingInspection")
    public final boolean shouldPromptReviewByVpn() {
        // 如果当前在review展示的缓冲区内的话，则返回false
        if (wasReviewShownRecently()) {
            return false;
        }
        boolean isSwitchOpen = AppPrefs.getBoolean(KEY_SWITCH_REVIEW, false);
        // 开关关闭的话，则强制不展示
        if (!isSwitchOpen) {
            return false;
        }

        String vpnConfigCount = AppPrefs.getString(KEY_CONFIG_VPN_COUNT, "");
        @SuppressWarnings("SpellCheckingInspection")
        List<String> checkList = StringsKt.split(vpnConfigCount, new String[]{","}, false, 0);
        boolean isRemoteConfig = checkList.contains(String.valueOf(AppPrefs.getInt(KEY_VPN_COUNT, 0)));
        if (isRemoteConfig) {
            AppPrefs.putLong(KEY_LAST_REVIEW_SHOW_TS, System.currentTimeMillis());
        }
        return isRemoteConfig;
    }

    /**
     * 与最近一次展示review的天数差为0时返回true
     * */
    private boolean wasReviewShownRecently() {
        // 最近的一次展示的情况
        long lastTs = AppPrefs.getLong(KEY_LAST_REVIEW_SHOW_TS, 0);

        // 当前没有展示过
        if (lastTs == 0) {
            return false;
        }

        long nowTs = System.currentTimeMillis();
        // 计算时间差，单位天
        return DateUtils.getDaysBetween(nowTs, lastTs) == 0;
    }
}
