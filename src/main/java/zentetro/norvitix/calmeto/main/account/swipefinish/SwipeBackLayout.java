package zentetro.norvitix.calmeto.main.account.swipefinish;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * Holds an activity's content and lets the user drag it off from a tracked edge; a drag past a
 * third of the width (or a fling) finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;
    public static final int EDGE_ALL = EDGE_LEFT | EDGE_RIGHT | EDGE_BOTTOM;

    private static final float SCROLL_THRESHOLD = 0.3f;
    private static final int SCRIM_ALPHA = 0x99;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    private int trackingEdge;
    private float scrollPercent;
    private boolean finishing;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setMinVelocity(getResources().getDisplayMetrics().density * 400);
        setEdgeTrackingEnabled(EDGE_LEFT);
    }

    /** Which edges start a drag: a mix of EDGE_LEFT, EDGE_RIGHT and EDGE_BOTTOM. */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Moves the activity's content view into this layout, inside the window's decor view. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    /** Slides the content off to the right, then finishes the activity. */
    public void scrollToFinishActivity() {
        if (contentView == null) {
            finishActivity();
            return;
        }
        trackingEdge = EDGE_LEFT;
        dragHelper.smoothSlideViewTo(contentView, getWidth(), 0);
        invalidate();
    }

    private void finishActivity() {
        if (activity != null && !activity.isFinishing() && !finishing) {
            finishing = true;
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean drawn = super.drawChild(canvas, child, drawingTime);
        if (child == contentView && scrollPercent > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            int alpha = (int) (SCRIM_ALPHA * (1 - scrollPercent));
            canvas.save();
            if (trackingEdge == EDGE_LEFT) {
                canvas.clipRect(0, 0, child.getLeft(), getHeight());
            } else if (trackingEdge == EDGE_RIGHT) {
                canvas.clipRect(child.getRight(), 0, getRight(), getHeight());
            } else {
                canvas.clipRect(0, child.getBottom(), getRight(), getHeight());
            }
            canvas.drawColor(alpha << 24);
            canvas.restore();
        }
        return drawn;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            for (int edge : new int[]{EDGE_LEFT, EDGE_RIGHT, EDGE_BOTTOM}) {
                if (dragHelper.isEdgeTouched(edge, pointerId)) {
                    trackingEdge = edge;
                    return view == contentView;
                }
            }
            return false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return trackingEdge == EDGE_BOTTOM ? 0 : 1;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return trackingEdge == EDGE_BOTTOM ? 1 : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (trackingEdge == EDGE_LEFT) {
                return Math.min(child.getWidth(), Math.max(left, 0));
            }
            if (trackingEdge == EDGE_RIGHT) {
                return Math.min(0, Math.max(left, -child.getWidth()));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return trackingEdge == EDGE_BOTTOM ? Math.min(0, Math.max(top, -child.getHeight())) : 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (trackingEdge == EDGE_BOTTOM) {
                scrollPercent = Math.abs((float) top / contentView.getHeight());
            } else {
                scrollPercent = Math.abs((float) left / contentView.getWidth());
            }
            invalidate();
            if (scrollPercent >= 1) {
                finishActivity();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int height = releasedChild.getHeight();
            int left = 0;
            int top = 0;
            if (trackingEdge == EDGE_LEFT) {
                left = xvel > 0 || scrollPercent > SCROLL_THRESHOLD ? width : 0;
            } else if (trackingEdge == EDGE_RIGHT) {
                left = xvel < 0 || scrollPercent > SCROLL_THRESHOLD ? -width : 0;
            } else {
                top = yvel < 0 || scrollPercent > SCROLL_THRESHOLD ? -height : 0;
            }
            dragHelper.settleCapturedViewAt(left, top);
            invalidate();
        }
    }
}
