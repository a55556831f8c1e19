/*
 * Gson model with the same response shape as LikedMovies, except that each item's content key is a
 * DiscoverVideos.DataBean.ListBean and every field is public. Code, msg and data map to the JSON
 * keys of the same names, and each list item carries a dataid string.
 */
package zentetro.norvitix.video.downloader.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LikedVideos implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public Data data;
    @SerializedName("msg")
    public String msg;

    public static class Data {

        @SerializedName("npt")
        public String npt;

        @SerializedName("list")
        public List<ListItem> list;
    }

    public static class ListItem {

        @SerializedName("content")
        public Content content;
        @SerializedName("dataid")
        public String dataId;
    }

    public static class Content {
        @SerializedName("key")
        public DiscoverVideos.DataBean.ListBean key;
    }
}
