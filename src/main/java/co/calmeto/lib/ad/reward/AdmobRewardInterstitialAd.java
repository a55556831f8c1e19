package co.calmeto.lib.ad.reward;

import android.content.Context;

import co.calmeto.lib.ad.AdManager;
import co.calmeto.lib.ad.showlimit.AdLog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * AdMob rewarded interstitial: it plays without a prompt, like an interstitial. One ad is loaded at
 * a time and used for one show; the reward reaches the caller only when the network grants it.
 */
public class AdmobRewardInterstitialAd extends RewardAdBase {
    private final String adId;
    private RewardedInterstitialAd rewardedInterstitialAd;
    private boolean loading = false;
    private boolean shown = false;

    public AdmobRewardInterstitialAd(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public String getAdType() {
        return "admob_insert_reward";
    }

    @Override
    public boolean isLoaded() {
        // A shown ad counts as loaded until it closes, so no second load starts on top of it.
        if (shown) return true;
        return rewardedInterstitialAd != null && !isExpired();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void load() {
        super.load();
        if (shown || loading) return;
        if (rewardedInterstitialAd != null && isExpired()) {
            trackLoadFinish();
            rewardedInterstitialAd = null;
            setPendingExt("auto_load_after_expired");
        }
        if (rewardedInterstitialAd != null) return;
        loading = true;
        AdLog.warn("ad-admobInsertReward", "load %s ad, id %s, placement %s", getAdType(), adId, getPlacementKey());
        RewardedInterstitialAd.load(context, adId, new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                loading = false;
                retryCount = 0;
                rewardedInterstitialAd = ad;
                trackAllLoaded();
                if (listener != null) listener.onAdLoaded();
                if (rewardCallback != null) rewardCallback.onAdLoaded(AdmobRewardInterstitialAd.this);
                if (loadCallback != null) loadCallback.onAdLoaded(AdmobRewardInterstitialAd.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                AdLog.warn("ad-admobInsertReward", "load %s ad error %d, id %s", getAdType(), error.getCode(), adId);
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
        });
        trackLoadStart();
    }

    @Override
    public void reload() {
        super.reload();
        if (shown) return;
        rewardedInterstitialAd = null;
        loading = false;
        load();
    }

    @Override
    public boolean showAd() {
        if (isActivityUnavailable() || rewardedInterstitialAd == null || shown) {
            if (listener != null) listener.onAdLoadFailed();
            return false;
        }
        logShowInvoke();
        AdManager.getInstance(context).setFinishOnBackground(true);
        RewardedInterstitialAd ad = rewardedInterstitialAd;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                AdManager.getInstance(context).setFinishOnBackground(false);
                shown = true;
                trackShow(getPlacementKey());
                if (listener != null) listener.onAdTimeout();
                if (loadCallback != null) loadCallback.onAdShown(AdmobRewardInterstitialAd.this);
                if (rewardCallback != null) rewardCallback.onAdShown();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                AdManager.getInstance(context).setFinishOnBackground(false);
                rewardedInterstitialAd = null;
                if (listener != null) listener.onAdLoadFailed();
                if (rewardCallback != null) rewardCallback.onVideoError();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdManager.getInstance(context).setFinishOnBackground(false);
                shown = false;
                // A shown ad cannot be reused.
                rewardedInterstitialAd = null;
                if (listener != null) listener.onAdClose();
                if (rewardCallback != null) rewardCallback.onAdClosed(AdmobRewardInterstitialAd.this);
                if (autoRetry) {
                    if (listener != null) listener.onAdShown(AdmobRewardInterstitialAd.this);
                    setPendingExt("auto_load_after_show");
                    load();
                }
                listener = null;
            }
        });
        ad.show(getActivity(), rewardItem -> {
            if (rewardCallback != null) rewardCallback.onRewarded(AdmobRewardInterstitialAd.this, rewardItem.getAmount());
        });
        return true;
    }
}
