/*
 * A ScrollView that passes each new vertical scroll offset to one optional listener, and makes
 * computeVerticalScrollRange public so callers can read the full scrollable height.
 */
package zentetro.norvitix.video.downloader.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public final class ShareScrollView extends ScrollView {
    private OnScrollListener scrollListener;

    public ShareScrollView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ShareScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public final void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    //源码中computeVerticalScrollRange为protected，这里置为public，译文为可以滚动的所有高度
    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener is called after the superclass has handled the change, and it gets only the
        // new top offset.
        super.onScrollChanged(l, t, oldl, oldt);

        if(scrollListener != null) {
            scrollListener.onScrolled(t);
        }
    }

    /**
     * Set with setOnScrollListener; if it is null, scroll changes are not reported.
     */
    public interface OnScrollListener {
        public abstract void onScrolled(int scrollY);
    }

}
