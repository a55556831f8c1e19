package co.calmeto.lib.ad.core;

/**
 * Events of one ad, as the ad wrappers report them. onAdShown is the only callback that receives
 * the ad instance.
 */
public interface AdListener {
    void onAdShown(AdBase ad); // closed, and a new load follows (auto reload)

    void onAdClose();

    void onAdLoaded();

    void onAdLoadFailed(); // a load failed, or the ad could not be shown

    void onAdShowFailed(); // opened: the user left the app through the ad

    void onAdImpression(); // clicked

    void onAdTimeout(); // on screen
}
