// Stand-in for AdMob's UnifiedNativeAdView (play-services-ads, not served): holds the asset views and reports clicks on them.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Unlike the SDK's view, this stub has no getBodyView or getMediaView.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View callToActionView;
    private View iconView;
    private View bodyView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        for (View v : new View[]{headlineView, callToActionView, iconView, bodyView, mediaView}) {
            if (v != null) v.setOnClickListener(clicked -> ad.performClick());
        }
    }
}
