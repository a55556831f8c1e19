/*
 * One element of an "edges" array, holding only the parsed "node"; parseJSON returns null for null
 * input and hands the "node" object to NodeBean.parseJSON.
 */
package zentetro.norvitix.video.downloader.webdata.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class EdgesBean  implements Serializable {

    public NodeBean node;

    public static EdgesBean parseJSON(JSONObject jObj) {

        if (jObj == null) {
            return null;
        }
        EdgesBean bean = new EdgesBean();
        bean.node = NodeBean.parseJSON(jObj.optJSONObject("node"));
        return bean;
    }

}
