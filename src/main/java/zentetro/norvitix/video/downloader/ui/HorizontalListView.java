package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of adapter items that scrolls sideways, such as the folders of a path. The row is rebuilt
 * whenever the adapter's data changes.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unhooked so its changes stop rebuilding this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Rebuilt at once; a null adapter empties the row.
        fillRow();
    }

    /** The listener is told no parent, since the row is not an AdapterView. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Scrolls so that the item at the position is in view. */
    public void setSelection(int position) {
        if (position < 0 || position >= row.getChildCount()) {
            return;
        }
        View child = row.getChildAt(position);
        // Scrolls just far enough to show the item's right edge: right 900 in a 600-wide view
        // gives 300; an item that fits gives 0.
        smoothScrollTo(Math.max(0, child.getRight() - getWidth()), 0);
    }

    private void fillRow() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so every rebuild makes new item views.
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    // The id is read at click time from the adapter's current data.
                    itemClickListener.onItemClick(null, view, position, adapter.getItemId(position));
                }
            });
            row.addView(item);
        }
    }
}
