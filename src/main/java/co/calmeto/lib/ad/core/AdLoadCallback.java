package co.calmeto.lib.ad.core;

/**
 * Load outcome callback. Each method receives the ad concerned.
 */
public interface AdLoadCallback {
    void onAdLoaded(AdBase ad);

    void onAdLoadFailed(AdBase ad);

    default void onAdShown(AdBase ad) {
    }
}
