/*
 * Shows sniffed media entries as a RecyclerView list, one row per DownCheckBean, with a thumbnail,
 * a title shortened to fit, a size label and a download-state indicator. Binding fills each size
 * from the bean, then from the shared CommenUtil.CommonSniffer.sVideoSizeMap cache, and only then
 * from an asynchronous HTTP probe whose result goes back into both the bean and the cache. The
 * size label's tag holds the bean's resolution while a probe is pending, so late results are
 * dropped once the row has been rebound. Row clicks go through the view holder, which reads the
 * bean stored as the item view's tag and picks an action by the bean's downloadStatus.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import zentetro.norvitix.lib.BaseApp;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.ui.RoundImageView;
import zentetro.norvitix.video.downloader.utils.BrowserHelper;
import zentetro.norvitix.video.downloader.utils.CommenUtil;
import zentetro.norvitix.video.downloader.utils.FormatUtils;

import java.util.List;

public class SnifferArrayCheckAdapter extends RecyclerView.Adapter<SnifferArrayCheckAdapter.SnifferArrayViewHolder> {
    private Context mContext;
    private List<DownCheckBean> mDatas;
    private CheckItemListener mCheckListener;
    /**
     * Stored from the constructor; no shown method reads it.
     */
    private int mType = 0;
    private boolean mMutType = false;

    public boolean ismMutType() {
        return mMutType;
    }

    public void setmMutType(boolean mMutType) {
        this.mMutType = mMutType;
    }

    public SnifferArrayCheckAdapter(Context context, List<DownCheckBean> datas, CheckItemListener listener, int type) {
        mContext = context;
        mDatas = datas;
        mCheckListener = listener;
        mType = type;

    }

    /**
     * Replaces the list reference rather than appending to it, then redraws every row.
     */
    public void addData(List<DownCheckBean> datas){
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without notifying the RecyclerView, so the caller must trigger a refresh
     * itself.
     */
    public void setData(List<DownCheckBean> datas) {
        mDatas = datas;
    }

    public List<DownCheckBean> getmDatas() {
        return mDatas;
    }

    @Override
    public SnifferArrayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sniffer_array, parent, false);
        SnifferArrayViewHolder holder = new SnifferArrayViewHolder(view, mCheckListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(SnifferArrayViewHolder holder, int position) {
        // The bean goes on the item view's tag so that click handling in the holder can read it
        // without a position lookup.
        DownCheckBean bean = mDatas.get(position);
        holder.itemView.setTag(bean);

        // A size below 1 means unknown, so the shared cache keyed by download URL is tried first;
        // with a cached 1048576, videosize becomes 1048576 and the else-if branch below shows that
        // figure without any network call.
        if (bean.videosize < 1) {
            Long size = CommenUtil.CommonSniffer.sVideoSizeMap.get(bean.downloadurl);
            bean.videosize = (size == null) ? 0 : size;
        }
        // The placeholder text and cleared tag reset a recycled holder, so a probe started for an
        // earlier bean cannot match this row.
        holder.item_size.setText("...");
        holder.item_size.setTag(null);
        // A size of 2 together with an unknown videosize is the marker this adapter sets after a
        // failed probe, so the error is shown without probing again.
        if (bean.size == 2 && (bean.videosize < 1)) {
            holder.item_size.setText(R.string.res_error);
        } else if ((bean.size < 1) && (bean.videosize < 1)) {
            // Only this branch sets the tag; the callbacks compare it with the resolution to check
            // the holder still shows the probed bean.
            holder.item_size.setTag(bean.resolution);
            new AsyncHttpURLConnection(bean.downloadurl, new AsyncHttpURLConnection.AsyncHttpEvents() {
                @Override
                public void onHttpError(String errN) {
                    try {
                        // Only the "url_error" code marks the row as failed; any other error
                        // string leaves the "..." placeholder in place.
                        if ("url_error".equals(errN)) {
                            holder.item_size.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.item_size.getTag() != null && holder.item_size.getTag().equals(bean.resolution)) {
                                        // Records the failure on the bound item so later binds
                                        // take the error branch instead of probing again.
                                        bean.size = 2;
                                        holder.item_size.setText(R.string.res_error);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onHttpComplete(long size) {
                    try {
                        // The callback may arrive off the main thread, so all view and bean
                        // updates are posted to the label's view.
                        holder.item_size.post(() -> {
                            try {
                                if (holder.item_size.getTag() != null && holder.item_size.getTag().equals(bean.resolution)) {
                                    // A probe that returns a size below 1 is treated like an error
                                    // and gets the same marker of 2.
                                    if (size < 1) {
                                        bean.size = 2;
                                        holder.item_size.setText(R.string.res_error);
                                    } else {
                                        if (mDatas.size() > 0) {
                                            bean.videosize = size;
                                            CommenUtil.CommonSniffer.sVideoSizeMap.put(bean.downloadurl, size);
                                        }
                                        // Beans with a separate audio URL still cache the video
                                        // size, but their label keeps its placeholder and their
                                        // size stays unset.
                                        if (TextUtils.isEmpty(bean.downloadaudiourl) && mDatas.size() > 0) {
                                            bean.size = size;
                                            holder.item_size.setText(FormatUtils.getSimpleSizeText(bean.size));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onHttpRedirect(String redurl) {
                    // The tag keeps the resolution, so the result after the redirect is still
                    // shown; the bean keeps the redirected URL for future use.
                    bean.downloadurl = redurl;
                }
            }).send();
        } else if (bean.videosize != 0) {
            // Copying videosize into size means later binds take this branch again and show the
            // same figure.
            bean.size = bean.videosize;
            holder.item_size.setText(FormatUtils.getSimpleSizeText(bean.size));
        } else {
            try {
                // Reached when size is already known (at least 1) and videosize is 0; any
                // exception from formatting leaves the placeholder text.
                holder.item_size.setText(FormatUtils.getSimpleSizeText(bean.size));
            } catch (Exception e) {
            }
        }


        Glide.with(mContext).load(bean.thumb).placeholder(R.color.webdia_img_defaut).into(holder.item_thumb);
        holder.layout_content.setOnClickListener(holder);
        // The colour is reset on every bind because holders are reused across rows.
        holder.item_size.setTextColor(mContext.getResources().getColor(R.color.transparent_black_38));
        holder.layout_thumb.setOnClickListener(holder);

        setDownloadTitle(holder.item_name, bean);

        // A status of 0 or below shows the initial download icon, 8 shows the success icon, and
        // any other value shows the progress bar with the bean's progress value.
        if (bean.downloadStatus <= 0) {
            holder.fl_progress.setVisibility(View.GONE);
            holder.pb_download.setProgress(0);
            holder.tv_speed.setVisibility(View.GONE);
            setDownloadSpeed(holder.tv_speed, "");
            holder.iv_download.setVisibility(View.VISIBLE);
            holder.iv_download.setImageResource(R.drawable.ic_sniffer_download_init);
        } else if (bean.downloadStatus == 8) {
            holder.fl_progress.setVisibility(View.GONE);
            holder.pb_download.setProgress(0);
            holder.tv_speed.setVisibility(View.GONE);
            setDownloadSpeed(holder.tv_speed, "");
            holder.iv_download.setVisibility(View.VISIBLE);
            holder.iv_download.setImageResource(R.drawable.ic_sniffer_download_success);
        } else {
            holder.fl_progress.setVisibility(View.VISIBLE);
            holder.pb_download.setProgress(bean.downloadProgress);
            holder.tv_speed.setVisibility(View.GONE);
            setDownloadSpeed(holder.tv_speed, bean.downloadSpeed);
            holder.iv_download.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the full "title.format" text first, then after layout rebuilds it if it wraps past
     * three lines.
     */
    private void setDownloadTitle(TextView textView, DownCheckBean item) {
        textView.setText(getFormatTitle(item.title, item.format));
        textView.post(() -> {
            try {
                Layout layout = textView.getLayout();
                if (layout != null) {
                    if (layout.getLineCount() > 3) {
                        // The number of characters on the first line sets every cut; for a
                        // 100-character title with 20 characters on line one, the text becomes
                        // title[0,20) + title[20,29) + "..." + title[72,80) + title[80,100), and
                        // the format suffix is dropped.
                        int start = layout.getLineEnd(0) - layout.getLineStart(0);
                        String start_text = item.title.substring(0, start);
                        String mid_text = item.title.substring(start, start + start / 2 - 1) + "..." +
                                item.title.substring(item.title.length() - start - start / 2 + 2, item.title.length() - start);
                        String end_text = item.title.substring(item.title.length() - start, item.title.length());
                        textView.setText(start_text + mid_text + end_text);
                    }
                }
            } catch (Exception e) {
                // If any of the substring bounds fall out of range, the catch puts back the
                // untruncated formatted title.
                textView.setText(getFormatTitle(item.title, item.format));
            }
        });
    }


    private void setDownloadSpeed(TextView tvSpeed, String speed) {
        // A null or empty speed shows the connecting message instead of a blank label.
        if (speed == null || speed.isEmpty()) {

            tvSpeed.setText(R.string.status_connecting);

        } else {

            tvSpeed.setText(speed);
        }
    }

    private String getFormatTitle(String title, String format) {
        // Joins title and extension with a dot; a null format is printed as "null".
        return String.format("%s.%s", title, format);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }


    /**
     * Receives a tap on a row that has not started downloading, with the adapter position and the
     * thumbnail's screen coordinates.
     */
    public interface CheckItemListener {
        void itemChecked(DownCheckBean checkBean, int position, float x, float y);
    }


    /**
     * Holds the row's views and acts as the click listener for both the content area and the
     * thumbnail frame.
     */
    public static class SnifferArrayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView item_name;
        TextView item_size;
        private RelativeLayout layout_content;
        RoundImageView item_thumb;
        CheckItemListener itemListener;
        ImageView iv_download;
        TextView tv_speed;
        ProgressBar pb_download;
        FrameLayout fl_progress;
        View layout_thumb;

        public SnifferArrayViewHolder(View itemView, CheckItemListener listener) {
            super(itemView);
            item_thumb = itemView.findViewById(R.id.item_thumb);
            item_name = itemView.findViewById(R.id.item_name);
            item_size = itemView.findViewById(R.id.item_size);
            layout_content = (RelativeLayout) itemView.findViewById(R.id.layout_content);
            layout_thumb = itemView.findViewById(R.id.fl_video_thumb);
            iv_download = itemView.findViewById(R.id.iv_download);
            tv_speed = itemView.findViewById(R.id.item_speed);
            pb_download = itemView.findViewById(R.id.pb_download);
            fl_progress = itemView.findViewById(R.id.fl_progress);
            itemListener = listener;
        }

        @Override
        public void onClick(View view) {
            // Only the content layout and the thumbnail frame are registered as click targets, so
            // other views never reach this switch.
            switch (view.getId()) {
                case R.id.layout_content:
                    actionLayoutContent(view);
                    break;
                case R.id.fl_video_thumb:
                    playVideo(view);
                    break;
            }
        }

        private void actionLayoutContent(View view) {
            // The label's text is compared with the error string, so a row showing the probe
            // failure only shows a toast and goes no further.
            if (TextUtils.isEmpty(item_size.getText()) == false && view.getContext().getResources().getString(R.string.res_error).contentEquals(item_size.getText())) {
                Toast.makeText(view.getContext(), R.string.res_nodownload, Toast.LENGTH_SHORT).show();
            } else {
                DownCheckBean bean = (DownCheckBean) itemView.getTag();
                if (bean.downloadStatus <= 0) {
                    if (itemListener != null) {
                        int[] local = new int[2];
                        // The thumbnail's on-screen position is passed so the listener can start
                        // its response from where the row sits.
                        item_thumb.getLocationOnScreen(local);
                        itemListener.itemChecked(bean, this.getAdapterPosition(), local[0], local[1]);
                    }
                } else if (bean.downloadStatus == 8) {
                    playVideo(view);
                } else {
                    // Rows with a download in progress open the download screen, using the
                    // application context rather than the clicked view's context.
                    BrowserHelper.openDownloadActivity(BaseApp.getContext());
                }
            }
        }

        private void playVideo(View view) {
            DownCheckBean bean = (DownCheckBean) itemView.getTag();

        }

    }


}
