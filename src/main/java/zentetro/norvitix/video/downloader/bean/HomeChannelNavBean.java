package zentetro.norvitix.video.downloader.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The channels of the home feed as the server lists them; a channel travels to its page as a
 * Serializable argument.
 */
public class HomeChannelNavBean implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<ListBean> list;
        /** Server time in seconds when the list was sent. */
        private String timestamp;

        public List<ListBean> getList() {
            return list;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public static class ListBean implements Serializable {
            @SerializedName("channel_id")
            private String channelId;
            private String name;
            @SerializedName("data_type")
            private String dataType;
            private int data_style;
            private int play_style;

            public String getChannelId() {
                return channelId;
            }

            public String getName() {
                return name;
            }

            public String getDataType() {
                return dataType;
            }

            public int getData_style() {
                return data_style;
            }

            public int getPlay_style() {
                return play_style;
            }
        }
    }
}
