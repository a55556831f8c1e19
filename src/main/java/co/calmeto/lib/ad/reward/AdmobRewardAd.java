/*
 * Loads, holds and shows one AdMob reward ad at a time. load checks the shown and loading flags
 * and expiry, then calls requestAd, whose network callback ends in onLoaded or onLoadFailed. Those
 * clear loading, store the ad or retry, and notify the AdBase listener, the reward callback and
 * the load callback. showAd needs a live activity from setActivity and hands the stored ad to
 * present, whose content callback tracks the show and drops the ad after a failed show or a
 * dismissal. The shown flag keeps isLoaded true and stops load and reload while the ad is on
 * screen.
 */
package co.calmeto.lib.ad.reward;

import android.content.Context;

import co.calmeto.lib.ad.AdManager;
import co.calmeto.lib.ad.showlimit.AdLog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * AdMob rewarded video. One RewardedAd is loaded at a time and used for one show; the reward
 * reaches the caller only when the network grants it. The rewarded interstitial differs only in the
 * ad it loads and shows ({@link #requestAd}, {@link #present}).
 */
public class AdmobRewardAd extends RewardAdBase {
    private final String adId;
    private final String logTag;
    /**
     * Typed as Object so the rewarded interstitial subclass can store its own ad type here;
     * present casts it back to the type its requestAd loaded. It stays non-null from onLoaded
     * until expiry, a failed show, a dismissal or reload.
     */
    private Object rewardedAd;
    private boolean loading = false;
    /**
     * Set only once the network reports the ad on screen and cleared on dismissal; a failed show
     * never sets it.
     */
    private boolean shown = false;

    public AdmobRewardAd(Context context, String adId) {
        this(context, adId, "ad-admobReward");
    }

    /**
     * Lets a subclass log under its own tag while reusing the load and show code here.
     */
    protected AdmobRewardAd(Context context, String adId, String logTag) {
        this.context = context;
        this.adId = adId;
        this.logTag = logTag;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public String getAdType() {
        return "admob_reward";
    }

    @Override
    public boolean isLoaded() {
        // An ad on screen counts as loaded, so callers do not start a second load over it.
        if (shown) return true;
        return rewardedAd != null && !isExpired();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void load() {
        super.load();
        if (shown || loading) return;
        // An expired ad is closed out in tracking and dropped, and the pending ext marks the next
        // load as a refresh after expiry.
        if (rewardedAd != null && isExpired()) {
            trackLoadFinish();
            rewardedAd = null;
            setPendingExt("auto_load_after_expired");
        }
        if (rewardedAd != null) return;
        // Set before the request, so a second load call made before the network answers returns
        // early.
        loading = true;
        AdLog.warn(logTag, "load %s ad, id %s, placement %s", getAdType(), adId, getPlacementKey());
        requestAd(new AdRequest.Builder().build());
        trackLoadStart();
    }

    /** Loads the network's ad and hands the result to onLoaded or onLoadFailed. */
    protected void requestAd(AdRequest request) {
        RewardedAd.load(context, adId, request, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                onLoaded(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                onLoadFailed(error);
            }
        });
    }

    /** Shows a loaded ad with its content callback; the reward goes to onReward. */
    protected void present(Object ad, FullScreenContentCallback callback, OnUserEarnedRewardListener onReward) {
        RewardedAd rewarded = (RewardedAd) ad;
        rewarded.setFullScreenContentCallback(callback);
        rewarded.show(getActivity(), onReward);
    }

    /**
     * Final so every subclass shares this bookkeeping; retryCount returns to 0 so a later failure
     * gets the full maxRetry again.
     */
    protected final void onLoaded(Object ad) {
        loading = false;
        retryCount = 0;
        rewardedAd = ad;
        trackAllLoaded();
        if (listener != null) listener.onAdLoaded();
        if (rewardCallback != null) rewardCallback.onAdLoaded(this);
        if (loadCallback != null) loadCallback.onAdLoaded(this);
    }

    protected final void onLoadFailed(LoadAdError error) {
        // Loading is cleared first so the retry's load call passes its loading check. With
        // maxRetry 2 and three network errors in a row, retryCount goes 0 to 1 to 2 across two
        // retries and the third failure stops.
        loading = false;
        AdLog.warn(logTag, "load %s ad error %d, id %s", getAdType(), error.getCode(), adId);
        trackLoadFailed(String.valueOf(error.getCode()));
        if (listener != null) listener.onAdLoadFailed();
        if (rewardCallback != null) rewardCallback.onAdLoadFailed();
        // Network errors and invalid requests are retried while retries are left.
        if ((error.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR
                || error.getCode() == AdRequest.ERROR_CODE_INVALID_REQUEST) && retryCount < maxRetry) {
            retryCount++;
            load();
        }
    }

    @Override
    public void reload() {
        super.reload();
        // While the ad is on screen reload keeps it; otherwise clearing the ad and the loading
        // flag makes load send a new request even if one is still pending.
        if (shown) return;
        rewardedAd = null;
        loading = false;
        load();
    }

    @Override
    public boolean showAd() {
        // Refuses when the activity is gone or finishing, when no ad is stored, or when one is
        // already on screen.
        if (isActivityUnavailable() || rewardedAd == null || shown) {
            if (listener != null) listener.onAdLoadFailed();
            return false;
        }
        logShowInvoke();
        // Each content callback below sets this back to false once the show succeeds, fails or
        // ends.
        AdManager.getInstance(context).setFinishOnBackground(true);
        present(rewardedAd, new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                AdManager.getInstance(context).setFinishOnBackground(false);
                shown = true;
                trackShow(getPlacementKey());
                if (listener != null) listener.onAdTimeout();
                if (loadCallback != null) loadCallback.onAdShown(AdmobRewardAd.this);
                if (rewardCallback != null) rewardCallback.onAdShown();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                AdManager.getInstance(context).setFinishOnBackground(false);
                rewardedAd = null;
                if (listener != null) listener.onAdLoadFailed();
                if (rewardCallback != null) rewardCallback.onVideoError();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdManager.getInstance(context).setFinishOnBackground(false);
                shown = false;
                // A shown ad cannot be reused.
                rewardedAd = null;
                if (listener != null) listener.onAdClose();
                if (rewardCallback != null) rewardCallback.onAdClosed(AdmobRewardAd.this);
                if (autoRetry) {
                    if (listener != null) listener.onAdShown(AdmobRewardAd.this);
                    setPendingExt("auto_load_after_show");
                    load();
                }
                // Cleared after the dismissal notifications, so callbacks from the load started
                // above reach only the reward and load callbacks unless a listener is set again.
                listener = null;
            }
        }, rewardItem -> {
            // Runs only when the network grants the reward, passing the amount of its reward item.
            if (rewardCallback != null) rewardCallback.onRewarded(AdmobRewardAd.this, rewardItem.getAmount());
        });
        return true;
    }
}
