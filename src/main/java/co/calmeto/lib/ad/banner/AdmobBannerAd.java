/*
 * Wraps a caller-supplied AdView as an AdBase banner. The constructor binds the unit id and
 * installs a private listener, and load() issues a request. The listener's callbacks then update
 * the loaded flag, report to the base listener and tracking methods, and retry some failures. The
 * loaded flag is set true only by onAdLoaded, while the loading state is read from the AdView
 * itself rather than stored here. The lifecycle calls resume, pause and destroy pass straight
 * through to the view.
 */
package co.calmeto.lib.ad.banner;

import android.content.Context;
import android.view.View;

import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdmobBannerAd extends AdBase {

    private AdView adView;
    /**
     * Reset to false at the start of each request and on failure, and set true only in onAdLoaded,
     * so isLoaded() reflects the most recent request.
     */
    private boolean loaded = false;
    private String adUnitId;

    public AdmobBannerAd(Context context, AdView adView, String adUnitId) {
        this.context = context;
        this.adView = adView;
        this.adUnitId = adUnitId;
        // The unit id and listener are set once, before any load() call, so every request from
        // this view reports back through AdmobBannerListener.
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdmobBannerListener());
    }


    @Override
    public String getAdId() {
        return adUnitId;
    }

    @Override
    public void load() {
        super.load();
        try {
            // A request is skipped while the AdView reports one in flight, so repeated load()
            // calls, including a retry fired from the failure callback, don't stack requests. Any
            // throwable from building or sending the request is swallowed.
            if (!isLoading()) {
                loaded = false;
                AdLog.warn("ad-admobBanner", "load %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
                adView.loadAd(new AdRequest.Builder().build());
                trackLoadStart();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isLoading() {
        if (adView != null) {
            return adView.isLoading();
        }
        return false;
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public void makeVisible() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    public View getAdView() {
        return adView;
    }

    @Override
    public String getAdType() {
        return "admob_banner";
    }

    /**
     * Only logs and calls trackShow for the current placement; the view itself is left unchanged.
     */
    public void showAd() {
        AdLog.warn("ad-admobBanner", "Dotingshow======= %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
        trackShow((getPlacementKey()));
    }

    @Override
    public boolean isReadyToShow() {
        return false;
    }

    private class AdmobBannerListener extends AdListener {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            AdLog.warn("ad-admobBanner", "load %s ad error %d, id %s, placement %s", getAdType(), errorCode, getAdId(), getPlacementKey());
            loaded = false;
            try {
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
                trackLoadFailed(String.valueOf(errorCode));
                // Only error codes 1 and 2 are retried, at most maxRetry times, each retry
                // calling load() again.
                boolean shouldRetry = errorCode == 1 || errorCode == 2;
                if (shouldRetry && retryCount < maxRetry) {
                    // Example: with maxRetry of 2, two consecutive code-2 failures each trigger a
                    // new load(), and a third fails without a retry, because retryCount is reset
                    // only by onAdLoaded.
                    retryCount++;
                    load();
                }
            } catch (OutOfMemoryError e) {
                // Only OutOfMemoryError is caught here, and it triggers
                // AdErrorHandler.destroyAll(); other exceptions from the listener call propagate
                // out of this callback.
                AdErrorHandler.destroyAll();
            }
        }

        @Override
        public void onAdLoaded() {
            AdLog.warn("ad-admobBanner", "load %s ad success, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            loaded = true;
            trackAllLoaded();
            // Clearing retryCount after a success gives the next failure a fresh retry budget.
            retryCount = 0;
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            AdLog.warn("ad-admobBanner", "click %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            // Leaving the app is counted as a click, which increments the placement's daily click
            // count that isClickLimitReached checks.
            AdShowHelper.recordClick(getPlacementKey());
            trackShowStarted();
            if (listener != null) {
                listener.onAdShowFailed();
            }
        }
    }
}
