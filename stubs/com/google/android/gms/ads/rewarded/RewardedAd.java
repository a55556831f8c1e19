// Stand-in for AdMob's RewardedAd (play-services-ads, not served): a placeholder full-screen ad that never grants a reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(new RewardedAd(), callback);
    }

    /**
     * Never rewards; AdMob calls rewardListener on reward.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        present(activity);
    }
}
