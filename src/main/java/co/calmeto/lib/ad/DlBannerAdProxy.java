/*
 * Shows banner ads for the placement returned by AdCallback.getAdUnitId. showPlacement walks that
 * AdGroup, and the list index of each entry becomes its priority. Each entry that passes the
 * launch-count and type checks is wrapped in a BannerAdWrapper and tracked. A loaded entry is
 * rebuilt in place in the group, while an unloaded one gets a fresh AdmobBannerAd or
 * PangleBannerAd and a delayed load. Load success goes through loadListener to notifyListener,
 * which asks shouldShowAd and then installs displayListener; that listener reports impressions and
 * show failures back as onAdLoaded. The shared wrappers list is emptied by releasePlacement and by
 * any wrapper's onDestroy.
 */
package co.calmeto.lib.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import co.calmeto.lib.ad.config.AdModeEntry;
import co.calmeto.lib.ad.core.AbstractAdListener;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.core.AdGroup;
import co.calmeto.lib.ad.banner.AdmobBannerAd;
import co.calmeto.lib.ad.banner.PangleBannerAd;
import co.calmeto.lib.ad.showlimit.AdLog;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import us.zaltemex.common.utils.AppPrefs;

/**
 * Banner广告类 包装类
 * 此处添加observer 监听activity的destroy 进行具体 广告的 destroy
 */
public class DlBannerAdProxy implements LifecycleObserver {
    /**
     * Bound to the main Looper, so delayed loads and notifications run on the main thread
     * whichever thread posted them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AppCompatActivity activity = null;
    /**
     * Deduplicated by ad id in trackWrapper; releasePlacement reads it.
     */
    private ArrayList<BannerAdWrapper> wrappers = new ArrayList<>();

    /**
     * Set in showInternal; createAdmobBanner and createPangleBanner build views and ads with it,
     * so they depend on a prior show.
     */
    private Context mContext = null;

    /**
     * One banner entry; it is added as a lifecycle observer only when autoLoad is true.
     */
    private class BannerAdWrapper implements LifecycleObserver {
        private AdBase ad;
        /**
         * Milliseconds to wait after a load before notifying, copied from cacheExpireTime; 0 or
         * less notifies at once.
         */
        private long retryDelay = -1L;
        /**
         * The entry's index in the group, passed to shouldShowAd.
         */
        private int priority = 0;
        private AdCallback listener = null;
        String placement = null;

        void setListener(AdCallback adListener) {
            this.listener = adListener;
        }

        /**
         * displayListener replaces loadListener whether or not the callback allowed the ad;
         * isReadyToShow is called only when it did.
         */
        private void notifyListener() {
            AdLog.d("ad-admobBanner", "adListener == null : " + (listener == null));
            if (listener != null) {
                boolean allow = listener.shouldShowAd(ad, priority);

                if (allow) {
                    ad.isReadyToShow();
                }
                ad.setListener(displayListener);
            }
        }

        private Runnable notifyRunnable = new Runnable() {
            @Override
            public void run() {
                notifyListener();
            }
        };

