/*
 * Holds one entry from page JSON: its type, id, display and video urls, size, display resources,
 * nested sidecar and caption edges, and text. parseJSON fills it field by field and recurses
 * through EdgeEidecarToChildren, so an entry with sidecar children carries them as further
 * EdgesBean/NodeBean trees. UrlInsUtil compares display_url and video_url against download urls to
 * find the matching entry.
 */
package zentetro.norvitix.video.downloader.webdata.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeBean  implements Serializable {

    public String display_url;
    public List<DisplayResourcesBean> display_resources;

    public String __typename;
    public String id;

    public Dimensions dimensions;


    public boolean is_video;
    public double video_duration;
    public String video_url;

    public EdgeEidecarToChildren edge_sidecar_to_children;
    public EdgeEidecarToChildren edge_media_to_caption;

    public String text;



    /**
     * Strings missing from the JSON become empty strings and is_video becomes false;
     * video_duration is not read here and stays 0 unless a caller sets it, as UrlInsUtil does when
     * it builds a node from a single shortcode_media object.
     */
    public static NodeBean parseJSON(JSONObject jNode) {

        NodeBean node = new NodeBean();
        node.__typename = jNode.optString("__typename");
        node.id = jNode.optString("id");
        node.display_url = jNode.optString("display_url");
        node.is_video = jNode.optBoolean("is_video");
        node.video_url = jNode.optString("video_url");


        JSONArray jsonArrayResources = jNode.optJSONArray("display_resources");
        // Either nested object may be absent, in which case EdgeEidecarToChildren.parseJSON
        // returns null and the field stays null.
        node.edge_sidecar_to_children = EdgeEidecarToChildren.parseJSON(jNode.optJSONObject("edge_sidecar_to_children"));
        node.edge_media_to_caption = EdgeEidecarToChildren.parseJSON(jNode.optJSONObject("edge_media_to_caption"));

        JSONObject jsonDimensions = jNode.optJSONObject("dimensions");

        Dimensions dimensions = new Dimensions();
        // dimensions is assigned only when the JSON has a dimensions object, so it remains null
        // otherwise.
        if (jsonDimensions != null) {
            dimensions.height = jsonDimensions.optString("height");
            dimensions.width = jsonDimensions.optString("width");
            node.dimensions = dimensions;
        }
        // display_resources is always set to a list, empty when the array is missing; elements
        // that fail to read are logged and skipped.
        List<DisplayResourcesBean> displayResources = new ArrayList<>();
        if (jsonArrayResources != null && jsonArrayResources.length() > 0) {
            for (int j = 0; j < jsonArrayResources.length(); j++) {
                DisplayResourcesBean displayBean = new DisplayResourcesBean();
                try {
                    JSONObject jsChilder = (JSONObject) jsonArrayResources.get(j);
                    displayBean = DisplayResourcesBean.parseJSON(jsChilder);
                    displayResources.add(displayBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        node.text = jNode.optString("text");
        node.display_resources = displayResources;

        return node;
    }
}
