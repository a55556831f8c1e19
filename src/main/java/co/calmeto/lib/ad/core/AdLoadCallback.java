package co.calmeto.lib.ad.core;

/**
 * Load outcome callback. Both methods receive the ad that finished loading.
 */
public interface AdLoadCallback {
    void onAdLoaded(AdBase ad);

    void onAdLoadFailed(AdBase ad);
}
