/*
 * Binds one staggered video card to a click handler that reports the tap and opens the details
 * screen. The constructor keeps the card binding, the adapter's shared list, an action tag and a
 * page type, then installs one root click listener. On a tap the listener tags the bound video
 * with the action and sends a click event with the card's 1-based position. It then launches
 * VideoDetailsActivity with the ad-free copy of the list, so the user can swipe between videos.
 */
package zentetro.norvitix.video.downloader.home.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.report.StatReport.ReportEvent.SegBean;

import zentetro.norvitix.calmeto.main.details.VideoDetailsActivity;
import zentetro.norvitix.calmeto.main.details.swipe.SwipeFilter;
import zentetro.norvitix.calmeto.main.start.binding.LayoutStaggeredVideoBinding;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos.DataBean.ListBean;

import java.util.List;

public final class VideoViewHolder extends RecyclerView.ViewHolder {
   private final LayoutStaggeredVideoBinding binding;
   private final List<ListBean> dataSource;
   /**
    * Tag copied onto the tapped video's from field and into the click event's action.
    */
   private final String action;
   private final int pageType;

   public final LayoutStaggeredVideoBinding getBinding() {
      return this.binding;
   }

   public final List<ListBean> getDataSource() {
      return this.dataSource;
   }

   public final String getAction() {
      return this.action;
   }

   public final int getPageType() {
      return this.pageType;
   }

   public VideoViewHolder(LayoutStaggeredVideoBinding binding, List<? extends ListBean> dataSource, String action, int pageType) {
      super((View)binding.getRoot());
      this.binding = binding;
      // Unchecked cast from the wildcard list. The list is only read here, through get and
      // filterNonAds, and never written to.
      this.dataSource = (List<ListBean>) dataSource;
      this.action = action;
      this.pageType = pageType;
      // The listener reads the binding and both positions at tap time, so it stays correct after
      // the holder is rebound to another item.
      binding.getRoot().setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ListBean video = VideoViewHolder.this.getBinding().getVideo();
            if (video != null) {
               video.setFrom(VideoViewHolder.this.getAction());
            }

            // The bound video is read again here; if it is null the report is skipped, but the
            // navigation below still runs.
            video = VideoViewHolder.this.getBinding().getVideo();
            if (video != null) {
               SegBean segBean = new SegBean();
               segBean.setDataId(video.getId());
               segBean.setType("videocard");
               segBean.setExt(video.getPub_id());
               segBean.setExt4(video.getSite());
               // The absolute position is zero-based, so the first card reports "1" and the fifth
               // reports "5".
               segBean.setExt2(String.valueOf(VideoViewHolder.this.getAbsoluteAdapterPosition() + 1));
               segBean.setAction(VideoViewHolder.this.getAction());
               AnalyticsProxy.fetchConfigCompat("tvp_browser_discover_click", segBean);
            }

            List<ListBean> swipeList = SwipeFilter.filter.filterNonAds(VideoViewHolder.this.getDataSource());
            // -1 is RecyclerView's no-position value, which applies while the holder is detached
            // or being removed; the tap then only tags and reports. The lookup uses the unfiltered
            // list because the binding position indexes this adapter's own data.
            if (VideoViewHolder.this.getBindingAdapterPosition() != -1) {
               ListBean itemVideo = VideoViewHolder.this.getDataSource().get(VideoViewHolder.this.getBindingAdapterPosition());
               Context context = VideoViewHolder.this.getBinding().getRoot().getContext();
               // The start index is into the filtered list. indexOf gives -1 if filterNonAds dropped
               // the tapped video.
               VideoDetailsActivity.startVideoDetails(context, itemVideo, swipeList, swipeList.indexOf(itemVideo), VideoViewHolder.this.getPageType());
            }

         }
      }));
   }
}
