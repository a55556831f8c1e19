/*
 * Holds a placement name with a nested list of ad id lists; toString omits the list when it is
 * null.
 */
package co.calmeto.lib.ad.config;

import java.util.List;

public class PlacementAdMode {

    public String placement;
    public List<List<String>> placementAdIdList;

    @Override
    public String toString() {
        if (placementAdIdList == null) {
            return placement;
        } else {
            return placement + "/ placementAdIdList " + placementAdIdList.toString();
        }
    }
}
