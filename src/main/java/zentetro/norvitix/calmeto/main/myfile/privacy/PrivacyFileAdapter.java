/*
 * Binds the private folder's downloads to rows that show the title, the formatted size and a Glide
 * thumbnail loaded from the file path. Taps, menu requests and checkbox changes are passed to a
 * PrivacyItemListener. The adapter keeps its own selected list in step with the checkboxes, and
 * the screen can replace that list through updateSelected. Edit mode swaps each row's menu button
 * for a checkbox.
 */
package zentetro.norvitix.calmeto.main.myfile.privacy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.calmeto.main.language.CacheUtils;

/**
 * The private folder's rows. It keeps the list it is given (the screen's own), so a row removed here
 * leaves the screen's list too. In edit mode a tap selects the row instead of opening it.
 */
public class PrivacyFileAdapter extends RecyclerView.Adapter<PrivacyFileAdapter.Holder> {

    private final LayoutInflater inflater;
    /**
     * Empty until setItems is called, so getItemCount is 0 before the first call.
     */
    private List<DownloadItemData> items = new ArrayList<>();
    /**
     * The adapter's own list: updateSelected replaces its contents, and the checkbox handler adds
     * and removes rows.
     */
    private final List<DownloadItemData> selected = new ArrayList<>();
    private PrivacyItemListener listener;
    private boolean editMode;

    public PrivacyFileAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(PrivacyItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List<DownloadItemData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void updateSelected(List<DownloadItemData> list) {
        selected.clear();
        selected.addAll(list);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored, including -1, which getBindingAdapterPosition
        // returns for a holder that is no longer bound.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            // notifyItemRemoved animates just this row instead of redrawing all of them.
            notifyItemRemoved(position);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_privacy_file, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DownloadItemData item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.size.setText(CacheUtils.formatSize(item.getTotalBytes()));
        Glide.with(holder.thumb.getContext()).load(item.getFileAbsName())
                .placeholder(R.drawable.placeholder_file_thumb).into(holder.thumb);
        // The listener is cleared before setChecked, so restoring a recycled holder's state does
        // not fire the previous row's handler and change the selection.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(selected.contains(item));
        // The checkbox and the menu button are never visible together.
        holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.more.setVisibility(editMode ? View.GONE : View.VISIBLE);
        holder.check.setOnCheckedChangeListener((box, checked) -> onChecked(item, checked));
        holder.itemView.setOnClickListener(v -> onRowClick(holder, v, item));
        // The position is read when the menu is tapped, so it is still current after rows above it
        // were removed.
        holder.more.setOnClickListener(v -> showMenu(v, item, holder.getBindingAdapterPosition()));
    }

    private void onChecked(DownloadItemData item, boolean checked) {
        // A check adds the row only once, but the listener hears every change, including a
        // repeated check.
        if (checked && !selected.contains(item)) {
            selected.add(item);
        } else if (!checked) {
            selected.remove(item);
        }
        if (listener != null) {
            listener.onItemSelectChanged(checked, item);
        }
    }

    private void onRowClick(Holder holder, View view, DownloadItemData item) {
        if (editMode) {
            // Toggling the checkbox fires its listener, so a tap in edit mode takes the same path
            // as checking the box itself.
            holder.check.setChecked(!holder.check.isChecked());
        } else if (listener != null) {
            listener.onItemClick(view, item, holder.getBindingAdapterPosition());
        }
    }

    private void showMenu(View anchor, DownloadItemData item, int position) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.inflate(R.menu.privacy_item_menu);
        // The listener gets the popup before it shows, so it can set the click handler or change
        // items first.
        if (listener != null) {
            listener.showItemMenu(popup, item, position);
        }
        popup.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title;
        final TextView size;
        final ImageView more;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.privacy_item_thumb);
            title = itemView.findViewById(R.id.privacy_item_title);
            size = itemView.findViewById(R.id.privacy_item_size);
            more = itemView.findViewById(R.id.privacy_item_more);
            check = itemView.findViewById(R.id.privacy_item_check);
        }
    }
}
