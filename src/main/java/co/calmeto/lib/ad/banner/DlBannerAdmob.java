/*
 * Wraps an AdMob AdView as a banner ad in the DlBaseAd framework. The constructor binds the unit
 * id and an inner listener to the view. load() starts a request when the view is not already
 * loading. The listener's callbacks then set the loaded flag, record analytics through the dotting
 * methods, forward events to adListener, and retry certain failures. Visibility and lifecycle go
 * straight to the AdView, since show() does nothing for banners.
 */
package co.calmeto.lib.ad.banner;

import android.content.Context;
import android.view.View;

import co.calmeto.lib.ad.DlAdLoaderHelper;
import co.calmeto.lib.ad.base.DlAdConstant;
import co.calmeto.lib.ad.base.DlBaseAd;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import zentetro.norvitix.lib.util.BLog;

public class DlBannerAdmob extends DlBaseAd {
    private static final String TAG = "ad-admobBanner";
    private AdView adView;
    private String adId;

    public DlBannerAdmob(Context context, AdView adView, String adId) {
        this.context = context;
        this.adView = adView;
        this.adId = adId;
        // The listener is attached once here, so the outcome of every later loadAd on this view
        // arrives in AdmobAdListener.
        adView.setAdUnitId(adId);
        adView.setAdListener(new AdmobAdListener());
    }


    @Override
    public String getAdId() {
        return adId;
    }


    /**
     * Only onAdLoaded sets this to true; each new request and each failure clears it.
     */
    private boolean loaded = false;

    @Override
    public void load() {
        super.load();

        try {
            // Skipping while the view's own request is in flight keeps a repeat call or retry from
            // starting a second request. Any Throwable from the SDK is caught and left unhandled.
            if (!isLoading()) {
                loaded = false;
                BLog.w(TAG, "load %s ad, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
                adView.loadAd(new AdRequest.Builder().build());
                dottingLoadAd();
            }

        } catch (Throwable e) {
        }
    }

    /**
     * Logs and records a show event, which show() does not do for banners.
     */
    public void dotShowSucc() {
        BLog.w(TAG, "Dotingshow======= %s ad, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
        dottingShowSuccessAd();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isLoading() {
        if (adView != null) return adView.isLoading();
        else return false;
    }


    @Override
    public boolean show() {
        // Always false: a banner appears through its AdView, toggled by showAdView and hideAdView,
        // not through this call.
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

    public void hideAdView() {
        if (adView != null) {
            // INVISIBLE keeps the banner's layout space, so hiding it does not shift surrounding
            // views.
            adView.setVisibility(View.INVISIBLE);
        }
    }

    public void showAdView() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    public View getAdView() {
        return adView;
    }

    @Override
    public String getPlatform() {
        return DlAdConstant.TYPE_BANNER_ADMOB;
    }

    private class AdmobAdListener extends AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            BLog.w(TAG, "load %s ad error %d, id %s, placement %s", getPlatform(), errorCode, getAdId(), getPlacementName());
            loaded = false;
            try {
                if (adListener != null) {
                    adListener.onAdError();
                }
                dottingFailedAd(String.valueOf(errorCode));

                // Only network and invalid-request errors are retried, and only while retryCount
                // is below retryTimes. For example, with retryTimes 2 and retryCount 0, a network
                // failure raises retryCount to 1 and calls load() again.
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR || errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    if (retryCount < retryTimes) {
                        retryCount = retryCount + 1;
                        load();
                    }
                }
            } catch (OutOfMemoryError e) {
                DlAdLoaderHelper.releaseCache();
            }
        }

        @Override
        public void onAdLoaded() {
            BLog.w(TAG, "load %s ad success, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
            loaded = true;
            dottingLoadedAd();
            // Resetting after a success gives the next failure a full retry budget again.
            retryCount = 0;

            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            BLog.w(TAG, "click %s ad, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
            dottingClickAd();

            if (adListener != null) {
                adListener.onLeftApplication();
            }
        }
    }
}
