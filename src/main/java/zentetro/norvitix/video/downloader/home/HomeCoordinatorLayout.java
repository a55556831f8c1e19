/*
 * Watches touches passing through this coordinator to spot an upward swipe and reports it to a
 * SwipeCallback. On ACTION_DOWN, onInterceptTouchEvent records the start Y. On a move that goes up
 * by at least the touch slop, it offers the event to handleTouch, and a true result moves the
 * start point to the current Y. onTouchEvent reports each move's distance from that start point as
 * slide progress. Both touch methods always return the superclass result, and the nested-scroll
 * overrides only log and delegate.
 */
package zentetro.norvitix.video.downloader.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import kotlin.jvm.internal.Intrinsics;

public final class HomeCoordinatorLayout extends CoordinatorLayout {
    private final String TAG = "HomeCoordinatorLayout";

    /**
     * Receives swipe decisions and slide progress; until setOnInterceptTouchEventListener is
     * called it is null, and both reports are skipped.
     */
    private SwipeCallback touchInterceptor;
    /**
     * -1 marks "no start point yet", until the first ACTION_DOWN.
     */
    private final float invalidY = -1;
    private float initialTouchY = invalidY;
    /**
     * Fetched lazily on the first non-null intercepted event and reused to read the scaled touch
     * slop.
     */
    private ViewConfiguration viewConfiguration;

    public HomeCoordinatorLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }


    public final void setOnInterceptTouchEventListener(SwipeCallback listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        touchInterceptor = listener;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(target, "target");

        Log.d(TAG, "onStartNestedScroll: " + child + " " + target + " " + nestedScrollAxes);
        return super.onStartNestedScroll(child, target, nestedScrollAxes);
    }


    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Intrinsics.checkNotNullParameter(target, "target");
        Log.d(TAG, "onNestedScroll: ");
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        Log.d(TAG, "dispatchNestedScroll: ");
        return super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d(TAG, "onInterceptTouchEvent: start" + (ev != null ? ev.getAction() : null));
        if (ev != null) {
            if (viewConfiguration == null) {
                viewConfiguration = ViewConfiguration.get(getContext());
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Each gesture takes its own start point; an intercepted move replaces it
                    // later.
                    initialTouchY = ev.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (viewConfiguration != null) {
                        float currentY = ev.getY();
                        int touchSlop = viewConfiguration.getScaledTouchSlop();
                        // Screen Y grows downward, so a Y smaller than the start point means the
                        // finger moved up.
                        boolean isScrollUp = currentY < initialTouchY;
                        Log.d(TAG, "ACTION_MOVE: mInitY: " + initialTouchY + " currentY " + currentY + " touchSlop " + touchSlop + " isScrollUp " + isScrollUp + " abs(currentY - mInitY) " + Math.abs(
                                        currentY - initialTouchY));

                        // The finger must rise by at least the touch slop; for example, start 500
                        // and current 480 with a slop of 16 qualifies, while any downward move
                        // never does.
                        if (isScrollUp && Math.abs(currentY - initialTouchY) >= touchSlop) {
                            // Comparing against true makes a missing listener count the same as an
                            // unhandled touch.
                            if (Intrinsics.areEqual((touchInterceptor != null)
                                    ? Boolean.valueOf(touchInterceptor.handleTouch(ev))
                                    : null, Boolean.valueOf(true))) {
                                Log.d(TAG, "intercepted: ");
                                // Resetting the start point makes later slide progress measure
                                // from where the callback took over.
                                initialTouchY = ev.getY();
                            }
                        }
                    }
                    break;
                }
            }

        }

        Log.d(TAG, "onInterceptTouchEvent: end" + (ev != null ? ev.getAction() : null));
        // Returns the superclass decision, so handleTouch changes only the start point, not
        // whether this layout intercepts the gesture.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Integer action = (e != null ? Integer.valueOf(e.getAction()) : null);
        if (action == null || action != MotionEvent.ACTION_DOWN) {
            // 2 is ACTION_MOVE; each move reports the absolute distance from initialTouchY, which
            // is still -1 if no ACTION_DOWN has reached onInterceptTouchEvent.
            if (action != null && action.intValue() == 2) {
                Log.d(TAG, "ACTION_MOVE: " + e.getY());
                SwipeCallback touchInterceptor = this.touchInterceptor;
                if (touchInterceptor != null) {
                    touchInterceptor.onSlideProgress(Math.abs(initialTouchY - e.getY()));
                }
            }
        } else {
            Log.d(TAG, "ACTION_DOWN: ");
        }
        return super.onTouchEvent(e);
    }
}
