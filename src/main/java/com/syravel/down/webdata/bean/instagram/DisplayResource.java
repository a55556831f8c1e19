/*
 * Maps one JSON object's src, config_width and config_height keys onto string fields; MediaNode
 * builds its display_resources list from these objects.
 */
package com.syravel.down.webdata.bean.instagram;

import java.io.Serializable;

import org.json.JSONObject;

public class DisplayResource implements Serializable {
    public String src;
    public String config_width;
    public String config_height;

    public static DisplayResource parse(JSONObject jsonObject) {
        DisplayResource displayResource = new DisplayResource();
        try {
            // optString turns a missing key into an empty string; a null jsonObject is caught
            // below and yields an object whose fields stay null.
            displayResource.src = jsonObject.optString("src");
            displayResource.config_width = jsonObject.optString("config_width");
            displayResource.config_height = jsonObject.optString("config_height");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayResource;
    }
}
