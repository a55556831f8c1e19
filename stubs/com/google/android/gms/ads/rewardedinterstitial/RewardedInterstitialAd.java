// Stand-in for AdMob's RewardedInterstitialAd (play-services-ads, not served): a placeholder full-screen ad that never grants a reward.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedInterstitialAd extends FullScreenAd {
    private RewardedInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        load(new RewardedInterstitialAd(), callback);
    }

    /**
     * Never rewards; AdMob calls rewardListener on reward.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        present(activity);
    }
}
