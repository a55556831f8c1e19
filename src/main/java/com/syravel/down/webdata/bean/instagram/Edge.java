/*
 * Wraps the "node" object of one JSON edge, parsed through MediaNode.parse; a null input gives a
 * null Edge, not an empty one.
 */
package com.syravel.down.webdata.bean.instagram;

import java.io.Serializable;

import org.json.JSONObject;

public class Edge implements Serializable {
    public MediaNode node;

    public static Edge parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Edge edge = new Edge();
        edge.node = MediaNode.parse(jsonObject.optJSONObject("node"));
        return edge;
    }

}
