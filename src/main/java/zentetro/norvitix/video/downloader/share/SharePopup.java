/*
 * A popup listing share targets for an Intent. It adds one row per ShareTargetAdapter item to a
 * LinearLayout inside a ShareScrollView. Scroll events move the rounded background: past a pixel
 * threshold, the scroll view takes the background and a hidden title appears. Scrolling back under
 * the threshold returns the background to the list and hides the title. Tapping the stub view
 * above the list dismisses the popup.
 */
package zentetro.norvitix.video.downloader.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.common.unit.util.DensityUtils;

import zentetro.norvitix.video.logging.ThemeColors;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.ui.BaseDialog;

public final class SharePopup extends BaseDialog implements ShareScrollView.OnScrollListener {
    private final Context mContext;
    private Fragment mFragment;
    private Intent shareIntent;
    private LinearLayout shareList;
    private TextView titleView;
    /**
     * This is loaded from a dimension resource in fillContainer and stays 0 before that, so any
     * scroll would count as past it.
     */
    private int scrollThreshold;

    private boolean dismissable;
    private View stubView;

    /**
     * The default is true, which gives the stub view an 80 dp minimum height. It takes effect only
     * if set before fillContainer runs.
     */
    private boolean isHoriShow = true;
    private boolean keepOpen;

    private ShareScrollView scrollView;

    public SharePopup(Activity context, Intent shareIntent, Fragment fragment) {
        super(context);
        this.shareIntent = shareIntent;
        this.mFragment = fragment;
        this.mContext = (Context) context;
    }

    public final boolean isDismissable() {
        return this.dismissable;
    }

    public final void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public final void setHoriShow(boolean isHoriShow) {
        this.isHoriShow = isHoriShow;
    }

    public final boolean isKeepOpen() {
        return this.keepOpen;
    }

    public final void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    @Override
    public void fillContainer(ViewGroup containerView) {
        // The layout is attached to the container, and the container itself is returned for the
        // lookups.
        final View root = LayoutInflater.from(this.mContext).inflate(R.layout.share_more_pop, containerView);
        ShareScrollView v = (ShareScrollView) root.findViewById(R.id.share_more_scroll);
        this.scrollView = v;
        if (v != null) {
            v.setOnScrollListener(this);
        }

        this.stubView = root.findViewById(R.id.share_stub_view);
        if (this.stubView != null) {
            this.stubView.setOnClickListener((android.view.View.OnClickListener) (new android.view.View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SharePopup.this.dismiss(true);
                }
            }));
        }

        if (this.isHoriShow && this.stubView != null) {
            this.stubView.setMinimumHeight(DensityUtils.dpToPx(this.mContext, 80.0F));
        }

        this.shareList = (LinearLayout) root.findViewById(R.id.share_more_list);

        // The adapter gets this popup and the fragment, and null for two other arguments.
        ShareTargetAdapter adapter = new ShareTargetAdapter(this.mContext, this.shareIntent, null, null, this, this.mFragment);

        int N = adapter.getCount();

        // Each row is built with no convertView or parent, so every view is new and the rows are
        // added once, in adapter order.
        for (int i = 0; i < N; ++i) {
            View view = adapter.getView(i, null, null);
            LinearLayout list = this.shareList;
            if (list != null) {
                list.addView(view);
            }
        }

        // The title starts hidden with the "more ways to share" text; only onScrolled shows it.
        this.titleView = (TextView) root.findViewById(R.id.text1);
        if (this.titleView != null) {
            this.titleView.setVisibility(View.GONE);
        }

        if (this.titleView != null) {
            String text = root.getContext().getString(R.string.more_ways_to_share);
            this.titleView.setText(text);
        }

        // The threshold is read after the views are built.
        this.scrollThreshold = this.mContext.getResources().getDimensionPixelSize(R.dimen.share_more_scroll_size);
    }

    /**
     * The title color comes from the first entry of ThemeColors.titleTextColors. The title and the
     * list share the popup_menu_more_bg drawable.
     */
    @Override
    public void applyBackground(boolean enabled) {
        super.applyBackground(enabled);
        if (this.titleView != null) {
            this.titleView.setTextColor(ThemeColors.titleTextColors[0]);
        }

        if (this.titleView != null) {
            this.titleView.setBackgroundResource(R.drawable.popup_menu_more_bg);
        }

        if (this.shareList != null) {
            this.shareList.setBackgroundResource(R.drawable.popup_menu_more_bg);
        }

    }

    @Override
    public void onScrolled(int scrollY) {
        // Past the threshold the background moves from the list to the scroll view and the title shows
        if (scrollY >= this.scrollThreshold) {
            if (this.scrollView != null) {
                this.scrollView.setBackgroundResource(R.drawable.popup_menu_more_bg);
            }

            if (this.shareList != null) {
                this.shareList.setBackground(null);
            }

            if (this.titleView != null) {
                this.titleView.setVisibility(View.VISIBLE);
            }
        } else if (scrollY <= this.scrollThreshold) {
            if (this.scrollView != null) {
                this.scrollView.setBackground(null);
            }

            if (this.shareList != null) {
                this.shareList.setBackgroundResource(R.drawable.popup_menu_more_bg);
            }

            if (this.titleView != null) {
                this.titleView.setVisibility(View.GONE);
            }
        }

    }
}
