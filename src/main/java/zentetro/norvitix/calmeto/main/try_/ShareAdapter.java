/*
 * Binds a list of ShareItem entries to the cells of the share grid: each cell shows the item's
 * icon and title, and tapping the cell runs the item's Runnable. The list is supplied after
 * construction through setItems, which redraws every cell. Until then, getItemCount reports zero
 * and nothing is bound.
 */
package zentetro.norvitix.calmeto.main.try_;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import zentetro.norvitix.video.downloader.R;

import java.util.List;

/**
 * 分享列表
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {
    /**
     * Used only to get a LayoutInflater for new cells.
     */
    private Context context;
    private List<ShareItem> items;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it appear only after
     * another notify call. Returns this so the call can be chained after the constructor.
     */
    public ShareAdapter setItems(List<ShareItem> items) {
        this.items = items;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the layout's XML size params apply, and attachToRoot is false
        // because RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_recycler_share_dialog, viewGroup, false);
        return new ShareViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ShareViewHolder shareViewHolder, int i) {
        if (items == null) {
            return;
        }

        // A null entry returns early, so a reused cell keeps the icon, title and listener from its
        // earlier binding.
        final ShareItem item = items.get(i);
        if (item == null) {
            return;
        }

        // A resource id of 0 means the item has no icon. The image view is then left as it was.
        if (item.getResId() != 0) {
            shareViewHolder.icon.setImageResource(item.getResId());
        }
        shareViewHolder.titleText.setText(item.getTitle());

        // The listener is set again on every bind because cells are reused for other positions.
        // The captured item ties each tap to this position's entry, and a null Runnable makes the
        // tap do nothing.
        shareViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getRunnable() != null) {
                    item.getRunnable().run();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ShareViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView titleText;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_icon);
            titleText = itemView.findViewById(R.id.share_name);
        }
    }
}
