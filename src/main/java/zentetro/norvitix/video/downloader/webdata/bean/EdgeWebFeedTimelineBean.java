/*
 * Parses the edge_web_feed_timeline object of a user's feed into a list of EdgesBean, one per
 * element of its "edges" array; ParseWebJsonBean.parserJson calls it and UrlInsUtil reads the
 * resulting edges.
 */
package zentetro.norvitix.video.downloader.webdata.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EdgeWebFeedTimelineBean  implements Serializable {

    public List<EdgesBean> edges;
    public PageInfo pageinfo;

    /**
     * Null input returns null; otherwise edges is set to a list that is empty when the array is
     * missing or empty.
     */
    public static EdgeWebFeedTimelineBean parseJSON(JSONObject json) {

        if (json == null) {

            return null;

        }

        EdgeWebFeedTimelineBean bean = new EdgeWebFeedTimelineBean();
        JSONArray jsEdges = json.optJSONArray("edges");

        List<EdgesBean> edges = new ArrayList<>();
        if (jsEdges != null && jsEdges.length() > 0) {
            for (int i = 0; i < jsEdges.length(); i++) {
                EdgesBean data = new EdgesBean();
                try {
                    JSONObject jsChilder = (JSONObject) jsEdges.get(i);
                    data = EdgesBean.parseJSON(jsChilder);
                    edges.add(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        bean.edges = edges;


        return bean;

    }

    class PageInfo {
    }
}
