/*
 * Wraps a Google Mobile Ads interstitial as an AdBase, tracking load, show, click and close events
 * and relaying them to listener and loadCallback. The constructor builds the SDK ad with its unit
 * id and an inner AdmobAdListener; load requests an ad, and isReadyToShow displays it once loaded.
 * The isShowing flag is set when the ad opens and cleared when it closes. While it is set,
 * isLoaded reports true and load and reload return early. Load failures with a network or
 * invalid-request code are retried up to maxRetry, and a close with autoRetry set starts the next
 * load.
 */
package co.calmeto.lib.ad.interstitial;

import android.content.Context;

import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.AdManager;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import us.zaltemex.common.utils.AppPrefs;

public class AdmobInterstitial extends AdBase {

    private String adId;
    private InterstitialAd interstitialAd = null;
    private boolean isShowing = false;

    public AdmobInterstitial(Context context, String adId) {
        this.context = context;
        this.adId = adId;
        init();
    }

    /**
     * Creates a fresh InterstitialAd with the listener attached; it runs at construction, after
     * expiry and on reload, so any ad loaded earlier is dropped.
     */
    private void init() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);
        interstitialAd.setAdListener(new AdmobAdListener());
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public boolean isReadyToShow() {
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            return false;
        }

        try {
            logShowInvoke();
            // Set just before showing; the open, click and close callbacks each set it back to
            // false.
            AdManager.getInstance(context).setFinishOnBackground(true);
            interstitialAd.show();
            return true;
        } catch (Throwable e) {
        }

        return false;
    }


    @Override
    public boolean isLoaded() {
        // An ad on screen still counts as loaded
        if (isShowing) {
            return true;
        }
        return interstitialAd != null && interstitialAd.isLoaded() && !isExpired();
    }


    @Override
    public boolean isLoading() {
        return interstitialAd != null && interstitialAd.isLoading();
    }

    @Override
    public void load() {
        super.load();
        if (isShowing) {
            return;
        }

        try {
            // An expired ad is finished in tracking and replaced by a new SDK instance before the
            // request, and the load is tagged as automatic after expiry.
            if (isExpired()) {
                trackLoadFinish();
                init();
                setPendingExt("auto_load_after_expired");
            }

            // Clears the listener, so events from this load reach only a listener set after load
            // returns.
            listener = null;
            AdLog.warn("ad-admob-interstitial",
                    "load %s ad, id %s, placement %s",
                    getAdType(), adId, getPlacementKey());

            if (interstitialAd != null) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            trackLoadStart();
        } catch (Throwable e) {
        }


    }

    @Override
    public void reload() {
        super.reload();
        if (isShowing) {
            return;
        }

        // Replaces the SDK ad before loading, dropping any loaded but unshown ad.
        init();
        load();
    }

    @Override
    public String getAdType() {
        return "admob_interstitial";
    }

    public boolean isRewardedAd() {
        return false;
    }

    private class AdmobAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            AdLog.warn("ad-admob-interstitial",
                    "close %s ad, id %s, placement %s",
                    getAdType(), getAdId(), getPlacementKey());
            AdManager.getInstance(context).setFinishOnBackground(false);
            isShowing = false;

            if (listener != null) {
                listener.onAdClose();
            }

            // With autoRetry the next ad is requested as soon as this one closes.
            if (autoRetry) {
                // The current listener gets onAdShown before the new load clears the listener.
                if (listener != null) {
                    listener.onAdShown(AdmobInterstitial.this);
                }
                setPendingExt("auto_load_after_show");
                load();
            }
            listener = null;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            AdLog.warn("ad-admob-interstitial",
                    "load %s ad error %d, id %s, placement %s",
                    getAdType(), errorCode, getAdId(), getPlacementKey());

            try {
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
                trackLoadFailed(String.valueOf(errorCode));

                // Codes 1 and 2 are retried; any other error is stored with its time
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR || errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    // Example: with maxRetry 2, two network errors in a row each trigger another
                    // load and the third is only tracked; onAdLoaded resets retryCount to 0.
                    if (retryCount < maxRetry) {
                        retryCount++;
                        load();
                    }
                } else {
                    // The key joins the ad id and the code, so id X with code 3 is stored as X/3
                    // with the current time in milliseconds.
                    AppPrefs.putLong(getAdId() + "/" + errorCode, System.currentTimeMillis());
                }
            } catch (OutOfMemoryError ex) {
                // An OutOfMemoryError during this handling destroys all ads through AdErrorHandler
                // instead of propagating.
                AdErrorHandler.destroyAll();
            }
        }

        @Override
        public void onAdClicked() {
            AdLog.warn("ad-admob-interstitial",
                    "click %s ad, id %s, placement %s",
                    getAdType(), getAdId(), getPlacementKey());

            AdManager.getInstance(context).setFinishOnBackground(false);
            // A click is recorded against the placement and tracked as a show start, and the
            // listener hears of it through onAdImpression.
            AdShowHelper.recordClick(getPlacementKey());
            trackShowStarted();

            if (listener != null) {
                listener.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            AdLog.warn("ad-admob-interstitial",
                    "load %s ad success, id %s, placement %s",
                    getAdType(), getAdId(), getPlacementKey());
            trackAllLoaded();
            retryCount = 0;

            if (listener != null) {
                listener.onAdLoaded();
            }

            if (loadCallback != null) {
                loadCallback.onAdLoaded(AdmobInterstitial.this);
            }
        }

        @Override
        public void onAdOpened() {
            AdLog.warn("ad-admob-interstitial",
                    "display %s ad, id %s, placement %s",
                    getAdType(), getAdId(), getPlacementKey());
            AdManager.getInstance(context).setFinishOnBackground(false);
            trackShow(getPlacementKey());
            // From here until onAdClosed, isLoaded returns true and load and reload return early.
            isShowing = true;

            // The listener is told of the open through onAdTimeout.
            if (listener != null) {
                listener.onAdTimeout();
            }

            if (loadCallback != null) {
                loadCallback.onAdShown(AdmobInterstitial.this);
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // This overload adds only a log of code and message on top of the superclass handling;
            // retries and error storage are in the int-code overload.
            super.onAdFailedToLoad(loadAdError);
            AdLog.warn("ad-admob-interstitial",
                    "load %s ad error %d, message %s, id %s, placement %s",
                    getAdType(), loadAdError.getCode(), loadAdError.getMessage(), adId, getPlacementKey());
        }
    }
}
