/*
 * Gson model of a response holding a code, a message and a data block with an npt string and a
 * list of items. Each item pairs a dataid string with content whose key is a SugSearchBean.SugV2
 * entry. Only the top-level class is Serializable, and code and msg are private.
 */
package zentetro.norvitix.video.downloader.bean;

import com.google.gson.annotations.SerializedName;

import zentetro.norvitix.calmeto.main.search.bean.SugSearchBean;

import java.io.Serializable;
import java.util.List;

public class LikedMovies implements Serializable{

    @SerializedName("code")
    private int code;
    @SerializedName("data")
    public Data data;
    @SerializedName("msg")
    private String msg;

    public static class Data {

        @SerializedName("npt")
        public String npt;

        @SerializedName("list")
        public List<ListItem> list;
    }

    /**
     * Each field maps to the JSON key named in its annotation, so renaming a field does not change
     * the parsed format.
     */
    public static class ListItem {

        @SerializedName("content")
        public Content content;

        @SerializedName("dataid")
        public String dataId;
    }

    public static class Content {

        @SerializedName("key")
        public SugSearchBean.SugV2 key;
    }
}
