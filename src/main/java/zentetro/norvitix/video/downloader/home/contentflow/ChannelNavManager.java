/*
 * Parses the home channel navigation JSON into one process-wide list of channels, syncs the server
 * time from the same payload, and stores the raw JSON only when that list is non-empty.
 * getChannels returns whatever list the last parse left behind.
 */
package zentetro.norvitix.video.downloader.home.contentflow;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import zentetro.norvitix.video.downloader.bean.HomeChannelNavBean;

import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

public class ChannelNavManager {
    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static final ChannelNavManager instance = new ChannelNavManager();
    private List<HomeChannelNavBean.DataBean.ListBean> channels = new ArrayList<>();
    private List<HomeChannelNavBean.DataBean.ListBean> backupChannels = new ArrayList<>();

    private ChannelNavManager() {
    }

    public static ChannelNavManager getInstance() {
        return instance;
    }

    public boolean saveChannelNav(String data) {
        try {
            HomeChannelNavBean channelNavBean = new Gson().fromJson(data, new TypeToken<HomeChannelNavBean>() {
            }.getType());
            if (channelNavBean != null && channelNavBean.getData() != null) {
                // channels is replaced before the emptiness check, so a payload whose list is null
                // or empty still replaces the held list even though the method returns false.
                channels = channelNavBean.getData().getList();
                AppContextHolder.syncServerTime(channelNavBean.getData().getTimestamp());
            } else {
                return false;
            }
            if (channels == null || channels.isEmpty()) {
                return false;
            }
            // The raw string is stored, not the parsed bean, and only after both the null and the
            // emptiness checks pass.
            AppPrefs.putString("mmkv_key_channel_nav", data);
            return true;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<HomeChannelNavBean.DataBean.ListBean> getChannels() {
        return channels;
    }
}
