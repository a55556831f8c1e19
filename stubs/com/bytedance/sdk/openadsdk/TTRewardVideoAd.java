// Stand-in for Pangle's TTRewardVideoAd (Pangle SDK, not served): shows TTBaseVideoActivity once and never verifies a reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.activity.TTBaseVideoActivity;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Only show and close are reported; Pangle also calls onRewardVerify and completion, which
     * never come here.
     */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String customScene) {
        RewardAdInteractionListener l = listener;
        TTBaseVideoActivity.present(activity, () -> {
            if (l != null) l.onAdClose();
        });
        TTAdSdk.post(() -> {
            if (l != null) l.onAdShow();
        });
    }
}
