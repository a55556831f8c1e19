/*
 * Pairs an ad with a mode taken from its list position: 0 gives HIGH, 1 gives CAROUSEL, and any
 * other value, negatives included, gives LOW.
 */
package co.calmeto.lib.ad.config;

import co.calmeto.lib.ad.core.AdBase;

public class AdModeEntry {
    public AdBase ad;
    public AdMode adMode;

    public AdModeEntry(AdBase ad, int position) {
        this.ad = ad;
        if (position == 0) adMode = AdMode.HIGH;
        else if (position == 1) adMode = AdMode.CAROUSEL;
        else adMode = AdMode.LOW;
    }

    @Override
    public String toString() {
        return "ad " + ad + " / adMode " + adMode;
    }
}
