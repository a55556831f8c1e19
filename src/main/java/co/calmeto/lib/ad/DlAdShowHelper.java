/*
 * Chooses the ad to show for a list of placement keys. Each key is looked up in
 * AdManager.timingObjects for an AdRule, and the AdGroup registered under that rule's adName is
 * scanned. showAd takes the first available entry allowed by the type lists and puts the shared
 * forwarding callback on entries. It starts the before-show loads, moves the chosen carousel entry
 * behind the next carousel entry, and starts after-show loads when nothing was picked or when a
 * load later succeeds. lastShowTime is a shared flag: non-zero means a show is waiting, and the
 * failure callback, the delayed timer and onDestroy each clear it so only the first of them acts.
 */
package co.calmeto.lib.ad;

import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import co.calmeto.lib.ad.config.AdMode;
import co.calmeto.lib.ad.config.AdModeEntry;
import co.calmeto.lib.ad.config.AdRule;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.core.AdGroup;
import co.calmeto.lib.ad.core.AdLoadCallback;
import co.calmeto.lib.ad.showlimit.AdConfig;

import com.common.unit.report.StatReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DlAdShowHelper implements LifecycleObserver {
    /**
     * When non-empty, only entries whose getAdType equals one of these ids can be chosen.
     */
    private List<String> priorityAdIds;
    /**
     * Checked only when priorityAdIds is null or empty; entries whose type is listed here are
     * never chosen.
     */
    private List<String> fallbackAdIds;
    private List<String> placementKeys;
    private FragmentActivity activity;
    /**
     * adName of the last rule showAd visited; stopAds and scheduleAutoClose work on the group
     * under this name.
     */
    private String currentPlacement;
    /**
     * Set to the current time when showAd found no ad but externalListener will be told; 0 means
     * no wait is pending.
     */
    private long lastShowTime;
    private boolean autoLoad;
    private String pageKey;
    private AdLoadCallback externalListener;
    /**
     * One instance is shared by every entry it is attached to, so clearListeners can detach them
     * all by setting null.
     */
    private AdLoadCallback forwardingListener = new ForwardingListener();

    private class ForwardingListener implements AdLoadCallback {
        @Override
        public void onAdLoadFailed(AdBase adBase) {
            // A failure is forwarded only while a wait is pending, and clearing lastShowTime makes
            // later failures, the timer and onDestroy do nothing.
            if (externalListener != null && lastShowTime > 0) {
                lastShowTime = 0;
                externalListener.onAdLoadFailed(adBase);
            }
        }

        @Override
        public void onAdLoaded(AdBase adBase) {
            if (externalListener != null) {
                externalListener.onAdLoaded(adBase);
            }
            // This runs for every successful load, even with no wait pending, so each loaded ad
            // starts the after-show list again.
            loadFallbackAds();
        }
    }

    public static class Builder {
        private FragmentActivity activity;
        private List<String> priorityAdIds;
        private List<String> fallbackAdIds;
        private List<String> placementKeys;
        /**
         * Passed as setAutoReload to every AdErrorHandler built for the before-show and after-show
         * lists.
         */
        private boolean autoLoad = true;
        private String pageKey;
        private AdLoadCallback externalListener;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder withPlacements(String... placementKeys) {
            // Passing no keys leaves placementKeys null, so showAd skips the placement loop and
            // goes straight to loadFallbackAds.
            if (placementKeys.length > 0) {
                this.placementKeys = new ArrayList<>();
                Collections.addAll(this.placementKeys, placementKeys);
            }
            return this;
        }

        public Builder withPageKey(String pageKey) {
            this.pageKey = pageKey;
            return this;
        }

        public DlAdShowHelper build() {
            return new DlAdShowHelper(this);
        }
    }

    private DlAdShowHelper(Builder builder) {
        this.activity = builder.activity;
        this.priorityAdIds = builder.priorityAdIds;
        this.fallbackAdIds = builder.fallbackAdIds;
        this.placementKeys = builder.placementKeys;
        this.pageKey = builder.pageKey;
        this.autoLoad = builder.autoLoad;
        this.externalListener = builder.externalListener;
        // Registering here is what makes onDestroy run; activity must not be null.
        this.activity.getLifecycle().addObserver(this);
    }

    /**
     * Follows the same key to rule to group path as showAd and sets the load callback to null on
     * every ad there, including ads that never got forwardingListener.
     */
    private void clearListeners() {
        if (placementKeys != null) {
            for (String id : placementKeys) {
                Object o = AdManager.timingObjects.get(id);
                if (!(o instanceof AdRule)) {
                    continue;
                }

                AdRule desc = (AdRule) o;
                AdGroup adBases = AdManager.placements.get(desc.adName);
                if (adBases != null) {
                    for (AdModeEntry entry : adBases.getAds()) {
                        if (entry.ad != null) {
                            entry.ad.setLoadCallback(null);
                        }
                    }
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // A wait still pending at destroy is ended the same way the timer would end it, by
        // reporting show failure on the group.
        if (lastShowTime > 0) {
            stopAds();
            lastShowTime = 0;
        }
        clearListeners();
        this.activity.getLifecycle().removeObserver(this);
    }

    /**
     * @return 显示的广告
     */
    public AdBase showAd() {
        // Nothing is shown or loaded unless AdConfig.isAdExpired() returns true.
        if (!AdConfig.isAdExpired()) {
            return null;
        }

        AdManager manager = AdManager.getInstance(activity);
        manager.setIllegalInApp(false);
        AdBase resultAd = null;
        int delay = 0;
        // Keys are visited in order; delay and currentPlacement are overwritten for each visited
        // rule, so afterwards they hold the values of the rule where the loop stopped or of the
        // last one.
        if (placementKeys != null && !placementKeys.isEmpty()) {
            for (String v : placementKeys) {
                Object o = AdManager.timingObjects.get(v);
                if (!(o instanceof AdRule)) {
                    continue;
                }

                AdRule desc = (AdRule) o;
                delay = desc.showDelay;
                currentPlacement = desc.adName;
                AdGroup theAds = AdManager.placements.get(desc.adName);
                if (theAds != null) {
                    for (AdModeEntry entry : theAds.getAds()) {
                        if (entry.ad != null) {
                            entry.ad.setPlacementKey(currentPlacement);
                            entry.ad.setVpnCountry(pageKey);
                            // Only the first available, allowed entry becomes resultAd; once it is
                            // set, every later entry takes the else branch.
                            if (entry.ad.isAvailableForCountry(pageKey) && (resultAd == null)) {
                                boolean allowCache = true;
                                // Example: priorityAdIds ["x"] and an entry of type "y" leaves
                                // allowCache false, so that entry is skipped and gets no callback;
                                // with priorityAdIds empty and fallbackAdIds ["y"], the same entry
                                // is rejected as well.
                                if (priorityAdIds != null && !priorityAdIds.isEmpty()) {
                                    allowCache = false;
                                    for (String id : priorityAdIds) {
                                        if (TextUtils.equals(entry.ad.getAdType(), id)) {
                                            allowCache = true;
                                            break;
                                        }
                                    }
                                } else if (fallbackAdIds != null && !fallbackAdIds.isEmpty()) {
                                    for (String id : fallbackAdIds) {
                                        if (TextUtils.equals(entry.ad.getAdType(), id)) {
                                            allowCache = false;
                                            break;
                                        }
                                    }
                                }
                                if (allowCache) { // 缓存该广告，等待展示
                                    resultAd = entry.ad;
                                    entry.ad.setLoadCallback(forwardingListener);
                                }
                            } else {
                                // Entries that are unavailable or come after the chosen one get
                                // the forwarding callback; those after a chosen ad report a show
                                // failure, and a showing entry with nothing chosen yet is reloaded
                                // with "empty_reload".
                                entry.ad.setLoadCallback(forwardingListener);
                                if (resultAd != null) {
                                    entry.ad.reportShowFailure(true);
                                }
                                if ((resultAd == null) && (entry.ad != null) && entry.ad.showing) {
                                    entry.ad.setPendingExt("empty_reload");
                                    entry.ad.load();
                                }
                            }
                        }
                    }
                }
                // Before-show loads start for every visited rule, including the one that yields
                // the ad, because this runs before the break.
                final List<String> beforeShowList = desc.beforeShowList;
                if (beforeShowList != null) {
                    for (String id : beforeShowList) {
                        new AdErrorHandler.Builder(activity).setPlacement(id)
                                .setAutoReload(autoLoad).setSource(pageKey)
                                .build().load();
                    }
                }
                if (resultAd != null) {
                    // 将当前广告与其后的下一个轮播广告交换位置
                    reorderCarousel(currentPlacement, resultAd);
                    break;
                }
            }

            // Reached only when placementKeys is non-empty.
            scheduleAutoClose(resultAd, delay);
        }
        // Also reached when there are no keys at all.
        if (resultAd == null) {
            loadFallbackAds();
        }
        return resultAd;
    }

    /**
     * Acts only when no ad was chosen and a placement was visited. Without externalListener the
     * failure is reported at once. With one, a wait is started, and after delay seconds (for
     * example 3 becomes 3000 ms) stopAds runs, unless the failure callback or onDestroy has
     * already cleared lastShowTime. With delay 0, lastShowTime stays set until one of those clears
     * it.
     */
    private void scheduleAutoClose(AdBase resultAd, final int delay) {
        if (!TextUtils.isEmpty(currentPlacement)) {
            new StatReport.ReportEvent.SegBean().setAction(currentPlacement);
            if (resultAd == null) {
                if (externalListener == null) {
                    stopAds();
                } else {
                    lastShowTime = System.currentTimeMillis();
                    if (delay > 0) {
                        // new Handler() uses the calling thread's Looper, so showAd has to be
                        // called on a thread that has one, such as the main thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (lastShowTime > 0) {
                                    stopAds();
                                    lastShowTime = 0;
                                }
                            }
                        }, delay * 1000L);
                    }
                }
            }
        }
    }

    /**
     * 将当前广告与其后的下一个轮播广告交换位置
     */
    private void reorderCarousel(String placement, AdBase resultAd) {
        // Only CAROUSEL entries take part. Example: [carousel a, normal b, carousel c] with
        // resultAd a gives indexes 0 and 2, which are swapped, so c is tried first next time. If
        // the chosen ad is the last carousel entry or is not a carousel entry, the order stays.
        AdGroup theAds = AdManager.placements.get(placement);
        if (theAds != null) {
            List<AdModeEntry> ads = theAds.getAds();
            int size = ads.size();
            int indexOfHome = -1;
            int indexOfNext = -1;

            for (int i = 0; i < size; i++) {
                AdModeEntry entry = ads.get(i);
                if (entry.adMode != AdMode.CAROUSEL) {
                    continue;
                }

                if (entry.ad == resultAd) {
                    indexOfHome = i;
                } else if (indexOfHome >= 0) {
                    indexOfNext = i;
                    break;
                }
            }

            if (indexOfHome >= 0 && indexOfNext >= 0 && indexOfHome < indexOfNext) {
                Collections.swap(ads, indexOfHome, indexOfNext);
            }
        }
    }

    private void stopAds() {
        // Returns when no group is registered under currentPlacement.
        if (!AdManager.placements.containsKey(currentPlacement)) {
            return;
        }

        List<AdModeEntry> ads = AdManager.placements.get(currentPlacement).getAds();
        for (AdModeEntry entry : ads) {
            if (entry.ad != null) {
                entry.ad.setPlacementKey(currentPlacement);
                // The false argument is what separates this from the reportShowFailure(true) call
                // that showAd makes on entries after a chosen ad.
                entry.ad.reportShowFailure(false);
            }

        }
    }

    private void loadFallbackAds() {
        // After-show lists load for every key that has an AdRule, not only the placement that was
        // shown.
        if (placementKeys != null) {
            for (String v : placementKeys) {
                Object o = AdManager.timingObjects.get(v);
                if (!(o instanceof AdRule)) {
                    continue;
                }

                AdRule desc = (AdRule) o;
                List<String> afterShowList = desc.afterShowList;
                if (afterShowList != null) {
                    for (String id : afterShowList) {
                        new AdErrorHandler.Builder(activity).setPlacement(id)
                                .setAutoReload(autoLoad).setSource(pageKey)
                                .build().load();
                    }
                }
            }
        }
    }

    /**
     * True for any key in timingObjects, even when its value is not an AdRule, which showAd would
     * skip.
     */
    public static boolean hasPlacement(String placementId) {
        return AdManager.timingObjects.containsKey(placementId);
    }
}
