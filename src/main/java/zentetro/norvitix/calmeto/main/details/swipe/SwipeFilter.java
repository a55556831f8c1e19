/*
 * Provides one shared NonAdFilter that copies a list of video entries into a new list without the
 * entries whose isAd() is true. Entries keep their relative order, and the input list is left
 * unchanged. An empty input gives an empty list.
 */
package zentetro.norvitix.calmeto.main.details.swipe;

import zentetro.norvitix.video.downloader.bean.DiscoverVideos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SwipeFilter {
    public static final NonAdFilter filter;
    
    static {
        filter = new NonAdFilter();
    }
    
    public static final class NonAdFilter
    {
        private NonAdFilter() {
        }
        
        // Returns a new list with the ad entries left out.
        public final List<DiscoverVideos.DataBean.ListBean> filterNonAds(final List<? extends DiscoverVideos.DataBean.ListBean> list) {
            final Iterable<? extends DiscoverVideos.DataBean.ListBean> iterable = list;
            final Collection<DiscoverVideos.DataBean.ListBean> collection = new ArrayList<DiscoverVideos.DataBean.ListBean>();
            // A null element throws NullPointerException on isAd(), and so does a null list.
            for (final Object next : iterable) {
                if (!((DiscoverVideos.DataBean.ListBean)next).isAd()) {
                    collection.add((DiscoverVideos.DataBean.ListBean)next);
                }
            }
            return (List<DiscoverVideos.DataBean.ListBean>)collection;
        }
    }
}
