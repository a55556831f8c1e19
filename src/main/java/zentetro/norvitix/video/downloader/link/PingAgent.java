/*
 * Maps a raw latency to a coarser weighted value using two parallel integer lists, parsed once
 * from the built-in JSON when the object is constructed. processIpsecPing finds the highest
 * original threshold not above the input and returns the weighted value at the same index. Inputs
 * that are negative or outside the threshold range pass through unchanged.
 */
package zentetro.norvitix.video.downloader.link;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ping data processor.
 * Each IPSEC ping value within the configured original range falls into a specific bucket,
 * and is replaced with the weighted ping value of that bucket.
 */
public class PingAgent {
    private static final String KEY_IPSEC_ORIGINAL_PINGS = "ipsec_original_pings";
    private static final String KEY_IPSEC_WEIGHTED_PINGS = "ipsec_weighted_pings";
    private List<Integer> ipsecOriginalPingList = new ArrayList<>();
    private List<Integer> ipsecWeightedPingList = new ArrayList<>();
    /**
     * Original thresholds and weighted values are paired by position, so both arrays need the same
     * length for every bucket to map.
     */
    private String weightedJson = "{\"ipsec_original_pings\":[0,100,300,500,800,1000,1300,1500,1800,2000,2500],\"ipsec_weighted_pings\":[10,20,30,40,50,65,80,95,105,130,150]}";

    public PingAgent() {
        parseConfigs();
    }

    private void parseConfigs() {
        JSONObject object = null;
        try {
            object = new JSONObject(weightedJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object != null) {
            JSONArray array1 = object.optJSONArray(KEY_IPSEC_ORIGINAL_PINGS);
            if (array1 != null) {
                ipsecOriginalPingList.clear();
                for (int i = 0; i < array1.length(); i++) {
                    int value = array1.optInt(i);
                    // Negative entries are dropped, which shifts the index pairing for any later
                    // values in that array.
                    if (value >= 0) {
                        ipsecOriginalPingList.add(value);
                    }
                }
                // Each list is sorted on its own, so pairing is by rank rather than by original
                // JSON position.
                Collections.sort(ipsecOriginalPingList);
            }
            JSONArray array2 = object.optJSONArray(KEY_IPSEC_WEIGHTED_PINGS);
            if (array2 != null) {
                ipsecWeightedPingList.clear();
                for (int i = 0; i < array2.length(); i++) {
                    int value = array2.optInt(i);
                    if (value >= 0) {
                        ipsecWeightedPingList.add(value);
                    }
                }
                Collections.sort(ipsecWeightedPingList);
            }
        }
    }

    public long processIpsecPing(long input) {
        long output = input;
        //Only process normal ping, negative (error) pings are returned unchanged.
        if (input >= 0 && !ipsecOriginalPingList.isEmpty() && !ipsecWeightedPingList.isEmpty()) {
            // Only inputs between the smallest and largest threshold are bucketed; with the
            // default config, 3000 is returned as 3000.
            if (input >= ipsecOriginalPingList.get(0)
                    && input <= ipsecOriginalPingList.get(ipsecOriginalPingList.size() - 1)) {
                int index = -1;
                // Scans up to the last threshold that is less than or equal to the input. For 350,
                // the thresholds 0, 100 and 300 match and 500 stops the scan, giving index 2 and
                // weight 30; for 2500 the index is 10, giving 150.
                for (int i = 0; i < ipsecOriginalPingList.size(); i++) {
                    int item = ipsecOriginalPingList.get(i);
                    if (item <= input) {
                        index = i;
                    } else {
                        break;
                    }
                }
                // Guards against a weighted list shorter than the threshold list, in which case
                // the raw input is kept.
                if (index > -1 && index < ipsecWeightedPingList.size()) {
                    output = ipsecWeightedPingList.get(index);
                }
            }
        }
        return output;
    }
}
