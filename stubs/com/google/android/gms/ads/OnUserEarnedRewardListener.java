// Stand-in for AdMob's OnUserEarnedRewardListener (play-services-ads, not served); the stand-in never grants a reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
