/*
 * Callbacks through which a rewarded ad reports loading, showing, rewards, video errors and
 * closing.
 */
package co.calmeto.lib.ad.reward;

import co.calmeto.lib.ad.core.AdBase;

public interface RewardAdCallback {
    void onAdLoaded(AdBase ad);
    void onAdClosed(AdBase ad);
    void onRewarded(AdBase ad, int count);
    void onAdLoadFailed();
    void onAdShown();
    void onVideoError();
}
