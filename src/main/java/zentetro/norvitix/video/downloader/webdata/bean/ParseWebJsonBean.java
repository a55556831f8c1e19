/*
 * Flattened view of one Instagram JSON object, either a user object whose edge_web_feed_timeline
 * carries a feed or a shortcode_media object describing a single item. parserJson reads the
 * top-level fields with optX defaults and delegates the feed to EdgeWebFeedTimelineBean;
 * UrlInsUtil sets key afterwards to record which of the two shapes was parsed.
 */
package zentetro.norvitix.video.downloader.webdata.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ParseWebJsonBean implements Serializable {
    public String id;
    public String username;
    public double video_duration;
    public String thumbnail_src;
    public String title;


    public boolean is_video;
    public String display_url;
    public String video_url;
    public Dimensions dimensions;
    /**
     * Set by UrlInsUtil.getInsListData to "user" or "graphql"; parserJson leaves it null.
     */
    public String key;
    public EdgeWebFeedTimelineBean edge_web_feed_timeline;

    public static ParseWebJsonBean parserJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        ParseWebJsonBean bean = new ParseWebJsonBean();

        bean.id = json.optString("id");
        bean.username = json.optString("username");
        // Null when the object has no edge_web_feed_timeline, as for a shortcode_media object.
        bean.edge_web_feed_timeline = EdgeWebFeedTimelineBean.parseJSON(json.optJSONObject("edge_web_feed_timeline"));
        bean.video_url = json.optString("video_url");
        // optDouble yields NaN when the key is missing.
        bean.video_duration = json.optDouble("video_duration");
        bean.thumbnail_src = json.optString("thumbnail_src");
        bean.title = json.optString("title");
        bean.display_url = json.optString("display_url");
        bean.is_video = json.optBoolean("is_video");
        JSONObject jsonDimensions = json.optJSONObject("dimensions");

        // dimensions stays null unless the JSON has a dimensions object.
        Dimensions dimensions = new Dimensions();
        if (jsonDimensions != null) {
            dimensions.height = jsonDimensions.optString("height");
            dimensions.width = jsonDimensions.optString("width");
            bean.dimensions = dimensions;
        }

        return bean;
    }


}
