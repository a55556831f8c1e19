/*
 * Binds download choices (VideoDownloadInfo rows) to a RecyclerView list of selectable items,
 * showing each row's resolution, format and byte size. When a row's size is unknown,
 * onBindViewHolder starts an AsyncHttpURLConnection probe for its video URL and, one at a time per
 * adapter, a probe for the shared audio URL; replies are posted back to the UI thread and written
 * into the bean so later binds reuse them. A failed probe marks the bean with size 2, shows the
 * error text and moves the selection to the next row. Taps toggle bean.checked and report through
 * CheckItemListener.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.utils.FileManager;

import java.util.List;

/**
 * DESCRIPTION :下载CheckAdapter
 */
public class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.ViewHolder> {

    /**
     * Read by position in every bind and in the probe callbacks, which also write checked flags
     * into neighbouring entries.
     */
    private List<VideoDownloadInfo> mDatas;

    private Context mContext;
    private CheckItemListener mCheckListener;
    /**
     * Set while an audio probe is in flight so rebinding rows does not start a second one; an
     * error clears it so a later bind retries, while success leaves it set.
     */
    private boolean isLoadAudioSize = false;
    /**
     * One audio size shared by all rows: it is taken from any bound bean with a non-zero audiosize
     * or from the audio probe, and added to each row's video size when that row has an audio URL.
     */
    private long mAudioSize;
    /**
     * Becomes true once the audio probe ends either way, letting video sizes be shown even when
     * the audio size stayed 0 after an error.
     */
    private boolean isHasLoadAudioSize = false;
    /**
     * 1 selects the landscape item layout; any other value selects the portrait one.
     */
    private int mType = 0;
    /**
     * Chooses only the drawable of each row's check button; no selection logic reads it.
     */
    private boolean mMutType = false;

    // 创建ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView item_resolution;
        private RelativeLayout item_content_ll;
        private ImageView item_image;
        private CheckBox item_checked;
        TextView item_size;
        TextView item_format;

