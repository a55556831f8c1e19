// Stand-in for Pangle's TTFullScreenVideoAd (Pangle SDK, not served): shows TTBaseVideoActivity once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.activity.TTBaseVideoActivity;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Only show and close are reported here; Pangle also reports completion, skips and bar clicks.
     */
    public void showFullScreenVideoAd(Activity activity) {
        FullScreenVideoAdInteractionListener l = listener;
        TTBaseVideoActivity.present(activity, () -> {
            if (l != null) l.onAdClose();
        });
        TTAdSdk.post(() -> {
            if (l != null) l.onAdShow();
        });
    }
}
