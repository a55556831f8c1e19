package co.calmeto.lib.ad.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * AdMob rewarded interstitial: it plays without a prompt, like an interstitial. One ad is loaded at
 * a time and used for one show; the reward reaches the caller only when the network grants it.
 */
public class AdmobRewardInterstitialAd extends AdmobRewardAd {

    public AdmobRewardInterstitialAd(Context context, String adId) {
        super(context, adId, "ad-admobInsertReward");
    }

    @Override
    public String getAdType() {
        // Load and show log lines carry this type in place of admob_reward.
        return "admob_insert_reward";
    }

    @Override
    protected void requestAd(AdRequest request) {
        // Results go through the same onLoaded and onLoadFailed, so state, callbacks and retries
        // match the rewarded video.
        RewardedInterstitialAd.load(context, getAdId(), request, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                onLoaded(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                onLoadFailed(error);
            }
        });
    }

    @Override
    protected void present(Object ad, FullScreenContentCallback callback, OnUserEarnedRewardListener onReward) {
        // This cast holds because only requestAd above stores an ad, and the ad it stores is a
        // RewardedInterstitialAd.
        RewardedInterstitialAd rewarded = (RewardedInterstitialAd) ad;
        rewarded.setFullScreenContentCallback(callback);
        rewarded.show(getActivity(), onReward);
    }
}
