/*
 * Shows the search page's network-error panel. The constructor inflates it into the given
 * container, sets the retry label and description from library strings, styles the button and
 * passes its clicks on to the supplied listener. show and hide then toggle the panel's root view,
 * and do nothing if it was built with a null container.
 */
package zentetro.norvitix.calmeto.main.search.helper;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.unit.util.ResourceUtils;
import com.common.unit.util.DrawableUtils;

import zentetro.norvitix.video.downloader.R;

public class SearchStatusView {

    private ViewGroup container;
    private Context context;
    private View.OnClickListener onClickListener;

    private TextView messageView;
    private TextView retryButton;
    private View rootView;

    public SearchStatusView(Context context, ViewGroup container, View.OnClickListener onClickListener) {
        this.container = container;
        this.context = context;
        this.onClickListener = onClickListener;
        init();
    }

    private void init() {
        // With no container, nothing is inflated and every view field stays null, which show and
        // hide check for.
        if (container == null) return;

        // Passing the container as the root attaches the inflated layout to it, so the views are
        // then found through the container.
        LayoutInflater.from(context).inflate(R.layout.view_search_net_error, container);
        messageView = container.findViewById(R.id.tvMsg);
        retryButton = container.findViewById(R.id.tvBtn);
        rootView = container.findViewById(R.id.rlRoot);
        retryButton.setText(ResourceUtils.getString(context, co.android.lib.strongswan.R.string.retry));
        messageView.setText(ResourceUtils.getString(context, co.android.lib.strongswan.R.string.retry_desc));
        // A rounded background built by DrawableUtils is given to the retry button only.
        GradientDrawable shape = DrawableUtils.createRoundDrawable(context, 4.0f,
                "", "#ff0000", 1);

        retryButton.setBackground(shape);

        // The listener is checked at click time, so with a null listener the button does nothing.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });

    }

    public void show() {
        if (rootView == null) return;
        // hide uses GONE, so the hidden panel takes no space in the layout, and show makes it
        // VISIBLE again.
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (rootView == null) return;
        rootView.setVisibility(View.GONE);
    }
}
