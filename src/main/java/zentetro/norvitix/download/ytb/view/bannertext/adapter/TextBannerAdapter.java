/*
 * Banner adapter that inflates the given layout for each view and writes the string at a position
 * into its search_banner_text view. It also records that string as currentText. Unless badges are
 * hidden, it shows hot badges according to position.
 */
package zentetro.norvitix.download.ytb.view.bannertext.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;

import java.util.List;

public class TextBannerAdapter extends BaseTextBannerAdapter<String> {
    private boolean hideHotBadges;
    private int itemLayoutRes;
    /**
     * Holds the last bound string. BannerTextView binds the view that is coming in, so this
     * matches the item being shown.
     */
    private String currentText;

    public String getCurrentText() {
        return currentText;
    }


    public TextBannerAdapter(Context context, int layoutRes, List<String> items) {
        super(context, items);
        this.itemLayoutRes = layoutRes;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // attachToRoot is false because BannerTextView adds the view itself through addView.
        return inflater.inflate(itemLayoutRes, parent, false);
    }

    @Override
    public void bindView(View view, int posiotion) {
        currentText = items.get(posiotion);
        TextView textView = (TextView) view.findViewById(R.id.search_banner_text);
        textView.setText(currentText);
        if (!hideHotBadges) {
            // Positions 0 to 5 show search_banner_hot, and search_banner_hot1 also shows on even
            // positions. Example: 4 shows both, 3 shows only hot, and 7 shows neither.
            if(posiotion>5){
                view.findViewById(R.id.search_banner_hot).setVisibility(View.GONE);
                view.findViewById(R.id.search_banner_hot1).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.search_banner_hot).setVisibility(View.VISIBLE);
                if(posiotion%2==0){
                    view.findViewById(R.id.search_banner_hot1).setVisibility(View.VISIBLE);
                }else{
                    view.findViewById(R.id.search_banner_hot1).setVisibility(View.GONE);
                }
            }

        }
    }


}
