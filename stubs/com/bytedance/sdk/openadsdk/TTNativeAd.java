// Stand-in for Pangle's TTNativeAd (Pangle SDK, not served): placeholder texts, reports show and clicks on registered views.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    protected final Context context;

    TTNativeAd(Context context) {
        this.context = context;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        for (View v : clickViews) {
            v.setOnClickListener(clicked -> listener.onAdClicked(clicked, this));
        }
        for (View v : creativeViews) {
            v.setOnClickListener(clicked -> listener.onAdCreativeClick(clicked, this));
        }
        TTAdSdk.post(() -> listener.onAdShow(this));
    }

    /**
     * Texts are fixed, the icon is null and the image list is empty, unlike Pangle, which fills
     * them from the served ad.
     */
    public String getTitle() {
        return "Ad";
    }

    public String getDescription() {
        return "Placeholder ad";
    }

    public String getButtonText() {
        return "Open";
    }

    public String getSource() {
        return "Ad";
    }

    public TTImage getIcon() {
        return null;
    }

    public List<TTImage> getImageList() {
        return Collections.emptyList();
    }

    /** 2 is the small-image mode, which needs neither the video nor the large-image views. */
    public int getImageMode() {
        return 2;
    }

    public View getAdLogoView() {
        return null;
    }

    public View getAdView() {
        return null;
    }
}
