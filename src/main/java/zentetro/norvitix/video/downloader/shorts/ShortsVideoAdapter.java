/*
 * Fills a RecyclerView of short-video cards from the ListBean entities held in the base class's
 * items list. The base hook bindItemView(ItemViewHolder, Object, int) casts its arguments and
 * forwards them to the typed overload. That overload loads the cover and source icon, fills each
 * text field or clears it, resets the hidden views, and wires the share button. setData either
 * appends with a range-insert notice or replaces the whole list. A share tap hands the entity at
 * the bound position to an optional OnShareListener.
 */
package zentetro.norvitix.video.downloader.shorts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.common.unit.util.DateUtils;

import zentetro.norvitix.download.ytb.shorts.adapter.BaseItemAdapter;
import zentetro.norvitix.download.ytb.shorts.adapter.ItemViewHolder;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.reward.floating.CountDownView;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.check.ImageLoadUtils;
import zentetro.norvitix.video.downloader.home.contentflow.ShortsVideoDataManager;

import java.util.List;

import us.zaltemex.common.app.AppContextHolder;

public class ShortsVideoAdapter extends BaseItemAdapter{

    @Override
    protected void bindItemView(ItemViewHolder holder, Object item, int position) {
        // Both casts assume every holder came from inflateViewHolder and every item is a ListBean;
        // anything else throws ClassCastException.
        ViewHolder viewHolder = (ViewHolder) holder;
        DiscoverVideos.DataBean.ListBean entity = (DiscoverVideos.DataBean.ListBean) item;
        bindItemView(viewHolder, entity, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // Every view type gets the same item layout.
       return inflateViewHolder(parent, viewType);
    }

    public interface OnShareListener {
        void onShareClick(DiscoverVideos.DataBean.ListBean item);
    }

    /**
     * Stays null until setShareListener is called; share taps are ignored while it is null.
     */
    private OnShareListener shareListener;


    public ShortsVideoAdapter(Context context) {
        super(context);
    }

    /**
     * When loadMore is true, the new items are appended and only the new range is notified, as
     * inserted. For example, 20 existing items plus 10 new ones inserts positions 20 to 29.
     * Otherwise the list is replaced and fully refreshed. A null videoList throws in addAll.
     */
    public void setData(List<DiscoverVideos.DataBean.ListBean> videoList, boolean loadMore) {
        if (loadMore) {
            int curCount = items.size();
            items.addAll(videoList);
            notifyItemRangeInserted(curCount, videoList.size());
        } else {
            items.clear();
            items.addAll(videoList);
            notifyDataSetChanged();
        }
    }

    public void setShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    protected void bindItemView(ViewHolder viewHolder,
                            final DiscoverVideos.DataBean.ListBean videoItem,
                            final int position) {

       // The Glide request is tied to the item view, and Priority.IMMEDIATE asks Glide to load it
       // ahead of normal-priority requests.
       Glide.with(viewHolder.itemView)
                .load(videoItem.getImg())
                .priority(Priority.IMMEDIATE)
                .into(viewHolder.coverImage);

        // Enlarges the cover about its pivot, 1.45 times wide and 1.35 times tall, so its edges
        // spill past the view bounds.
        viewHolder.coverImage.setScaleX(1.45f);
        viewHolder.coverImage.setScaleY(1.35f);
        viewHolder.favoriteCountText.setText(videoItem.getLikeNum());
        // 可以根据实际情况设置收藏图标的选中状态
        viewHolder.favoriteIcon.setSelected(videoItem.isFavorite());
        //加载来源图标
        ImageLoadUtils.loadImageWithPlaceholderAndError(viewHolder.itemView.getContext(), videoItem.getIcon(), R.drawable.abc_default_web_d,R.drawable.abc_default_web_d, viewHolder.sourceIcon);
        // 加载标题
        if (!TextUtils.isEmpty(videoItem.getTitle())) {
            // Each field has an else branch that sets "" because holders are recycled. Without it,
            // a card with no title would keep the previous entity's text.
            viewHolder.titleText.setText(videoItem.getTitle());
        } else {
            viewHolder.titleText.setText("");
        }
        //加载播放次数
        if (!TextUtils.isEmpty(videoItem.getPlayNum())) {
            // The play count string is parsed as a long, formatted by formatCount and put into the
            // localized template. A non-numeric value throws NumberFormatException, which is not
            // caught here.
            viewHolder.viewCountText.setText(String.format(ResourceStrings.getResourceString(R.string.search_sug_play_num),ShortsVideoDataManager.getInstance().formatCount(Long.parseLong(videoItem.getPlayNum()))));
        } else {
            viewHolder.viewCountText.setText("");
        }
        //加载资源名称
        if (!TextUtils.isEmpty(videoItem.getSite())) {
            viewHolder.sourceText.setText(videoItem.getSite());

        } else {
            viewHolder.sourceText.setText("");
        }
        //加载时间戳
        if (!TextUtils.isEmpty(videoItem.getCtime())) {
            // ctime is parsed as a long and turned into relative time text, so a non-numeric value
            // throws here as well.
            viewHolder.createTimeText.setText(DateUtils.getRelativeTime(AppContextHolder.getContext(), Long.parseLong(videoItem.getCtime())));
        } else {
            viewHolder.createTimeText.setText("");
        }

        // hide load-failed layout and play icon
        viewHolder.loadFailedLayout.setVisibility(View.GONE);
        // Both views are hidden on every bind, so a recycled holder never shows a leftover failure
        // layout or play icon.
        viewHolder.playIcon.setVisibility(View.GONE);

        // share button
        viewHolder.shareButton.setOnClickListener((v) -> onShareClicked(position, v));
    }

    /**
     * position is the index captured when the row was bound. If items change without a rebind, it
     * can point to a different entity or past the end.
     */
    private void onShareClicked(int position, View v) {
        Log.d("VideoAdapter", "iv_share clicked: ");
        if (shareListener != null) {
            try {
                // An out-of-range index, a wrong item type or an exception from the listener is
                // caught and printed, so a tap never crashes the list.
                shareListener.onShareClick((DiscoverVideos.DataBean.ListBean) items.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = inflater.inflate(R.layout.item_shorts_video, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks each child view up once per inflated card, so binding does no further findViewById
     * calls.
     */
    public static class ViewHolder extends ItemViewHolder {

        ImageView coverImage;
        ImageView favoriteIcon;
        TextView favoriteCountText;
        ProgressBar loadingBar;
        LinearLayout loadFailedLayout;
        ImageView shareButton;
        ImageView playIcon;
        TextView titleText;
        TextView viewCountText;
        ImageView sourceIcon;
        TextView sourceText;
        TextView createTimeText;
        CountDownView countDownView;

        public ViewHolder(View rootView) {
            super(rootView);
            coverImage = rootView.findViewById(R.id.iv_cover);
            favoriteIcon = rootView.findViewById(R.id.iv_favorite);
            favoriteCountText = rootView.findViewById(R.id.tv_favorite);
            shareButton = rootView.findViewById(R.id.iv_share);
            loadingBar = rootView.findViewById(R.id.pb_loading);
            loadFailedLayout = rootView.findViewById(R.id.ll_load_failed);
            playIcon = rootView.findViewById(R.id.iv_play);
            titleText = rootView.findViewById(R.id.tv_title);
            viewCountText = rootView.findViewById(R.id.tv_view_count);
            sourceIcon = rootView.findViewById(R.id.iv_source);
            sourceText = rootView.findViewById(R.id.tv_source);
            createTimeText = rootView.findViewById(R.id.tv_ctime);
            countDownView = rootView.findViewById(R.id.countDownView);
        }
    }
}
