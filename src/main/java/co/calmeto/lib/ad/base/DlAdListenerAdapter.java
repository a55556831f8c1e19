/*
 * Empty bodies for the DlBaseAdListener callbacks, so subclasses override only the events they
 * need.
 */
package co.calmeto.lib.ad.base;

public abstract class DlAdListenerAdapter implements DlBaseAdListener {
    @Override
    public void onAdLoaded() {

    }


    @Override
    public void onAdError() {

    }

    @Override
    public void onAdDisplayed() {

    }

    @Override
    public void onAdClick() {

    }

    @Override
    public void onLeftApplication() {

    }

    @Override
    public void onAdClose() {

    }

    @Override
    public void onAutoReload(DlBaseAd ad) {

    }
}
