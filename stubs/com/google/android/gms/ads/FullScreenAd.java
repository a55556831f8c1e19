// Stand-in helper for AdMob's full-screen formats (play-services-ads, not served): one placeholder ad shown once in AdActivity.
package com.google.android.gms.ads;

import android.app.Activity;

public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    /** Loads a placeholder: the new ad goes to onLoaded, or the failure to onFailed. */
    protected static <T extends FullScreenAd> void load(T ad, AdLoadCallback<T> callback) {
        MobileAds.finishLoad(() -> callback.onAdLoaded(ad), callback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** An ad shows once; a second show fails, as with the SDK. */
    protected void present(Activity activity) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown || activity == null) {
            if (callback != null) {
                MobileAds.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(1, "ad already shown")));
            }
            return;
        }
        shown = true;
        AdActivity.present(activity, () -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        }, () -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
