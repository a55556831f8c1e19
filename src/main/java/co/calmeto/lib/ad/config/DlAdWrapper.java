/*
 * Pairs an ad with its priority mode, converting an integer code into a DlAdMode.
 */
package co.calmeto.lib.ad.config;

import co.calmeto.lib.ad.base.DlBaseAd;

public class DlAdWrapper {
    public DlBaseAd ad;
    public DlAdMode adMode;

    public DlAdWrapper(DlBaseAd ad, int adMode) {
        this.ad = ad;
        //转换adMode
        if (adMode==0) {
            this.adMode = DlAdMode.HIGH;
        } else if (adMode==1) {
            this.adMode = DlAdMode.CAROUSEL;
        } else {
            this.adMode = DlAdMode.LOW;
        }
    }

    @Override
    public String toString() {
        return "ad " + ad + " / adMode " + adMode;
    }
}
