/*
 * Parses one media node object into URLs, the video flag, dimensions, nested sidecar-children and
 * caption connections, caption text and display resources. Edge.parse creates these, and
 * InstagramParser also fills one by hand from a graphql post.
 */
package com.syravel.down.webdata.bean.instagram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaNode implements Serializable {

    public String __typename;
    public String id;
    public String display_url;
    public boolean is_video;
    public String video_url;
    public double video_duration;

    public List<DisplayResource> display_resources;
    public EdgeConnection edge_sidecar_to_children;
    public EdgeConnection edge_media_to_caption;
    public ImageDimensions dimensions;//图片的尺寸
    public String text;

    public static MediaNode parse(JSONObject jsonObject) {
        // jsonObject must be non-null, since its methods are called without a check; absent string
        // keys become empty strings through optString.
        MediaNode mediaNode = new MediaNode();
        mediaNode.__typename = jsonObject.optString("__typename");
        mediaNode.id = jsonObject.optString("id");
        mediaNode.display_url = jsonObject.optString("display_url");
        mediaNode.is_video = jsonObject.optBoolean("is_video");
        mediaNode.video_url=jsonObject.optString("video_url");
        JSONArray jsonArray = jsonObject.optJSONArray("display_resources");

        // Each connection is null when its key is missing, because EdgeConnection.parse returns
        // null for null input.
        mediaNode.edge_sidecar_to_children = EdgeConnection.parse(jsonObject.optJSONObject("edge_sidecar_to_children"));
        mediaNode.edge_media_to_caption = EdgeConnection.parse(jsonObject.optJSONObject("edge_media_to_caption"));

        JSONObject dimensionsJson = jsonObject.optJSONObject("dimensions");
        ImageDimensions imageDimensions = new ImageDimensions();
        // dimensions stays null when the object is absent.
        if (dimensionsJson != null) {
            imageDimensions.height = dimensionsJson.optString("height");
            imageDimensions.width = dimensionsJson.optString("width");
            mediaNode.dimensions = imageDimensions;
        }

        // display_resources is always a list, empty if the array is missing; entries keep array
        // order, and an entry that fails with JSONException is printed and skipped.
        List<DisplayResource> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                DisplayResource displayResource = new DisplayResource();
                try {
                    list.add(DisplayResource.parse((JSONObject) jsonArray.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mediaNode.text = jsonObject.optString("text");
        mediaNode.display_resources = list;
        return mediaNode;
    }
}
