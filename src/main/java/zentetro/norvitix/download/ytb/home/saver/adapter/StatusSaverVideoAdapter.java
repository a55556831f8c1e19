/*
 * Feeds status files into video-style rows built on BaseItemAdapter. onCreateViewHolder inflates
 * item_status_video into a VideoViewHolder. bindItemView, overridden from BaseItemAdapter,
 * forwards to bindVideoItem, which loads the cover with Glide, toggles the spinner by file name
 * and hides the failed and play views. setData either appends to the current list with a
 * range-insert notification or replaces the list and redraws everything. Share taps reach the
 * OnShareClickListener with the row position when one is set.
 */
package zentetro.norvitix.download.ytb.home.saver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import zentetro.norvitix.download.ytb.shorts.adapter.BaseItemAdapter;
import zentetro.norvitix.download.ytb.shorts.adapter.ItemViewHolder;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.music.LocalAudioBean;

import java.util.List;

/**
 * Rows use the base class's items list and context; this class adds only the row views, share
 * handling and list updates.
 */
public class StatusSaverVideoAdapter extends  BaseItemAdapter<LocalAudioBean, StatusSaverVideoAdapter.VideoViewHolder> {

    /**
     * Null until setOnShareClickListener is called; until then shareItem ignores taps.
     */
    private OnShareClickListener shareListener;

    public interface OnShareClickListener {

        void onShareClick(int position);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter; every view is
     * looked up once when the row is inflated.
     */
    public class VideoViewHolder extends ItemViewHolder {
        ImageView cover;
        ImageView favorite;
        ImageView share;
        ProgressBar loading;


        private LinearLayout loadFailed;
        private ImageView play;

        public VideoViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
            share = (ImageView) itemView.findViewById(R.id.iv_share);
            loading = (ProgressBar) itemView.findViewById(R.id.pb_loading);

            loadFailed = (LinearLayout) itemView.findViewById(R.id.ll_load_failed);
            play = (ImageView) itemView.findViewById(R.id.iv_play);

        }

    }

    /**
     * The passed list is kept by reference, so an appending setData adds into whatever list was
     * last stored, including a caller's own list.
     */
    public StatusSaverVideoAdapter(Context context, List<LocalAudioBean> dataList) {
        super(context);
        this.items = dataList;
    }

    /**
     * Appending needs a non-null, modifiable current list; appending an empty list notifies a
     * range of zero items.
     */
    public void setData(List<LocalAudioBean> dataList, boolean append) {
        if (append) {
            int lastItemPosition = this.items.size();
            this.items.addAll(dataList);
            // The inserted range starts at the old size; for 10 old and 5 new items it covers
            // positions 10 to 14.
            notifyItemRangeInserted(lastItemPosition, dataList.size());
        } else {
            // Replacing changes every position, so the adapter redraws all rows instead of
            // notifying a range.
            this.items = dataList;
            notifyDataSetChanged();
        }
    }

    public void setOnShareClickListener(OnShareClickListener shareListener) {
        this.shareListener = shareListener;
    }


    @Override
    protected void bindItemView(VideoViewHolder holder, LocalAudioBean data, int position) {
        bindVideoItem(holder, data, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    protected void bindVideoItem(VideoViewHolder holder, final LocalAudioBean data, final int position) {

        // Only names ending in lower-case ".mp4" show the spinner; any other item hides it, so a
        // recycled row does not keep the spinner of its previous item.
        if( data.getDisplayName().endsWith(".mp4")){
            holder.loading.setVisibility(View.VISIBLE);
        } else {
            holder.loading.setVisibility(View.GONE);
        }
        // Glide is tied to the row view and loads from the absolute file path into the cover.
        Glide.with(holder.itemView).load(data.getFileAbsName()).into(holder.cover);

        // The failed and play views are hidden on every bind, so a reused row never shows them
        // from an earlier item.
        holder.loadFailed.setVisibility(View.GONE);
        holder.play.setVisibility(View.GONE);


        // The lambda keeps the position of this bind and passes it to shareItem.
        holder.share.setOnClickListener(v -> shareItem(position, v));

    }


    private void shareItem(int position, View view) {
        if (null != shareListener) {
            shareListener.onShareClick(position);
        }
    }


    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        VideoViewHolder holder = null;
        // attachToRoot is false so RecyclerView adds the row to the parent itself.
        View shop = LayoutInflater.from(context).inflate(R.layout.item_status_video, parent, false);
        holder = new VideoViewHolder(shop);
        return holder;
    }

}
