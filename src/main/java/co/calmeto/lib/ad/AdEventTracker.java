/*
 * Static reporting helpers that turn ad lifecycle events into SegBean records and send each record
 * to two places: to AnalyticsProxy.fetchConfig, and through logEvent to FirebaseHelper as a string
 * map of the bean's fields. Each method uses a fixed event name. The no-show variants share one
 * event and differ only in the errcode they set; reportNoShowDetail derives it by checking ad
 * state and show limits in a fixed order.
 */
package co.calmeto.lib.ad;

import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.showlimit.AdConfig;
import co.calmeto.lib.ad.showlimit.AdShowHelper;

import com.common.unit.report.StatReport.ReportEvent.SegBean;
import com.common.unit.firebase.FirebaseHelper;
import com.common.unit.util.ObjectFieldMapper;

import zentetro.norvitix.video.downloader.AnalyticsProxy;

import us.zaltemex.common.app.AppContextHolder;

public class AdEventTracker {
    /** 广告展示成功上报 */
    public static void reportShowSuccess(String circle, String adtype, String adid, String adnetwork) {
        // In the bean, action carries the trigger, type the format, arrt the ad unit id and ext2
        // the network.
        SegBean bean = new SegBean.SegBeanBuilder().action(circle).type(adtype).arrt(adid).ext2(adnetwork).build();
        AnalyticsProxy.fetchConfig("tvp_ad_show_success_all", bean);
        logEvent("tvp_ad_show_success_all", bean);
    }


    public static void reportClick(String trigger, String adformat, String adunitId) {
        SegBean bean = new SegBean.SegBeanBuilder().action(trigger).type(adformat).arrt(adunitId).build();
        AnalyticsProxy.fetchConfig("tvp_ad_click_all", bean);
        logEvent("tvp_ad_click_all", bean);
    }


    public static void reportLoad(String circle, String adtype, String adid, String positionid, String adnetwork) {
        // On load events, ext carries the position id.
        SegBean bean = new SegBean.SegBeanBuilder().action(circle).type(adtype).arrt(adid).ext(positionid).ext2(adnetwork).build();
        AnalyticsProxy.fetchConfig("tvp_ad_load_all", bean);
        logEvent("tvp_ad_load_all", bean);
    }


    public static void reportLoaded(String circle, String adtype, String adid, String positionid, long ordinal, String adnetwork) {
        // segTimes carries the ordinal passed in by the caller.
        SegBean bean = new SegBean.SegBeanBuilder().action(circle).type(adtype).arrt(adid).ext(positionid).ext2(adnetwork).segTimes(ordinal).build();
        AnalyticsProxy.fetchConfig("tvp_ad_loaded_all", bean);
        logEvent("tvp_ad_loaded_all", bean);
    }


    public static void reportLoadFail(String circle, String adtype, String adid, String positionid, String adnetwork, String errcode) {
        // The caller's error code travels in the bean's errcode field.
        SegBean bean = new SegBean.SegBeanBuilder().action(circle).type(adtype).arrt(adid).ext(positionid).ext2(adnetwork).errcode(errcode).build();
        AnalyticsProxy.fetchConfig("tvp_ad_load_fail_all", bean);
        logEvent("tvp_ad_load_fail_all", bean);
    }


    public static void reportShowExpected(String circle) {
        // Each destination gets its own SegBean, built from the trigger alone.
        AnalyticsProxy.fetchConfig("tvp_ad_show_expected_all", new SegBean(circle));
        logEvent("tvp_ad_show_expected_all", new SegBean(circle));
    }


    public static void reportCacheExpired(String circle, String adtype, String adid, String adstatus) {
        // Only trigger, type and id go into the bean.
        SegBean bean = new SegBean.SegBeanBuilder().action(circle).type(adtype).arrt(adid).build();
        AnalyticsProxy.fetchConfig("tvp_ad_cache_expired_all", bean);
        logEvent("tvp_ad_cache_expired_all", bean);
    }

    /** 无广告展示（不判定间隔） */
    public static void reportNoShow(String adUnit) {
        reportNoShowDetail(adUnit, false);
    }

    /** 无广告展示（含开启间隔判定） */
    public static void reportNoShowInterval(String adUnit) {
        reportNoShowDetail(adUnit, true);
    }

    /** 无广告展示 - 广告对象为空时上报empty，否则上报none */
    public static void reportNoShowEmpty(String trigger, AdBase ad) {
        SegBean bean = new SegBean.SegBeanBuilder().action(trigger).build();
        // A null ad gives errcode "empty" and any other ad gives "none".
        if (ad == null) {
            bean.setErrcode("empty");
        } else {
            bean.setErrcode("none");
        }
        AnalyticsProxy.fetchConfig("tvp_ad_noshow", bean);
        logEvent("tvp_ad_noshow", bean);
    }

    /** 无广告展示 - 详细原因判定 */
    public static void reportNoShowDetail(String trigger, boolean checkInterval) {
        String errcode;
        // The first matching reason wins, in this order: isAdExpired false, daily limit, interval,
        // click limit, fresh period. The interval is checked only when checkInterval is true, so
        // reportNoShow can never produce "apart_times". When nothing matches, the errcode is
        // "empty".
        if (!AdConfig.isAdExpired()) {
            errcode = "vip";
        } else if (AdShowHelper.isDayLimitReached(AppContextHolder.getContext(), trigger)) {
            errcode = "views_max";
        } else if (checkInterval && !AdShowHelper.isIntervalElapsed(AppContextHolder.getContext(), trigger)) {
            errcode = "apart_times";
        } else if (AdShowHelper.isClickLimitReached(AppContextHolder.getContext(), trigger)) {
            errcode = "click_limitations";
        } else if (AdConfig.isInFreshPeriod(AppContextHolder.getContext())) {
            errcode = "users_fresh";
        } else {
            errcode = "empty";
        }
        SegBean bean = new SegBean.SegBeanBuilder().action(trigger).build();
        bean.setErrcode(errcode);
        AnalyticsProxy.fetchConfig("tvp_ad_noshow", bean);
        logEvent("tvp_ad_noshow", bean);
    }


    public static void logEvent(String name, SegBean bean) {
        // The bean is flattened into a map of strings with ObjectFieldMapper.toStringMap before it
        // goes to FirebaseHelper.logEventFiltered.
        FirebaseHelper.logEventFiltered(name, ObjectFieldMapper.toStringMap(bean));
    }
}
