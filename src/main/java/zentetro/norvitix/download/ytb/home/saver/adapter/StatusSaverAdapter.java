/*
 * Shows status files as a grid of RecyclerView rows. setData only stores the list reference and
 * sends no change notification. Binding loads each file's image with Glide and styles the download
 * button by the item's isDownload flag. A tap on the button of an item not yet downloaded passes
 * its position to the OnDownloadClickListener if one is set. A tap on the image logs an analytics
 * event and opens StatusSaverDetailActivity at that position.
 */
package zentetro.norvitix.download.ytb.home.saver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.unit.AnalyticsLogger;

import zentetro.norvitix.download.ytb.home.saver.StatusSaverDetailActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.ui.RoundImageView;
import zentetro.norvitix.video.downloader.music.LocalAudioBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of status files with a per-item download button.
 */
public class StatusSaverAdapter extends RecyclerView.Adapter {
    /**
     * Context used to inflate rows, as the Glide context and to start the detail activity.
     */
    private Context mContext;
    /**
     * The list shown, held by the reference passed to setData; it is null until then, which
     * getItemCount treats as empty.
     */
    private List<LocalAudioBean> items;

    /**
     * Receives download taps; while it is null, handleDownloadClick drops them.
     */
    private OnDownloadClickListener downloadListener;

    public interface OnDownloadClickListener {
        void onDownloadClick(int  position);
    }

    public StatusSaverAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<LocalAudioBean> list) {
        items = list;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ItemViewHolder instances.
        bindItem((ItemViewHolder) holder,position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false so RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_status_saver, parent, false);
        return new ItemViewHolder(view);
    }

    public void  bindItem(ItemViewHolder holder,int position){
        // Needs setData to have supplied a list; position comes from RecyclerView and stays below
        // getItemCount.
        LocalAudioBean item = items.get(position);
        Glide.with(mContext).load(item.getFileAbsName()).into(holder.image);
        // Both branches set background, icon and click listener, so a recycled holder shows the
        // state of the item bound now, not the item bound before.
        if (item.isDownload()){
            holder.downloadLayout.setBackgroundResource(R.drawable.bg_saver_item_downloaded_layout);
            holder.downloadImg.setImageResource(R.drawable.ic_icon_done);
            // A recycled holder may still carry the listener of a not yet downloaded item
            holder.downloadImg.setOnClickListener(null);
        }else {
            holder.downloadLayout.setBackgroundResource(R.drawable.bg_saver_item_download_layout);
            holder.downloadImg.setImageResource(R.drawable.ic_download);
            // The lambda keeps the position of this bind, and that is the value the listener
            // receives.
            holder.downloadImg.setOnClickListener(v -> handleDownloadClick(position, v));
        }
        holder.image.setOnClickListener(view -> onItemClick(item, position, view));
    }


    private void handleDownloadClick(int position, View view) {
        if (null != downloadListener){
            downloadListener.onDownloadClick(position);
        }
    }

    private void onItemClick(LocalAudioBean mLocalAudioBean, int position, View view) {
        // The event key is fixed; the display name only feeds the type check in reportClick.
        reportClick(mLocalAudioBean.getDisplayName(), "status_saver_page_click_file");
        StatusSaverDetailActivity.start(mContext, position);
    }

    private void reportClick(String name, String key) {
        Map<String, String> map = new HashMap<>();
        // The extension test ignores case: "A.MP4" counts as video, "b.GIF" as gif, and anything
        // else as pic.
        if (name.toLowerCase().endsWith(".mp4")) {
            map.put("type", "video");
        } else if (name.toLowerCase().endsWith(".gif")) {
            map.put("type", "gif");
        } else {
            map.put("type", "pic");
        }
        AnalyticsLogger.logEvent(key);
    }

    public void setOnDownloadClickListener(OnDownloadClickListener downloadListener){
         this.downloadListener = downloadListener;
    }


    /**
     * Looks up the three views of item_status_saver once per inflated row, so bindItem does not
     * search the view tree again.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView image;
        private RelativeLayout downloadLayout;
        private ImageView downloadImg;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.saver_item_img);
            downloadLayout = itemView.findViewById(R.id.saver_item_download_layout);
            downloadImg = itemView.findViewById(R.id.saver_item_download_img);
        }
    }

}
