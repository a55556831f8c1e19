/*
 * Holds a placement's name, its list of ad wrappers and a show-count threshold. isEnable compares
 * the shared static DlBaseAd.showTimes against that threshold.
 */
package co.calmeto.lib.ad.base;

import co.calmeto.lib.ad.config.DlAdWrapper;

import java.util.ArrayList;
import java.util.List;

public class AdPlacementAttr {
    private String placementName;
    private List<DlAdWrapper> ads = new ArrayList<>();
    private int enableAfterShowTimes;

    public List<DlAdWrapper> getAds() {
        return ads;
    }

    /**
     * May store null; toString then prints only the name.
     */
    public void setAds(List<DlAdWrapper> _ads) {
        ads = _ads;
    }

    public boolean isEnable() {
        // With a threshold of 3, the placement stays disabled until the global showTimes reaches
        // 3. With the default 0, it is enabled from the start whenever showTimes is not negative.
        return DlBaseAd.showTimes >= enableAfterShowTimes;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }


    public void setEnableAfterShowTimes(int enableAfterShowTimes) {
        this.enableAfterShowTimes = enableAfterShowTimes;
    }

    @Override
    public String toString() {
        String s = placementName;
        if (ads != null) {
            s = s + " / ads " + ads.toString();
        }

        return s;
    }
}
