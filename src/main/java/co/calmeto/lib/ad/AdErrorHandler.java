/*
 * Loads ads for one placement and manages the shared ad registry held in AdManager's static maps.
 * A handler is built per request. load() looks up the placement's PlacementInfo, walks its ordered
 * ad-id groups, and filters them by group name and ad type. Each ad that passes goes to
 * scheduleLoad, which chooses between a delayed load, an immediate load, a reload, or nothing. The
 * static methods attach an Activity (refreshing the maps and initializing the mobile ads SDK when
 * the registry first fills), list ads by placement, and tear the registry down, and destroyAll
 * refuses to run while attachActivity is refreshing.
 */
package co.calmeto.lib.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import co.calmeto.lib.ad.nativead.AdMobNativeAd;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.core.AdGroup;
import co.calmeto.lib.ad.showlimit.AdConfig;
import co.calmeto.lib.ad.config.AdIdGroup;
import co.calmeto.lib.ad.config.AdModeEntry;
import co.calmeto.lib.ad.config.PlacementInfo;
import co.calmeto.lib.ad.interstitial.PangleInterstitial;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class AdErrorHandler
{
    private Context context;
    /**
     * When true, scheduleLoad reloads even an ad that is already loaded or loading.
     */
    private boolean forceLoad;
    /**
     * Ad-type filters used by scheduleLoad; a non-empty allow list wins and the block list is then
     * ignored.
     */
    private List<String> allowedUnits;
    private List<String> blockedUnits;
    /**
     * Group-name filters used by load(), with the same allow-over-block precedence.
     */
    private List<String> allowedPlacements;
    private List<String> blockedPlacements;
    /**
     * Key into AdManager.timingObjects; it is also handed to each ad through setPendingExt just
     * before that ad loads.
     */
    private String placement;
    /**
     * Defaults to true in the builder; when on, ads whose isCountryMismatch() is true are
     * reloaded.
     */
    private boolean autoReload;
    /**
     * Passed to every matched ad through setVpnCountry in load().
     */
    private String source;

    /**
     * True only while refreshPlacementAttrs runs inside attachActivity, so destroyAll does not
     * clear maps that are being rebuilt; it is volatile because destroyAll reads it without the
     * class lock.
     */
    private static volatile boolean initializing = false;

    public static class Builder
    {
        private Context context;
        private boolean forceLoad = false;
        private List<String> allowedUnits;
        private List<String> blockedUnits;
        private List<String> allowedPlacements;
        private List<String> blockedPlacements;
        private String placement;
        private boolean autoReload = true;
        private String source;

        public Builder(Context context)
        {
            this.context = context;
        }
        public Builder setPlacement(String placement)
        {
            this.placement = placement;
            return this;
        }
        public Builder setAutoReload(boolean autoReload)
        {
            this.autoReload = autoReload;
            return this;
        }
        public Builder setSource(String source)
        {
            this.source = source;
            return this;
        }
        public AdErrorHandler build()
        {
            return new AdErrorHandler(this);
        }
    }

    private AdErrorHandler(Builder builder)
    {
        this.context = builder.context;
        this.forceLoad = builder.forceLoad;
        this.allowedUnits = builder.allowedUnits;
        this.blockedUnits = builder.blockedUnits;
        this.allowedPlacements = builder.allowedPlacements;
        this.blockedPlacements = builder.blockedPlacements;
        this.placement = builder.placement;
        this.autoReload = builder.autoReload;
        this.source = builder.source;
    }

    /**
     * 按placement加载广告
     * 遍历adModeList中每组adIds，按priority延迟顺序加载
     */
    public void load()
    {
        // No ads are loaded unless AdConfig.isAdExpired() returns true.
        if (!AdConfig.isAdExpired())
        {
            return;
        }
        // An empty registry is filled by attaching the context when it is an Activity; with any
        // other context it cannot be filled here, so loading stops.
        if (AdManager.placements.isEmpty())
        {
            if (context instanceof Activity)
            {
                attachActivity((Activity) context, false);
            }
            else
            {
                return;
            }
        }

        // Only a PlacementInfo entry can drive loading; a missing key or an entry of another type
        // ends the call silently.
        Object timing = AdManager.timingObjects.get(placement);
        if (!(timing instanceof PlacementInfo))
        {
            return;
        }

        PlacementInfo timingInfo = (PlacementInfo) timing;
        if (timingInfo.adModeList == null)
        {
            return;
        }

        for (AdIdGroup group : timingInfo.adModeList)
        {
            if (group.adIdLists == null)
                continue;

            // A group is skipped unless AdManager holds an enabled AdGroup under the same name.
            AdGroup adGroup = AdManager.placements.get(group.groupName);
            if (adGroup == null || !adGroup.isEnable())
            {
                continue;
            }

            if (allowedPlacements != null && !allowedPlacements.isEmpty())
            {
                boolean matched = false;
                for (String allowed : allowedPlacements)
                {
                    if (TextUtils.equals(group.groupName, allowed))
                    {
                        matched = true;
                        break;
                    }
                }
                if (!matched)
                    continue;
            }
            else if (blockedPlacements != null && !blockedPlacements.isEmpty())
            {
                boolean blocked = false;
                for (String banned : blockedPlacements)
                {
                    if (TextUtils.equals(group.groupName, banned))
                    {
                        blocked = true;
                        break;
                    }
                }
                if (blocked)
                    continue;
            }

            // Each inner list is a priority tier, and tier i waits priority * i seconds. With
            // priority 3, tier 0 loads now, tier 1 after 3000 ms and tier 2 after 6000 ms.
            for (int i = 0; i < group.adIdLists.size(); i++)
            {
                List<String> adIds = group.adIdLists.get(i);
                long delay = timingInfo.priority * i;
                for (String adId : adIds)
                {
                    AdBase adObj = AdManager.adObjects.get(adId);
                    if (adObj == null)
                    {
                        continue;
                    }
                    // The shared ad object is retagged with this group and source before
                    // scheduling, so the last group to reach it sets its placement key.
                    adObj.setPlacementKey(group.groupName);
                    adObj.setVpnCountry(source);
                    // keepCache is the inverse of timingInfo.enabled.
                    scheduleLoad(adObj, delay * 1000, !timingInfo.enabled);
                }
            }
        }
    }

    /**
     * 调度单个广告加载
     *
     * @param ad 广告对象
     * @param delayMs 延迟时间（毫秒）
     * @param keepCache 是否保留现有缓存
     */
    private void scheduleLoad(AdBase ad, long delayMs, boolean keepCache)
    {
        // Filters on getAdType(). As with placements, the allow list takes precedence, and the
        // block list is checked only when the allow list is null or empty.
        if (allowedUnits != null && !allowedUnits.isEmpty())
        {
            boolean matched = false;
            for (String allowed : allowedUnits)
            {
                if (TextUtils.equals(ad.getAdType(), allowed))
                {
                    matched = true;
                    break;
                }
            }
            if (!matched)
            {
                return;
            }
        }
        else if (blockedUnits != null && !blockedUnits.isEmpty())
        {
            boolean blocked = false;
            for (String banned : blockedUnits)
            {
                if (TextUtils.equals(ad.getAdType(), banned))
                {
                    blocked = true;
                    break;
                }
            }
            if (blocked)
                return;
        }

        // Ads whose isPreloadable() is true are left untouched here.
        if (ad.isPreloadable())
        {
            return;
        }

        // Delayed tiers leave the load-or-reload decision to the ad itself. The flag asks for a
        // reload when loading is forced, or when autoReload is on and the ad's country no longer
        // matches.
        if (delayMs > 0)
        {
            ad.setPendingExt(placement);
            ad.scheduleLoad(forceLoad || (autoReload && ad.isCountryMismatch()), delayMs, keepCache);
        }
        else
        {
            // On the immediate path, forcing, or an ad stuck loading past its show timeout,
            // triggers a reload.
            if (forceLoad || (ad.isLoading() && ad.isShowTimedOut()))
            {
                ad.setPendingExt(placement);
                ad.reload();
            }
            else
            {
                // An ad that is already loaded or in flight is reloaded only on a country mismatch
                // with autoReload on; otherwise it is left as it is.
                if (ad.isLoaded() || ad.isLoading())
                {
                    if (autoReload && ad.isCountryMismatch())
                    {
                        ad.setPendingExt(placement);
                        ad.reload();
                    }
                }
                else
                {
                    // An idle ad gets a fresh load, tagged with this placement first.
                    ad.setPendingExt(placement);
                    ad.load();
                }
            }
        }
    }

    /**
     * 以resume模式绑定Activity
     */
    public synchronized static void resume(Activity activity)
    {
        attachActivity(activity, true);
    }

    /**
     * 初始化SDK并绑定Activity
     */
    public synchronized static void attachActivity(Activity activity, boolean resume)
    {
        initializing = true;
        final Context appContext = activity.getApplicationContext();
        // Emptiness is captured before the refresh, so the SDK is initialized only on the call
        // that first fills the registry.
        final boolean wasEmpty = AdManager.adObjects.isEmpty();

        AdManager.getInstance(appContext).refreshPlacementAttrs(appContext, resume);
        initializing = false;

        final boolean justLoaded = wasEmpty && !AdManager.adObjects.isEmpty();
        // SDK initialization and activity binding run on the UI thread. Pangle interstitials
        // receive the current activity on every attach, including resume.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (justLoaded)
                {
                    try
                    {
                        // Exceptions from SDK initialization are swallowed, so the interstitial
                        // binding below still runs.
                        MobileAds.initialize(appContext);
                    }
                    catch (Exception ignored)
                    {
                    }
                }
                for (AdBase ad : AdManager.adObjects.values())
                {
                    if (ad instanceof PangleInterstitial)
                    {
                        ((PangleInterstitial) ad).setActivity(activity);
                    }
                }
            }
        });
    }

    /**
     * 按placement名称获取广告对象列表
     */
    public static List<AdBase> getAdsForPlacements(String... placements)
    {
        // Unknown or disabled placements add nothing, and null entries are skipped. Results keep
        // request order, and each returned ad is retagged with the placement it was found under.
        List<AdBase> result = new ArrayList<>();
        for (String placement : placements)
        {
            if (AdManager.placements.containsKey(placement))
            {
                AdGroup adGroup = AdManager.placements.get(placement);
                if (adGroup.isEnable())
                {
                    for (AdModeEntry entry : adGroup.getAds())
                    {
                        if (entry.ad == null)
                            continue;
                        entry.ad.setPlacementKey(placement);
                        result.add(entry.ad);
                    }
                }
            }
        }
        return result;
    }

    public static void destroyAll()
    {
        // The method returns without doing anything while attachActivity is refreshing the maps or
        // when called off the main thread.
        if (initializing)
        {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            return;
        }
        // Both maps are cleared only when adObjects is non-empty.
        if (!AdManager.adObjects.isEmpty())
        {
            for (AdBase ad : AdManager.adObjects.values())
            {
                if (ad == null)
                    continue;
                destroyAd(ad);
            }
            AdManager.adObjects.clear();
            AdManager.placements.clear();
        }
    }

    /**
     * Only AdMobNativeAd instances get destroy() called; the other types are simply dropped with
     * the map.
     */
    private static void destroyAd(AdBase ad)
    {
        if (ad instanceof AdMobNativeAd)
        {
            ((AdMobNativeAd) ad).destroy();
        }
    }
}
