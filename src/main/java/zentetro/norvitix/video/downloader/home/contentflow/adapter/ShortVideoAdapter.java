/*
 * Shows short-video items in a RecyclerView, binding each one through DiscoverVideoItemBase with a
 * thumbnail, a like state and a like count. Tapping an item reports an analytics event and opens
 * ShortsDetailActivity. Tapping the like area flips the item's liked state, moves its count by
 * one, redraws the like views and records the change in ShortsVideoDataManager. setAction and
 * setSourceTag should be called before items are bound or tapped, because both feed the event
 * data.
 */
package zentetro.norvitix.video.downloader.home.contentflow.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.report.StatReport;

import zentetro.norvitix.calmeto.main.start.binding.DiscoverVideoItemBase;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.check.ImageLoadUtils;
import zentetro.norvitix.video.downloader.home.contentflow.ShortsVideoDataManager;
import zentetro.norvitix.video.downloader.report.VideoEventReporter;
import zentetro.norvitix.video.downloader.shorts.ShortsDetailActivity;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShortVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setData replaces this reference rather than copying it, and each view holder keeps the list
     * it was created with.
     */
    private List<DiscoverVideos.DataBean.ListBean> dataList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * Copied into each item's from field on bind, and used as the event action when the source is
     * the main page.
     */
    private String action;
    // 打点页面标识
    private String sourceTag;

    public List<DiscoverVideos.DataBean.ListBean> getData() {
        return dataList;
    }

    public void setData(List<DiscoverVideos.DataBean.ListBean> dataList) {
        // Keeps the caller's list by reference and redraws everything, so later changes to that
        // list appear only after another notify call.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and then reused.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        DiscoverVideoItemBase binding = DataBindingUtil.inflate(
                layoutInflater, R.layout.rc_item_short_video, parent, false);
        return new ShortVideoViewHolder(binding, dataList);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        // The item's from field is set before binding, so the bound item carries the current
        // action.
        dataList.get(pos).setFrom(action);
        ShortVideoViewHolder shortVideoViewHolder = (ShortVideoViewHolder) holder;
        shortVideoViewHolder.bindItem(dataList.get(pos), pos);
        DiscoverVideos.DataBean.ListBean listBean = dataList.get(pos);
        if (listBean != null) {
            StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean(action);
            segBean.setDataId(listBean.getH());
            segBean.setType("shortvideo");
            segBean.setExt2(String.valueOf(pos + 1));
        }
    }

    class ShortVideoViewHolder extends RecyclerView.ViewHolder {
        DiscoverVideoItemBase binding;
        List<DiscoverVideos.DataBean.ListBean> dataList;

        public ShortVideoViewHolder(@NonNull DiscoverVideoItemBase binding,
                List<DiscoverVideos.DataBean.ListBean> dataList) {
            super(binding.getRoot());
            this.binding = binding;
            this.dataList = dataList;
        }

        public void bindItem(DiscoverVideos.DataBean.ListBean itemBean, int pos) {
            // The position is stored on the root view so onPlayClick can read the position this
            // view was last bound to.
            binding.getRoot().setTag(pos);
            // throttleFirst passes the first tap and drops further taps within 500 ms, so a quick
            // double tap opens the detail page once.
            com.jakewharton.rxbinding4.view.RxView.clicks(binding.rootLayout)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(clickEvent -> onPlayClick(itemBean, clickEvent));

            // The like icon and count come straight from the item, which onLikeClick changes in
            // place.
            binding.shortVideosLike.setSelected(itemBean.isFavorite());
            binding.shortVideosLikeNum.setText(itemBean.getLikeNum());

            com.jakewharton.rxbinding4.view.RxView.clicks(binding.layoutLike)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(clickEvent -> onLikeClick(itemBean, clickEvent));

            binding.setItem(itemBean);
            // The placeholder shows while the thumbnail loads, and bg_item_shorts shows if loading
            // fails.
            ImageLoadUtils.loadImageWithPlaceholderAndError(binding.getRoot().getContext(),
                    itemBean.getImg(),
                    R.drawable.placeholder_discover_video,
                    R.drawable.bg_item_shorts, binding.itemThumb);
        }

        private void onPlayClick(DiscoverVideos.DataBean.ListBean itemBean, Unit clickEvent) throws Throwable {
            try {
                // The tag holds the 0-based bind position, and ++pos makes ext2 1-based, so the
                // first item reports "1".
                int pos = (int) binding.getRoot().getTag();
                StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
                // Main-page taps report action, id, type, position and play; taps from other
                // sources report only the id under the action shortvideo. A null sourceTag throws
                // here, the exception is caught below, and navigation still happens.
                if (sourceTag.equals("main_page")) {
                    segBean.setAction(action);
                    segBean.setDataId(itemBean.getId());
                    segBean.setType("shortvideo");
                    segBean.setExt2(String.valueOf(++pos));
                    segBean.setExt3("play");
                } else {
                    segBean.setAction("shortvideo");
                    segBean.setDataId(itemBean.getId());
                }
                AnalyticsProxy.fetchConfigCompat("tvp_browser_videoflow_click", segBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 跳转到播放详情页
            ShortsDetailActivity.start(binding.getRoot().getContext(), getAdapterPosition(),
                    sourceTag, itemBean);
            // 上报App行为事件
            VideoEventReporter.getInstance().reportVideoClick(binding.getItem().getId());
        }

        private void onLikeClick(DiscoverVideos.DataBean.ListBean itemBean, Unit clickEvent) throws Throwable {
            // 点赞
            if (itemBean.isFavorite()) {
                // Unliking lowers the count by one, e.g. "1234" becomes "1233", and removeFavorite
                // then drops the id from the stored map. A count that is not a number makes
                // parseLong throw.
                long likeNum = Long.parseLong(itemBean.getLikeNum()) - 1;
                itemBean.setLikeNum(String.valueOf(likeNum));
                itemBean.setFavorite(false);
                ShortsVideoDataManager.getInstance().removeFavorite(itemBean);
            } else {
                // Liking raises the count before addFavorite runs, e.g. "1234" becomes "1235", so
                // 1235 is saved as this id's count and later parses show it again.
                long likeNum = Long.parseLong(itemBean.getLikeNum()) + 1;
                itemBean.setLikeNum(String.valueOf(likeNum));
                itemBean.setFavorite(true);
                ShortsVideoDataManager.getInstance().addFavorite(itemBean);
            }
            // The like views are redrawn from the updated item without notifying the adapter.
            binding.shortVideosLike.setSelected(itemBean.isFavorite());
            binding.shortVideosLikeNum.setText(itemBean.getLikeNum());
        }
    }
}
