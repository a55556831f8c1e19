/*
 * Parses the "edges" array of a JSON object into a list of Edge; MediaNode uses it for its
 * sidecar-children and caption connections.
 */
package com.syravel.down.webdata.bean.instagram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EdgeConnection implements Serializable {
    public List<Edge> edges;

    public static EdgeConnection parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        EdgeConnection edgeConnection = new EdgeConnection();
        // A missing or non-array "edges" key leaves the list empty rather than null, so callers
        // can iterate without a null check; an entry that throws JSONException is printed and
        // skipped.
        JSONArray jsonArray = jsonObject.optJSONArray("edges");
        List<Edge> edges = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Edge edge = new Edge();
                try {
                    edges.add(Edge.parse((JSONObject) jsonArray.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        edgeConnection.edges = edges;
        return edgeConnection;
    }
}
