/*
 * Lets the user swipe the layout's content to the right and then either slides it fully off the
 * view or springs it back to rest, using negative scrollX values between -width and 0.
 * onInterceptTouchEvent watches for a down event, which can be limited to a strip at the left
 * edge, followed by a rightward move past the touch slop with little vertical motion, and only
 * then claims the gesture. onTouchEvent then scrolls the content with the finger, and on release
 * settleWithVelocity chooses to close or return based on fling speed and distance. A Scroller runs
 * both animations through computeScroll, which posts the finished callback the first time scrollX
 * reaches -width. onScrollChanged reports each scroll to a callback and fades a translucent black
 * background as the content moves away.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import zentetro.norvitix.video.logging.ScreenUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public class SlidingFrameLayout extends FrameLayout {

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();
    private static final int MAX_SETTLE_DURATION = 250;
    private static final int STATE_DRAGGING = 2;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PENDING = 1;
    private static final Interpolator sInterpolator = QuinticEaseOutInterpolator.INSTANCE;
    /**
     * Id of the pointer whose x drives scrolling; -1 while no gesture is tracked.
     */
    private int mActivePointerId;
    private int mTouchSlop;

    /**
     * Created on demand by resetVelocityTracker or initVelocityTracker, and recycled and set to
     * null on up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    private int maxFlingVelocity;
    /**
     * Receives (scrollX, scrollY) on every scroll change, including each animation frame.
     */
    private Function2<? super Integer, ? super Integer, Unit> scrollChangedCallback;
    private Scroller scroller;
    private Function0<Unit> scrollFinishedCallback;

    /**
     * Position of the last down event; a move is measured against it to decide whether a drag
     * starts.
     */
    private float downX;
    private float downY;
    /**
     * Finger position from the previous event; each move scrolls by the difference from it.
     */
    private float lastX;
    private float lastY;

    private boolean scrollEnabled;

    /**
     * Width of the left-edge strip where a drag may begin when scrollEdgeEnabled is set.
     */
    private int edgeWidth;
    /**
     * Set by the first animateClose call and never cleared here, so each later close request is
     * ignored.
     */
    private boolean closing;
    private boolean scrollEdgeEnabled;

    /**
     * Uses the same values as the constants: 0 idle, 1 pending (down seen, no drag yet), 2
     * dragging.
     */
    private int touchState;
    /**
     * Guards the finished callback so computeScroll posts it at most once for this view.
     */
    private boolean finishNotified;

    public final void setScrollFinished(Function0<Unit> function0) {
        this.scrollFinishedCallback = function0;
    }

    public final Function0<Unit> getScrollFinished() {
        return this.scrollFinishedCallback;
    }

    public final void setScrollEnable(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public final boolean getScrollEdgeEnable() {
        return this.scrollEdgeEnabled;
    }

    public final void setScrollEdgeEnable(boolean scrollEdgeEnable) {
        this.scrollEdgeEnabled = scrollEdgeEnable;
    }

    public final Function2<Integer, Integer, Unit> getScrollChanged() {
        return (Function2<Integer, Integer, Unit>) this.scrollChangedCallback;
    }

    public final void setScrollChanged(Function2<? super Integer, ? super Integer, Unit> function2) {
        this.scrollChangedCallback = function2;
    }

    public SlidingFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.touchState = 0;
        // Placeholder fling cap; it is replaced below by the device's scaled maximum fling
        // velocity.
        this.maxFlingVelocity = 3000;
        this.mActivePointerId = -1;
        this.scrollEnabled = true;
        this.scroller = new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        this.mTouchSlop = viewConfiguration.getScaledTouchSlop();
        viewConfiguration = ViewConfiguration.get(getContext());
        this.maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        this.edgeWidth = ScreenUtils.dpToPx(getContext(), 15.0f);
    }

    public void animateClose() {
        if (!this.closing) {
            this.closing = true;
            // Distance still needed to reach scrollX = -width. For example, with width 1000 and
            // scrollX -300, this is -700.
            int width = (-getWidth()) - getScrollX();
            float abs = ((float) Math.abs(width)) / ((float) getWidth());
            int i = MAX_SETTLE_DURATION;
            // Duration is the remaining fraction of the width times 250 ms, clamped to 150..250
            // ms. Continuing the example, 0.7 gives 175 ms, while a fraction of 0.1 would be
            // raised to 150 ms.
            final int min = Math.min(i, Math.max((int) (((float) i) * 0.6f), (int) (((float) i) * abs)));
            this.scroller.startScroll(getScrollX(), getScrollY(), width, 0, min);
            postInvalidate();
        }
    }

    /**
     * Fades the background linearly with the drag distance. For example, scrollX -250 on a width
     * of 1000 gives fraction 0.25 and alpha 255 * 0.75 = 191.
     */
    private final void updateBackgroundAlpha() {
        int alpha;
        int abs = Math.abs(getScrollX());
        float fraction = ((float) abs) / ((float) getWidth());
        if (fraction > 1.0f) {
            fraction = 1.0f;
        }
        alpha = (int) (((float) 255) * (1.0f - fraction));
        if (getBackground() != null) {
            Drawable background = getBackground();
            background.setAlpha(alpha);
        }
    }

    /**
     * Claims the gesture, and sends the rest of it to onTouchEvent, only after it qualifies as a
     * rightward horizontal drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (!scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // While a settle or close animation runs, every touch is taken so that children receive
        // none.
        if (!this.scroller.isFinished()) {
            return true;
        }
        // Makes sure a tracker exists, and clears any movements it holds, on every intercepted
        // event.
        resetVelocityTracker();

        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case 0:
                this.downX = x;
                this.downY = y;
                // with edge scrolling, a drag may only start near the left edge
                if (scrollEdgeEnabled ) {
                    // A down event outside the edge strip leaves the state idle, so the later
                    // moves of that gesture cannot start a drag.
                    if (x > edgeWidth){
                        touchState = 0;
                        break;
                    }
                }


                resetVelocityTracker();
                this.touchState = 1;
                this.mActivePointerId = ev.getPointerId(ev.getActionIndex());
                VelocityTracker velocityTracker = this.mVelocityTracker;
                velocityTracker.addMovement(ev);
                this.lastX = x;
                this.lastY = y;
                // A new touch stops any running animation, so the content stays where the finger
                // caught it.
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                    break;
                }
                break;
            case 1:
                this.mActivePointerId = -1;
                recycleVelocityTracker();
                this.touchState = 0;
                break;
            case 2:
                // Only a rightward move larger than the slop can promote pending to dragging;
                // leftward moves never do.
                if (this.touchState == 1 && x - this.downX > ((float) this.mTouchSlop)) {
                    // Vertical drift within the slop confirms a horizontal drag. Larger drift
                    // drops back to idle, leaving the gesture to the children.
                    if (Math.abs((int) (this.downY - y)) <= this.mTouchSlop) {
                        VelocityTracker velocityTracker2 = this.mVelocityTracker;
                        velocityTracker2.addMovement(ev);
                        this.touchState = 2;
                    } else {
                        this.touchState = 0;
                    }
                }
                this.lastX = x;
                this.lastY = y;
                break;
            case 3:
                this.mActivePointerId = -1;
                recycleVelocityTracker();
                this.touchState = 0;
                break;
            case 6:
                if (ev.getPointerId(ev.getActionIndex()) == this.mActivePointerId) {
                    // When the active pointer lifts, tracking moves to another pointer. The last
                    // index is used, unless the lifted pointer is the last one, in which case the
                    // one before it is used. For example, with three pointers, lifting index 2
                    // picks index 1 and lifting index 0 picks index 2.
                    int actionIndex = ev.getActionIndex() == ev.getPointerCount() - 1 ? ev.getPointerCount() - 2 : ev.getPointerCount() - 1;
                    this.lastX = ev.getX(actionIndex);
                    this.mActivePointerId = ev.getPointerId(actionIndex);
                    break;
                }
                break;
        }

        // Returning true only while dragging means pending and idle gestures still reach the
        // children.
        return this.touchState == 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int xVelocity;

        // Events that arrive during an animation are swallowed.
        if (!this.scroller.isFinished()) {
            return true;
        }
        // With no gesture claimed, or scrolling disabled, the event is handled as a plain
        // FrameLayout would handle it.
        if (this.touchState == 0 || !scrollEnabled) {
            return super.onTouchEvent(event);
        }

        initVelocityTracker();
        VelocityTracker velocityTracker = this.mVelocityTracker;
        velocityTracker.addMovement(event);

        int actionMasked = event.getActionMasked();
        if (actionMasked == 0) {
            this.mActivePointerId = event.getPointerId(event.getActionIndex());
            this.lastX = event.getX(event.getActionIndex());
            if (!this.scroller.isFinished()) {
                this.scroller.abortAnimation();
            }
        } else if (actionMasked == 1 || actionMasked == 3) {
            this.mActivePointerId = -1;
            VelocityTracker velocityTracker2 = this.mVelocityTracker;
            // Velocity is computed in pixels per second, capped at the maximum fling velocity, and
            // then clamped again to ±max before settling.
            velocityTracker2.computeCurrentVelocity(1000, (float) this.maxFlingVelocity);
            VelocityTracker velocityTracker3 = this.mVelocityTracker;
            xVelocity = ((int) velocityTracker3.getXVelocity());
            int i = this.maxFlingVelocity;
            if (xVelocity > i) {
                xVelocity = i;
            }
            if (xVelocity < (-i)) {
                xVelocity = -i;
            }
            settleWithVelocity(xVelocity);
            recycleVelocityTracker();
            this.touchState = 0;
        } else if (actionMasked == 5) {
            this.mActivePointerId = event.getPointerId(event.getActionIndex());
            this.lastX = event.getX(event.getActionIndex());
        } else if (actionMasked == 6 && event.getPointerId(event.getActionIndex()) == this.mActivePointerId) {
            int actionIndex = event.getActionIndex() == event.getPointerCount() - 1 ? event.getPointerCount() - 2 : event.getPointerCount() - 1;
            this.lastX = event.getX(actionIndex);
            this.mActivePointerId = event.getPointerId(actionIndex);
        } else if (actionMasked == 2) {
            int findPointerIndex = event.findPointerIndex(this.mActivePointerId);
            // If the active pointer is missing from this event, the first pointer's x is used
            // instead.
            float x = findPointerIndex < 0 ? event.getX() : event.getX(findPointerIndex);
            // Moving the finger right makes deltaX negative, which pushes scrollX further below 0.
            int deltaX = (int) (this.lastX - x);
            // The clamps keep scrollX within [-width, 0]. For example, with width 1000, scrollX
            // -980 and deltaX -50, the scroll stops at -1000 by scrolling only -20.
            if (getScrollX() + deltaX > 0) {
                scrollBy(-getScrollX(), 0);
            } else if (getScrollX() + deltaX < (-getWidth())) {
                scrollBy((-getWidth()) - getScrollX(), 0);
            } else {
                scrollBy(deltaX, 0);
            }
            this.lastX = x;
        }
        return true;
    }

    private final void resetVelocityTracker() {
        VelocityTracker velocityTracker = this.mVelocityTracker;
        if (velocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
            return;
        }
        velocityTracker.clear();
    }

    private final void initVelocityTracker() {
        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private final void recycleVelocityTracker() {
        VelocityTracker velocityTracker = this.mVelocityTracker;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            this.mVelocityTracker = null;
        }
    }

    /**
     * Runs during drawing. While the Scroller is active, each frame moves to its current position
     * and schedules another frame.
     */
    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            postInvalidate();
        }
        // Once the content sits at or beyond -width, the finished callback is posted, so it runs
        // after this draw pass. The callback is read again when the post runs, so the latest one
        // set is used.
        if (getScrollX() <= (-getWidth())) {
            Function0<Unit> voidFunction = this.scrollFinishedCallback;
            if (voidFunction != null && !this.finishNotified) {
                this.finishNotified = true;
                post(new Runnable() {
                    @Override
                    public final void run() {
                        Function0<Unit> voidFunction = SlidingFrameLayout.this.getScrollFinished();
                        if (voidFunction != null) {
                            voidFunction.invoke();
                        }
                    }
                });
            }
        }
    }

    /**
     * A negative scrollX means the content is shifted right. A translucent black background is
     * added and faded as it moves. At rest or beyond, the background is removed.
     */
    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        Function2<? super Integer, ? super Integer, Unit> function2 = this.scrollChangedCallback;
        if (function2 != null) {
            function2.invoke(Integer.valueOf(scrollX), Integer.valueOf(scrollY));
        }
        if (scrollX < 0) {
            if (getBackground() == null) {
                setBackgroundColor(Color.parseColor("#9a000000"));
            }
            updateBackgroundAlpha();
        } else {
            setBackground(null);
        }
    }

    /**
     * Because && binds tighter than ||, this closes on a rightward fling faster than a tenth of
     * the maximum, or on any release past half the width. For example, with a maximum of 8000
     * px/s, the fling threshold is 800 px/s.
     */
    private final void settleWithVelocity(int i) {
        if (Math.abs(i) > this.maxFlingVelocity / 10 && i > 0 || Math.abs(getScrollX()) > getWidth() / 2) {
            animateClose();
            return;
        }
        // Otherwise the content springs back to scrollX 0, using the same 150..250 ms duration
        // rule as animateClose.
        int dx = -getScrollX();
        float abs = ((float) Math.abs(dx)) / ((float) getWidth());
        i = MAX_SETTLE_DURATION;
        int min = Math.min(i, Math.max((int) (((float) i) * 0.6f), (int) (((float) i) * abs)));
        this.scroller.startScroll(getScrollX(), getScrollY(), dx, 0, min);
        postInvalidate();
    }
}
