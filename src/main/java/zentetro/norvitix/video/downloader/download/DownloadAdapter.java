/*
 * Shows DownloadItem rows in a RecyclerView, tracks which rows are selected in edit mode, and
 * passes row, status-icon and delete taps to an OnItemClickListener. setData replaces the list but
 * sends no change notice, so callers notify afterwards, as DownloadQueueController does. A full
 * bind sets the title and file icon and then calls updateView. The selection methods notify with
 * payload 1, which routes to updateView only. Selection is keyed by adapter position, so the map
 * must be kept in step with every change to mDownloadData.
 */
package zentetro.norvitix.video.downloader.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.base.DownloadUtil;
import zentetro.norvitix.video.downloader.ui.TextRoundProgress;
import zentetro.norvitix.video.downloader.utils.FileManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadItemHolder> {
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private boolean isEditMode = false;
    private List<DownloadItem> mDownloadData;
    /**
     * Maps adapter position to the item selected at that position; its size is the selected count.
     * Keys are only valid while the list order is unchanged.
     */
    private SparseArray<DownloadItem> mCheckedItemMap = new SparseArray<>();

    public DownloadAdapter(Context context) {
        mContext = context;
        mDownloadData = new ArrayList<>();
    }

    /**
     * Collects the selected items before clearing, then re-marks each new entry that equals one of
     * them. DownloadItem equality is by id, so a selected id 7 that moves from position 2 to
     * position 0 ends up as {0: item}. Selected ids missing from the new list are dropped.
     */
    public void setData(List<DownloadItem> data) {
        List<DownloadItem> checked = getSelectedItems();
        mDownloadData.clear();
        mDownloadData.addAll(data);
        mCheckedItemMap.clear();
        for (int i = 0; i < mDownloadData.size(); i++) {
            if (checked.contains(mDownloadData.get(i))) {
                mCheckedItemMap.put(i, mDownloadData.get(i));
            }
        }
    }

    public List<DownloadItem> getDownloadData() {
        return mDownloadData;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Compares counts only, so an empty list with an empty map counts as all selected;
     * toggleSelectAll then calls unSelectAll, which does nothing.
     */
    public boolean isSelectAll() {
        return mDownloadData != null && mCheckedItemMap.size() == mDownloadData.size();
    }

    public int getSelectedNum() {
        return mCheckedItemMap != null ? mCheckedItemMap.size() : 0;
    }

    public void toggleSelectAll() {
        if (isSelectAll()) {
            unSelectAll();
        } else {
            selectAll();
        }
    }

    /**
     * Toggles one position and stores the caller's item as its value, so pos and item must match.
     * Payload 1 refreshes only the marker and status views.
     */
    public void selectItem(int pos, DownloadItem item) {
        if (mCheckedItemMap.get(pos) != null) {
            mCheckedItemMap.remove(pos);
        } else {
            mCheckedItemMap.put(pos, item);
        }
        notifyItemChanged(pos, 1);
    }

    /**
     * Every row is notified, including rows that were already selected, so all radio images are
     * redrawn.
     */
    private void selectAll() {
        int pos = 0;
        for (DownloadItem item : mDownloadData) {
            if (mCheckedItemMap.get(pos) == null) {
                mCheckedItemMap.put(pos, item);
            }
            notifyItemChanged(pos, 1);
            pos++;
        }
    }

    public void unSelectAll() {
        int pos = 0;
        for (DownloadItem item : mDownloadData) {
            if (mCheckedItemMap.get(pos) != null) {
                mCheckedItemMap.remove(pos);
            }
            notifyItemChanged(pos, 1);
            pos++;
        }
    }

    /**
     * indexOf matches by id, and each removal shifts later rows, so the position is looked up
     * again for every item. The range change from pos rebinds the rows below, whose click
     * listeners captured their old positions. The map is cleared because its position keys are now
     * stale; a null argument leaves both the list and the map untouched.
     */
    public void removeSelectedItems(List<DownloadItem> selectedItems) {
        if (selectedItems != null) {
            for (DownloadItem item : selectedItems) {
                int pos = mDownloadData.indexOf(item);
                if (pos >= 0) {
                    mDownloadData.remove(item);
                    notifyItemRemoved(pos);
                    notifyItemRangeChanged(pos, mDownloadData.size());
                }
            }
            mCheckedItemMap.clear();
        }
    }

    /**
     * Builds a new list in ascending position order, because SparseArray keeps its keys sorted.
     */
    public List<DownloadItem> getSelectedItems() {
        List<DownloadItem> items = new ArrayList<>();
        if (mCheckedItemMap != null && mCheckedItemMap.size() > 0) {
            for (int i = 0; i < mCheckedItemMap.size(); i++) {
                items.add(mCheckedItemMap.valueAt(i));
            }
        }
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public DownloadItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_download_view, parent, false);
        return new DownloadItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadItemHolder holder, int position, @NonNull List<Object> payloads) {
        // Any payload, such as the 1 sent by the selection methods and DownloadQueueController,
        // skips resetting the title and icon.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            updateView(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadItemHolder holder, int position) {
        DownloadItem item = mDownloadData.get(position);
        holder.tvName.setText(item.title);
        holder.imgType.setImageResource(DownloadUtil.getFileIcon(item.title));
        updateView(holder, position);
    }

    /**
     * Edit mode shows the radio marker and hides the progress, status, pending and delete views.
     * Status 1 shows the pending text, 2 shows progress and speed, 4 shows paused, 8 shows the
     * finish icon, and 16 or 20000 show the retry and delete icons. Any other status leaves these
     * views as the recycled holder last had them.
     */
    private void updateView(DownloadItemHolder holder, int position) {
        DownloadItem item = mDownloadData.get(position);
        holder.imgSelect.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        holder.imgSelect.setImageResource(mCheckedItemMap.get(position) != null ? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked);
        holder.tvPending.setVisibility(!isEditMode && item.status == 1 ? View.VISIBLE : View.GONE);
        switch (item.status) {
            case 1:
                holder.rpbProgress.setVisibility(View.GONE);
                // The percentage is current*100/total, for example 512 of 2048 bytes gives 25; a
                // total of 0 gives 0 instead of dividing.
                holder.rpbProgress.setProgress(item.totalBytes != 0 ? (int) (item.currentBytes * 100L / item.totalBytes) : 0);
                holder.imgStatus.setVisibility(View.GONE);
                holder.imgDelete.setVisibility(View.GONE);
                holder.tvSpeed.setVisibility(View.GONE);
                holder.tvSize.setText(FileManager.getSimpleSizeText(item.totalBytes));
                break;
            case 2:
                holder.rpbProgress.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
                holder.rpbProgress.setProgress(item.totalBytes == 0 ? 0 : (int) (item.currentBytes * 100L / item.totalBytes));
                holder.tvSpeed.setVisibility(View.VISIBLE);
                holder.imgStatus.setVisibility(View.GONE);
                // An empty speed is shown as "(0Kb/s)".
                holder.tvSpeed.setText(String.format("(%s)", TextUtils.isEmpty(item.speed) ? "0Kb/s" : item.speed));
                holder.imgDelete.setVisibility(View.GONE);
                // The size is shown as current size/total size, each formatted by FileManager.
                holder.tvSize.setText(String.format("%s/%s", FileManager.getSimpleSizeText(item.currentBytes), FileManager.getSimpleSizeText(item.totalBytes)));
                break;
            case 8:
                holder.rpbProgress.setVisibility(View.GONE);
                holder.imgDelete.setVisibility(View.GONE);
                holder.imgStatus.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
                holder.imgStatus.setImageResource(R.drawable.download_ic_finish);
                holder.tvSpeed.setVisibility(View.GONE);
                holder.tvSize.setText(FileManager.getSimpleSizeText(item.totalBytes));
                break;
            case 16:
            case 20000:
                boolean failed = item.status == 16;
                BLog.e("DownloadManager","updateView" + " item.failed =" +failed);
                holder.rpbProgress.setVisibility(View.GONE);
                holder.tvSpeed.setVisibility(View.VISIBLE);
                holder.tvSpeed.setText(failed ? R.string.download_failed : R.string.download_failed);
                holder.imgStatus.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
                holder.imgStatus.setImageResource(R.drawable.download_ic_retry);
                holder.imgDelete.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
                holder.tvSize.setText(FileManager.getSimpleSizeText(item.totalBytes));
                break;
            case 4:
                holder.rpbProgress.setVisibility(View.GONE);
                holder.tvSpeed.setVisibility(View.VISIBLE);
                holder.imgStatus.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
                holder.imgStatus.setImageResource(R.drawable.download_ic_retry);
                holder.tvSize.setText(FileManager.getSimpleSizeText(item.totalBytes));
                holder.tvSpeed.setText(R.string.download_paused);
                holder.imgDelete.setVisibility(View.GONE);
                break;
        }

        // The listeners capture the position and item from this bind, so a tap reports the values
        // of the row's most recent bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItem(position, item);
                }
            }
        });

        holder.imgStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItem(position, item);
                }
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.delete(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDownloadData != null ? mDownloadData.size() : 0;
    }

    /**
     * Looks up each child view once per inflated row, so rebinding does not search the layout
     * again.
     */
    public static class DownloadItemHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView imgType;
        ImageView imgStatus;
        ImageView imgDelete;
        ImageView imgSelect;
        TextRoundProgress rpbProgress;
        TextView tvName;
        TextView tvSize;
        TextView tvSpeed;
        TextView tvPending;

        public DownloadItemHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            imgType = itemView.findViewById(R.id.download_item_iv_type);
            imgStatus = itemView.findViewById(R.id.download_item_iv_status);
            imgDelete = itemView.findViewById(R.id.download_item_iv_delete);
            imgSelect = itemView.findViewById(R.id.download_item_iv_select);
            rpbProgress = itemView.findViewById(R.id.download_item_progressbar);
            tvName = itemView.findViewById(R.id.download_item_tv_title);
            tvSize = itemView.findViewById(R.id.download_item_tv_size);
            tvSpeed = itemView.findViewById(R.id.download_item_tv_speed);
            tvPending = itemView.findViewById(R.id.download_item_tv_pending);
        }
    }

    /**
     * onItem is called for taps on the row or on the status icon; delete is called only from the
     * delete icon.
     */
    public interface OnItemClickListener {
        void onItem(int pos, DownloadItem item);

        void delete(DownloadItem item);
    }
}
