/*
 * Plain data holder for a named timing that shows an ad at a placement, with delay and timeout in
 * seconds and beforeShow and afterShow lists of timing names.
 */
package co.calmeto.lib.ad.config;

import java.util.List;

public class ShowAdTiming {
    public int delayShowSec;
    public int showTimeoutSec;
    public String timingName;
    public String placement;
    public List<String> beforeShowTimingList;
    public List<String> afterShowTimingList;


    /**
     * Null lists are left out, so a timing with neither list prints only name and placement.
     */
    public String toString() {
        String allStr = timingName + " / " + placement;
        if (beforeShowTimingList != null) {
            allStr += " beforeShow " + beforeShowTimingList.toString();
        }
        if (afterShowTimingList != null) {
            allStr += " afterShow " + afterShowTimingList.toString();
        }

        return allStr;
    }
}
