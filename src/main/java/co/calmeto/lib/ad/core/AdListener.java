package co.calmeto.lib.ad.core;

/**
 * onAdShown is the only callback that receives the ad instance.
 */
public interface AdListener {
    void onAdShown(AdBase ad); // quang cao show thanh cong

    void onAdClose();

    void onAdLoaded();

    void onAdLoadFailed();

    void onAdShowFailed();

    void onAdImpression();

    void onAdTimeout();
}
