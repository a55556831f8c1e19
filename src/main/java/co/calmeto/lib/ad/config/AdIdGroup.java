/*
 * Named group of ad id lists; toString adds the lists only when they are non-null.
 */
package co.calmeto.lib.ad.config;

import java.util.List;

public class AdIdGroup {
    public String groupName;

    public List<List<String>> adIdLists;

    @Override
    public String toString() {
        if(adIdLists != null)  return groupName + "/ placementAdIdList " + adIdLists.toString();
        return groupName;
    }
}