        private Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                load(0);
            }
        };

        /**
         * An ad already loaded is notified at once. Otherwise loadListener is set first so the
         * load result reaches it, and the load starts now or after delay milliseconds.
         */
        private void load(int delay) {
            if (ad.isLoaded()) {
                notifyListener();
            } else {
                ad.setListener(loadListener);
                if (delay > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ad.load();
                        }
                    }, delay);
                } else {
                    ad.load();
                }
            }
        }


        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            // Only the AdmobBannerAd is paused and resumed; other ad types ignore these events.
            if (ad instanceof AdmobBannerAd) {
                ((AdmobBannerAd) ad).resume();
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            if (ad instanceof AdmobBannerAd) {
                ((AdmobBannerAd) ad).pause();
            }
        }

        /**
         * Cancels pending notify and load posts, detaches the listener before destroying an
         * AdmobBannerAd or PangleBannerAd, and unregisters; the wrappers list is left to the
         * caller.
         */
        void release() {
            handler.removeCallbacks(notifyRunnable);
            handler.removeCallbacks(loadRunnable);

            if (ad instanceof AdmobBannerAd) {
                ad.setListener(null);
                ((AdmobBannerAd) ad).destroy();
            }
            if (ad instanceof PangleBannerAd) {
                ad.setListener(null);
                ((PangleBannerAd) ad).destroy();
            }
            if (activity != null) {
                activity.getLifecycle().removeObserver(this);
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            handler.removeCallbacks(notifyRunnable);
            handler.removeCallbacks(loadRunnable);

            if (ad instanceof AdmobBannerAd) {
                ad.setListener(null);
                ((AdmobBannerAd) ad).destroy();
            }

            if (ad instanceof PangleBannerAd) {
                ad.setListener(null);
                ((PangleBannerAd) ad).destroy();
            }
            if (activity != null) {
                activity.getLifecycle().removeObserver(this);
            }
            // Clears the shared list, so every tracked wrapper is dropped, not only this one.
            wrappers.clear();
        }

        /**
         * Example: cacheExpireTime 2000 posts notifyRunnable 2000 ms after the load, and release
         * or onDestroy can still cancel it; a failed load is only logged.
         */
        private AbstractAdListener loadListener = new AbstractAdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (retryDelay > 0) {
                    handler.postDelayed(notifyRunnable, retryDelay);
                } else {
                    notifyListener();
                }
            }

            @Override
            public void onAdLoadFailed() {
                super.onAdLoadFailed();
                AdLog.d("ad-admobBanner", "onError : " + ad.getAdId());

            }
        };

        /**
         * A show failure and an impression are both reported as onAdLoaded(ad), so the callback
         * cannot tell them apart.
         */
        private AbstractAdListener displayListener = new AbstractAdListener() {
            @Override
            public void onAdShowFailed() {
                super.onAdShowFailed();
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        };
    }

    public void show(AppCompatActivity activity, AdCallback adCallback) {
        showInternal(activity, true, adCallback);
    }

    private void showInternal(AppCompatActivity activity, boolean _autoLoad, AdCallback callback) {
        this.activity = activity;
        // A null activity ends the call before mContext is set, so no banner is built.
        if (this.activity == null) {
            return;
        }
        mContext = this.activity.getApplicationContext();
        showPlacement(_autoLoad, callback);
    }

    private void showPlacement(boolean autoLoad, AdCallback adCallback) {
        if (adCallback == null) {
            return;
        }
        String placement = adCallback.getAdUnitId();
        AdGroup ads = AdManager.placements.get(placement);
        // Launch count used as a gate: with show_times 2, an entry whose cacheStartTime is 3 is
        // skipped until the count reaches 3.
        int timesLaunchApp = AppPrefs.getInt("show_times");
        if (ads != null && ads.getAds() != null) {
            // Entry order sets priority: index 0 is the highest. entry.ad is dereferenced without
            // a check, so every entry here needs an ad.
            for (int j = 0; j < ads.getAds().size(); j++) {
                final AdModeEntry entry = ads.getAds().get(j);
                final int priority = j;
                AdLog.d("ad-admobBanner", "ad.ad:" + entry.ad.toString());
                AdLog.d("ad-admobBanner", "ad.ad.isLoaded():" + entry.ad.isLoaded());
                if (timesLaunchApp >= entry.ad.cacheStartTime) {
                    String adType = entry.ad.getAdType();
                    if (isAllowed(adType, adCallback)) {
                        entry.ad.setPendingExt(placement);
                        BannerAdWrapper bannerAdWrapper = new BannerAdWrapper();
                        bannerAdWrapper.ad = entry.ad;
                        bannerAdWrapper.priority = priority;
                        bannerAdWrapper.retryDelay = entry.ad.cacheExpireTime; //缓存广告过期时间
                        if (autoLoad) {
                            if (this.activity != null) {
                                activity.getLifecycle().addObserver(bannerAdWrapper);
                            }
                        }
                        bannerAdWrapper.setListener(adCallback);
                        bannerAdWrapper.placement = placement;
                        // Tracked before the ad is replaced below, so the duplicate check uses the
                        // ad id from the group.
                        trackWrapper(bannerAdWrapper);

                        // A loaded entry the callback accepts is rebuilt through replaceAd; the
                        // wrapper keeps the old ad object and is not loaded here.
                        if (entry.ad.isLoaded()) {
                            boolean allow = adCallback.shouldShowAd(entry.ad, priority);
                            if (allow) {
                                replaceAd(entry, priority, placement, adCallback);
                            }
                        } else {
                            // Only these two types get a new banner; any other type keeps the
                            // group's ad.
                            if ("admob_banner".equalsIgnoreCase(adType)) {
                                bannerAdWrapper.ad = createAdmobBanner(entry.ad.getAdId(), placement, entry.ad.getDesc(), adCallback);
                            } else if ("pangle_banner".equalsIgnoreCase(adType)) {
                                bannerAdWrapper.ad = createPangleBanner(entry.ad, placement);
                            }
                            if (bannerAdWrapper.ad != null) {
                                bannerAdWrapper.ad.setMaxRetry(1);
                            }
                            // 没有缓存直接加载，等待展示
                            bannerAdWrapper.load((int) entry.ad.cacheEndTime); // 对该广告延时加载
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the wrapper unless a tracked one has the same ad id, ignoring case. Wrappers with a
     * null ad never match and are always added. An exception during the scan is printed, and the
     * wrapper is added.
     */
    private void trackWrapper(BannerAdWrapper wrapper) {
        boolean hasPlacement = false;
        try {
            for (BannerAdWrapper one : wrappers) {
                if (one.ad != null && wrapper.ad != null) {
                    if (one.ad.getAdId().equalsIgnoreCase(wrapper.ad.getAdId())) {
                        hasPlacement = true;
                        break;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        if (!hasPlacement) {
            wrappers.add(wrapper);
        }
    }

    /**
     * 当广告需要更新时，替换这个广告
     * @param entry 广告条目
     * @param index 优先级
     * @param placement 广告位置id
     */
    private void replaceAd(AdModeEntry entry, int index, String placement, AdCallback callback) {
        // A fresh banner with the same id is built and loaded, stored in the entry, and the entry
        // is written back at index in the group; ads of other types are written back unchanged.
        if (callback != null && entry != null && entry.ad != null) {
            if (entry.ad instanceof AdmobBannerAd) {
                AdmobBannerAd _ad = createAdmobBanner(entry.ad.getAdId(), placement, entry.ad.getDesc(), callback);
                _ad.load();
                entry.ad = _ad;
            } else if (entry.ad instanceof PangleBannerAd) {
                PangleBannerAd _ad = createPangleBanner(entry.ad, placement);
                _ad.load();
                entry.ad = _ad;
            }
            try {
                if (AdManager.placements.get(placement) != null && AdManager.placements.get(placement).getAds() != null) {
                    AdManager.placements.get(placement).getAds().set(index, entry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private boolean isAllowed(String adType, AdCallback adCallback) {
        boolean allowed = false;
        // A null callback means no type is allowed.
        if (adCallback != null) {
            allowed = adCallback.isAdEnabled(adType);
        }
        return allowed;
    }

    private AdmobBannerAd createAdmobBanner(String adId, String placement, String desc, AdCallback adCallback) {
        AdView adView = new AdView(mContext);
        adView.setId(R.id.admobBannerRootView);
        // Width comes from getAdTimeout and height from getAdLimit, which receives the width
        // before the zero fallback below.
        int bannerWidth = adCallback.getAdTimeout();
        int bannerHeight = adCallback.getAdLimit(bannerWidth);
        if (bannerWidth == 0) {
            // A width of 0 becomes the screen width in dp: for example 1080 px at density 2.75
            // gives 392.
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            float density = displayMetrics.density;
            bannerWidth = (int) ((float) displayMetrics.widthPixels / density);
        }
        AdSize size;
        // A height of 0 falls back to an adaptive banner size for that width.
        if (bannerHeight != 0) {
            size = new AdSize(bannerWidth, bannerHeight);
        } else {
            size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, bannerWidth);
        }

        adView.setAdSize(size);
        AdmobBannerAd ad = new AdmobBannerAd(mContext, adView, adId);
        ad.setPlacementKey(placement);
        ad.setPendingExt(placement);
        ad.setDesc(desc);
        return ad;
    }

    private PangleBannerAd createPangleBanner(AdBase src, String placement) {
        if (src == null) {
            return null;
        }
        // A size of 0 or less becomes 50. The placement key goes on the new ad, but the pending
        // ext and desc are set on the source ad.
        int size = src.size <= 0 ? 50 : src.size;
        PangleBannerAd ad = new PangleBannerAd(mContext, size, src.getAdId());
        ad.setPlacementKey(placement);
        src.setPendingExt(placement);
        src.setDesc(src.getDesc());
        return ad;
    }

    /**
     * 释放具体某一个广告位置的广告
     */
    public void releasePlacement(String placement) {
        // Wrappers matching the placement are released, then the whole list is cleared, so
        // wrappers for other placements are dropped without being released.
        if (wrappers != null && wrappers.size() > 0) {
            for (BannerAdWrapper ban : wrappers) {
                if (ban.placement != null && !ban.placement.isEmpty() && ban.placement.equals(placement)) {
                    ban.release();
                }
            }
            wrappers.clear();
        }
    }
}
