/*
 * Contract through which the ad library asks the host app about placements, limits, timeouts and
 * loaded ads.
 */
package co.calmeto.lib.ad;

import co.calmeto.lib.ad.core.AdBase;

public interface AdCallback {
    boolean isAdEnabled(String placement);

    int getAdLimit(int placement);

    boolean shouldShowAd(AdBase ad, int placement);

    void onAdLoaded(AdBase ad);

    String getAdUnitId();

    int getAdTimeout();
}
