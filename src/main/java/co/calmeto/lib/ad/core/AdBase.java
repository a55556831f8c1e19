/*
 * Base for ad wrappers. Subclasses supply the id, type and load state, while this class keeps
 * timing, retry, country and placement state and reports load and show events to AdEventTracker
 * and AdLog. trackLoaded measures its duration from trackLoadStart, so trackLoadStart must run
 * first, and it also fixes the placement key and ext that later load events report. On the show
 * side, logShowInvoke and trackShow log the show, and startShowTracking registers the ad for
 * activity lifecycle callbacks, which it removes on the second resume or on destroy. scheduleLoad
 * posts delayed loads on a main-thread handler shared by all ads, and for group loads it skips the
 * load while an earlier ad in the placement is available.
 */
package co.calmeto.lib.ad.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.download.corevpn.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.zaltemex.common.utils.AppPrefs;

public abstract class AdBase implements Application.ActivityLifecycleCallbacks {
    /**
     * Ext staged for the next load; trackLoadStart copies it into ext, so changing it mid-load
     * only affects later loads.
     */
    private String pendingExt;
    protected boolean autoRetry = false;
    public boolean showing = false;
    protected int maxRetry = 0;
    protected int retryCount = 0;
    protected Context context;
    /**
     * Shared by every AdBase; load() and reload() create it on the main looper, and scheduleLoad
     * posts its delayed work to it.
     */
    protected static volatile Handler handler;
    private long loadStartTime = 0; // Thời điểm bắt đầu load
    private long loadedTime = 0; // Thời điểm load xong
    private long showStartTime = 0; // Thoi gian bat dau goi show
    /**
     * The default -1 turns off age expiry in isExpired.
     */
    private int maxAgeMinutes = -1; // Thời gian tối đa tính từ lúc load xong đến khi hết hạn đe show
    /**
     * Counts resumes after a show started; onActivityResumed and onActivityStopped use it to
     * decide when to unregister.
     */
    private boolean resumedOnce = false;
    public long cacheStartTime = 0;
    public long cacheEndTime = 0;
    public long cacheExpireTime = 0;
    public int size = 0;
    private String placementKey;
    public AdListener listener;
    public AdLoadCallback loadCallback;
    private boolean countryCheckEnabled;
    private String allowedCountry;
    private String vpnCountry;
    /**
     * Show total shared by all ads; trackShow persists it under show_times and AdGroup.isEnable
     * compares against it.
     */
    static int showCount;
    /**
     * Seconds after load start before isShowTimedOut returns true; 0 or less turns the timeout
     * off.
     */
    private int expireSeconds;
    private String ext;
    private String transactionId;
    private String loadPlacementKey;
    private String showPlacementKey;
    private String name;
    private String desc;

    /**
     * True only when the country check is on, at least one of allowedCountry and vpnCountry is
     * set, and the two differ; a set allowedCountry with no vpnCountry counts as a mismatch.
     */
    public boolean isCountryMismatch() {
        if (!countryCheckEnabled) return false;
        if (TextUtils.isEmpty(allowedCountry) && TextUtils.isEmpty(vpnCountry)) return false;
        return !TextUtils.equals(allowedCountry, vpnCountry);
    }

    public void setVpnCountry(String vpnCountry) {
        this.vpnCountry = vpnCountry;
    }


    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void setPendingExt(String ext) {
        this.pendingExt = ext;
    }

    // Phương thức trừu tượng phải được implement bởi lớp con
    public abstract String getAdId(); // Trả về ID của quảng cáo
    public abstract String getAdType(); // Trả về loại quảng cáo
    public abstract boolean isLoaded();
    public abstract boolean isReadyToShow();
    public abstract boolean isLoading();

    public  boolean isPreloadable() {
        return false;
    }
    public String getPlacementKey() {
        return placementKey;
    }

    public void setPlacementKey(String placementKey) {
        this.placementKey = placementKey;
    }

    // Phương thức load cơ bản
    public void load() {
        // Subclasses that override load reach this lazy handler creation only through
        // super.load(), and scheduleLoad needs the handler to exist.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Logic load chung sẽ được implement bởi lớp con
    }

    /**
     * An ad that is not loaded is never available. With the country check on, an empty
     * allowedCountry matches only an empty user country, and otherwise the two codes must be
     * equal; with it off, any loaded ad qualifies.
     */
    public boolean isAvailableForCountry(String userCountry) {
        if(!isLoaded()) return false;
        if(countryCheckEnabled) {
            if (TextUtils.isEmpty(allowedCountry) && TextUtils.isEmpty(userCountry)) return true; // quảng cáo all region
            return TextUtils.equals(allowedCountry, userCountry);
        }
        return true;
    }

