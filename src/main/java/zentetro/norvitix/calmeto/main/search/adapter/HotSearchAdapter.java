/*
 * Shows a ranked list of search words in a RecyclerView. setData swaps in the list and refreshes
 * every row. Each row is numbered from its position, and the first three rows get their own badge
 * and colour. The first two rows also get a tag label. A tap hands the word at that position, with
 * the tag given to the constructor, to the SearchLayoutView listener.
 */
package zentetro.norvitix.calmeto.main.search.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import zentetro.norvitix.calmeto.main.search.view.SearchLayoutView;
import zentetro.norvitix.video.downloader.R;

import java.util.List;

public class HotSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setData is called, and getItemCount reports 0 while it is null.
     */
    private List<String> data;
    public SearchLayoutView listener;
    /**
     * Passed back unchanged with every clicked word, so the listener can tell which list the click
     * came from.
     */
    private String tag;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder builds every holder.
        bindItem((HotWordViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public HotSearchAdapter(String tag, SearchLayoutView searchLayoutView) {
        this.listener = searchLayoutView;
        this.tag = tag;
    }

    public void setData(List<String> list) {
        this.data = list;
        // Replacing the list always redraws all rows, because no finer change notification is
        // sent.
        notifyDataSetChanged();
    }

    public HotWordViewHolder createHolder(ViewGroup viewGroup, int i) {
        return new HotWordViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rc_item_hot_search, viewGroup, false));
    }

    public void bindItem(HotWordViewHolder hotWordViewHolder, int i) {
        String word = this.data.get(i);
        // Null entries are skipped: no text or click listener is set for that row.
        if (word == null) {
            return;
        }
        hotWordViewHolder.bind(i, word);
        // The position is captured at bind time, and onItemClick reads data.get(i) at click time.
        // It reports whatever word sits at that index when the tap happens.
        hotWordViewHolder.rootLayout.setOnClickListener(view -> onItemClick(i, view));
    }

    private void onItemClick(int i, View view) {
        if (this.listener != null) {
            this.listener.onSearchSubmit(this.data.get(i), this.tag);
        }
    }

    @Override
    public int getItemCount() {
        return this.data != null ? this.data.size() : 0;
    }

    static class HotWordViewHolder extends RecyclerView.ViewHolder {
        TextView rankView;
        LinearLayout rootLayout;
        TextView tagView;
        TextView title;

        public HotWordViewHolder(View view) {
            super(view);
            this.rankView = (TextView) view.findViewById(R.id.item_id);
            this.title = (TextView) view.findViewById(R.id.item_title);
            this.tagView = (TextView) view.findViewById(R.id.item_tag);
            this.rootLayout = (LinearLayout) view.findViewById(R.id.llRoot);
        }

        private void bind(int i, String word) {
            // The rank is one-based, so position 3 shows "4". Rows 0 to 2 get no number text, only
            // the badge backgrounds set below.
            int rank = i + 1;
            if (rank > 3) {
                this.rankView.setText(String.valueOf(rank));
            }
            // The top three rows use white. All other rows use this fixed colour.
            int rankColor = -13184;
            if (i == 0 || i == 1 || i == 2) {
                rankColor = Color.WHITE;
            }
            this.rankView.setTextColor(rankColor);
            this.title.setText(word);
            if (i == 0) {
                this.rankView.setBackgroundResource(R.drawable.bg_search_hot_id_first);
            } else if (i == 1) {
                this.rankView.setBackgroundResource(R.drawable.bg_search_hot_id_second);
            } else if (i == 2) {
                this.rankView.setBackgroundResource(R.drawable.bg_search_hot_id_third);
            } else {
                // Rows from rank 4 onward get a transparent background, which clears any badge
                // left on a reused holder.
                this.rankView.setBackgroundResource(co.android.lib.strongswan.R.color.transparent);
            }
            // Only positions 0 and 1 get a label and tag background. Other rows hide the tag.
            this.tagView.setText(i == 0 ? "Hot" : i == 1 ? "New" : "");
            int tagVisibility = View.VISIBLE;
            // Row 0 uses the hot-tag drawable, row 1 the new-tag drawable, and any later row is
            // transparent.
            int tagBackground = i == 0 ? R.drawable.bg_search_hot_tag : i == 1 ? R.drawable.bg_search_new_tag : co.android.lib.strongswan.R.color.transparent;
            this.tagView.setBackgroundResource(tagBackground);
            if (!(i == 0 || i == 1)) {
                tagVisibility = View.GONE;
            }
            this.tagView.setVisibility(tagVisibility);
        }
    }
}
