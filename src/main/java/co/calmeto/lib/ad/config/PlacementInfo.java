/*
 * Config holder for one placement and its groups of ad ids; toString leaves out the group list
 * when it is null.
 */
package co.calmeto.lib.ad.config;

import java.util.List;

public class PlacementInfo {

    public String placementName;
    public boolean enabled;

    public int priority;

    public List<AdIdGroup> adModeList;


    @Override
    public String toString() {
        if(adModeList == null) return placementName;
        return placementName + " / placementAdModeList " + adModeList.toString();
    }
}
