// Stand-in for AdMob's AppOpenAd (play-services-ads, not served): a placeholder full-screen ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd() {
    }

    /**
     * The orientation, ad unit and request are ignored in this stub.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback callback) {
        load(new AppOpenAd(), callback);
    }

    public void show(Activity activity) {
        present(activity);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
