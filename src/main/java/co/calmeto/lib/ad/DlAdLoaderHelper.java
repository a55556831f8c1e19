/*
 * Loads cached ads for one configured load scene, filtered by placement and by platform, and
 * manages the static ad caches kept in DlAdConfManager. AdRequestBuilder collects the options, and
 * load() looks up the scene's LoadAdTiming, walks each enabled placement's tiers of ad ids, and
 * passes every cached ad to loadAd. loadAd then chooses between a delayed load, a fresh load, a
 * reload or nothing. The static methods rebuild the caches (create), query them, and release them.
 * The release methods only act on the main thread and while sIterating shows that no rebuild is
 * running.
 */
package co.calmeto.lib.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import co.calmeto.lib.ad.base.AdPlacementAttr;
import co.calmeto.lib.ad.base.DlBaseAd;
import co.calmeto.lib.ad.config.DlAdWrapper;
import co.calmeto.lib.ad.config.LoadAdTiming;
import co.calmeto.lib.ad.config.PlacementAdMode;
import co.calmeto.lib.ad.interstitial.DlInterstitialUnity;
import co.calmeto.lib.ad.nativead.DlNativeAdmob;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DlAdLoaderHelper {

    private Context context;
    private boolean reload;
    private List<String> includedPlatforms;
    private List<String> excludedPlatforms;
    private List<String> includedPlacements;
    private List<String> excludedPlacements;
    private String loadScene;
    private boolean checkVpnStatus;
    private String vpnCountry;

    /**
     * Set to true for the duration of a create() rebuild so that releaseCache and
     * releasePlacementCache skip clearing the shared maps mid-rebuild. It is volatile so a release
     * on the main thread sees a flag written by another thread.
     */
    private static volatile boolean sIterating = false;

    /**
     * The option lists are taken from the builder by reference, and the builder's loadPlacement
     * becomes the scene key used against timingMap.
     */
    private DlAdLoaderHelper(AdRequestBuilder builder) {
        context = builder.context;
        reload = builder.reload;
        includedPlatforms = builder.includedPlatforms;
        excludedPlatforms = builder.excludedPlatforms;
        includedPlacements = builder.includedPlacements;
        excludedPlacements = builder.excludedPlacements;
        loadScene = builder.loadPlacement;
        checkVpnStatus = builder.checkVpnStatus;
        vpnCountry = builder.vpnCountry;
    }

    /**
     * If no placements are cached, only an Activity context can rebuild them, via create(activity,
     * false). With any other context, load() returns without loading anything.
     */
    public void load() {
        if (DlAdConfManager.adPlacements.isEmpty()) {
            if (context instanceof Activity) {
                create((Activity) context, false);
            } else {
                return;
            }
        }
        // A missing key, or a value that is not a LoadAdTiming, makes load() a no-op.
        Object scene = DlAdConfManager.timingMap.get(loadScene);
        if (scene instanceof LoadAdTiming) {
            LoadAdTiming loadAdTiming = (LoadAdTiming) scene;
            if (loadAdTiming.placementAdModeList == null) {
                return;
            }
            for (PlacementAdMode item : loadAdTiming.placementAdModeList) {
                if (item.placementAdIdList == null)
                    continue;
                AdPlacementAttr placementAttr = DlAdConfManager.adPlacements.get(item.placement);
                if (placementAttr == null || !placementAttr.isEnable())
                    continue;
                // A non-empty included list wins over the excluded one, and an empty or null list
                // means no filter. The builder setters already keep at most one of the two lists
                // non-null.
                if (includedPlacements != null && !includedPlacements.isEmpty()) {
                    boolean allow = false;
                    for (String placement : includedPlacements) {
                        if (TextUtils.equals(item.placement, placement)) {
                            allow = true;
                        }
                    }
                    if (!allow)
                        continue;
                } else if (excludedPlacements != null && !excludedPlacements.isEmpty()) {
                    boolean allow = true;
                    for (String placement : excludedPlacements) {
                        if (TextUtils.equals(item.placement, placement)) {
                            allow = false;
                        }
                    }
                    if (!allow)
                        continue;
                }
                // The outer list holds tiers of ad ids, and each tier starts serialTimeoutSec
                // seconds after the one before it. For example, with serialTimeoutSec = 5, tier 2
                // gets 5 * 2 = 10 s, which is passed to loadAd as 10000 ms. Tier 0 always gets 0
                // and takes the immediate path.
                for (int index = 0; index < item.placementAdIdList.size(); index++) {
                    List<String> idList = item.placementAdIdList.get(index);
                    long delayTime = loadAdTiming.serialTimeoutSec * index;
                    for (String adId : idList) {
                        // Ids with no entry in existAdMap are skipped silently. The ad is stamped
                        // with this placement and the VPN country before loading, so an ad shared
                        // by several placements keeps the last placement processed.
                        DlBaseAd targetAd = DlAdConfManager.existAdMap.get(adId);
                        if (targetAd != null) {
                            targetAd.setPlacementName(item.placement);
                            targetAd.setVpnCountry(vpnCountry);
                            loadAd(targetAd, delayTime * 1000, !loadAdTiming.serialContinuePull);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same include-wins-over-exclude filter as load(), but to the ad's platform.
     * Locked ads are never touched.
     */
    private void loadAd(DlBaseAd ad, long delay, boolean ignoreOtherDelayed) {
        if (includedPlatforms != null && !includedPlatforms.isEmpty()) {
            boolean allow = false;
            for (String platform : includedPlatforms) {
                if (TextUtils.equals(ad.getPlatform(), platform)) {
                    allow = true;
                }
            }
            if (!allow)
                return;
        } else if (excludedPlatforms != null && !excludedPlatforms.isEmpty()) {
            boolean allow = true;
            for (String platform : excludedPlatforms) {
                if (TextUtils.equals(ad.getPlatform(), platform)) {
                    allow = false;
                }
            }
            if (!allow)
                return;
        }
        if (ad.isAdLocked()) {
            return;
        }
        if (delay > 0) {
            ad.setLoadScene(loadScene);
            // Delayed path: the ad is asked to reload when the caller forced a reload or when VPN
            // checking is on and the ad reports its IP has changed. ignoreOtherDelayed is the
            // inverse of the scene's serialContinuePull.
            boolean condition = reload || (checkVpnStatus && ad.needReloadForIp());
            ad.loadDelay(condition, delay, ignoreOtherDelayed);
        } else if (!reload && (!ad.isLoading() || !ad.isLoadTimeOut())) {
            if (!ad.isLoaded() && !ad.isLoading()) {
                ad.setLoadScene(loadScene);
                ad.load();
            } else if (checkVpnStatus && ad.needReloadForIp()) {
                ad.setLoadScene(loadScene);
                ad.reload();
            }
        } else {
            ad.setLoadScene(loadScene);
            ad.reload();
        }
    }

    /**
     * Rebuilds the caches with deleteHomeAd = true.
     */
    public static synchronized void create(Activity activity) {
        create(activity, true);
    }

    /**
     * Static synchronized, so concurrent rebuilds run one at a time. The manager gets the
     * application context, and each DlInterstitialUnity is given the activity on the UI thread
     * after the rebuild.
     */
    public static synchronized void create(final Activity activity, boolean deleteHomeAd) {
        sIterating = true;
        Context ctx = activity.getApplicationContext();
        boolean emptyExisted = DlAdConfManager.existAdMap.isEmpty();
        DlAdConfManager manager = DlAdConfManager.getInstance(ctx);
        manager.refreshPlacementAttrs(ctx, deleteHomeAd);
        sIterating = false;
        boolean triggerInit = emptyExisted && !DlAdConfManager.existAdMap.isEmpty();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Collection<DlBaseAd> ads = DlAdConfManager.existAdMap.values();
                for (DlBaseAd ad : ads) {
                    if (ad instanceof DlInterstitialUnity) {
                        ((DlInterstitialUnity) ad).setActivity(activity);
                    }
                }
            }
        });
    }

    /**
     * Deletes a directory's children depth first and then the entry itself. Any failure, including
     * a null listing from listFiles, is swallowed.
     */
    private static void deleteHomeAdPicture(File file) {
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File one : files) {
                    deleteHomeAdPicture(one);
                }
            }
            file.delete();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Collects the ads of the named placements in argument order, skipping unknown or disabled
     * placements and empty wrappers. Each returned ad is stamped with its placement name. A
     * placement repeated in the arguments adds its ads again.
     */
    public static List<DlBaseAd> getPlacementAdList(String... placements) {
        List<DlBaseAd> result = new ArrayList<>();
        for (String placement : placements) {
            if (!DlAdConfManager.adPlacements.containsKey(placement))
                continue;
            AdPlacementAttr placementAttr = DlAdConfManager.adPlacements.get(placement);
            if (placementAttr.isEnable()) {
                List<DlAdWrapper> adList = placementAttr.getAds();
                for (DlAdWrapper item : adList) {
                    if (item.ad == null)
                        continue;
                    item.ad.setPlacementName(placement);
                    result.add(item.ad);
                }
            }
        }
        return result;
    }

    /**
     * True when the ad's id appears in any tier of any enabled placement of the scene. The
     * builder's placement and platform filters play no part here.
     */
    public static boolean isAdInLoadScene(DlBaseAd ad, String loadPlacement) {
        Object scene = DlAdConfManager.timingMap.get(loadPlacement);
        if (scene instanceof LoadAdTiming) {
            LoadAdTiming loadAdTiming = (LoadAdTiming) scene;
            if (loadAdTiming.placementAdModeList == null) {
                return false;
            }
            for (PlacementAdMode item : loadAdTiming.placementAdModeList) {
                if (item.placementAdIdList == null)
                    continue;
                AdPlacementAttr placementAttr = DlAdConfManager.adPlacements.get(item.placement);
                if (placementAttr == null || !placementAttr.isEnable())
                    continue;
                for (int index = 0; index < item.placementAdIdList.size(); index++) {
                    List<String> idList = item.placementAdIdList.get(index);
                    for (String adId : idList) {
                        if (TextUtils.equals(ad.getAdId(), adId)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A scene counts as valid once any enabled placement in it has at least one non-empty tier of
     * ad ids. Unknown scenes and scenes without a placement list are invalid.
     */
    public static boolean isLoadPlacementValid(String loadPlacement) {
        Object scene = DlAdConfManager.timingMap.get(loadPlacement);
        if (scene instanceof LoadAdTiming) {
            LoadAdTiming loadAdTiming = (LoadAdTiming) scene;
            if (loadAdTiming.placementAdModeList == null) {
                return false;
            }
            for (PlacementAdMode item : loadAdTiming.placementAdModeList) {
                if (item.placementAdIdList == null)
                    continue;
                AdPlacementAttr placementAttr = DlAdConfManager.adPlacements.get(item.placement);
                if (placementAttr == null || !placementAttr.isEnable())
                    continue;
                for (int index = 0; index < item.placementAdIdList.size(); index++) {
                    List<String> idList = item.placementAdIdList.get(index);
                    if (!idList.isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void releaseCache() {
        // Runs only on the main looper, outside a create() rebuild, and when ads are cached.
        // Otherwise the call does nothing.
        if (!sIterating && Looper.myLooper() == Looper.getMainLooper() && !DlAdConfManager.existAdMap.isEmpty()) {
            Set<Map.Entry<String, DlBaseAd>> adSet = DlAdConfManager.existAdMap.entrySet();
            for (Map.Entry<String, DlBaseAd> entry : adSet) {
                if (entry.getValue() != null) {
                    DlBaseAd ad = entry.getValue();
                    destroyAd(ad);
                }
            }
            // Both maps are cleared after destroying, so the next load() on an Activity rebuilds
            // them through create.
            DlAdConfManager.existAdMap.clear();
            DlAdConfManager.adPlacements.clear();
        }
    }

    public static void releasePlacementCache(String placement) {
        // Same main-thread and no-rebuild guard as releaseCache, limited to one known placement.
        if (!sIterating && Looper.myLooper() == Looper.getMainLooper() &&
                DlAdConfManager.adPlacements.containsKey(placement)) {
            AdPlacementAttr placementAttr = DlAdConfManager.adPlacements.get(placement);
            List<DlAdWrapper> adList = placementAttr.getAds();
            for (DlAdWrapper wrapper : adList) {
                if (wrapper.ad != null) {
                    destroyAd(wrapper.ad);
                    // The ad is removed from existAdMap by its id. Another placement that lists
                    // the same id loses it from the shared map as well.
                    DlAdConfManager.existAdMap.remove(wrapper.ad.getAdId());
                }
            }
            DlAdConfManager.adPlacements.remove(placement);
        }
    }

    /**
     * Only DlNativeAdmob ads get an explicit destroy, and other types are just dropped from the
     * maps.
     */
    private static void destroyAd(DlBaseAd ad) {
        if (ad instanceof DlNativeAdmob) {
            ((DlNativeAdmob) ad).destroy();
        }
    }

    /**
     * Defaults are no forced reload and VPN status checking on. Each build() returns a new helper
     * holding the builder's current values.
     */
    public static class AdRequestBuilder {

        private Context context;
        private boolean reload = false;
        private List<String> includedPlatforms;
        private List<String> excludedPlatforms;
        private List<String> includedPlacements;
        private List<String> excludedPlacements;
        private String loadPlacement;
        private boolean checkVpnStatus = true;
        private String vpnCountry;

        public AdRequestBuilder(Context context) {
            this.context = context;
        }

        /**
         * A call with at least one value replaces the included list and clears the excluded one.
         * An empty call changes neither list. The platform setters below follow the same rule.
         */
        public AdRequestBuilder setDlIncludedPlacements(String... includedPlacements) {
            if (includedPlacements.length > 0) {
                this.excludedPlacements = null;
                this.includedPlacements = new ArrayList<>(includedPlacements.length);
                Collections.addAll(this.includedPlacements, includedPlacements);
            }
            return this;
        }

        public AdRequestBuilder setDlExcludedPlacements(String... excludedPlacements) {
            if (excludedPlacements.length > 0) {
                this.includedPlacements = null;
                this.excludedPlacements = new ArrayList<>(excludedPlacements.length);
                Collections.addAll(this.excludedPlacements, excludedPlacements);
            }
            return this;
        }

        public AdRequestBuilder setDlReload(boolean reload) {
            this.reload = reload;
            return this;
        }

        public AdRequestBuilder setDlIncludedPlatforms(String... includedPlatforms) {
            if (includedPlatforms.length > 0) {
                this.excludedPlatforms = null;
                this.includedPlatforms = new ArrayList<>(includedPlatforms.length);
                Collections.addAll(this.includedPlatforms, includedPlatforms);
            }
            return this;
        }

        public AdRequestBuilder setDlExcludedPlatforms(String... excludedPlatforms) {
            if (excludedPlatforms.length > 0) {
                this.includedPlatforms = null;
                this.excludedPlatforms = new ArrayList<>(excludedPlatforms.length);
                Collections.addAll(this.excludedPlatforms, excludedPlatforms);
            }
            return this;
        }

        /**
         * Names the scene key that load() looks up in timingMap. Without it, load() finds no
         * timing and does nothing.
         */
        public AdRequestBuilder setDlLoadPlacement(String scene) {
            this.loadPlacement = scene;
            return this;
        }

        public AdRequestBuilder setDlCheckVpnStatus(boolean checkVpnStatus) {
            this.checkVpnStatus = checkVpnStatus;
            return this;
        }

        /**
         * The country is set on every ad that load() passes to loadAd.
         */
        public AdRequestBuilder setDlVpnCountry(String vpnCountry) {
            this.vpnCountry = vpnCountry;
            return this;
        }

        public DlAdLoaderHelper build() {
            return new DlAdLoaderHelper(this);
        }
    }
}
