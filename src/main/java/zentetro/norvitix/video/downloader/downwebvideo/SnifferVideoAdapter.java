/*
 * Lists sniffed videos (VideoDownloadInfo) in a RecyclerView with thumbnail, title, size and
 * download state. bindItem takes the size from the item's fields, from the shared
 * UrlHostFilter.recentUrls cache keyed by download url, or from an asynchronous
 * HttpContentLengthFetcher request. Each request tags the size view with the item's resolution,
 * and callbacks update the view only while that tag still matches, which drops most results
 * arriving after the holder was rebound. The holder handles clicks itself: an item not yet
 * downloading goes to OnItemCheckedListener with the thumbnail's screen position, a finished one
 * opens the details player, and one in progress opens the downloads screen. Titles longer than
 * three lines are shortened by cutting out their middle.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotor.http.HttpContentLengthFetcher;
import com.evnotor.http.MediaUrlUtils.UrlHostFilter;

import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.check.ImageLoadUtils;
import zentetro.norvitix.video.downloader.ui.RoundImageView;
import zentetro.norvitix.video.downloader.ui.ToastUtils;
import zentetro.norvitix.calmeto.main.language.CacheUtils;

import us.zaltemex.common.app.AppContextHolder;

import java.util.List;

public class SnifferVideoAdapter extends
        RecyclerView.Adapter<SnifferVideoAdapter.VideoViewHolder> {

    private Context mContext;
    private List<VideoDownloadInfo> videoList;
    private OnItemCheckedListener itemCheckListener;
    private int mType = 0;
    private boolean isEnabled = false;

    public interface OnItemCheckedListener {
        /**
         * Receives the item, its adapter position and the thumbnail's on-screen x and y.
         */
        void itemChecked(VideoDownloadInfo device, int position, float x, float y);
    }

    public SnifferVideoAdapter(Context mContext, List<VideoDownloadInfo> videoList, OnItemCheckedListener itemCheckListener, int mType) {
        this.mContext = mContext;
        this.videoList = videoList;
        this.itemCheckListener = itemCheckListener;
        this.mType = mType;
    }

    /**
     * The list reference is kept as given, so later outside changes to it show only on the next
     * bind; every row is redrawn.
     */
    public void setVideoList(List<VideoDownloadInfo> videoList) {
        this.videoList = videoList;
        this.notifyDataSetChanged();
    }

    public List<VideoDownloadInfo> getVideoList() {
        return videoList;
    }

    /**
     * Inflates without attaching, since RecyclerView attaches the row itself, and hands the shared
     * listener to the holder.
     */
    public VideoViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_sniffer_array, parent, false);

        return new VideoViewHolder(root, itemCheckListener);
    }

    public void bindItem(VideoViewHolder holder, int position) {
        VideoDownloadInfo info = videoList.get(position);
        // The holder's click handlers read the bound item back from this tag.
        holder.itemView.setTag(info);

        // An unknown video size is looked up in the shared cache; a miss leaves 0.
        if(info.videosize < 1){
            Long u = UrlHostFilter.recentUrls.get(info.downloadurl);
            info.videosize = u == null ? 0 : u;
        }
        // Resetting text and tag clears the previous row's value and makes callbacks still pending
        // for the old item fail their tag check.
        holder.sizeView.setText("...");
        holder.sizeView.setTag(null);
        // size 2 marks a url whose size could not be fetched
        if(info.size == 2 && info.videosize < 1){
            holder.sizeView.setText(R.string.res_error);
        }else if(info.size < 1 && info.videosize < 1) {
            // size still unknown: request the content length
            holder.sizeView.setTag(info.resolution);
            new HttpContentLengthFetcher(info.downloadurl, new HttpContentLengthFetcher.Callback2() {
                @Override
                public void onError(String err) {
                    try {
                        // Only "url_error" marks the item as failed; other errors leave the "..."
                        // placeholder.
                        if ("url_error".equals(err)) {
                            // Posting to the view runs the update on its UI thread and rechecks
                            // the tag at that time.
                            holder.sizeView.post(() -> {
                                try{
                                    if (holder.sizeView.getTag() != null && holder.sizeView.getTag().equals(info.resolution)) {
                                        info.size = 2;
                                        holder.sizeView.setText(R.string.res_error);
                                    }
                                }catch (Exception ignore){ignore.printStackTrace();}
                            });
                        }
                    }catch (Exception ignore){ignore.printStackTrace();}
                }
                @Override
                public void onContentLength(final long _videosize){
                    try {
                        // The fetched length is applied on the view's thread through updateSize.
                        holder.sizeView.post(() -> updateSize(holder, info, _videosize, position));
                    }catch (Exception ignore){ignore.printStackTrace();}
                }
                private void updateSize(VideoViewHolder holder, VideoDownloadInfo info, long videosize, int position){
                    try {
                        if(holder.sizeView.getTag()!=null && holder.sizeView.getTag().equals(info.resolution)) {
                            // A length below 1 is treated as a failure: size 2 and the error text.
                            if(videosize < 1){
                                info.size = 2;
                                holder.sizeView.setText(R.string.res_error);
                            }else{
                                // The length is cached under info.downloadurl as it is at this
                                // moment, so if onRedirect already ran it is keyed by the
                                // redirected url.
                                if(videoList.size() > 0) {
                                    info.videosize = videosize;
                                    UrlHostFilter.recentUrls.put(info.downloadurl, videosize);
                                }
                                // With a separate audio url the video length alone is not shown
                                // and the text stays "...".
                                if (TextUtils.isEmpty(info.downloadaudiourl) && videoList.size() > 0) {
                                    info.size = videosize;
                                    holder.sizeView.setText(CacheUtils.formatSize(info.size));
                                }
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
                @Override
                public void onRedirect(String url){
                    // Rewrites the item's url in place, so later downloads and cache keys use the
                    // redirect target.
                    info.downloadurl = url;
                }
            }).send();
        }else if(info.videosize != 0){
            info.size = info.videosize;
            holder.sizeView.setText(CacheUtils.formatSize(info.size));
        }else{
            try {
                holder.sizeView.setText(CacheUtils.formatSize(info.size));
            } catch (Exception ex) {
            }
        }
        ImageLoadUtils.loadImageWithPlaceholder(mContext, info.thumb, holder.thumbView, R.color.webdia_img_defaut);

        holder.contentLayout.setOnClickListener(holder);
        holder.sizeView.setTextColor(mContext.getResources().getColor(R.color.transparent_black_38));
        holder.thumbLayout.setOnClickListener(holder);

        bindTitle(holder.nameView, info);

        // A null status means no download has started: progress hidden and the initial download
        // icon shown.
        if (info.downloadStatus == null) {
            holder.progressLayout.setVisibility(View.GONE);
            holder.progressBar.setProgress(0);
            holder.speedView.setVisibility(View.GONE);
            setStatusText(holder.speedView, "");
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadIcon.setImageResource(R.drawable.ic_sniffer_download_init);
        } else {
            // Status is compared by identity with the shared SucceededStatus instance.
            if (info.downloadStatus == DownloadItemData.TaskStatus.SucceededStatus.INSTANCE) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.progressBar.setProgress(0);
                holder.speedView.setVisibility(View.GONE);
                setStatusText(holder.speedView, "");
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadIcon.setImageResource(R.drawable.ic_sniffer_download_success);
            } else {
                // Any other status counts as in progress: progress bar and speed shown, icon
                // hidden.
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(info.downloadProgress);
                holder.speedView.setVisibility(View.VISIBLE);
                setStatusText(holder.speedView, info.downloadSpeed);
                holder.downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    private void bindTitle(final TextView nameView, final VideoDownloadInfo info) {
        nameView.setText(formatTitle(info.title, info.format));
        // Posting waits until the text has been laid out, so getLayout can report the line count.
        nameView.post(() -> ellipsizeTitle(nameView, info));
    }

    // Titles longer than three lines keep their start and end with "..." in between
    private void ellipsizeTitle(TextView nameView, VideoDownloadInfo info) {
        try {
            Layout layout = nameView.getLayout();
            if (layout != null && layout.getLineCount() > 3) {
                // w is the character count of the first displayed line, used as the width unit for
                // each kept piece.
                int w = layout.getLineEnd(0) - layout.getLineStart(0);
                String head = info.title.substring(0, w);
                // For example with w = 20 and a 100-character title: head is chars 0..20, then
                // chars 20..29, "...", chars 72..80, and the tail is chars 80..100, giving 60
                // characters; the format extension is not appended.
                String mid = info.title.substring(w, w / 2 + w - 1) +
                        "..." + info.title.substring(info.title.length() - w - w / 2 + 2, info.title.length() - w);
                String codec = head + mid + info.title.substring(info.title.length() - w, info.title.length());
                nameView.setText(codec);
            }
        } catch (Exception e) {
            // If any index is out of range, for instance on a title too short for the computed
            // pieces, the full formatted title is restored.
            nameView.setText(formatTitle(info.title, info.format));
        }
    }

    private void setStatusText(TextView speedView, String downloadSpeed) {
        // A null or empty speed shows the connecting text instead.
        if (downloadSpeed == null || downloadSpeed.isEmpty()) {
            speedView.setText(R.string.status_connecting);
        } else {
            speedView.setText(downloadSpeed);
        }
    }

    private String formatTitle(String title, String format) {
        // Joins name and extension with a dot, so "clip" and "mp4" give "clip.mp4".
        return String.format("%s.%s", title, format);
    }

    /**
     * One holder instance is the click listener for both the content row and the thumbnail,
     * dispatching by view id.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        OnItemCheckedListener itemListener;

        private RelativeLayout contentLayout;
        View thumbLayout;
        RoundImageView thumbView;
        TextView nameView;
        TextView sizeView;
        ImageView downloadIcon;
        TextView speedView;
        ProgressBar progressBar;
        FrameLayout progressLayout;

        public VideoViewHolder(View itemView, OnItemCheckedListener itemListener) {
            super(itemView);
            thumbView = (RoundImageView) itemView.findViewById(R.id.item_thumb);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            sizeView = (TextView) itemView.findViewById(R.id.item_size);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_content);
            thumbLayout = itemView.findViewById(R.id.fl_video_thumb);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            speedView = (TextView) itemView.findViewById(R.id.item_speed);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_download);
            progressLayout = (FrameLayout) itemView.findViewById(R.id.fl_progress);

            this.itemListener = itemListener;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.layout_content) {
                onContentClick(v);
            } else if (id == R.id.fl_video_thumb) {
                openDetails(v);
            }
        }

        private void onContentClick(View v) {
            // A row whose size text equals the error string only shows a "cannot download" toast.
            if(!TextUtils.isEmpty(sizeView.getText()) && v.getContext().getResources().getString(R.string.res_error).contentEquals(sizeView.getText())){
                ToastUtils.showMessageRes(v.getContext(), R.string.res_nodownload);
                return;
            }
            VideoDownloadInfo info = (VideoDownloadInfo) itemView.getTag();
            if (info.downloadStatus == null) {
                if (itemListener != null) {
                    int[] location = new int[2];
                    thumbView.getLocationOnScreen(location);
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the row is
                    // being removed.
                    itemListener.itemChecked(info, getAdapterPosition(), location[0], location[1]);
                }
            } else {
                if (info.downloadStatus == DownloadItemData.TaskStatus.SucceededStatus.INSTANCE) {
                    openDetails(v);
                } else {
                    // Items still downloading open the downloads screen with the application
                    // context.
                    BrowserHelper.INSTANCE.openDownloads(AppContextHolder.getContext());
                }
            }
        }

        private void openDetails(View v) {
            VideoDownloadInfo info = (VideoDownloadInfo) itemView.getTag();
            // A finished download plays its stored item; anything else plays the remote url with
            // the item's title and thumbnail.
            if (info.downloadStatus != null && info.downloadStatus == DownloadItemData.TaskStatus.SucceededStatus.INSTANCE) {
                VideoDetailsActiv.playDownloadItem(v.getContext(), info.downloadItemData, true);
            } else {
                VideoDetailsActiv.playServerLocalVideoFromServer(v.getContext(), info.downloadurl, info.title, info.thumb);
            }
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return videoList == null ? 0 : videoList.size();
    }
}
