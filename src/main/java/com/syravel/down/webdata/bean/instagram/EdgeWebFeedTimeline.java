/*
 * Parses the edges array of the edge_web_feed_timeline object read by InstagramPost;
 * InstagramParser returns this edges list directly for "user" data.
 */
package com.syravel.down.webdata.bean.instagram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EdgeWebFeedTimeline implements Serializable {
    public List<Edge> edges;
    public PageInfo pageinfo;

    public static EdgeWebFeedTimeline parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        EdgeWebFeedTimeline edgeWebFeedTimeline = new EdgeWebFeedTimeline();
        JSONArray jsonArray = jsonObject.optJSONArray("edges");
        List<Edge> list = new ArrayList<>();
        // Edges keep their array order. When the key is missing or the array is empty, edges is an
        // empty list, not null, while a null input object returns null.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Edge edge = new Edge();
                try {
                    list.add(Edge.parse((JSONObject) jsonArray.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        edgeWebFeedTimeline.edges = list;
        return edgeWebFeedTimeline;
    }

    class PageInfo {

    }
}
