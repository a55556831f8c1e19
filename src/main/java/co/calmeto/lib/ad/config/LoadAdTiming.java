/*
 * Plain data holder for a named load timing: the placements it covers with their ad ids, a
 * serialContinuePull flag and serialTimeoutSec.
 */
package co.calmeto.lib.ad.config;

import java.util.List;

public class LoadAdTiming {
    public String timingName;
    public List<PlacementAdMode> placementAdModeList;
    public boolean serialContinuePull;
    public int serialTimeoutSec;

    @Override
    public String toString() {
        if (placementAdModeList == null) {
            return timingName;
        } else {
            return timingName + " / placementAdModeList " + placementAdModeList.toString();
        }
    }
}
