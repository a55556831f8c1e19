package zentetro.norvitix.calmeto.main.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

import zentetro.norvitix.video.downloader.R;

/**
 * The search page's history words as wrapping chips. Collapsed, it shows the first
 * {@link #COLLAPSED_COUNT} words and a "more" chip; expanded, every word and a "less" chip.
 */
public class SearchLayout extends FlexboxLayout {
    public static final int COLLAPSED_COUNT = 8;

    public interface OnItemTitleClickListener {
        void onItemTitleClick(int pos, String item);
    }

    public interface OnMoreClickListener {
        /** show is true when the user asks for every word. */
        void onMoreClick(boolean show);
    }

    public interface OnReportListener {
        void onReport(int position, String keyword);
    }

    private boolean hide = true;
    private OnItemTitleClickListener itemTitleClickListener;
    private OnMoreClickListener moreClickListener;
    private OnReportListener reportListener;

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }

    public void setOnItemTitleClickListener(OnItemTitleClickListener listener) {
        itemTitleClickListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }

    public void setOnReportListener(OnReportListener listener) {
        reportListener = listener;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void clearViews() {
        removeAllViews();
    }

    public void setData(List<String> words) {
        removeAllViews();
        if (words == null) {
            return;
        }
        int shown = hide ? Math.min(COLLAPSED_COUNT, words.size()) : words.size();
        for (int i = 0; i < shown; i++) {
            final int pos = i;
            final String word = words.get(i);
            TextView chip = newChip(word);
            chip.setOnClickListener(v -> {
                if (itemTitleClickListener != null) {
                    itemTitleClickListener.onItemTitleClick(pos, word);
                }
            });
            addView(chip);
            if (reportListener != null) {
                reportListener.onReport(pos, word);
            }
        }
        if (words.size() > COLLAPSED_COUNT) {
            TextView more = newChip(getContext().getString(hide ? R.string.search_history_more : R.string.search_history_less));
            more.setOnClickListener(v -> {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(hide);
                }
            });
            addView(more);
        }
    }

    private TextView newChip(String text) {
        TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_search_history_word, this, false);
        chip.setText(text);
        return chip;
    }
}