        public ViewHolder(View view) {
            super(view);
            item_resolution = (TextView) view.findViewById(R.id.item_resolution);
            item_checked = (CheckBox) view.findViewById(R.id.item_checked);
            item_size = (TextView) view.findViewById(R.id.item_size);
            item_format = (TextView) view.findViewById(R.id.item_format);
            item_content_ll = (RelativeLayout) view.findViewById(R.id.item_layout);
            item_image = (ImageView) view.findViewById(R.id.item_image);
            // This placeholder image stays visible until a size is known; each branch that writes
            // a size or error text hides it.
            item_image.setImageResource(R.drawable.down_item_size);
            Glide.with(mContext).load(R.drawable.down_item_size).diskCacheStrategy(DiskCacheStrategy.DATA).into(item_image);
        }
    }

    public boolean ismMutType() {
        return mMutType;
    }

    public void setmMutType(boolean mMutType) {
        this.mMutType = mMutType;
    }

    /**
     * 类型为1时使用横屏布局
     *
     * @param context
     * @param datas
     * @param listener
     * @param type
     */
    public CheckAdapter(Context context, List<VideoDownloadInfo> datas, CheckItemListener listener, int type) {
        mContext = context;
        mDatas = datas;
        mCheckListener = listener;
        mType = type;
    }

    /**
     * Replaces the list reference and rebinds every visible row, which starts probes for any bean
     * whose size is still unknown.
     */
    public void addData(List<VideoDownloadInfo> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public interface CheckItemListener {
        void itemChecked(VideoDownloadInfo item, boolean checked, int position);
    }


    @Override
    public CheckAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        if (mType == 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.down_item_rcy_checkbox_land, viewGroup, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.down_item_rcy_checkbox, viewGroup, false);
        }
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(CheckAdapter.ViewHolder holder, int position) {
        final int i = position;
        // i is the position at bind time; the probe callbacks use it to pick the next row that
        // takes over the selection.
        final VideoDownloadInfo bean = mDatas.get(i);
        if (!TextUtils.isEmpty(bean.resolution)) {
            holder.item_resolution.setText(bean.resolution.toUpperCase());
        }
        // 多选时用复选框，单选时用单选框
        if (ismMutType()) {
            holder.item_checked.setButtonDrawable(R.drawable.download_checkbox_drawable);
        } else {
            holder.item_checked.setButtonDrawable(R.drawable.download_radio_drawable);
        }
        // The size text and tag are cleared because holders are recycled: a probe callback writes
        // to the view only while the tag still equals its bean's resolution, so a reply for a row
        // whose holder has been rebound to another row is dropped.
        holder.item_size.setText("");
        holder.item_size.setTag(null);

        // A bean carrying its own audio size overwrites the shared value, so the last bound bean
        // with one wins.
        if (bean.audiosize != 0) {
            mAudioSize = bean.audiosize;
        }
        // Starts the audio probe only while no audio size is known and none is pending; a
        // successful reply stores the size and rebinds all rows so each adds it to its video size.
        if (mAudioSize == 0 && !TextUtils.isEmpty(bean.downloadaudiourl) && !isLoadAudioSize) {
            isLoadAudioSize = true;
            AsyncHttpURLConnection audioConction = new AsyncHttpURLConnection(bean.downloadaudiourl, new AsyncHttpURLConnection.AsyncHttpEvents() {
                @Override
                public void onHttpError(String errorMessage) {
                    isLoadAudioSize = false;
                    isHasLoadAudioSize = true;
                    BLog.d("lvgaili", "errorMessage:" + errorMessage);
                }

                @Override
                public void onHttpComplete(long totalByte) {
                    try {
                        isHasLoadAudioSize = true;
                        mAudioSize = totalByte;
                        // notifyDataSetChanged must run on the UI thread, so it is posted from the
                        // probe's background thread.
                        holder.item_size.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onHttpRedirect(String downloadurl) {

                }
            });
            audioConction.send();
        }

        // Rows tagged movie_down show only their preformatted videoSizeShow text and never start a
        // probe.
        if ("movie_down".equals(bean.tag)) {
            if (!TextUtils.isEmpty(bean.videoSizeShow)) {
                holder.item_size.setText(bean.videoSizeShow);
                holder.item_image.setVisibility(View.GONE);
            }
        } else if (bean.size == 2 && bean.videosize < 1) {
            holder.item_size.setText(R.string.res_error);
            holder.item_image.setVisibility(View.GONE);
        } else {
            // Both sizes below 1 means nothing is known yet; the tag ties the coming reply to this
            // resolution.
            if (bean.size < 1 && bean.videosize < 1) {
                holder.item_size.setTag(bean.resolution);
                AsyncHttpURLConnection conction = new AsyncHttpURLConnection(bean.downloadurl, new AsyncHttpURLConnection.AsyncHttpEvents() {
                    @Override
                    public void onHttpError(String errorMessage) {
                        try {
                            BLog.d("lvgaili", "errorMessage video:" + errorMessage);
                            BLog.d("lvgaili", "errorMessage video url :" + bean.downloadurl);
                            //这个判断是为了错误标签
                            if ("url_error".equals(errorMessage)) {
                                // Only url_error marks the row; a net_error reply leaves the size
                                // text empty, so the row is neither marked nor sized.
                                holder.item_size.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (holder.item_size.getTag() != null && holder.item_size.getTag().equals(bean.resolution)) {
                                            // A checked row that turns out unusable hands its
                                            // selection to the next row, unless it is the last;
                                            // that row's view updates only when it is bound again.
                                            if (bean.checked) {
                                                bean.checked = false;
                                                holder.item_checked.setChecked(bean.checked);
                                                if (i < mDatas.size() - 1) {
                                                    mDatas.get(i + 1).checked = true;
                                                }
                                            }
                                            // 2 is the error marker read by the branch above on
                                            // later binds.
                                            bean.size = 2;
                                            holder.item_size.setText(R.string.res_error);
                                            holder.item_image.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onHttpComplete(long totalByte) {
                        try {
                            long size = totalByte;
                            holder.item_size.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder.item_size.getTag() != null && holder.item_size.getTag().equals(bean.resolution)) {
                                        // A 200 reply with no usable length, such as 0 or -1, is
                                        // treated like a bad URL, and a checked row reports itself
                                        // unchecked to the listener.
                                        if (size < 1) {

                                            if (bean.checked) {
                                                bean.checked = false;
                                                holder.item_checked.setChecked(bean.checked);
                                                if (i < mDatas.size() - 1) {
                                                    mDatas.get(i + 1).checked = true;
                                                }
                                                holder.item_content_ll.setBackgroundResource(R.drawable.bg_down_default);
                                                holder.item_size.setTextColor(mContext.getResources().getColor(R.color.transparent_black_38));
                                                holder.item_resolution.setTextColor(mContext.getResources().getColor(R.color.transparent_black_87));
                                                holder.item_format.setTextColor(mContext.getResources().getColor(R.color.transparent_black_38));

                                                if (mCheckListener != null) {
                                                    mCheckListener.itemChecked(bean, holder.item_checked.isChecked(), i);
                                                }

                                            }
                                            bean.size = 2;
                                            holder.item_size.setText(R.string.res_error);

                                            holder.item_image.setVisibility(View.GONE);
                                        } else {
                                            if (mDatas.size() > 0) {
                                                bean.videosize = size;
                                            }
                                            // With an audio URL the total waits for the audio
                                            // probe: if it has not finished, the text stays empty
                                            // until its notifyDataSetChanged rebinds the row,
                                            // which then takes the videosize branch below. For
                                            // example, 10,000,000 video bytes plus 1,500,000 audio
                                            // bytes give a size of 11,500,000.
                                            if (!TextUtils.isEmpty(bean.downloadaudiourl)) {
                                                if ((isHasLoadAudioSize || mAudioSize != 0) && mDatas.size() > 0) {
                                                    bean.size = size + mAudioSize;
                                                    holder.item_size.setText(FileManager.getSimpleSizeText(bean.size));
                                                    holder.item_image.setVisibility(View.GONE);
                                                }

                                            } else {
                                                if (mDatas.size() > 0) {
                                                    bean.size = size;
                                                    holder.item_size.setText(FileManager.getSimpleSizeText(bean.size));
                                                    holder.item_image.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onHttpRedirect(String downloadurl) {
                        // The tag keeps the resolution, so the reply after the redirect is still
                        // shown.
                        // The bean keeps the redirect target so later downloads use it directly.
                        bean.downloadurl = downloadurl;
                    }
                });
                conction.send();

            } else {
                // Reached on rebinds after a successful probe, recomputing the total with the
                // current shared audio size.
                if (bean.videosize != 0) {
                    if (!TextUtils.isEmpty(bean.downloadaudiourl)) {
                        bean.size = bean.videosize + mAudioSize;
                    } else {
                        bean.size = bean.videosize;
                    }
                    holder.item_size.setText(FileManager.getSimpleSizeText(bean.size));
                    holder.item_image.setVisibility(View.GONE);
                } else {
                    // Reached when videosize is 0 and size is at least 1, so the stored size is
                    // shown as is.
                    try {
                        holder.item_size.setText(FileManager.getSimpleSizeText(bean.size));
                        holder.item_image.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }

                }
            }
        }

        if (!TextUtils.isEmpty(bean.format)) {
            holder.item_format.setText(bean.format.toUpperCase());
        }

        // The check state is set on every bind since recycled holders keep the previous row's
        // state.
        holder.item_checked.setChecked(bean.checked);
        holder.item_content_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row showing the error text cannot be selected; the toast explains why, and the
                // checked flag is left unchanged.
                if (!TextUtils.isEmpty(holder.item_size.getText()) && mContext.getResources().getString(R.string.res_error).equals(holder.item_size.getText())) {
                    Toast.makeText(mContext, R.string.res_nodownload, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Toggling changes only this bean; other rows' checked flags are not cleared here,
                // whatever drawable is shown.
                bean.checked = !bean.checked;
                holder.item_checked.setChecked(bean.checked);
                if (!bean.checked) {
                    holder.item_content_ll.setBackgroundResource(R.drawable.bg_down_default);
                    holder.item_size.setTextColor(mContext.getResources().getColor(R.color.transparent_black_38));
                    holder.item_resolution.setTextColor(mContext.getResources().getColor(R.color.transparent_black_87));
                    holder.item_format.setTextColor(mContext.getResources().getColor(R.color.transparent_black_38));
                } else {
                    holder.item_content_ll.setBackgroundResource(R.drawable.bg_down_select);
                    holder.item_size.setTextColor(mContext.getResources().getColor(R.color.color_main_orange));
                    holder.item_resolution.setTextColor(mContext.getResources().getColor(R.color.color_main_orange));
                    holder.item_format.setTextColor(mContext.getResources().getColor(R.color.color_main_orange));
                }
                if (mCheckListener != null) {
                    mCheckListener.itemChecked(bean, holder.item_checked.isChecked(), i);
                }
            }
        });

        // Both styles are applied explicitly so a recycled holder does not keep the previous row's
        // colours.
        if (bean.checked) {
            holder.item_content_ll.setBackgroundResource(R.drawable.bg_down_select);
            holder.item_size.setTextColor(mContext.getResources().getColor(R.color.color_main_orange));
            holder.item_resolution.setTextColor(mContext.getResources().getColor(R.color.color_main_orange));
            holder.item_format.setTextColor(mContext.getResources().getColor(R.color.color_main_orange));

        } else {
            holder.item_content_ll.setBackgroundResource(R.drawable.bg_down_default);
            holder.item_size.setTextColor(mContext.getResources().getColor(R.color.transparent_black_38));
            holder.item_resolution.setTextColor(mContext.getResources().getColor(R.color.transparent_black_87));
            holder.item_format.setTextColor(mContext.getResources().getColor(R.color.transparent_black_38));

        }

    }


    @Override
    public int getItemCount() {
        // A null list, possible through the constructor or addData, counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }
}
