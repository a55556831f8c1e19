/*
 * One entry of a node's display_resources array: an image source with its configured width and
 * height, filled by parseJSON and collected into a list by NodeBean.parseJSON.
 */
package zentetro.norvitix.video.downloader.webdata.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class DisplayResourcesBean  implements Serializable {

    public String src;
    public String config_width;
    public String config_height;

    /**
     * Missing keys come back from optString as empty strings; a null object throws inside the try,
     * so the bean is returned with null fields.
     */
    public static DisplayResourcesBean parseJSON(JSONObject object) {

        DisplayResourcesBean bean = new DisplayResourcesBean();
        try{
            bean.src = object.optString("src");
            bean.config_width = object.optString("config_width");
            bean.config_height=object.optString("config_height");
        }catch (Exception e){
            e.printStackTrace();
        }

        return  bean;

    }
}
