/*
 * LinearLayoutManager that attaches a PagerSnapHelper when the RecyclerView is attached, so
 * scrolling snaps to one page at a time. It also turns RecyclerView events into PageChangeListener
 * calls. Each scroll-state change is forwarded. When the list goes idle, the snapped page is
 * reported as settled. Each child detach raises onPageSelected, with its direction taken from the
 * sign of the last scroll delta, which scrollVerticallyBy or scrollHorizontallyBy record.
 */
package zentetro.norvitix.download.ytb.shorts.manager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import zentetro.norvitix.download.ytb.shorts.listener.PageChangeListener;

public class ViewPagerLayoutManager extends LinearLayoutManager {

    private PageChangeListener pageListener;
    private PagerSnapHelper pagerSnapHelper;
    /**
     * Holds only the sign of the latest scroll step. Zero or positive counts as moving toward
     * later positions.
     */
    private int lastScrollDelta;
    private RecyclerView recyclerView;

    public ViewPagerLayoutManager( Context context) {
        super(context);
        init();
    }

    private void init() {
        pagerSnapHelper=new PagerSnapHelper();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Snapping starts here and not in init, because the helper needs the RecyclerView, which
        // exists only once the manager is attached.
        pagerSnapHelper.attachToRecyclerView(view);
        this.recyclerView = view;
        // Registered on each attach, so child attach and detach events reach the listener below.
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (pageListener!=null){
            pageListener.onPageScrollStateChanged(state);
        }
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:     //滑动停止
                // The snap view is the child closest to the snap point. It is null when there are
                // no children, and then nothing is reported.
                View settledView = pagerSnapHelper.findSnapView(this);
                if (settledView == null) {
                    return;
                }
                int pos = getPosition(settledView);
                if (pageListener!=null){
                    // Exactly one child means only the snapped page is laid out. If a neighbour is
                    // still partly on screen, no settle is reported. Example: with 10 items
                    // settling on position 9, isBottom is true.
                    if(getChildCount()==1){
                        pageListener.onPageSettled(pos,pos==getItemCount()-1);
                    }
                }
                break;

            case RecyclerView.SCROLL_STATE_DRAGGING: //用户正在拖动
                View draggingView = pagerSnapHelper.findSnapView(this);
                if (draggingView != null) {
                    getPosition(draggingView);
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:  //惯性滑动
                View settlingView = pagerSnapHelper.findSnapView(this);
                if (settlingView != null) {
                    getPosition(settlingView);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Positive dy scrolls toward later items. The detach listener reads this value to tell
        // next from previous.
        lastScrollDelta=dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastScrollDelta=dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    private RecyclerView.OnChildAttachStateChangeListener childAttachListener=new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Fires only when the new view is the sole child, for example the first page laid out
            // into a list that was empty.
            if (pageListener!=null&&getChildCount()==1){
                pageListener.onPageEmptied();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // The position passed on is that of the view leaving the window, not the page now
            // shown. A forward step (delta of zero or more) gives isNext true.
            if (lastScrollDelta>=0){
                if (pageListener!=null){
                    pageListener.onPageSelected(true,getPosition(view));
                }
            }else {
                if (pageListener!=null){
                    pageListener.onPageSelected(false,getPosition(view));
                }
            }

        }
    };

    public void setPageListener(PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }
}
