/*
 * Computes how far a scrollable child sits from its top edge or its bottom edge, so a caller can
 * tell whether the child can still scroll that way. ScrollView reads exact scroll values. ListView
 * and RecyclerView estimate hidden content by multiplying a visible row's height by the number of
 * rows off screen, so rows of unequal height make the result approximate. Other view types, a null
 * view, an empty list or a missing adapter give 0.
 */
package zentetro.norvitix.calmeto.main.view.slidinguppanel;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Desc 获取子View滚动的偏移量
 */
public class ScrollOffsetHelper {


    /**
     * With top true it returns the distance already scrolled past the top; with top false it
     * returns the content remaining below the visible area.
     */
    public int getScrollOffset(View child, boolean top) {
        if (child == null) {
            return 0;
        }

        int childScrollOffset = 0;

        if (child instanceof ScrollView) {
            ScrollView scChild = (ScrollView) child;
            if (top) {
                return scChild.getScrollY();
            } else {
                View scChildChild = scChild.getChildAt(0);
                // The ScrollView must have a child. With content bottom 1000, view height 400 and
                // scrollY 300, the result is 1000 - (400 + 300) = 300 px still below.
                return (scChildChild.getBottom() - (scChild.getHeight() + scChild.getScrollY()));
            }
        } else if (child instanceof ListView) {
            ListView lvChild = (ListView) child;
            if (lvChild.getChildCount() > 0) {
                if (lvChild.getAdapter() == null) {
                    return 0;
                }
                if (top) {
                    View topChild = lvChild.getChildAt(0);
                    // First visible position 3, first row height 100, row top -20: 3 * 100 - (-20)
                    // = 320 px above.
                    return lvChild.getFirstVisiblePosition() * topChild.getHeight() - topChild.getTop();
                } else {
                    View bottomChild = lvChild.getChildAt(lvChild.getChildCount() - 1);
                    // Rows after the last visible one times the last row's height, plus that row's
                    // overhang. With 10 items, last visible 7 and rows 100 high, that gives 2 *
                    // 100 = 200 plus the overhang.
                    return ((lvChild.getAdapter().getCount() - lvChild.getLastVisiblePosition() - 1) * bottomChild.getHeight()) + bottomChild.getBottom() - lvChild.getBottom();
                }
            }
        }
        if (child instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) child;
            if (recyclerView.getChildCount() > 0) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() == null) {
                    return 0;
                }
                if (top) {
                    View topChild = recyclerView.getChildAt(0);
                    // Same estimate as the ListView case, but it uses decorated sizes, which
                    // include item decorations. A layout manager must be set or this line throws.
                    return recyclerView.getChildAdapterPosition(topChild) * layoutManager.getDecoratedMeasuredHeight(topChild) - layoutManager.getDecoratedTop(topChild);
                } else {
                    View bottomChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    return (recyclerView.getAdapter().getItemCount() - recyclerView.getChildAdapterPosition(bottomChild) - 1) * layoutManager.getDecoratedMeasuredHeight(bottomChild) + layoutManager.getDecoratedBottom(bottomChild) - recyclerView.getBottom();
                }
            }
        }
        // Reached for unsupported views and for lists with no laid-out children; it is still 0
        // here.
        return childScrollOffset;
    }

}
