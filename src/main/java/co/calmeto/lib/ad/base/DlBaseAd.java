/*
 * Base class for ad units that keeps load, expiry and click state and reports each stage of an
 * ad's life as a StatAgent event. dottingLoadAd runs at load start and captures the transaction
 * id, placement, scene, VPN country and timestamp. The loaded, failed, expired and click events
 * then reuse these values through getCommonParamMap. A main-looper Handler shared by all instances
 * is created by load or reload and drives loadDelay. After a show or a click the ad registers
 * itself for activity lifecycle callbacks, so that it can see the user leave the app and come
 * back.
 */
package co.calmeto.lib.ad.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.calmeto.lib.ad.DlAdConfManager;
import co.calmeto.lib.ad.DlAdLoaderHelper;
import co.calmeto.lib.ad.interstitial.DlInterstitialUnity;

import com.norvitix.corevpn.StatUtils;
import com.unity3d.services.ads.adunit.AdUnitActivity;

import zentetro.norvitix.lib.stat.StatAgent;
import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.lib.util.MMKVUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class DlBaseAd implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "BaseAd";

    /**
     * Static and volatile, so the lazily created handler is visible to every instance and thread.
     * It stays null until some instance calls load or reload, and while it is null loadDelay
     * schedules nothing.
     */
    protected static volatile Handler handler;
    public DlBaseAdListener adListener;
    public AdListenerImpl adListenerImpl;

    private String name;

    protected boolean autoReload = false;

    protected Context context;

    protected int retryTimes = 0;
    /**
     * Sent as retry_count in every event; this class never changes it.
     */
    protected int retryCount = 0;

    /**
     * Set at load start; it is the base for cost_time and isLoadTimeOut, and dottingShowFailAd
     * reports only while it is above zero.
     */
    private long loadTimestamp = 0;
    /**
     * Set on load success and reset to 0 at load start and after a show is reported; 0 turns off
     * isAdExpired.
     */
    private long loadedTimestamp = 0;
    /**
     * Set on click and cleared on return; for Unity interstitials, 0 makes onActivityResumed
     * ignore resumes that come before any click.
     */
    private long clickAdTimestamp = 0;
    /**
     * Minutes an ad stays valid after loading; -1 means it never expires.
     */
    private int expiredMins = -1;

    private String placementName;

    private String loadScene;

    // AD_LOADED_ALL 数据需要这三个变量
    private String statPlacementName; // 广告位
    private String statLoadScene; // 加载场景
    /**
     * Regenerated by each dottingLoadAd, so every event of one load carries the same value.
     */
    private String transactionId; // 广告加载全流程唯一id

    // 展示统计使用
    private String showStatPlacementName; // 广告位

    /**
     * Current VPN country, compared with loadVpnCountry (captured at load start) only when
     * ipSensitive is set.
     */
    private String vpnCountry;

    // 广告ID的描述 统计时用到
    private String desc;

    private boolean ipSensitive;
    private String loadVpnCountry;

    /**
     * Seconds; 0 or a negative value turns off isLoadTimeOut.
     */
    private int loadTimeout;

    /**
     * Starts false, so the first resume after registration only arms it; a stop in the background
     * also arms it.
     */
    private boolean pendingStatClickReturn = false;

    // 是否是自定义尺寸的广告
    private boolean customSize;

    private static final String PARAM_COST_TIME = "cost_time";
    private static final String PARAM_LOAD_TIMING = "load_timing";
    private static final String PARAM_EXPIRE_TIME = "expire_time";
    private static final String PARAM_ERROR_CODE = "error_code";
    private static final String PARAM_CACHE_TIME = "cache_time";
    private static final String PARAM_RETRY_COUNT = "retry_count";// 重试的次数
    private static final String PARAM_SHOW_COUNT = "show_ad_count";
    private static final String PARAM_VPN_COUNTRY = "vpn_country";// VPN的国家
    private static final String PARAM_AD_ID = "ad_id";//广告ID
    private static final String PARAM_TRANSACTION_ID = "transaction_id";//事务ID
    private static final String PARAM_NETWORK_STATUS = "network_status";//网络状态
    private static final String PARAM_AD_ID_DESCRIPTION = "ad_id_description";//广告ID的描述
    protected static final String SCENE_AUTO_LOAD_AFTER_EXPIRED = "auto_load_after_expired";

    private static final String PARAM_SHOW_FAIL_REASON = "show_fail_reason";

    public long enableAfterShowTimes = 0;

    /**
     * Static show counter shared by all ads, persisted under show_times and sent as show_ad_count
     * with clicks.
     */
    static int showTimes;

    // 预加载时长
    public long delayLoadMillis = 0;
    public long delayShowMillis = 0;

    protected static final String SCENE_AUTO_LOAD_AFTER_SHOW = "auto_load_after_show";

    private static final String PARAM_RETURN_TIME = "return_time";

    /* VPN的服务器出现变化
     *
     * */
    public boolean needReloadForIp() {
        // Example: loaded under "US" and now "DE" gives true; both empty gives false; one empty
        // and the other set gives true.
        if (ipSensitive) {
            if (TextUtils.isEmpty(loadVpnCountry)
                    && TextUtils.isEmpty(vpnCountry)) {
                return false;
            }

            return !TextUtils.equals(loadVpnCountry, vpnCountry);
        }
        return false;
    }


    /**
     * 记录VPN的国家
     * @param vpnCountry
     */
    public void setVpnCountry(String vpnCountry) {
        this.vpnCountry = vpnCountry;
    }

    public void setAutoReload(boolean autoReload) {
        this.autoReload = autoReload;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public int getRetryTimes() {
        return retryTimes;
    }


    public void setLoadScene(String scene) {
        this.loadScene = scene;
    }

    public String getPlacementName() {
        return placementName;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public void load() {
        // This only creates the shared handler; loadDelay needs it to be non-null before it can
        // post anything.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public abstract boolean isLoaded();

    /**
     * The inverse of needReloadForIp on top of isLoaded(): with ipSensitive set, an ad loaded
     * under "US" does not count as loaded for "DE".
     */
    public boolean isLoaded(String vpnCountry) {
        if (!isLoaded()) {
            return false;
        }

        if (ipSensitive) {
            if (TextUtils.isEmpty(loadVpnCountry)
                    && TextUtils.isEmpty(vpnCountry)) {
                return true;
            }

            return TextUtils.equals(loadVpnCountry, vpnCountry);
        }
        return true;
    }

    public abstract boolean isLoading();

    public void reload() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    protected boolean isAdExpired() {
        // Example: with expiredMins 60, an ad loaded 61 minutes ago is past 3,600,000 ms and
        // expired; with -1, or before any success, it is never expired.
        return expiredMins != -1 && loadedTimestamp != 0
                && System.currentTimeMillis() - loadedTimestamp > expiredMins * 60 * 1000L;
    }

    /**
     * 返回是否展示了广告
     *
     * @return
     */
    public abstract boolean show();

    public void setAdListener(DlBaseAdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdListenerImpl(AdListenerImpl adListenerImpl) {
        this.adListenerImpl = adListenerImpl;
    }

    public void setExpiredMins(int expiredMins) {
        this.expiredMins = expiredMins;
    }

    public void setIpSensitive(boolean ipSensitives) {
        this.ipSensitive = ipSensitives;
    }

    public boolean isIpSensitive() {
        return ipSensitive;
    }

    public abstract String getPlatform();

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 加载广告的超时时间，单位秒
     *
     * @param loadTimeout
     */
    public void setLoadTimeout(int loadTimeout) {
        this.loadTimeout = loadTimeout;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }

    public abstract String getAdId();

    public boolean isAdLocked() {
        return false;
    }

    public DlBaseAdListener getAdListener() {
        return adListener;
    }

    public void loadDelay(final boolean reload, final long delay, final boolean checkHigherPriorityAd) {
        // Ads earlier than this one in the placement list take precedence; if any of them is
        // already loaded for the current VPN country, this load is skipped.
        if (checkHigherPriorityAd) { //高优先级广告，是否已经加好广告了
            for (DlBaseAd ad: DlAdLoaderHelper.getPlacementAdList(getPlacementName())) { //每个广告位所有广告
                if (ad == this) {//找到本广告就停止
                    break;
                }
                if (ad.isLoaded(vpnCountry)) {//已经加载过直接跳过逻辑
                    return;
                }
            }
        }

        // This reads as reload || (!isLoaded() && !isLoading()), so a forced reload is scheduled
        // even while an ad is loaded or loading.
        if (reload || !isLoaded() && !isLoading()) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the task runs, because an earlier ad may have
                        // finished loading during the delay.
                        if (checkHigherPriorityAd) { //高优先级广告，是否已经加好广告了
                            for (DlBaseAd ad: DlAdLoaderHelper.getPlacementAdList(getPlacementName())) { //每个广告位所有广告
                                if (ad == DlBaseAd.this) {//找到本广告就停止
                                    break;
                                }
                                if (ad.isLoaded(vpnCountry)) {//已经加载过直接跳过逻辑
                                    return;
                                }
                            }
                        }
                        if (reload) {
                            reload();
                        } else if (!isLoaded() && !isLoading()) {
                            load();
                        }
                    }
                }, delay);
            }
        }
    }

    /**
     * 生成 transaction_id 广告加载全流程唯一id
     *
     * @param junkCode 噪声
     */
    private String generateSessionId(long junkCode) {
        try {

            // The token is hashed from the ad id, the seed, and the first nextInt of a Random
            // seeded with that value; any exception gives null, which then goes out as
            // transaction_id.
            Random random = new Random(junkCode);
            String hex = getAdId() + junkCode + random.nextInt(100000000);
            return StatUtils.getHexToken(hex);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * ad_id, transaction_id, retry_count and network_status are always put, even when null;
     * location, load_timing, ad_id_description and vpn_country are added only when non-empty.
     */
    private Map<String, String> getCommonParamMap(String location) {
        Map<String, String> map = new HashMap<>();
        map.put(PARAM_AD_ID, getAdId());

        if (!TextUtils.isEmpty(location)) {
            map.put("location", location);
        }
        if (!TextUtils.isEmpty(statLoadScene)) {
            map.put(PARAM_LOAD_TIMING, statLoadScene);
        }
        if (!TextUtils.isEmpty(desc)) {
            map.put(PARAM_AD_ID_DESCRIPTION, desc);
        }
        map.put(PARAM_TRANSACTION_ID, transactionId);
        map.put(PARAM_RETRY_COUNT, String.valueOf(retryCount));
        map.put(PARAM_NETWORK_STATUS, StatUtils.getNetWorkType(context));
        if (!TextUtils.isEmpty(vpnCountry)){
            map.put(PARAM_VPN_COUNTRY, vpnCountry);
        }
        return map;
    }

    protected void dottingLoadAd() {
        dottingLoadAd(StatName.AD_LOAD_ALL);
    }

    protected void dottingLoadAd(String statName) {
        // These steps run before the map is built so that this event and every later event of the
        // load carry the new values; resetting loadedTimestamp keeps the previous ad from counting
        // toward expiry.
        loadTimestamp = System.currentTimeMillis();
        loadedTimestamp = 0;
        // 生成 transaction_id
        this.transactionId = generateSessionId(0);
        this.statPlacementName = this.placementName;
        this.statLoadScene = this.loadScene;
        this.loadVpnCountry = this.vpnCountry;

        Map<String, String> map = getCommonParamMap(statPlacementName);
        StatAgent.onEvent(context, statName, map);
    }

    protected void dottingExpiredAd() {
        Map<String, String> map = getCommonParamMap(statPlacementName);

        // Measured from loadedTimestamp, the last load success.
        String expireTime  = calculateExpiredTime();
        map.put(PARAM_EXPIRE_TIME, expireTime);

        StatAgent.onEvent(context, StatName.AD_CACHE_EXPIRED_ALL, map);
    }

    /**
     * 广告加载成功的统计
     */
    protected void dottingLoadedAd() {
        dottingLoadedAd(StatName.AD_LOADED_ALL);
    }

    protected void dottingLoadedAd(String statName) {
        // cost_time is measured from loadTimestamp; if dottingLoadAd never ran, that value is 0,
        // the duration spans the whole epoch and lands in the last bucket.
        loadedTimestamp = System.currentTimeMillis();
        Map<String, String> commParams = getCommonParamMap(statPlacementName);

        String costTime = calculateCostTime(loadedTimestamp, loadTimestamp);
        commParams.put(PARAM_COST_TIME, costTime);

        StatAgent.onEvent(context, statName, commParams);
    }


    protected void dottingFailedAd(String errorCody) {
        dottingFailedAd(StatName.AD_LOAD_FAIL_ALL, errorCody);
    }

    protected void dottingFailedAd(String statName, String errorCode) {
        Map<String, String> map = getCommonParamMap(statPlacementName);

        long currentTimestamp = System.currentTimeMillis();
        String costTime = calculateCostTime(currentTimestamp, loadTimestamp);
        map.put(PARAM_COST_TIME, costTime);
        map.put(PARAM_ERROR_CODE, errorCode);

        StatAgent.onEvent(context, statName, map);
    }


    protected void dottingShowSuccessAd(String contentId){
        dottingShowSuccessAd(StatName.AD_SHOW_SUCCESS_ALL,contentId);
    }
    protected void dottingShowSuccessAd(String statName,String contentId) {
        // On a fresh process the persisted count is read once; the pre-increment means the first
        // show on a new install stores 1.
        if (showTimes == 0) {
            showTimes = MMKVUtils.getInt("show_times");
        }
        MMKVUtils.putInt("show_times", ++showTimes);

        // The show placement is captured separately, so that click events report where the ad was
        // shown rather than where it was loaded.
        showStatPlacementName = this.placementName;

        Map<String, String> params = getCommonParamMap(showStatPlacementName);

        String cachedTime = calculateCachedTime();
        params.put(PARAM_CACHE_TIME, cachedTime);

        if (!TextUtils.isEmpty(contentId)){
            params.put("content_id",contentId);
        }

        StatAgent.onEvent(context, statName, params);

        //因为只用上报一次，这里先置空
        loadedTimestamp = 0;
        // Other ad types register later, in dottingClickAd.
        if (this instanceof DlInterstitialUnity){//Unity 插屏广告的点击需通过生命周期回调统计，这里注册监听
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        }
    }

    protected void dottingShowSuccessAd() {
        dottingShowSuccessAd(null);
    }

    protected void dottingShowInvoke() {
        // Builds the same parameters as a successful show but only writes them to the log: no
        // StatAgent event is sent and no counter changes.
        showStatPlacementName = this.placementName;

        Map<String, String> params = getCommonParamMap(showStatPlacementName);

        String cachedTime = calculateCachedTime();
        params.put(PARAM_CACHE_TIME, cachedTime);

        BLog.i(TAG, "AD_SHOW_INVOKE_ALL: ", params);
    }


    protected void dottingClickAd(String contentId) {
        clickAdTimestamp = System.currentTimeMillis();
        // Registering here lets onActivityResumed see the return after the click; Unity
        // interstitials have already registered at show time.
        if (!(this instanceof DlInterstitialUnity)){
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        }

        // If no show was reported, showStatPlacementName is null and location is left out.
        Map<String, String> params = getCommonParamMap(showStatPlacementName);
        if (!TextUtils.isEmpty(contentId)){
            params.put("content_id",contentId);
        }
        params.put(PARAM_SHOW_COUNT, String.valueOf(showTimes));
        StatAgent.onEvent(context, StatName.AD_CLICK_ALL, params);

    }

    protected void dottingClickAd() {
        dottingClickAd(null);
    }

    public void dottingShowFailAd(boolean exclude) {
        // Only reported once a load has started. Reasons are checked in order (loading, then
        // expired, then occupied when the caller passes exclude, then others), and the result is
        // only logged.
        if (loadTimestamp > 0) {
            Map<String, String> params = getCommonParamMap(placementName);
            if (isLoading()) {
                params.put(PARAM_SHOW_FAIL_REASON, "loading");
            } else if (isAdExpired()) {
                params.put(PARAM_SHOW_FAIL_REASON, "expired");
            } else if (exclude) {
                params.put(PARAM_SHOW_FAIL_REASON, "occupied");
            } else {
                params.put(PARAM_SHOW_FAIL_REASON, "others");
            }
            BLog.i(TAG, "AD_SHOW_FAIL_ALL: " + params);
        }
    }

    public boolean isLoadTimeOut() {
        // Example: loadTimeout 10 becomes true once 10,000 ms have passed since load start.
        return loadTimeout > 0 && System.currentTimeMillis() - loadTimestamp >= loadTimeout * 1000;
    }

    private String calculateCostTime(long currentTimestamp, long passedTimestamp) {
        String costTime;

        // Whole seconds by integer division, so 2,999 ms gives 2 and the label "2-3s".
        long duration = (currentTimestamp - passedTimestamp) / 1000;

        if (duration < 1) {
            costTime = "<1s";
        } else if (duration < 2) {
            costTime = "1-2s";
        } else if (duration < 3) {
            costTime = "2-3s";
        } else if (duration < 4) {
            costTime = "3-4s";
        } else if (duration < 5) {
            costTime = "4-5s";
        } else if (duration < 6) {
            costTime = "5-6s";
        } else if (duration < 7) {
            costTime = "6-7s";
        } else if (duration < 8) {
            costTime = "7-8s";
        } else if (duration < 9) {
            costTime = "8-9s";
        } else if (duration < 10) {
            costTime = "9-10s";
        } else if (duration < 11) {
            costTime = "10-11s";
        } else if (duration < 12) {
            costTime = "11-12s";
        } else if (duration < 13) {
            costTime = "12-13s";
        } else if (duration < 14) {
            costTime = "13-14s";
        } else {
            costTime = ">15s";
        }
        return costTime;
    }


    private String calculateCachedTime() {
        // 获取时间差（毫秒）
        long difference = System.currentTimeMillis() - loadedTimestamp;
        // 将时间差转换为分钟
        long minutes = difference / 1000 / 60;

        String cachedTime;
        if (minutes < 1) {
            cachedTime = "<1m";
        } else if (minutes < 2) {
            cachedTime = "1-2m";
        } else if (minutes < 3) {
            cachedTime = "2-3m";
        } else if (minutes < 4) {
            cachedTime = "3-4m";
        } else if (minutes < 5) {
            cachedTime = "4-5m";
        } else if (minutes < 15) {
            cachedTime = "5-15m";
        } else if (minutes < 30) {
            cachedTime = "15-30m";
        } else if (minutes < 60) {
            cachedTime = "30-60m";
        } else if (minutes < 120) {
            cachedTime = "60-120m";
        } else {
            cachedTime = ">120m";
        }

        return cachedTime;
    }

    private String calculateExpiredTime() {
        // 获取时间差（毫秒）
        long difference = System.currentTimeMillis() - loadedTimestamp;
        // 将时间差转换为分钟
        long minutes = difference / 1000 / 60;

        String expiredTime;
        // Same minute flooring as calculateCachedTime, with buckets starting at 60; for example,
        // 72 minutes gives "70-75m".
        if (minutes < 60) {
            expiredTime = "<60m";
        } else if (minutes < 65) {
            expiredTime = "60-65m";
        } else if (minutes < 70) {
            expiredTime = "65-70m";
        } else if (minutes < 75) {
            expiredTime = "70-75m";
        } else if (minutes < 80) {
            expiredTime = "75-80m";
        } else if (minutes < 90) {
            expiredTime = "80-90m";
        } else if (minutes < 100) {
            expiredTime = "90-100m";
        } else if (minutes < 110) {
            expiredTime = "100-110m";
        } else {
            expiredTime = ">120m";
        }
        return expiredTime;
    }


    @Override
    public String toString() {
        // Used in logs; a null name prints as "null".
        return name + " / " + getPlacementName() + " / " + getPlatform() + " / id=" + getAdId();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A resume with the flag false only sets it and returns; the next resume resets the click
        // state.
        if (!pendingStatClickReturn) {
            pendingStatClickReturn = true;
            return;
        }
        // A Unity interstitial that was never clicked keeps its flag and registration, so closing
        // it without a click changes nothing.
        if (this instanceof DlInterstitialUnity && clickAdTimestamp == 0) {
            return;
        }
        // Unity interstitials are not unregistered here; onActivityDestroyed unregisters any ad
        // type.
        if (!(this instanceof DlInterstitialUnity)){
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        }

        pendingStatClickReturn = false;
        clickAdTimestamp = 0;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }


    @Override
    public void onActivityStopped(Activity activity) {
        // Acts only when the app reports it is not in the foreground. It arms the return check,
        // and when the stopped activity is Unity's ad activity, a Unity interstitial records that
        // stop as a click.
        if (!DlAdConfManager.getInstance(context).isForeground()) {
            pendingStatClickReturn = true;

            if (activity instanceof AdUnitActivity) {
                if (this instanceof DlInterstitialUnity) {
                    dottingClickAd();
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);

    }

    public boolean isCustomSize() {
        return customSize;
    }

    public void setCustomSize(boolean customSize) {
        this.customSize = customSize;
    }
}
