/*
 * Wraps one Unity Ads interstitial placement behind the DlBaseAd contract. The constructor
 * registers the instance as a Unity Ads listener. load() either asks an initialized SDK for the
 * placement or initializes the SDK once, after committing consent metadata. show() plays the ad on
 * the stored activity. The SDK callbacks, filtered by placement id, then move the static
 * displaying and waitPlayAdResponse flags and notify adListener and adListenerImpl. Because those
 * flags and initializing are static, one instance's pending or running show blocks loads and shows
 * on every other instance.
 */
package co.calmeto.lib.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import co.calmeto.lib.ad.DlAdConfManager;
import co.calmeto.lib.ad.base.DlBaseAd;
import co.calmeto.lib.ad.util.DlUtils;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import zentetro.norvitix.lib.util.BLog;

import java.lang.ref.WeakReference;

public class DlInterstitialUnity extends DlBaseAd implements IUnityAdsListener {
    private static final String TAG = "ad-unityFull";
    /**
     * Static, so they are shared by every instance. They are cleared only by the SDK callbacks or
     * by a failed show.
     */
    private static volatile boolean displaying;
    private static volatile boolean waitPlayAdResponse;
    private static volatile boolean initializing;
    private boolean loading = false;
    private String adId;
    private WeakReference<Activity> activityWeakReference;

    public DlInterstitialUnity(Context context, String videoId) {
        this.context = context;
        this.adId = videoId;
        BLog.w(TAG, "UnityFullAd init adId =" + videoId);
        // Each instance receives every SDK callback, which is why each callback first compares the
        // placement id with adId.
        UnityAds.addListener(this);
    }

    public void setActivity(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public boolean show() {
        // A show still waiting for its start, finish or error callback makes any further show
        // return false.
        if (activityNull() || waitPlayAdResponse) {
            return false;
        }
        try {
            if (UnityAds.isReady(adId)) {
                dottingShowInvoke();
                // The flag is set before UnityAds.show so that a second show() during playback is
                // refused. Start, finish and error clear both it and the pending-clear-activities
                // setting.
                waitPlayAdResponse = true;
                DlAdConfManager.getInstance(context).setPendingClearActivities(true);
                UnityAds.show(activityWeakReference.get(), adId);
                return true;
            }
            return false;
        } catch (Exception e) {
            // Undoes the two settings made before UnityAds.show, so a thrown exception does not
            // leave later loads and shows blocked.
            waitPlayAdResponse = false;
            DlAdConfManager.getInstance(context).setPendingClearActivities(false);
            return false;
        }
    }

    @Override
    public void load() {
        super.load();
        // No new request is made while an ad is playing or awaiting its start callback.
        if (displaying || waitPlayAdResponse) return;
        unityLoad();
    }

    @Override
    public void reload() {
        super.reload();
        load();
    }

    @Override
    public boolean isLoaded() {
        // While a show is pending this reports false. During playback it reports true whatever the
        // SDK readiness is. Otherwise the ad must be both unexpired and ready.
        if (waitPlayAdResponse) return false;
        if (displaying) return true;
        return !isAdExpired() && UnityAds.isReady(adId);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    private void unityLoad() {
        String unityId = DlUtils.getMetaData(this.context, "unity_game_id");
        // The game id comes from manifest metadata. Without it nothing happens and loading stays
        // false.
        if (TextUtils.isEmpty(unityId)) return;
        loading = true;
        if (UnityAds.isInitialized()) {
            BLog.w(TAG, "load %s ad, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
            UnityAds.load(adId);
            return;
        }

        // loading is already true here, so returning for lack of an activity leaves isLoading()
        // true until a callback resets it.
        if (activityNull()) return;
        // Both consent keys are committed before initialize so the SDK reads them at start-up.
        MetaData gdpr = new MetaData(context);
        gdpr.set("gdpr.consent", true);
        gdpr.commit();

        MetaData privacy = new MetaData(context);
        privacy.set("privacy.consent", true);
        privacy.commit();
        // The static guard allows only one initialize call across all instances until a ready,
        // start, finish or error callback clears it.
        if (!initializing) {
            initializing = true;
            BLog.w(TAG, "init unity ad sdk, id %s, placement %s", getAdId(), getPlacementName());
            UnityAds.initialize(activityWeakReference.get(), unityId);
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        if (!TextUtils.equals(placementId, adId)) return;
        BLog.w(TAG, "load %s ad success, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
        initializing = false;
        // Load statistics are recorded only when this instance had asked for a load. A ready event
        // that arrives without one still notifies the listeners.
        if (loading) {
            dottingLoadAd();
            dottingLoadedAd();
        }
        loading = false;
        // A successful load resets the retry counter kept by the base class.
        retryCount = 0;
        if (adListener != null) {
            adListener.onAdLoaded();
        }

        if (adListenerImpl != null) {
            adListenerImpl.onLoaded(this);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (!TextUtils.equals(placementId, adId)) return;
        BLog.w(TAG, "display %s ad, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
        DlAdConfManager.getInstance(context).setPendingClearActivities(false);
        waitPlayAdResponse = false;
        displaying = true;
        loading = false;
        initializing = false;
        dottingShowSuccessAd();
        if (adListener != null) adListener.onAdDisplayed();

        if (adListenerImpl != null) {
            adListenerImpl.onAdDisplayed(this);
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if (!TextUtils.equals(placementId, adId)) return;
        BLog.w(TAG, "close %s ad, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
        DlAdConfManager.getInstance(context).setPendingClearActivities(false);
        waitPlayAdResponse = false;
        displaying = false;
        loading = false;
        initializing = false;
        if (adListener != null) adListener.onAdClose();
        // The listener is dropped after close, so it must be set again before the next show can
        // report to it.
        adListener = null;
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
        if (!TextUtils.equals(placementId, adId)) return;
        BLog.w(TAG, "%s ad error %s, id %s, placement %s", getPlatform(), placementId, getAdId(), getPlacementName());
        DlAdConfManager.getInstance(context).setPendingClearActivities(false);
        waitPlayAdResponse = false;
        displaying = false;
        initializing = false;
        // A failure is counted against a load only if one was in progress. The error enum's
        // ordinal is passed as the failure code.
        if (loading) {
            dottingLoadAd();
            dottingFailedAd(String.valueOf(unityAdsError.ordinal()));
        }
        loading = false;
        if (adListener != null) adListener.onAdError();
    }

    private boolean activityNull() {
        return (activityWeakReference == null || activityWeakReference.get() == null);
    }

    @Override
    public String getPlatform() {
        return "unity_interstitial";
    }
}
