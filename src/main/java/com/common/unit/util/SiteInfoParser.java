/*
 * Parses a JSON response of the form {code, data: {key: {title, icon, site}}} into SiteInfo
 * objects kept in a static map under their data keys, which getSiteInfo then looks up. Entries
 * persist across parse calls, are overwritten per key and are never removed.
 */
package com.common.unit.util;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteInfoParser {

    private static final SiteInfoParser INSTANCE = new SiteInfoParser();

    private static final Map<String, SiteInfo> siteInfoMap = new HashMap<>();

    public static SiteInfoParser getInstance() {
        return INSTANCE;
    }

    private SiteInfoParser() {
    }

    public void parseSiteInfo(String jsonString) {
        // 解析JSON字符串
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // getInt throws when code is missing or not numeric, and the catch below absorbs it so
            // nothing is stored; any non-zero code is ignored likewise.
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null && dataObject.length() != 0) {
                    Iterator<String> ktIterator = dataObject.keys();
                    while (ktIterator.hasNext()){
                        String key = ktIterator.next();
                        // Keys whose value is JSON null or not an object are skipped, so data such
                        // as {"a": null, "b": 5} stores nothing.
                        if(!dataObject.isNull(key)){
                            JSONObject siteInfoObject = dataObject.optJSONObject(key);
                            if(siteInfoObject!= null){
                                // Gson fills SiteInfo's package-private fields by matching the
                                // JSON names title, icon and site; unknown names are ignored and
                                // missing ones stay null.
                                Gson gson = new Gson();
                                // JSON字符串转换为SiteInfo对象
                                SiteInfo siteInfo = gson.fromJson(siteInfoObject.toString(), SiteInfo.class);
                                siteInfoMap.put(key, siteInfo);
                                Log.d("dev-log", "parseSiteInfo: "+ siteInfo.toString());
                            }
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public SiteInfo getSiteInfo(String url) {
        // Returns null for a key that no parse call has stored.
        return siteInfoMap.get(url);
    }

    public static class SiteInfo {

        String title;
        String icon;
        String site;

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        @Override
        public String toString() {
            return "SiteInfo{" +
                    "title='" + title + '\'' +
                    ", icon='" + icon + '\'' +
                    ", site='" + site + '\'' +
                    '}';
        }
    }
}
