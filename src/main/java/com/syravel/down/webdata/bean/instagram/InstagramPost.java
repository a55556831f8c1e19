/*
 * Reads a user or post object from the __additionalDataLoaded JSON: id, optional feed-timeline
 * edges, media URLs, video flag and duration, and image dimensions. InstagramParser sets key
 * afterwards to tell "user" from "graphql" sources.
 */
package com.syravel.down.webdata.bean.instagram;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Obtain data from window.__additionalDataLoaded('/',{"user":
 * before getting Edges
 */
public class InstagramPost implements Serializable {
    public String id;
    public String username;
    public EdgeWebFeedTimeline edge_web_feed_timeline;

    public String video_url;
    public double video_duration;
    public String thumbnail_src;
    public String title;


    public String display_url;//图
    public boolean is_video;
    public ImageDimensions dimensions;//图片的尺寸

    //数据来源标记：user 或 graphql
    public String key;


    public static InstagramPost parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        InstagramPost post = new InstagramPost();
        post.id = jsonObject.optString("id");
        post.username = jsonObject.optString("username");
        // optJSONObject yields null for a missing key, and EdgeWebFeedTimeline.parse then returns
        // null, so edge_web_feed_timeline may be null.
        post.edge_web_feed_timeline =
                EdgeWebFeedTimeline.parse(jsonObject.optJSONObject("edge_web_feed_timeline"));
        post.video_url = jsonObject.optString("video_url");
        // optDouble gives NaN when video_duration is absent, and optBoolean below gives false.
        post.video_duration = jsonObject.optDouble("video_duration");
        post.thumbnail_src = jsonObject.optString("thumbnail_src");
        post.title = jsonObject.optString("title");

        post.display_url = jsonObject.optString("display_url");
        post.is_video = jsonObject.optBoolean("is_video");
        JSONObject dimensionsJason = jsonObject.optJSONObject("dimensions");
        ImageDimensions imageDimensions = new ImageDimensions();
        if (dimensionsJason != null) {
            imageDimensions.height = dimensionsJason.optString("height");
            imageDimensions.width = dimensionsJason.optString("width");
        }else {
            // Without a dimensions object the post returns early with dimensions left null; every
            // other field is already set at this point.
            return post;
        }
        post.dimensions = imageDimensions;

        return post;
    }
}
