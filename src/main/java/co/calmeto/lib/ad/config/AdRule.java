/*
 * Plain config holder for one placement's ad rule. toString joins the placement and ad names and
 * appends the before-show and after-show lists only when they are non-null.
 */
package co.calmeto.lib.ad.config;

import java.util.List;

public class AdRule {
    public String placementName;
    public String adName;

    public List<String> beforeShowList;
    public List<String> afterShowList;
    public int priority;
    public int showDelay;

    @Override
    public String toString() {
        String a = placementName + " / " + adName;
        if(beforeShowList != null) {
            a += " beforeShow " + beforeShowList.toString();

        }
        if(afterShowList != null) {
            a += " afterShow " + afterShowList.toString();
        }
        return a;
    }
}
