/*
 * Event names for the ad statistics flow. DlBaseAd sends the load, loaded, load-fail,
 * cache-expired, show-success and click names through StatAgent.onEvent.
 */
package co.calmeto.lib.ad.base;

public class StatName {
    // 广告全流程打点
    // 广告获取
    public static final String AD_LOAD_ALL = "tvp_ad_load_all";
    public static final String AD_LOADED_ALL = "tvp_ad_loaded_all";
    public static final String AD_LOAD_FAIL_ALL = "tvp_ad_load_fail_all";
    public static final String AD_CACHE_EXPIRED_ALL = "tvp_ad_cache_expired_all";
    // 广告展示填充
    public static final String AD_SHOW_SUCCESS_ALL = "tvp_ad_show_success_all";
    public static final String AD_SHOW_EXPECTED_ALL = "tvp_ad_show_expected_all";
    // 广告事件
    public static final String AD_CLICK_ALL = "tvp_ad_click_all";
}
