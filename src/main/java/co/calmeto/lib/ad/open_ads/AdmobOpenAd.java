package co.calmeto.lib.ad.open_ads;

import android.app.Activity;
import android.content.Context;

import co.calmeto.lib.ad.AdManager;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowHelper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * AdMob app-open ad, shown over the launch screen. One AppOpenAd is loaded at a time and used for
 * one show; each show counts toward the placement's day limit.
 */
public class AdmobOpenAd extends AdBase {
    private final String adId;
    private AppOpenAd appOpenAd;
    private boolean loading = false;
    private boolean showing = false;

    public AdmobOpenAd(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public String getAdType() {
        return "admob_open_ads";
    }

    @Override
    public boolean isLoaded() {
        // An ad on screen still counts as loaded, so no second load starts on top of it.
        if (showing) return true;
        return appOpenAd != null && !isExpired();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void load() {
        super.load();
        // super.load always runs, but no second request starts while an ad is loading or on
        // screen.
        if (showing || loading) return;
        // An expired ad is dropped, and the new load is tagged as caused by the expiry.
        if (appOpenAd != null && isExpired()) {
            trackLoadFinish();
            appOpenAd = null;
            setPendingExt("auto_load_after_expired");
        }
        // A loaded ad that has not expired is kept as is, and no request is sent.
        if (appOpenAd != null) return;
        // This is set before the request, so a load call made while the request is in flight
        // returns at the guard above.
        loading = true;
        AdLog.warn("ad-admobOpen", "load %s ad, id %s, placement %s", getAdType(), adId, getPlacementKey());
        AppOpenAd.load(context, adId, new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        loading = false;
                        // A success resets the retry budget, so later failures again get up to
                        // maxRetry retries.
                        retryCount = 0;
                        appOpenAd = ad;
                        trackAllLoaded();
                        if (listener != null) listener.onAdLoaded();
                        if (loadCallback != null) loadCallback.onAdLoaded(AdmobOpenAd.this);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        loading = false;
                        AdLog.warn("ad-admobOpen", "load %s ad error %d, id %s", getAdType(), error.getCode(), adId);
                        trackLoadFailed(String.valueOf(error.getCode()));
                        if (listener != null) listener.onAdLoadFailed();
                        // Network errors and invalid requests are retried while retries are left.
                        if ((error.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR
                                || error.getCode() == AdRequest.ERROR_CODE_INVALID_REQUEST) && retryCount < maxRetry) {
                            retryCount++;
                            // loading is already false here, so this call gets past the guard.
                            // retryCount resets only on success, which caps a run of failures at
                            // maxRetry retries.
                            load();
                        }
                    }
                });
        trackLoadStart();
    }

    @Override
    public void reload() {
        super.reload();
        if (showing) return;
        appOpenAd = null;
        // Clearing loading lets load send a fresh request even while an earlier one is still in
        // flight.
        loading = false;
        load();
    }

    /**
     * An open ad needs an activity to show over, so this succeeds only through showWithActivity.
     */
    @Override
    public boolean isReadyToShow() {
        // This starts the show itself rather than only checking; true means the show was started.
        return context instanceof Activity && showWithActivity((Activity) context);
    }

    /**
     * Shows the loaded ad over activity. Without one, or while one is showing, the listener hears
     * of a failure and false is returned.
     */
    public boolean showWithActivity(Activity activity) {
        // Show failures are reported through onAdLoadFailed as well.
        if (appOpenAd == null || showing || activity == null) {
            if (listener != null) listener.onAdLoadFailed();
            return false;
        }
        logShowInvoke();
        // Every content callback below sets this back to false.
        AdManager.getInstance(context).setFinishOnBackground(true);
        // The show goes through this local, so it acts on the ad that got this callback even if
        // appOpenAd changes.
        AppOpenAd ad = appOpenAd;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                AdManager.getInstance(context).setFinishOnBackground(false);
                showing = true;
                trackShow(getPlacementKey());
                // The ad counts toward the day limit only once it is actually on screen.
                AdShowHelper.recordShow(getPlacementKey());
                // The listener learns of the show through onAdTimeout.
                if (listener != null) listener.onAdTimeout();
                if (loadCallback != null) loadCallback.onAdShown(AdmobOpenAd.this);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                AdManager.getInstance(context).setFinishOnBackground(false);
                // showing was never set, so after a failed show the next load fetches a new ad.
                appOpenAd = null;
                if (listener != null) listener.onAdLoadFailed();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdManager.getInstance(context).setFinishOnBackground(false);
                showing = false;
                // A shown ad cannot be reused.
                appOpenAd = null;
                if (listener != null) listener.onAdClose();
                if (autoRetry) {
                    // The listener gets onAdShown only here, after the close, and only when
                    // autoRetry is set.
                    if (listener != null) listener.onAdShown(AdmobOpenAd.this);
                    setPendingExt("auto_load_after_show");
                    // showing and appOpenAd are cleared above, so this load gets past its guards.
                    load();
                }
            }
        });
        ad.show(activity);
        return true;
    }

    /**
     * Detaches the caller's listener; an ad that is not on screen is dropped as well.
     */
    public void destroy() {
        listener = null;
        // An ad on screen is kept, so its dismiss callback can still clear it.
        if (!showing) {
            appOpenAd = null;
        }
    }
}
