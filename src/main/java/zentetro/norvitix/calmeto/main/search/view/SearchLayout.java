package zentetro.norvitix.calmeto.main.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import zentetro.norvitix.calmeto.main.view.DownloadInterestedLayout;
import zentetro.norvitix.video.downloader.R;

/**
 * The search page's history words in DownloadInterestedLayout's rows. Collapsed, it keeps the
 * layout's row limit and ends with a "more" item when words are left out; expanded, it shows every
 * word and a "less" item.
 */
public class SearchLayout extends DownloadInterestedLayout {

    public interface OnMoreClickListener {
        /** show is true when the user asks for every word. */
        void onMoreClick(boolean show);
    }

    private final int collapsedRows;
    private boolean hide = true;
    private OnMoreClickListener moreClickListener;

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read after the parent's constructor, so the row limit it set then becomes the collapsed
        // limit.
        collapsedRows = maxRows;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
        // Expanded means no row limit at all.
        maxRows = hide ? collapsedRows : Integer.MAX_VALUE;
    }

    public void clearViews() {
        removeAllViews();
        // removeAllViews alone would keep the old row count.
        currentRowCount = 1;
    }

    @Override
    public void setData(List<String> titleList) {
        super.setData(titleList);
        int shown = 0;
        // Each child is a row, so this counts the words actually placed.
        for (int i = 0; i < getChildCount(); i++) {
            shown += ((ViewGroup) getChildAt(i)).getChildCount();
        }
        // Collapsed, "more" shows only if words were left out; expanded, "less" shows only past
        // the collapsed limit, e.g. three rows against a limit of two.
        if (hide ? shown < titleList.size() : currentRowCount > collapsedRows) {
            TextView more = createItemView(0);
            more.setText(hide ? R.string.search_history_more : R.string.search_history_less);
            more.setOnClickListener(v -> {
                if (moreClickListener != null) {
                    // hide is not flipped here; the listener must call setHide and setData again.
                    moreClickListener.onMoreClick(hide);
                }
            });
            getLinearLayout().addView(more);
        }
    }
}
