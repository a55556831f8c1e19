/*
 * Callback contract for being told that a DlBaseAd has loaded or has been displayed.
 */
package co.calmeto.lib.ad.base;

public interface AdListenerImpl {

    void onLoaded(DlBaseAd ad);

    void onAdDisplayed(DlBaseAd ad);
}
