/*
 * Turns a JSON object's "edges" array into a list of EdgesBean, each built by EdgesBean.parseJSON;
 * NodeBean uses it for both edge_sidecar_to_children and edge_media_to_caption.
 */
package zentetro.norvitix.video.downloader.webdata.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EdgeEidecarToChildren  implements Serializable {


    /**
     * A null object gives null; otherwise edges is never null, and is empty when "edges" is
     * absent.
     */
    public static EdgeEidecarToChildren parseJSON(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }
        EdgeEidecarToChildren bean = new EdgeEidecarToChildren();
        JSONArray jsEdges = jsonObject.optJSONArray("edges");

        List<EdgesBean> edges = new ArrayList<>();
        for (int i = 0; jsEdges != null && i < jsEdges.length(); i++) {
            EdgesBean data = new EdgesBean();
            try {
                JSONObject jsChilder = (JSONObject) jsEdges.get(i);
                data = EdgesBean.parseJSON(jsChilder);
                edges.add(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bean.edges = edges;

        return bean;

    }

    public List<EdgesBean> edges;
}
