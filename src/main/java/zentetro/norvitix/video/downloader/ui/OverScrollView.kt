/*
 * Hosts a single child and scrolls it vertically, letting the content be pulled or flung past
 * either end and then easing it back. Touches pass through onInterceptTouchEvent, which takes over
 * the gesture once movement passes the touch slop. onTouchEvent then moves the content directly,
 * damping each step beyond an edge, and on release chooses between springing back, flinging or
 * doing nothing. Every animation runs on one OverScroller that computeScroll advances frame by
 * frame, while scrollState records which animation is running. The flow is Fling into Over when an
 * edge is crossed, Over into Adjust through springBack, and Adjust into Idle.
 */
package zentetro.norvitix.video.downloader.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.OverScroller
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.storage.util.ScreenUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Attributes read in init set the shadow flag, the overscroll limit and the fill-viewport mode;
 * every addView overload rejects a second child.
 */
class OverScrollView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var showDownShadow: Boolean = false
    private var mActivePointerId = MotionEvent.INVALID_POINTER_ID
    private var lastTouchY: Float = 0f
    private var lastTouchX: Float = 0f
    private var mTouchSlop: Int = 0
    private var mVelocityTracker: VelocityTracker? = null
    private var minFlingVelocity: Int = 0
    /**
     * Replaced in init by the system's scaled maximum fling velocity; it divides the velocity in
     * startOverScroll to scale the bounce distance.
     */
    private var maxFlingVelocity: Int = 3000
    private var shadowBitmap: Bitmap? = null
    /**
     * Height in pixels of the shadow strip drawn by dispatchDraw.
     */
    private val shadowHeight = ScreenUtils.dpToPx(context, 6f)
    private val shadowRect = Rect()
    /**
     * Duration in milliseconds of spring-back and snap-back animations; overscroll bounces use
     * half of it.
     */
    private val scrollDuration = 400

    /**
     * Touch means a finger is down but has not yet passed the slop, and Drag means the content
     * follows the finger. Fling, Over and Adjust each name the OverScroller animation that
     * computeScroll is currently driving.
     */
    enum class ScrollState {
        Idle,
        Touch,
        Drag,
        Fling,
        Over,
        Adjust
    }

    private var scrollState = ScrollState.Idle

    /**
     * Factor 2 gives 1 - (1 - x)^4, so damping stays light near the edge and grows steeply toward
     * the limit.
     */
    private val interpolator = DecelerateInterpolator(2f)

    private var scroller: OverScroller = OverScroller(context)

    /**
     * Farthest distance in pixels that the content can be pulled past an edge; it is also the
     * bounce size at full fling speed.
     */
    private var maxOverScrollY = ScreenUtils.dpToPx(context, 150f)

    private var downX = 0f
    private var downY = 0f

    private var scrollCallback2: ((Int) -> Unit)? = null
    /**
     * Called from onScrollChanged with each new vertical scroll offset.
     */
    var scrollCallback: ((Int) -> Unit)?
        get() = scrollCallback2
        set(new) {
            if (scrollCallback2  != new) {
                this.scrollCallback2 = new
            }
        }



    /**
     * Negative values are stored as 0, which turns off damping in computeDamping.
     */
    var userMaxOverScrollY: Int
        get() = maxOverScrollY
        set(new) {
            if (maxOverScrollY != new) {
                this.maxOverScrollY = max(0, new)
            }
        }

    /**
     * Changing it requests a new layout so that onMeasure can stretch or release the child.
     */
    var fillViewport: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    init {
        // Both limits fall back to 150dp when the XML attributes are absent.
        setClickable(true)
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
        minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity

        val a = context.obtainStyledAttributes(attrs, zentetro.norvitix.video.downloader.R.styleable.OverScrollView)
        showDownShadow = a.getBoolean(R.styleable.OverScrollView_osvShowDownShadow, false)
        // Assigning through the property setter, not the field, applies the clamp to zero.
        userMaxOverScrollY = a.getDimensionPixelSize(R.styleable.OverScrollView_osvMaxOverScroll, ScreenUtils.dpToPx(context, 150f))
        fillViewport = a.getBoolean(R.styleable.OverScrollView_osvFillViewport, false)
        a.recycle()
    }

    fun setShowDownShadow(show: Boolean) {
        showDownShadow = show
    }

    /**
     * Every overload checks childCount first, so adding a second child throws whichever signature
     * is used.
     */
    override fun addView(child: View) {
        if (childCount > 0) {
            throw IllegalStateException("ScrollView can host only one direct child")
        }
        super.addView(child)
    }

    override fun addView(child: View, index: Int) {
        if (childCount > 0) {
            throw IllegalStateException("ScrollView can host only one direct child")
        }
        super.addView(child, index)
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        if (childCount > 0) {
            throw IllegalStateException("ScrollView can host only one direct child")
        }
        super.addView(child, params)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (childCount > 0) {
            throw IllegalStateException("ScrollView can host only one direct child")
        }
        super.addView(child, index, params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Without fillViewport, the child keeps whatever height FrameLayout measured for it.
        if (!fillViewport) {
            return
        }

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            return
        }

        if (childCount <= 0) {
            return
        }

        // A child shorter than the space inside padding and margins is measured again at exactly
        // that space. For example, a 1000px view with 20px padding at the top and bottom gives
        // 960, so a 500px child becomes 960px tall.
        val child = getChildAt(0)
        val lp = child.layoutParams as LayoutParams
        val childSize = child.measuredHeight
        childSize.let {
            val parentSpace = measuredHeight - paddingTop - paddingBottom - lp.topMargin - lp.bottomMargin
            if (childSize < parentSpace) {
                val childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin, lp.width)
                val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(parentSpace, MeasureSpec.EXACTLY)
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }
        }
    }


    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        child.let {
            val lp = it.layoutParams

            val childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, paddingLeft + paddingRight, lp.width)
            // The child's height is left UNSPECIFIED so it may measure taller than this view; that
            // extra height is what getScrollRange turns into scroll distance.
            val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        }
    }

    override fun measureChildWithMargins(child: View, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int) {
        child.let {
            val lp = child.layoutParams as ViewGroup.MarginLayoutParams

            val childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin + widthUsed, lp.width)
            // The height is unconstrained here as well, and only the width follows the parent spec
            // minus padding, margins and widthUsed.
            val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED)
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked
        // The tracker is obtained or cleared here on every intercepted event.
        initOrResetVelocityTracker()
        val touchY = ev.y
        when(action) {
            MotionEvent.ACTION_DOWN -> {
                // A touch stops any running animation, so a finger on moving content halts it.
                stopScrolling()
                this.mActivePointerId = ev.getPointerId(ev.actionIndex)
                mVelocityTracker?.addMovement(ev)
                lastTouchY = touchY
                downY = touchY
                scrollState = ScrollState.Touch
            }

            MotionEvent.ACTION_MOVE -> {
                val y = (downY - touchY).toInt()
                // Movement counts from the down point, not from the previous event, so slow
                // drifting still reaches the slop.
                if (abs(y) >= mTouchSlop) {
                    mVelocityTracker?.addMovement(ev)
                    scrollState = ScrollState.Drag

                }
                lastTouchY = touchY
            }

            MotionEvent.ACTION_POINTER_UP -> {
                if (ev.getPointerId(ev.actionIndex) == mActivePointerId) {
                    // When the active pointer lifts, tracking moves to the other pointer at index
                    // 0 or 1, and lastTouchY resets so the next delta does not jump.
                    val newIndex = if (ev.actionIndex == 0) 1 else 0
                    lastTouchY = ev.getY(newIndex)
                    mActivePointerId = ev.getPointerId(newIndex)
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                mActivePointerId = -1
                recycleVelocityTracker()
                scrollState = ScrollState.Idle
            }
        }

        // Returning true once the state is Drag takes the rest of the gesture away from the child.
        return scrollState != ScrollState.Idle && scrollState != ScrollState.Touch
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        initVelocityTrackerIfNotExists()
        mVelocityTracker?.addMovement(event)

        val action = event.actionMasked
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                initOrResetVelocityTracker()
                mActivePointerId = event.getPointerId(event.actionIndex)
                lastTouchY = event.getY(event.actionIndex)
                lastTouchX = event.getX(event.actionIndex)
                downX = lastTouchX
                downY = lastTouchY
                stopScrolling()
                // If a Fling, Over or Adjust animation was running, the touch goes straight to
                // Drag, so the user can catch and move the content at once.
                if (scrollState != ScrollState.Idle && scrollState != ScrollState.Touch) {
                    scrollState = ScrollState.Drag
                } else {
                    scrollState = ScrollState.Touch
                }
            }
            MotionEvent.ACTION_MOVE -> {
                var y: Float
                var x: Float
                // If the active pointer is no longer in the event, the primary pointer's
                // coordinates are used instead.
                if (event.findPointerIndex(mActivePointerId) < 0) {
                    y = event.y
                    x = event.x
                } else {
                    y = event.getY(event.findPointerIndex(mActivePointerId))
                    x = event.getX(event.findPointerIndex(mActivePointerId))
                }
                if (scrollState == ScrollState.Touch && abs((downY - y).toInt()) > mTouchSlop) {
                    scrollState = ScrollState.Drag
                }
                if (scrollState == ScrollState.Drag) {
                    // A positive deltaY means the finger moved up, so content scrolls toward the
                    // bottom; a negative one scrolls toward the top.
                    var deltaY = (lastTouchY - y).toInt()
                    if (deltaY < 0) {
                        // When a step would cross the top edge from inside, the view first scrolls
                        // to exactly 0, so the damping below starts from the edge.
                        if (scrollY > 0 && scrollY + deltaY < 0) {
                            scrollBy(scrollX, -scrollY)
                            deltaY -= -scrollY
                        }
                        deltaY = computeDamping(deltaY)
                        scrollBy(scrollX, deltaY)
                    } else if (deltaY > 0) {
                        // The same edge handling applies at the bottom, scrolling exactly to the
                        // range before damping the step.
                        if (scrollY < getScrollRange() && scrollY + deltaY > getScrollRange()) {
                            scrollBy(scrollX, getScrollRange() - scrollY)
                            deltaY -= getScrollRange() - scrollY
                        }
                        deltaY = computeDamping(deltaY)
                        scrollBy(scrollX, deltaY)
                    }
                    postInvalidate()
                }

                lastTouchY = y
                lastTouchX = x
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (event.getPointerId(event.actionIndex) == mActivePointerId) {
                    val newIndex = if (event.actionIndex == 0) 1 else 0
                    lastTouchY = event.getY(newIndex)
                    lastTouchX = event.getX(newIndex)
                    mActivePointerId = event.getPointerId(newIndex)
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A new finger becomes the active pointer, and the reference points reset to where
                // it landed.
                mActivePointerId = event.getPointerId(event.actionIndex)
                lastTouchY = event.getY(event.actionIndex)
                lastTouchX = event.getX(event.actionIndex)
                downX = lastTouchX
                downY = lastTouchY
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (scrollState == ScrollState.Drag) {
                    // Velocity is in pixels per second, capped at maxFlingVelocity; a positive
                    // yVelocity means the finger moved down.
                    mVelocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    val yVelocity = mVelocityTracker?.yVelocity?.toInt() ?: 0
                    // Content past the top with the finger still moving down, or past the bottom
                    // with the finger moving up, snaps straight back over scrollDuration.
                    if (scrollY < 0 && yVelocity > 0) {
                        scroller.startScroll(scrollX, scrollY, 0, -scrollY, scrollDuration)
                        scrollState = ScrollState.Adjust
                        postInvalidate()
                    } else if (scrollY > getScrollRange() && yVelocity < 0) {
                        scroller.startScroll(scrollX, scrollY, 0, getScrollRange() - scrollY, scrollDuration)
                        scrollState = ScrollState.Adjust
                        postInvalidate()
                    } else if (abs(yVelocity) > minFlingVelocity) {
                        // The scroller is given no bounds here; edges are handled in
                        // computeScroll, which turns a crossing into an overscroll bounce.
                        scroller.fling(scrollX, scrollY, 0, -yVelocity, 0, 0, Int.MIN_VALUE, Int.MAX_VALUE, 0, 0)

                        // These two checks use the fling's predicted end to abort it and spring
                        // back instead of entering Fling.
                        if (scroller.finalY < 0 && yVelocity < 0) {
                            scroller.abortAnimation()
                            springBack()
                        } else if (scroller.finalY > getScrollRange() && yVelocity > 0) {
                            scroller.abortAnimation()
                            springBack()
                        } else {
                            scrollState = ScrollState.Fling
                            postInvalidate()
                        }
                    } else {
                        // A release slower than the minimum fling velocity only returns
                        // out-of-range content; content within range stays where it is.
                        springBack()
                    }
                }
                // The tracker is freed at the end of each gesture, and the next gesture obtains a
                // new one.
                recycleVelocityTracker()
            }
        }

        return true
    }
    override fun computeScroll() {
        // Each frame advances the shared scroller and copies its position while the current state
        // is Fling, Adjust or Over.
        if (scroller.computeScrollOffset()) {
            if (ScrollState.Fling == scrollState) {
                // A fling that has just passed the top while moving upward is stopped and replaced
                // by a short bounce. Its speed becomes the bounce's size, and the sign given to
                // startOverScroll selects the edge.
                if (scroller.currY < 0 && scroller.startY > scroller.currY) {
                    scroller.abortAnimation()
                    startOverScroll(scroller.currVelocity)
                } else if (scroller.currY > getScrollRange() && scroller.startY < scroller.currY) {
                    scroller.abortAnimation()
                    startOverScroll(-scroller.currVelocity)
                } else {
                    scrollTo(scroller.currX, scroller.currY)
                }
                postInvalidate()
            } else if (ScrollState.Adjust == scrollState) {
                scrollTo(scroller.currX, scroller.currY)
                postInvalidate()
            } else if (ScrollState.Over == scrollState) {
                scrollTo(scroller.currX, scroller.currY)
                postInvalidate()
            }
        } else {
            // When the scroller finishes, Fling and Adjust end in Idle, while Over is followed by
            // a springBack, which sets Adjust and in the end Idle.
            if (ScrollState.Fling == scrollState || ScrollState.Adjust == scrollState) {
                scrollState = ScrollState.Idle
            } else if (ScrollState.Over == scrollState) {
                springBack()
            }
        }
    }

    /**
     * A positive velocity bounces past the top and a negative one past the bottom; zero leaves the
     * state unchanged. The distance is maxOverScrollY scaled by speed and capped so the total
     * stays within the limit. For example, with a 450px limit, speed 4000 and a maximum of 8000,
     * the rate is 0.5, so the bounce is at most 225px over 200ms.
     */
    private fun startOverScroll(velocity: Float) {
        if (velocity > 0f) {
            val rate = abs(velocity) / maxFlingVelocity
            val duration = scrollDuration / 2
            val overY = min(maxOverScrollY + scrollY, (maxOverScrollY * rate).toInt())
            scroller.startScroll(scrollX, scrollY, 0, -overY, duration)
            scrollState = ScrollState.Over
        } else if (velocity < 0f) {
            val rate = abs(velocity) / maxFlingVelocity
            val duration = scrollDuration / 2
            val overY = min(maxOverScrollY + getScrollRange() - scrollY, (maxOverScrollY * rate).toInt())
            scroller.startScroll(scrollX, scrollY, 0, overY, duration)
            scrollState = ScrollState.Over
        }
    }



    /**
     * Within range this does nothing, and the caller's state is kept.
     */
    private fun springBack() {
        if (scrollY < 0) {
            scroller.startScroll(scrollX, scrollY, 0, -scrollY, scrollDuration)
            scrollState = ScrollState.Adjust
            postInvalidate()
        } else if (scrollY > getScrollRange()) {
            scroller.startScroll(scrollX, scrollY, 0, getScrollRange() - scrollY, scrollDuration)
            scrollState = ScrollState.Adjust
            postInvalidate()
        }
    }

    /**
     * The child's outer height minus the space inside padding, never below 0. For example, a
     * 3000px child in a 1000px view without padding gives 2000.
     */
    private fun getScrollRange(): Int {
        var scrollRange = 0
        if (childCount > 0) {
            val child = getChildAt(0)
            val childLp = child.layoutParams as LayoutParams
            val childOuterHeight: Int = child.height + childLp.topMargin + childLp.bottomMargin
            scrollRange = max(0, childOuterHeight - (height - paddingTop - paddingBottom))
        }
        return scrollRange
    }

    // Shrinks the drag step the further the content is already pulled past an edge.
    private fun computeDamping(newScrollY: Int): Int {
        // A zero limit would divide by zero below, so steps pass through undamped.
        if (maxOverScrollY == 0) {
            return newScrollY
        }
        var weight = 1.toFloat()
        // The damping weight falls as the pull past the edge grows, and it reaches 0 at
        // maxOverScrollY, where pulling stops. For example, with a 450px limit, scrollY -225 and a
        // step of -20, the rate is 0.5 and the weight is 0.5, which interpolates to 0.9375, so the
        // step becomes -18.
        if (scrollY <= 0) {
            if (newScrollY < 0) {
                val length = -getScrollY()
                val rate = length / maxOverScrollY.toFloat()
                weight = 1 - max(0f, min(1f, rate))
                weight = interpolator.getInterpolation(weight)
            }
        } else if (getScrollY() >= getScrollRange() && newScrollY > 0) {
            val length = getScrollY() - getScrollRange()
            val rate = length / maxOverScrollY.toFloat()
            weight = 1 - max(0f, min(1f, rate))
            weight = interpolator.getInterpolation(weight)
        }
        // Steps that move back toward the content keep weight 1.
        return (newScrollY * weight).toInt()
    }

    private fun stopScrolling() {
        // Aborting leaves the scroller finished, so computeScroll stops changing the position on
        // the next frame.
        if (!scroller.isFinished) {
            scroller.abortAnimation()
        }
    }

    private fun initOrResetVelocityTracker() {
        val tracker = mVelocityTracker
        if (tracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        } else {
            // Clearing reuses the existing tracker instead of obtaining a new one.
            tracker.clear()
        }
    }

    private fun initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
    }

    private fun recycleVelocityTracker() {
        mVelocityTracker?.recycle()
        mVelocityTracker = null
    }

    private fun loadShadowBitmap(): Bitmap? {
        return context.let {
            BitmapFactory.decodeResource(it.resources, R.drawable.abc_title_shadow_d)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (showDownShadow) {
            // The shadow sits at the top of the visible area, which in content coordinates starts
            // at scrollY; it appears only after scrolling down.
            if (scrollY > 0) {
                (shadowBitmap ?: loadShadowBitmap().also { shadowBitmap = it })?.let {
                    shadowRect.set(0, scrollY, width.toInt(), (scrollY + shadowHeight))
                    canvas.drawBitmap(it, null, shadowRect, null)
                }
            }
        } else {
            // Turning the shadow off releases the bitmap memory on the next draw.
            shadowBitmap?.recycle()
            shadowBitmap = null
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // t is the new vertical offset, and it can be negative or beyond the scroll range during
        // overscroll.
        scrollCallback?.invoke(t)
    }
}
