package zentetro.norvitix.calmeto.main.details.swipe;

import java.util.ArrayList;
import java.util.List;

import zentetro.norvitix.video.downloader.bean.DiscoverVideos;

/** Builds the list that the details screens swipe through from a feed's items: the videos, no ads. */
public final class SwipeListHelper {
    public static final SwipeListHelper INSTANCE = new SwipeListHelper();

    private SwipeListHelper() {
    }

    public List<DiscoverVideos.DataBean.ListBean> filterList(List<DiscoverVideos.DataBean.ListBean> items) {
        List<DiscoverVideos.DataBean.ListBean> videos = new ArrayList<>();
        if (items != null) {
            for (DiscoverVideos.DataBean.ListBean item : items) {
                if (item != null && !item.isAd()) {
                    videos.add(item);
                }
            }
        }
        return videos;
    }
}
