/*
 * Implements every AdListener callback as an empty method, so subclasses override only the events
 * they handle.
 */
package co.calmeto.lib.ad.core;

public abstract class AbstractAdListener implements AdListener {
    @Override
    public void onAdShown(AdBase ad) {

    }

    @Override
    public void onAdClose() {

    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdLoadFailed() {

    }

    @Override
    public void onAdShowFailed() {

    }

    @Override
    public void onAdImpression() {

    }

    @Override
    public void onAdTimeout() {

    }
}
