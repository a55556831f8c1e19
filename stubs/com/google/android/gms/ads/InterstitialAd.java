// Stand-in for AdMob's InterstitialAd (play-services-ads, not served): loads a placeholder and shows it in AdActivity.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The SDK throws IllegalStateException when no ad unit ID is set; this stub loads without one.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        MobileAds.finishLoad(() -> {
            loading = false;
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        }, error -> {
            loading = false;
            if (adListener != null) {
                adListener.onAdFailedToLoad(error.getCode());
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AdActivity.present(context, () -> {
            if (adListener != null) adListener.onAdOpened();
        }, () -> {
            if (adListener != null) adListener.onAdClosed();
        });
    }
}
