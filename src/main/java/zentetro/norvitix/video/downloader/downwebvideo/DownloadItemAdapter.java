package zentetro.norvitix.video.downloader.downwebvideo;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chooser's list of qualities: one check row a quality (resolution or format, and size). In
 * check-box mode several rows can be checked; otherwise checking a row is the choice.
 */
public class DownloadItemAdapter extends RecyclerView.Adapter<DownloadItemAdapter.Holder> {

    public interface OnItemCheckListener {
        void onItemChecked(VideoDownloadInfo item, boolean isCheck, int position);
    }

    private final Context context;
    private List<VideoDownloadInfo> items;
    private final OnItemCheckListener listener;
    private boolean checkBoxMode;

    /** type is the row kind; the chooser passes 0, a quality row. */
    public DownloadItemAdapter(Context context, List<VideoDownloadInfo> items, OnItemCheckListener listener, int type) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
        this.listener = listener;
    }

    public void setItems(List<VideoDownloadInfo> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setCheckBoxMode(boolean checkBoxMode) {
        this.checkBoxMode = checkBoxMode;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox box = new CheckBox(context);
        box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(box);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VideoDownloadInfo info = items.get(position);
        String quality = TextUtils.isEmpty(info.resolution) ? info.format : info.resolution;
        String size = info.size > 0 ? "  " + Formatter.formatShortFileSize(context, info.size) : "";
        holder.box.setOnCheckedChangeListener(null);
        holder.box.setText((quality == null ? "" : quality) + size);
        holder.box.setChecked(info.checked);
        holder.box.setOnCheckedChangeListener((button, isChecked) -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) return;
            if (!checkBoxMode && isChecked) {
                for (VideoDownloadInfo other : items) other.checked = false;
            }
            items.get(at).checked = isChecked;
            if (listener != null) listener.onItemChecked(items.get(at), isChecked, at);
            if (!checkBoxMode) button.post(this::notifyDataSetChanged);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox box;

        Holder(CheckBox box) {
            super(box);
            this.box = box;
        }
    }
}
