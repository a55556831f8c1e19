/*
 * Callbacks for an ad's load, display, error, close, click, auto-reload and leaving the
 * application.
 */
package co.calmeto.lib.ad.base;

public interface DlBaseAdListener {
    void onAdLoaded();

    void onAdDisplayed();


    void onAdError();

    void onAdClose();

    void onAdClick();

    void onAutoReload(DlBaseAd ad);

    void onLeftApplication();
}