    // Phương thức reload
    public void reload() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Logic reload sẽ được implement bởi lớp con
    }

    /**
     * True when expiry is on, a load has completed since the last load start or show, and more
     * than maxAgeMinutes have passed; e.g. a 30-minute limit with loadedTime 31 minutes ago gives
     * true. The 1000L keeps the product in long.
     */
    protected boolean isExpired() {
        return maxAgeMinutes != -1 && loadedTime != 0 && (System.currentTimeMillis() - loadedTime > maxAgeMinutes * 60 * 1000L);
    }

    // Phương thức lifecycle callback mặc định
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override
    public void onActivityStarted(Activity activity) {}
    @Override
    public void onActivityResumed(Activity activity) {
        // The first resume after startShowTracking only sets the flag; the next one unregisters
        // the callbacks and clears showStartTime.
        if (!resumedOnce) {
            resumedOnce = true;
        } else {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
            resumedOnce = false;
            showStartTime = 0;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When AdManager reports no visible activity, setting the flag makes the very next resume
        // unregister.
        if (!co.calmeto.lib.ad.AdManager.getInstance(context).isActivityVisible()) {
            resumedOnce = true;
        }
    }

    /**
     * Destroying any activity also ends the lifecycle tracking that startShowTracking started.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityPaused(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    // Setter
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setLoadCallback(AdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void setMaxAgeMinutes(int maxAgeMinutes) {
        this.maxAgeMinutes = maxAgeMinutes;
    }

    public void setCountryCheckEnabled(boolean countryCheckEnabled) {
        this.countryCheckEnabled = countryCheckEnabled;
    }

    public void setDesc(String adIdDescription) {
        this.desc = adIdDescription;
    }

    public String getDesc() {
        return desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpireSeconds(int expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    // load theo group
    public void scheduleLoad(boolean isReload, long delay, boolean isGroup) {
        // In a group load, an earlier ad in the same placement that is loaded and fits vpnCountry
        // makes this load unnecessary.
        if(isGroup) {
            // only ads ahead of this one in the group are checked
            List<AdBase>  adsInGroup = co.calmeto.lib.ad.AdErrorHandler.getAdsForPlacements(getPlacementKey());
            for(AdBase ad : adsInGroup) {
                if(ad == this) break;

                if(ad.isAvailableForCountry(vpnCountry)) {
                    return;
                }
            }
        }


        // A plain load is dropped if the ad is already loaded or loading, while a reload always
        // goes ahead.
        if(!isReload) {
            if(isLoaded() || isLoading()) {
                return;
            }
        }

        // While the shared handler is still null, nothing is posted and the request is lost.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The group and loaded/loading checks run again after the delay, because other
                    // ads may have loaded in the meantime.
                    if(isGroup) {
                        List<AdBase>  adsInGroup = co.calmeto.lib.ad.AdErrorHandler.getAdsForPlacements(getPlacementKey());
                        for(AdBase ad : adsInGroup) {
                            if(ad == AdBase.this) break;
                            if(ad.isAvailableForCountry(vpnCountry)) {
                                return;
                            }
                        }
                    }
                    if(isReload) {
                        reload();
                    } else {
                        if (isLoaded() || isLoading() ) {
                            return;
                        }
                        load();
                    }
                }
            }, delay);
        }
    }

    /**
     * Common AdLog params: the ad id under arrt, the placement as action when non-empty, optional
     * ext, description and vpn country, plus the retry count and network type.
     */
    private Map<String, String> baseEventParams(String placementKey) {
        Map<String, String> params = new HashMap<>();
        params.put("arrt", getAdId());
        if (!TextUtils.isEmpty(placementKey)) {
            params.put("action", placementKey);
        }
        if (!TextUtils.isEmpty(ext)) params.put("ext", ext);
        if (!TextUtils.isEmpty(desc)) params.put("ad_id_description", desc);
        params.put("transaction_id", transactionId);
        params.put("retry_count", String.valueOf(retryCount));
        params.put("network_status", DeviceInfo.getCurrentNetworkType(context));
        if (!TextUtils.isEmpty(vpnCountry)) {
            params.put("vpn_country", vpnCountry);
        }
        return params;
    }

    /**
     * Stamps the start time and clears loadedTime so that expiry and the cache label start over.
     * It also fixes placementKey and pendingExt for the load events that follow.
     */
    protected void trackLoadStart() {
        loadStartTime = System.currentTimeMillis();
        loadedTime = 0;
        loadPlacementKey = placementKey;
        ext = pendingExt;
        co.calmeto.lib.ad.AdEventTracker.reportLoad(
                loadPlacementKey != null ? loadPlacementKey : "",
                getAdType(),
                getAdId(),
                ext != null ? ext : "",
                name
        );
    }

    /**
     * Reports a cache-expired event with the placement and ext captured at load start.
     */
    protected void trackLoadFinish() {
        co.calmeto.lib.ad.AdEventTracker.reportCacheExpired(
                loadPlacementKey != null ? loadPlacementKey : "",
                getAdType(),
                getAdId(),
                ext != null ? ext : ""
        );
    }

    protected void trackAllLoaded() {
        trackLoaded("tvp_ad_loaded_all");
    }

    /**
     * Sets loadedTime and reports the load duration; e.g. a start at 10,000 ms and a load at
     * 12,500 ms report 2,500. If trackLoadStart never ran, loadStartTime is 0 and the full clock
     * time is reported.
     */
    protected void trackLoaded(String placementKey) {
        loadedTime = System.currentTimeMillis();
        co.calmeto.lib.ad.AdEventTracker.reportLoaded(
                loadPlacementKey != null ? loadPlacementKey : "",
                getAdType(),
                getAdId(),
                ext != null ? ext : "",
                loadedTime - loadStartTime,
                name
        );
    }

    protected void trackLoadFailed(String error) {
        co.calmeto.lib.ad.AdEventTracker.reportLoadFail(
                loadPlacementKey != null ? loadPlacementKey : "",
                getAdType(),
                getAdId(),
                ext != null ? ext : "",
                name,
                error
        );
    }

    /**
     * showCount is read from prefs only while it is 0, then incremented and written back, so the
     * total survives restarts. The event reports the argument's placement, while showPlacementKey
     * takes the field.
     */
    protected void trackShow(String placementKey) {
        if (showCount == 0) showCount = AppPrefs.getInt("show_times");
        showCount++;
        AppPrefs.putInt("show_times", showCount);
        showPlacementKey = this.placementKey;
        co.calmeto.lib.ad.AdEventTracker.reportShowSuccess(
                placementKey,
                getAdType(),
                getAdId(),
                name
        );
        // Clearing loadedTime keeps isExpired false for a shown ad until the next load completes.
        loadedTime = 0;
    }

    /**
     * Logs the show call with a cache_time bucket for how long the ad has been loaded.
     */
    protected void logShowInvoke() {
        showPlacementKey = placementKey;
        Map<String, String> params = baseEventParams(showPlacementKey);
        params.put("cache_time", getCacheTimeLabel());
        co.calmeto.lib.ad.showlimit.AdLog.i("BaseAd", "AD_SHOW_INVOKE_ALL: ", params);
    }

    /**
     * This registration is undone in onActivityResumed or onActivityDestroyed; the click report
     * uses the last show placement, or an empty string.
     */
    protected void startShowTracking(String targetPlacementKey) {
        showStartTime = System.currentTimeMillis();
        ((Application) context.getApplicationContext())
                .registerActivityLifecycleCallbacks(this);
        String action = showPlacementKey != null ? showPlacementKey : "";
        co.calmeto.lib.ad.AdEventTracker.reportClick(action, getAdType(), getAdId());
    }

    protected void trackShowStarted() {
        startShowTracking(null);
    }

    /**
     * Does nothing until a load has started. Reasons are checked in the order loading, expired,
     * occupied, others, so an ad that is still loading reports loading even when occupied is true.
     */
    public void reportShowFailure(boolean occupied) {
        if (loadStartTime > 0) {
            Map<String, String> params = baseEventParams(placementKey);
            if(isLoading()) {
                params.put("show_fail_reason", "loading");
            } else if(isExpired()) {
                params.put("show_fail_reason", "expired");
            } else if (occupied) {
                params.put("show_fail_reason", "occupied");
            } else {
                params.put("show_fail_reason", "others");
            }
            co.calmeto.lib.ad.showlimit.AdLog.i("BaseAd", "AD_SHOW_FAIL_ALL: " + params);
        }
    }

    /**
     * Measured from load start, not load completion; e.g. expireSeconds 60 and a load that started
     * 61 s ago give true.
     */
    public boolean isShowTimedOut() {
        return expireSeconds > 0 && (System.currentTimeMillis() - loadStartTime >= expireSeconds * 1000);
    }

    /**
     * Buckets the minutes since loadedTime; e.g. 7 minutes gives 5-15m. With loadedTime at 0, as
     * after trackShow, the difference is the whole clock time and gives >120m.
     */
    private String getCacheTimeLabel() {
        long minutes = (System.currentTimeMillis() - loadedTime) / 1000 / 60;
        if (minutes < 1) return "<1m";
        if (minutes < 2) return "1-2m";
        if (minutes < 3) return "2-3m";
        if (minutes < 4) return "3-4m";
        if (minutes < 5) return "4-5m";
        if (minutes < 15) return "5-15m";
        if (minutes < 30) return "15-30m";
        if (minutes < 60) return "30-60m";
        if (minutes < 120) return "60-120m";
        return ">120m";
    }

    @Override
    public String toString() {
        return name + " / " + getPlacementKey() + " / " + getAdType() + " / id=" + getAdId();
    }
}
