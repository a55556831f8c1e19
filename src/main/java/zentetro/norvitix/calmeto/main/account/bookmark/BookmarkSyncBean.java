/*
 * Gson-mapped shape of a bookmark sync response: a code and msg, plus data holding an npt string
 * and a list of items, each pairing a dataid with content whose key is a BookmarkBean.
 */
package zentetro.norvitix.calmeto.main.account.bookmark;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookmarkSyncBean implements Serializable {
    @SerializedName(value = "code")
    private int code;
    @SerializedName(value = "msg")
    private String msg;
    @SerializedName(value = "data")
    public Data data;

    public static class Data{
        @SerializedName(value = "npt")
        public String npt;
        @SerializedName(value = "list")
        public List<ListItem> list;
    }

    public static class ListItem{
        @SerializedName(value = "dataid")
        public String dataId;
        @SerializedName(value = "content")
        public Content content;
    }

    public static class Content{
        @SerializedName(value = "key")
        public BookmarkBean key;
    }
}
