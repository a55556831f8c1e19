/*
 * Maps a raw ping time onto a coarser weighted score, using two parallel tables parsed from a
 * built-in JSON string when the object is built. The constructor fills and sorts both lists once.
 * getWeightedPing then finds the highest original threshold not above the input and returns the
 * weighted value at the same index. Inputs outside the table range are returned unchanged.
 */
package com.valtavo.ping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：将原始ping值按固定档位映射为加权ping值
 * PingWeightTable
 */
public class PingWeightTable {
    // IPSec原始值
    private List<Integer> ipsecOriginalPings = new ArrayList<>();
    // IPSec加权值
    private List<Integer> ipsecWeightedPings = new ArrayList<>();
    // 配置json字符串
    private String configJson = "{\"ipsec_original_pings\":[0,100,300,500,800,1000,1300,1500,1800,2000,2500],\"ipsec_weighted_pings\":[10,20,30,40,50,65,80,95,105,130,150]}";

    public PingWeightTable() {
        // 解析json, 并存入两个列表
        loadConfig();
    }

    /**
     * Each list is refilled only when its JSON array is present, and negative entries are dropped.
     * A parse failure leaves both lists empty, so getWeightedPing then returns every input
     * unchanged. The two lists are sorted separately, so their indexes line up while both arrays
     * are ascending, as the built-in ones are.
     */
    private void loadConfig() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(configJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            // 获取原始ping值的数组
            JSONArray jsonOriginalArray = jsonObject.optJSONArray("ipsec_original_pings");
            if (jsonOriginalArray != null) {
                ipsecOriginalPings.clear();
                for (int i = 0; i < jsonOriginalArray.length(); i++) {
                    int origValItem = jsonOriginalArray.optInt(i);
                    if (origValItem >= 0) { // 避免有负数
                        ipsecOriginalPings.add(origValItem);
                    }
                }
                // 排序
                Collections.sort(ipsecOriginalPings);
            }
            // 获取加权ping值的数组
            JSONArray jsonWeightedArray = jsonObject.optJSONArray("ipsec_weighted_pings");
            if (jsonWeightedArray != null) {
                ipsecWeightedPings.clear();
                for (int i = 0; i < jsonWeightedArray.length(); i++) {
                    int weightedValItem = jsonWeightedArray.optInt(i);
                    if (weightedValItem >= 0) { // 避免有负数
                        ipsecWeightedPings.add(weightedValItem);
                    }
                }
                // 排序
                Collections.sort(ipsecWeightedPings);
            }
        }
    }

    /**
     * 获取到加权后的ping值，不在区间内则返回原值
     */
    public long getWeightedPing(long origPing) {
        if(origPing >= 0 && !ipsecOriginalPings.isEmpty() && !ipsecWeightedPings.isEmpty()) {
            // 在区间内，返回加权后的值
            if(origPing >= ipsecOriginalPings.get(0) && origPing <= ipsecOriginalPings.get(ipsecOriginalPings.size() - 1)) {
                // Example: 350 passes the 0..2500 range check, and the scan stops at 500, leaving
                // index 2 (threshold 300), so the result is the weighted entry 30. Exactly 2500
                // maps to index 10 and gives 150, while 2600 or -5 is returned as given.
                int indexFind = -1;
                for (int i = 0; i < ipsecOriginalPings.size(); i++) {
                    if(ipsecOriginalPings.get(i) <= origPing ) {
                        indexFind = i;// 记录最后一个不大于origPing的下标
                    } else {
                        break;
                    }
                }
                // 确保下标在加权列表范围内
                if (indexFind > -1 && indexFind < ipsecWeightedPings.size()) {
                    origPing = ipsecWeightedPings.get(indexFind);
                }
            }
        }
        return origPing;
    }
}
