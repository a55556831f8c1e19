/*
 * Named list of ad entries with a show cap. isEnable is true once the show count shared by all ads
 * reaches maxShowTimes, so with the default cap of 0 it is always true.
 */
package co.calmeto.lib.ad.core;

import java.util.ArrayList;
import java.util.List;

import co.calmeto.lib.ad.config.AdModeEntry;

public class AdGroup {
    private String name;

    private int maxShowTimes;
    private List<AdModeEntry> ads = new ArrayList<>();

    public List<AdModeEntry> getAds() {
        return ads;
    }

    public void setAds(List<AdModeEntry> ads) {
        this.ads = ads;
    }

    public boolean isEnable() {
        return AdBase.showCount >= maxShowTimes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMaxShowTimes(int maxShowTimes) {
        this.maxShowTimes = maxShowTimes;
    }

    @Override
    public String toString() {
        String a = name;
        if(ads != null) a+= " / ads " + ads.toString();
        return a;
    }
}
