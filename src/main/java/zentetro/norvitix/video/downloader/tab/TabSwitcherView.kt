/*
 * Draws open tabs as a vertical stack of bitmap cards with a scaled header, and lets the user
 * fling the stack, swipe a card aside to remove it, or tap to pick one. Each TabItem holds a
 * logical position: setTabPosition spreads one anchor to its neighbours through spacing, and
 * updateTabViewPort turns positions into screen and bitmap rects. Touch feeds either
 * setTabPosition or swipeOffset, and release hands off to an OverScroller stepped in onDraw or to
 * snapToTab. Animations set locked, which blocks touch and most mutators. Callers supply bitmaps
 * by tab key and hear back through TabActionListener.
 */
package zentetro.norvitix.video.downloader.tab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.OverScroller
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.logging.ScreenUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class TabSwitcherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    /**
     * Pixel layout values, all zero until onSizeChanged fills them from the view size;
     * updateTabLayout does nothing while topMargin is zero.
     */
    private var scrollRange = 0
    private var leftMargin = 0
    private var topMargin = 0
    private var tabSpacingX = 0
    private var viewWidth = 0
    private var viewHeight: Int = 0

    /**
     * Stops a running fling; onDraw writes the scroller's value into tab 0 each frame, so a live
     * fling would override any position set by touch or an animation.
     */
    private fun abortScroll() {
        if (scroller != null) {
            if (!scroller!!.isFinished) {
                scroller!!.abortAnimation()
            }
        }
    }

    /**
     * Starts a vertical fling of the whole stack in integer scroller units, position times
     * SCROLL_SCALE, with tab 0 as the anchor. The overscroll allowed past the bounds is
     * dampingFactor scaled by the decelerate curve of the velocity share: half the max velocity
     * gives 1-(1-0.5)^2 = 0.75, so a factor of 0.25 allows 0.1875 position units.
     */
    private fun flingTabs(velocity: Int, dampingFactor: Float) {
        val startY = Math.round(tabs!![0].position * SCROLL_SCALE)
        val minY = Math.round(minScroll * SCROLL_SCALE)
        val maxY = Math.round(maxScroll * SCROLL_SCALE)
        val damping = dampingFactor * decelerateInterpolator!!.getInterpolation(
            abs(velocity.toFloat() / maxFlingVelocity)
        )
        scroller!!.fling(0, startY, 0, velocity, 0, 0, minY, maxY, 0, Math.round(damping * SCROLL_SCALE))
        // If the stack already lies past maxScroll and the fling would also end there, the fling
        // is replaced by a plain 350 ms scroll back to maxScroll; the lower bound gets the same
        // treatment over 300 ms.
        if (scroller!!.finalY >= Math.round(maxScroll * SCROLL_SCALE) && scrollState == 1) {
            val endY = Math.round(maxScroll * SCROLL_SCALE)
            val offset = endY - Math.round(tabs!![0].position * SCROLL_SCALE)
            scroller!!.startScroll(0, Math.round(tabs!![0].position * SCROLL_SCALE), 0, offset, 350)
        } else if (scroller!!.finalY <= Math.round(minScroll * SCROLL_SCALE) && scrollState == -1) {
            val endY = Math.round(minScroll * SCROLL_SCALE)
            val offset = endY - Math.round(tabs!![0].position * SCROLL_SCALE)
            scroller!!.startScroll(0, Math.round(tabs!![0].position * SCROLL_SCALE), 0, offset, 300)
        }
        // The scroller only moves the tabs when onDraw polls it, so a redraw must be queued to
        // start the frames.
        postInvalidate()
    }

    /**
     * 1 if the first tab lies past the maximum scroll, -1 if below the minimum, 0 otherwise.
     */
    private val scrollState: Int
        get() {
            // Compares in the same rounded integer units the scroller uses, so a position the
            // scroller leaves exactly on a bound reads as 0.
            if (Math.round(tabs!![0].position * SCROLL_SCALE)
                > Math.round(maxScroll * SCROLL_SCALE)
            ) {
                return 1
            } else if (Math.round(tabs!![0].position * SCROLL_SCALE)
                < Math.round(minScroll * SCROLL_SCALE)
            ) {
                return -1
            }
            return 0
        }

    /**
     * Builds the drawing resources, interpolators and gesture thresholds once, from the
     * constructor's init block.
     */
    private fun init() {
        scroller = OverScroller(context)
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity
        minFlingVelocity = configuration.scaledMinimumFlingVelocity
        path = Path()
        urlBarHeight = resources.getDimensionPixelSize(R.dimen.url_bar_height)

        defaultBitmapDrawable = resources.getDrawable(R.drawable.abc_lable_default_d)
        closeDrawable = resources.getDrawable(R.drawable.abc_lable_close_d)
        shadowDrawable = resources.getDrawable(R.drawable.abc_label_shadow_d)
        gradientBackground = GradientDrawable()
        cornerRadiusPx = ScreenUtils.dpToPx(getContext(), 4f)

        cornerRadius = ScreenUtils.dpToPx(getContext(), 4f)
        // Eight radii as x/y pairs for top-left, top-right, bottom-right and bottom-left: the
        // header background gets rounded top corners and square bottom corners.
        gradientBackground!!.setCornerRadii(
            floatArrayOf(
                cornerRadius.toFloat(),
                cornerRadius.toFloat(),
                cornerRadius.toFloat(),
                cornerRadius.toFloat(),
                0F,
                0F,
                0F,
                0F
            )
        )

        shadowPaddingX = ScreenUtils.dpToPx(getContext(), 10f)
        shadowPaddingY = ScreenUtils.dpToPx(getContext(), 10f)

        titleStartX = ScreenUtils.dpToPx(getContext(), 43f)
        titleEndX = ScreenUtils.dpToPx(getContext(), 44f)


        bottomMenuHeight = resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height)

        // Factor turning fractional positions into the integer Y the OverScroller needs: 1500
        // times the value from ScreenUtils.getDensity, replacing the field's default.
        SCROLL_SCALE = 1500 * ScreenUtils.getDensity(getContext())
        drawViewport = RectF()
        rectF = RectF()
        rect = Rect()
        rectF2 = RectF()

        paint.isAntiAlias = true
        paint.textSize = ScreenUtils.dpToPx(getContext(), 15f).toFloat()
        paint.textAlign = Paint.Align.LEFT

        // overlapRatio is the default spacing, in position units, between consecutive cards; it
        // also sets how far apart tabs land after a removal and how far below the bottom bound
        // minScroll reaches per extra tab.
        overlapRatio = 0.26f
        overlapScale = 1.6f
        // positionInterpolator maps a position to a screen fraction as t^(2*1.6) = t^3.2, and
        // accelInterpolator computes t^(2*0.25/1.6) = t^0.3125; since 3.2*0.3125 = 1 the second
        // undoes the first, turning a screen fraction back into a position. Both factors derive
        // from overlapScale, so changing it keeps them paired.
        positionInterpolator = AccelerateInterpolator(overlapScale)
        accelInterpolator = AccelerateInterpolator(0.25f / overlapScale)

        smoothInterpolator = AccelerateDecelerateInterpolator()
        decelerateInterpolator = DecelerateInterpolator()
        defaultInterpolator = AccelerateInterpolator()
        // tabs is created here and every other member reads it with !!, so it must stay non-null.
        tabs = ArrayList<TabItem>()
        setBackgroundColor(resources.getColor(R.color.transparent))
        gradientBackground!!.setColor(Color.parseColor("#ffffff"))
    }

    /**
     * Finds the first tab with this key, copies its sourceRect into the caller's bounds and
     * returns its bitmap; a null bounds, an empty key or no match returns null and leaves bounds
     * untouched.
     */
    fun getBitmapForTab(tabKey: String, bounds: Rect?): Bitmap? {
        if (bounds == null || TextUtils.isEmpty(tabKey)) {
            return null
        }
        for (tab in tabs!!) {
            if (tabKey == tab.tabKey) {
                bounds.set(tab.sourceRect)
                return tab.bitmap
            }
        }
        return null
    }


    /**
     * Callbacks to the host. Click, removal, settle and clear events are posted to the message
     * queue, so they arrive after the current touch or animation frame; progress and selection
     * start are called directly, and bitmap requests come from onDraw.
     */
    interface TabActionListener {
        fun onAnimationProgress(progress: Float)
        fun onTabSettled(isClosing: Boolean)
        fun onSelectionStart(isClosing: Boolean)

        fun onBitmapRequested(tabKey: String, position: Int)

        fun onTabsCleared()


        fun onTabClicked(pos: Int)

        fun onTabRemoved(pos: Int)
    }

    private var tabActionListener: TabActionListener? = null

    fun setTabActionListener(tabAction: TabActionListener) {
        tabActionListener = tabAction
    }

    /**
     * Derives the scroll bounds and edge thresholds from topMargin and the tab count. With
     * topMargin 100 and scrollRange 1500, several tabs give fullTopEdge 250 and fullBottomEdge
     * 140, so maxScroll = (150/1500)^0.3125 ≈ 0.49 and the bottom bound = (40/1500)^0.3125 ≈ 0.32;
     * three tabs give minScroll ≈ 0.32 - 0.26*2 = -0.20, and positions below 0 draw at topMargin
     * because applyAccelerate clamps.
     */
    private fun updateTabLayout() {
        if (topMargin == 0 || tabs!!.size == 0) return
        // A single card is pinned: both bounds equal 0.32, so flings spring back there, and both
        // edges equal its top in pixels, 0.32^3.2 ≈ 0.026 of scrollRange below topMargin.
        if (tabs!!.size == 1) {
            fullTopOffset = topMargin * 0.25f
            gapOffset = topMargin * 0.25f
            maxScroll = 0.32f
            minScroll = 0.32f
            fullBottomEdge =
                (topMargin + scrollRange * applyAccelerate(0.32f)).also { fullTopEdge = it }
            // openDamping applies to flings with positive Y velocity and closeDamping to the rest,
            // as chosen in the release branch of onTouchEvent.
            openDamping = 0.14f
            closeDamping = 0.14f
        } else {
            fullTopOffset = topMargin * 1.5f
            gapOffset = topMargin * 0.25f
            fullTopEdge = topMargin * 2.5f
            fullBottomEdge = topMargin * 1.4f
            maxScroll = accelInterpolator!!.getInterpolation(
                clamp((fullTopEdge - topMargin) / scrollRange)
            )
            val bottomBound =
                accelInterpolator!!.getInterpolation(clamp((fullBottomEdge - topMargin) / scrollRange))
            minScroll =
                bottomBound - overlapRatio * (tabs!!.size - 1)
            openDamping = 0.25f
            closeDamping = 0.14f
        }
    }

    /**
     * Allowed range for tab 0's position; scrollState, flingTabs and the removal restack compare
     * against it.
     */
    private var minScroll = 0f
    private var maxScroll = 0f
    private var overlapScale = 0f
    private var overlapRatio = 0f
    /**
     * Pixel tops read by the vertical drag branch of onTouchEvent, together with the pixel spans
     * fullTopOffset and gapOffset.
     */
    private var fullTopEdge = 0f
    private var fullBottomEdge = 0f
    private var openDamping = 0f
    private var closeDamping = 0f
    private var fullTopOffset = 0f
    private var gapOffset = 0f
    private var bottomMenuHeight = 0
    /**
     * View width over the height left above the bottom menu; the viewport methods use bitmap width
     * / tabScale as the tallest bitmap slice a card shows.
     */
    private var tabScale = 0f

    private var tabs: MutableList<TabItem>? = null

    private var lastTouchX: Float = 0f
    private var lastTouchY = 0f
    private var downX: Float = 0f
    private var downY: Float = 0f
    private var mTouchSlop = 0
    private var mVelocityTracker: VelocityTracker? = null
    private var urlBarHeight = 0

    /**
     * Pointer whose coordinates drive a drag; -1 before the first down.
     */
    private var mActivePointerId = -1

    /**
     * Index of the card being swiped or closed, -1 when none; reset at the end of each gesture.
     */
    private var onActiveTab = -1


    /**
     * Draws cards in list order so later ones overlap earlier ones, then advances any fling. Each
     * card gets its shadow, bitmap slice, thin border and then the header from drawTab.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in 0..<tabs!!.size) {
            val tab = tabs!!.get(i)

            // Collapsed cards and cards starting below the view are skipped, and they never
            // trigger a bitmap request.
            if (tab.rectF.height() == 0f || tab.rectF.top >= viewHeight) continue

            // focusedTab ends up as the last card in the list whose position is in (0, 0.5];
            // vertical drags move that card and setTabPosition carries the rest. It keeps its
            // previous value when no card is in range.
            if (tab.position > 0 && tab.position <= 0.5f) {
                focusedTab = tab
            }

            // rectF is a shared scratch rect; the swipe offset is added only for drawing, so
            // tab.rectF and hit tests stay at the unswiped place.
            rectF.set(tab.rectF)
            rectF.left += tab.swipeOffset
            rectF.right += tab.swipeOffset

            drawShadow(canvas, rectF)

            rectF2.set(rectF)
            rect.set(tab.viewPortRect)
            // The bitmap is inset on both sides by the corner radius times alpha, so a card at
            // alpha 0 (full screen) draws edge to edge.
            rectF2.left += cornerRadiusPx * tab.alpha
            rectF2.right -= cornerRadiusPx * tab.alpha

            // Sends onBitmapRequested when the tab has isBitmapSet and no request outstanding,
            // marking it requested first; replaceable tabs ask under
            // TabSwitcherRoot.BITMAP_CACHE_KEY instead of their own key. setLoadedBitmap clears
            // the mark again.
            if (tab.isBitmapSet && !tab.isLoadRequested && tabActionListener != null) {
                tab.isLoadRequested = true
                tabActionListener!!.onBitmapRequested(
                    if (tab.isReplaceable) TabSwitcherRoot.BITMAP_CACHE_KEY else tab.tabKey, i
                )
            }

            // Draws the viewPortRect slice of the bitmap into the card; a tab with no bitmap
            // throws here, so every tab needs one before it is drawn.
            canvas.drawBitmap(tab.bitmap!!, rect, rectF2, null)
            if (tab.alpha == 1f) {
                rectF2.top += drawViewport.width() / viewWidth * urlBarHeight
                // Keeps the border rect from inverting when the card is shorter than the header.
                rectF2.top = min(rectF2.bottom, rectF2.top)
            }

            paint.setColor(lineBgColor)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1f
            canvas.drawRect(rectF2, paint)

            drawViewport.set(rectF)
            drawTab(canvas, drawViewport, tab)
        }
        // computeScrollOffset steps the fling; its Y divided by SCROLL_SCALE becomes tab 0's
        // position and the stack follows, and postInvalidate keeps frames coming until the
        // scroller finishes.
        if (scroller!!.computeScrollOffset()) {
            setTabPosition(0, scroller!!.currY / SCROLL_SCALE)
            postInvalidate()
        }
    }

    /**
     * Grows the card rect by the shadow padding on every side, plus the corner radius at the
     * bottom, and draws the shadow there before the card covers its middle.
     */
    private fun drawShadow(canvas: Canvas, rectF: RectF) {
        rect.set(
            (rectF.left - shadowPaddingY).roundToInt(),
            (rectF.top - shadowPaddingX).roundToInt(),
            (rectF.right + shadowPaddingY).roundToInt(),
            (rectF.bottom + shadowPaddingX + cornerRadiusPx).roundToInt()
        )
        shadowDrawable!!.setBounds(rect)
        shadowDrawable!!.draw(canvas)
    }

    /**
     * Card moved by vertical drags, chosen in onDraw.
     */
    private var focusedTab: TabItem? = null

    /**
     * Scratch rects reused by onDraw, drawTab and isInCloseArea; their contents are only valid
     * within one call.
     */
    private lateinit var rectF: RectF
    private var shadowDrawable: Drawable? = null
    private var shadowPaddingX = 0
    private var shadowPaddingY = 0
    private var cornerRadiusPx = 0
    private var cornerRadius = 0
    private lateinit var rectF2: RectF
    private lateinit var drawViewport: RectF
    private lateinit var rect: Rect
    private var gradientBackground: GradientDrawable? = null
    private var defaultBitmapDrawable: Drawable? = null
    private var closeDrawable: Drawable? = null
    private var path: Path? = null
    private val paint = Paint()

    /**
     * Draws the header strip in a full-size space of viewWidth by urlBarHeight, then scales it
     * onto the card, so the dp sizes here are for a full-width header. A card 880 px wide in a 960
     * px view gets a header 880/960*urlBarHeight tall, and both scale factors are about 0.917, so
     * icon and text keep their shape.
     */
    private fun drawTab(canvas: Canvas, rectFPort: RectF, tab: TabItem) {
        rectF2.set(rectFPort)
        rectF2.bottom = rectFPort.width() / viewWidth * urlBarHeight + rectFPort.top
        rectF.set(0f, 0f, viewWidth.toFloat(), urlBarHeight.toFloat())

        canvas.save()
        canvas.translate(rectF2.left, rectF2.top)
        canvas.scale(rectF2.width() / rectF.width(), rectF2.height() / rectF.height())

        rect.left = Math.round(rectF.left)
        rect.top = Math.round(rectF.top)
        rect.right = Math.round(rectF.right)
        rect.bottom = Math.round(rectF.bottom)

        gradientBackground!!.setBounds(rect)
        // Header, icon, close button and title all fade with tab.alpha, so they vanish as a card
        // reaches full screen.
        gradientBackground!!.alpha = Math.round(tab.alpha * 255f)
        gradientBackground!!.draw(canvas)

        var bitmapImage = (defaultBitmapDrawable as BitmapDrawable).bitmap
        var pendingImage = tab.pendingBitmap


        // A recycled pendingBitmap cannot be drawn, so the default drawable's bitmap is used
        // instead; that drawable must be a BitmapDrawable or the cast above throws.
        if (pendingImage != null && pendingImage.isRecycled) {
            pendingImage = null
        }

        if (pendingImage != null) {
            bitmapImage = pendingImage
        }


        // The icon is a 17 dp square, 13 dp from the left and centred vertically in the header.
        val targetSize = ScreenUtils.dpToPx(getContext(), 17f)
        rect.left = Math.round(rectF.left + ScreenUtils.dpToPx(getContext(), 13f))
        rect.top = Math.round((rectF.height() - targetSize) / 2 + rectF.top)
        rect.right = (rect.left + targetSize)
        rect.bottom = (rect.top + targetSize)

        val paint2 = Paint()
        paint2.alpha = Math.round(tab.alpha * 255f)
        canvas.drawBitmap(bitmapImage, null, rect, paint2)

        // The close button is a 26 dp square, 8 dp from the right edge, centred vertically.
        val closeSize = ScreenUtils.dpToPx(getContext(), 26f)
        rect.top = ((rectF.height() - closeSize) / 2 + rectF.top).roundToInt()
        rect.right = (rectF.right - ScreenUtils.dpToPx(getContext(), 8f)).roundToInt()
        rect.left = (rect.right - closeSize)
        rect.bottom = (rect.top + closeSize)

        closeDrawable!!.setBounds(rect)
        closeDrawable!!.alpha = (tab.alpha * 255f).roundToInt()
        closeDrawable!!.draw(canvas)
        // Alpha is put back so the drawable is opaque at its next use.
        closeDrawable!!.alpha = 255

        paint.setColor(getTitleColor(tab.isHighlighted))
        paint.alpha = Math.round(tab.alpha * 255f)
        paint.style = Paint.Style.FILL

        var contentDescription = tab.title

        // Titles wider than the room between titleStartX and titleEndX are cut to the characters
        // breakText says fit, minus three, plus "..."; if 20 characters fit, 17 are kept. A fit of
        // 3 or fewer leaves the title as it was.
        val textWidth = paint.measureText(tab.title)
        val maxTextWidth = rectF.width() - titleStartX - titleEndX

        if (textWidth > maxTextWidth) {
            val charCount = paint.breakText(
                tab.title, 0,
                tab.title.length,
                true, maxTextWidth, null
            )
            if (charCount > 3) {
                contentDescription = tab.title.substring(0, charCount - 3) + "..."
            }
        }
        // The shortened title is written back to the tab, so it stays truncated and later draws
        // measure the shorter text.
        tab.title = contentDescription

        val metrics = paint.fontMetrics
        // Offsetting by half of top plus bottom puts the middle of the glyphs on the header's
        // centre line.
        val textOffsetY = -(metrics.top + metrics.bottom) / 2

        canvas.drawText(
            tab.title,
            (titleStartX + rectF.left), (rectF.centerY() + textOffsetY), paint
        )

        canvas.restore()
    }

    private val lineBgColor: Int
        get() = Color.parseColor("#1a000000")

    private var titleStartX = 0
    private var titleEndX = 0

    private fun getTitleColor(isActive: Boolean): Int {
        return Color.parseColor("#222222")
    }

    private var locked = false


    /**
     * Routes one gesture: the first move past touch slop fixes it as a vertical stack drag or a
     * horizontal card swipe, and a gesture that never leaves the slop is handled as a tap on
     * release. Everything is ignored while an animation holds locked or there are no tabs.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (locked) return false
        if (tabs!!.size == 0) {
            return false
        }

        ensureVelocityTracker()
        // Every event is fed to the tracker so release can read the fling velocity.
        mVelocityTracker!!.addMovement(event)

        var deltaDown: Int
        var deltaMove: Int

        when (event.getActionMasked()) {
            MotionEvent.ACTION_DOWN -> {
                resetVelocityTracker()
                mActivePointerId = event.getPointerId(event.actionIndex)
                lastTouchY = event.getY(event.actionIndex)
                lastTouchX = event.getX(event.actionIndex)
                downX = lastTouchX
                downY = lastTouchY
                // A new touch catches a running fling so the stack stops under the finger.
                abortScroll()
            }

            // A second finger takes over the drag, and the down point moves to it, so slop is
            // measured from there.
            MotionEvent.ACTION_POINTER_DOWN -> {
                mActivePointerId = event.getPointerId(event.actionIndex)
                lastTouchY = event.getY(event.actionIndex)
                lastTouchX = event.getX(event.actionIndex)
                downX = lastTouchX
                downY = lastTouchY
            }

            MotionEvent.ACTION_POINTER_UP -> {
                if (event.getPointerId(event.actionIndex) == mActivePointerId) {
                    // Choose a different active pointer and adjust accordingly.
                    val newIndex = if (event.actionIndex == 0) 1 else 0
                    lastTouchY = event.getY(newIndex)
                    lastTouchX = event.getX(newIndex)
                    mActivePointerId = event.getPointerId(newIndex)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                var y: Float
                var x: Float
                if (event.findPointerIndex(mActivePointerId) < 0) {
                    y = event.y
                    x = event.x
                } else {
                    y = event.getY(event.findPointerIndex(mActivePointerId))
                    x = event.getX(event.findPointerIndex(mActivePointerId))
                }

                // Direction is decided once per gesture from the total distance since the down
                // point; vertical wins when both axes pass slop in the same event.
                if (scrollDirection == null) {
                    deltaDown = ((downY - y).toInt())
                    deltaMove = ((downX - x).toInt())
                    if (abs(deltaDown) > mTouchSlop) {
                        scrollDirection = ScrollDirection.vertical
                    } else if (abs(deltaMove) > mTouchSlop && scrollState == 0) {
                        onActiveTab = findTabAt(x, y)
                        if (onActiveTab >= 0) {
                            scrollDirection = ScrollDirection.horizontal
                            setFullViewPort(tabs!!.get(onActiveTab))
                            tabs!!.get(onActiveTab).swipeOffset = 0f
                            if (onActiveTab > 0) {
                                setFullViewPort(tabs!!.get(onActiveTab - 1))
                            }
                        }
                    }
                }
                // From here deltas are per event, positive when the finger moves up or left.
                deltaDown = (lastTouchY - y).toInt()
                deltaMove = ((lastTouchX - x).toInt())
                if (scrollDirection == ScrollDirection.vertical) {
                    if (focusedTab != null) {
                        if (tabs!!.indexOf(focusedTab) == 0) {
                            if (focusedTab!!.rectF.top > fullTopEdge && deltaDown < 0) {
                                deltaDown *= (1f - clamp((focusedTab!!.rectF.top - fullTopEdge) / fullTopOffset)).toInt()
                            }
                        }
                        if (tabs!!.indexOf(focusedTab) == tabs!!.size - 1
                            && focusedTab!!.rectF.top < fullBottomEdge && deltaDown > 0
                        ) {
                            deltaDown *=
                                (1f - clamp((fullBottomEdge - focusedTab!!.rectF.top) / gapOffset)).toInt()
                        }

                        // The drag moves the focused card's top by the delta scaled by
                        // applyAccelerate(position*2): a card at 0.5 or more follows 1:1, one at
                        // 0.25 moves 0.5^3.2 ≈ 0.11 px per pixel. The new top is turned back into
                        // a position by accelInterpolator, and setTabPosition moves the whole
                        // stack.
                        val potentialYOffset =
                            focusedTab!!.rectF.top - applyAccelerate(focusedTab!!.position * 2) * deltaDown
                        val newLogicalPosition =
                            accelInterpolator!!.getInterpolation(clamp((potentialYOffset - topMargin) / scrollRange))

                        setTabPosition(tabs!!.indexOf(focusedTab), newLogicalPosition)
                        invalidate()
                    }
                } else if (scrollDirection == ScrollDirection.horizontal) {
                    // swipeOffset grows as the finger moves right; it stays a drawing offset until
                    // release decides the card's fate.
                    tabs!!.get(onActiveTab).swipeOffset -= deltaMove.toFloat()
                    invalidate()
                }
                lastTouchY = y
                lastTouchX = x
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Velocity in pixels per second, capped at the maximum fling velocity.
                mVelocityTracker!!.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())

                if (scrollDirection == ScrollDirection.vertical) {
                    deltaDown = mVelocityTracker!!.yVelocity.toInt()
                    // Positive Y velocity means the finger moved down; that direction gets
                    // openDamping as its overscroll allowance.
                    val finalDamping = if (deltaDown > 0) openDamping else closeDamping
                    flingTabs(deltaDown, finalDamping)
                } else if (scrollDirection == ScrollDirection.horizontal) {
                    deltaDown = mVelocityTracker!!.xVelocity.toInt()
                    val currentTab = tabs!!.get(onActiveTab)
                    // A card is dismissed only when its sideways speed exceeds three times the
                    // minimum fling velocity and it has moved; otherwise it slides back, however
                    // far it was dragged.
                    if (abs(deltaDown) > minFlingVelocity * 3
                        && currentTab.swipeOffset != 0f
                    ) {
                        snapToTab(true)
                    } else {
                        snapToTab(false)
                    }
                } else {
                    // No direction was fixed, so this is a tap: a tap on a card's close square
                    // dismisses it by the same path as a swipe, and any other tap on a card is
                    // reported through onTabClicked after this event returns.
                    deltaDown = findTabAt(event.x, event.y)
                    if (deltaDown >= 0) {
                        if (isInCloseArea(deltaDown, event.x, event.y)) {
                            onActiveTab = deltaDown
                            setFullViewPort(tabs!!.get(onActiveTab))
                            if (onActiveTab > 0) {
                                setFullViewPort(tabs!!.get(onActiveTab - 1))
                            }
                            snapToTab(true)
                        } else {
                            val localPos = deltaDown
                            post(object : Runnable {
                                override fun run() {
                                    if (tabActionListener != null) tabActionListener!!.onTabClicked(
                                        localPos
                                    )
                                }
                            })
                        }
                    }
                }
                // The tracker goes back to the pool after each gesture; ensureVelocityTracker
                // makes a new one on the next event.
                recycleVelocityTracker()
                scrollDirection = null
                onActiveTab = -1
            }
        }
        // The view is clickable, so the base class returns true and the rest of the gesture keeps
        // arriving here.
        return super.onTouchEvent(event)
    }

    /**
     * Null until slop is passed in the current gesture, then fixed until release.
     */
    private var scrollDirection: ScrollDirection? = null


    private var positionInterpolator: AccelerateInterpolator? = null

    private var accelInterpolator: AccelerateInterpolator? = null

    private var smoothInterpolator: AccelerateDecelerateInterpolator? = null

    /**
     * Snaps the view to the currently active tab.
     * If [onActiveTab] is valid, this animates the active tab
     * either off-screen or back to its resting position.
     * 
     * @param shouldDismiss true to animate-dismiss, false to restore
     */
    private fun snapToTab(shouldDismiss: Boolean) {
        if (onActiveTab < 0 || onActiveTab >= tabs!!.size || locked) {
            return
        }

        abortScroll()
        val activeItem = tabs!!.get(onActiveTab)

        if (shouldDismiss) {
            // The card slides the rest of the view width in the direction it was already moving,
            // in time proportional to the distance: with 240 px of a 960 px width done, 720 px
            // remain and the slide lasts round(0.75*250) = 188 ms. An offset of exactly 0 slides
            // right.
            val remaining =
                max(0f, viewWidth - abs(activeItem.swipeOffset))
            val previousOffset = activeItem.swipeOffset
            val restoreDuration =
                Math.round(remaining / viewWidth * 250).toLong()
            val restoreAnimator = ValueAnimator.ofFloat(0f, 1f)
            restoreAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val progress = animation.animatedValue as Float
                    if (previousOffset < 0) {
                        activeItem.swipeOffset = previousOffset - remaining * progress
                    } else {
                        activeItem.swipeOffset = previousOffset + remaining * progress
                    }
                    invalidate()
                }
            })
            restoreAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    locked = true
                }

                // Removes the card, rebuilds the bounds for the new count and unlocks before
                // calling animateRestack, which does nothing while locked.
                override fun onAnimationEnd(animation: Animator) {
                    val removedIndex = tabs!!.indexOf(activeItem)
                    tabs!!.remove(activeItem)

                    updateTabLayout()
                    locked = false

                    // shift is the distance each tab must travel: tab 0 returns inside [minScroll,
                    // maxScroll], and each later tab lands overlapRatio below where its
                    // predecessor will end. With tab 0 at 0.1 inside the bounds and tab 1 at 0.6,
                    // tab 1's shift is 0.1 + 0 + 0.26 - 0.6 = -0.24.
                    if (tabs!!.size > 0) {
                        if (scrollState == 1) {
                            tabs!!.get(0).shift = maxScroll - tabs!!.get(0).position
                        } else if (scrollState == -1) {
                            tabs!!.get(0).shift = minScroll - tabs!!.get(0).position
                        } else {
                            tabs!!.get(0).shift = 0f
                        }
                        for (x in 1..<tabs!!.size) {
                            val currentTab = tabs!!.get(x)
                            val previousTab = tabs!!.get(x - 1)
                            currentTab.shift =
                                previousTab.position + previousTab.shift + overlapRatio - currentTab.position
                        }
                        animateRestack()
                    }

                    // The host hears of the removal after the animation frame ends; removedIndex
                    // is the card's index before it was removed.
                    post(object : Runnable {
                        override fun run() {
                            if (tabActionListener != null) {
                                if (tabs!!.size == 0) {
                                    tabActionListener!!.onTabsCleared()
                                } else tabActionListener!!.onTabRemoved(removedIndex)
                            }
                        }
                    })
                }
            })
            restoreAnimator.setDuration(restoreDuration)
            restoreAnimator.start()
        } else {
            // Slide back: the offset is scaled by the decelerate curve of a value running from 1
            // to 0, reaching 0 after SNAP_DURATION_MS.
            val originalOffset = activeItem.swipeOffset
            val fadeAnimator = ValueAnimator.ofFloat(1f, 0f)
            fadeAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val factor = decelerateInterpolator!!.getInterpolation(
                        (animation.animatedValue as Float)
                    )
                    activeItem.swipeOffset = originalOffset * factor
                    invalidate()
                }
            })
            fadeAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    locked = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Re-laying the stack from tab 0 restores the half viewports that the swipe
                    // replaced with full ones.
                    setTabPosition(0, tabs!!.get(0).position)
                    invalidate()
                    locked = false
                }
            })
            fadeAnimator.setDuration(SNAP_DURATION_MS.toLong())
            fadeAnimator.start()
        }
    }

    /**
     * Re-stacks all shifted tabs after a removal animation.
     * Each tab smoothly transitions to its correct stacked position.
     */
    private fun animateRestack() {
        if (locked) return

        // Each tab's starting position is saved so every frame computes from a fixed base instead
        // of compounding.
        for (tab in tabs!!) {
            tab.basePosition = tab.position
        }

        val restackAnimator = ValueAnimator.ofFloat(0f, 1f)
        restackAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = decelerateInterpolator!!.getInterpolation(
                    (animation.animatedValue as Float)
                )

                for (x in tabs!!.indices) {
                    val currentTab = tabs!!.get(x)
                    if (currentTab.shift == 0f) continue

                    currentTab.position = (currentTab.basePosition + currentTab.shift * value)

                    // A card that the next card no longer covers within overlapRatio shows its
                    // full slice; otherwise it is cropped to the gap.
                    if (x == tabs!!.size - 1 || tabs!!.get(x + 1).position > currentTab.position + overlapRatio) {
                        setFullViewPort(currentTab)
                    } else {
                        setHalfViewPort(currentTab)
                    }
                }
                invalidate()
            }
        })

        restackAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                locked = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (tabs!!.size > 0) {
                    // Positions are re-derived from tab 0 through spacing at the end, so the stack
                    // follows setTabPosition's rule again.
                    setTabPosition(0, tabs!!.get(0).position)
                    invalidate()
                }
                locked = false
            }
        })
        restackAnimator.setDuration(RESTACK_DURATION_MS.toLong())
        restackAnimator.start()
    }

    /**
     * Animates the opening or closing of a tab with position and alpha transitions.
     * 
     * @param pos Tab index
     * @param isClosing true to close, false to open
     */
    private fun animateTabToggle(pos: Int, isClosing: Boolean) {
        // Ignored while locked or for an out-of-range index; a running fling is stopped so it
        // cannot move the stack during the animation.
        if (locked || pos < 0 || pos >= tabs!!.size) return
        abortScroll()

        val toggleAnimator: ValueAnimator

        // When closing, the card is first placed in the stack, at 0.32 if it is the first of more
        // than two tabs and otherwise at 0.63 limited to the scroll bounds, and the value runs
        // from 0 to 1; otherwise it runs from 1 to 0, starting where the card already is.
        if (isClosing) {
            if (tabs!!.size > 2 && pos == 0) {
                setTabPosition(pos, 0.32f)
            } else {
                setTabPosition(
                    pos, min(maxScroll, max(minScroll, 0.63f))
                )
            }
            toggleAnimator = ValueAnimator.ofFloat(0f, 1f)
        } else {
            toggleAnimator = ValueAnimator.ofFloat(1f, 0f)
        }

        val localPos = pos
        val item = tabs!!.get(pos)
        // startRect is the card's stacked rect, copied before the first frame changes it.
        val startRect = RectF(item.rectF)

        toggleAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            public override fun onAnimationUpdate(animation: ValueAnimator) {
                val localValue = decelerateInterpolator!!.getInterpolation(
                    animation.animatedValue as Float
                )

                val currentItem = tabs!!.get(localPos)

                currentItem.alpha = localValue

                // At value 1 the card sits at startRect with alpha 1; at 0 it starts at the
                // top-left, spans the full width and reaches viewHeight with alpha 0. In between,
                // left and top scale toward 0 and the bottom moves linearly toward viewHeight.
                currentItem.rectF.left = startRect.left * localValue
                currentItem.rectF.top = startRect.top * localValue
                currentItem.rectF.right = (viewWidth - currentItem.rectF.left)
                currentItem.rectF.bottom =
                    (viewHeight - startRect.bottom) * (1f - localValue) + startRect.bottom

                // The bitmap slice takes the card's aspect ratio; if that needs more rows than
                // sourceRect has, the slice stops at sourceRect's bottom and the card is shortened
                // to match.
                currentItem.viewPortRect.bottom = Math.round(
                    currentItem.viewPortRect.right * currentItem.rectF.height()
                            / currentItem.rectF.width()
                ) + currentItem.viewPortRect.top

                if (currentItem.viewPortRect.bottom > currentItem.sourceRect.bottom) {
                    currentItem.viewPortRect.bottom = currentItem.sourceRect.bottom
                    currentItem.rectF.bottom =
                        currentItem.viewPortRect.height().toFloat() / currentItem.viewPortRect.width() *
                                currentItem.rectF.width() + currentItem.rectF.top
                }

                // Top and bottom are turned back into positions with the inverse curve, so
                // neighbours can be placed through spacing as in setTabPosition.
                val pPos = accelInterpolator!!.getInterpolation(
                    clamp((currentItem.rectF.top - topMargin) / scrollRange)
                )
                val nPos = accelInterpolator!!.getInterpolation(
                    clamp((currentItem.rectF.bottom - topMargin) / scrollRange)
                )
                currentItem.position = pPos
                currentItem.spacing = nPos - pPos

                // A non-closing run starts at exactly 1, so on its first frame the previous card's
                // spacing is set to reach this card and the gap between them is kept.
                if (localValue == 1f && localPos - 1 >= 0 && !isClosing) {
                    tabs!!.get(localPos - 1).spacing =
                        currentItem.position - tabs!!.get(localPos - 1).position
                }

                // Later cards hang off this one and earlier cards are placed above it, the same
                // propagation that setTabPosition uses.
                for (x in localPos + 1..<tabs!!.size) {
                    tabs!!.get(x).position =
                        tabs!!.get(x - 1).position + tabs!!.get(x - 1).spacing
                    updateTabViewPort(tabs!!.get(x))
                }

                var x = localPos - 1
                while (x >= 0) {
                    tabs!!.get(x).position =
                        tabs!!.get(x + 1).position - tabs!!.get(x).spacing
                    updateTabViewPort(tabs!!.get(x))
                    x--
                }

                invalidate()
                if (tabActionListener != null) tabActionListener!!.onAnimationProgress(localValue)
            }
        })

        // locked is held for the whole animation; onTabSettled is posted after the unlock, so the
        // host can act on the view again.
        toggleAnimator.addListener(object : AnimatorListenerAdapter() {
            public override fun onAnimationStart(animation: Animator) {
                locked = true
                if (tabActionListener != null) tabActionListener!!.onSelectionStart(isClosing)
            }

            public override fun onAnimationEnd(animation: Animator) {
                locked = false
                post(object : Runnable {
                    public override fun run() {
                        if (tabActionListener != null) tabActionListener!!.onTabSettled(isClosing)
                    }
                })
            }
        })

        toggleAnimator.setDuration(OPEN_CLOSE_DURATION_MS.toLong())
        toggleAnimator.start()
    }

    /**
     * Appends a card at position 1, the bottom of the range, sets the old last card's spacing to
     * reach it so the backward pass in setTabPosition leaves that card in place, then runs the 1
     * to 0 toggle on it. Does nothing while locked.
     */
    private fun insertTab(tabItem: TabItem) {
        if (locked) return

        tabItem.spacing = overlapRatio
        tabItem.alpha = 1f
        tabItem.position = 1f

        var lastItem: TabItem? = null
        if (tabs!!.size > 0) {
            lastItem = tabs!!.get(tabs!!.size - 1)
        }
        tabs!!.add(tabItem)
        if (lastItem != null) {
            lastItem.spacing = tabItem.position - lastItem.position
        }
        updateTabLayout()
        setTabPosition(tabs!!.indexOf(tabItem), tabItem.position)
        animateTabToggle(tabs!!.indexOf(tabItem), false)
    }

    /**
     * Shows the tallest slice the card allows: it starts at sourceRect.top, is the bitmap's width
     * wide, and ends at the lower of bitmap height minus sourceRect.top and width/tabScale plus
     * sourceRect.top. The card's top comes from its position, and its height keeps the slice's
     * aspect ratio across the width between the side margins.
     */
    private fun setFullViewPort(tab: TabItem) {
        val rTop = tab.sourceRect.top
        val left = tab.bitmap!!.width
        val right = Math.round(tab.bitmap!!.width / tabScale + rTop)
        val bottom = min(tab.bitmap!!.height - rTop, right)

        tab.viewPortRect.set(0, rTop, left, bottom)

        val vLeft = leftMargin.toFloat()
        val vTop = topMargin + scrollRange * applyAccelerate(tab.position)
        val vRight = (viewWidth - vLeft)
        val vBottom = tab.viewPortRect.height().toFloat() / tab.viewPortRect.width() * (vRight - vLeft) + vTop
        tab.rectF.set(vLeft, vTop, vRight, vBottom)
    }

    /**
     * Crops the card to the band between its own position and position + spacing, where the next
     * card starts, never with negative height. The bitmap slice takes the band's aspect ratio, and
     * if that is taller than setFullViewPort's limit, both slice and card are cut back to that
     * limit.
     */
    private fun setHalfViewPort(tab: TabItem) {
        val vLeft = leftMargin.toFloat()
        val vTop = topMargin + scrollRange * applyAccelerate(tab.position)
        val vRight = (viewWidth - vLeft)
        val vBottom =
            max(
                (topMargin + Math.round(
                    scrollRange * applyAccelerate(
                        tab.position + tab.spacing
                    )
                )).toFloat(),
                vTop
            )

        tab.rectF.set(vLeft, vTop, vRight, vBottom)

        val rTop = tab.sourceRect.top
        val left = tab.bitmap!!.width
        val right = Math.round(left * tab.rectF.height() / tab.rectF.width()) + rTop
        tab.viewPortRect.set(0, rTop, left, right)

        val bottom = min(
            tab.bitmap!!.height - rTop, Math.round(tab.bitmap!!.width / tabScale + rTop)
        )
        if (tab.viewPortRect.bottom > bottom) {
            tab.viewPortRect.bottom = bottom
            tab.rectF.bottom =
                tab.viewPortRect.height().toFloat() / tab.viewPortRect.width() * tab.rectF.width() + tab.rectF.top
        }
    }

    /**
     * Maps a position to a screen fraction as clamp(input)^3.2, so positions outside 0..1 land at
     * the top or bottom edge; 0.5 gives about 0.109.
     */
    private fun applyAccelerate(input: Float): Float {
        return positionInterpolator!!.getInterpolation(clamp(input))
    }

    private fun clamp(value: Float): Float {
        return min(1.0f, max(0.0f, value))
    }

    /**
     * Returns the lowest index whose rect holds the point, ignoring swipeOffset, or -1.
     */
    private fun findTabAt(touchX: Float, touchY: Float): Int {
        for (i in tabs!!.indices) {
            if (tabs!!.get(i).rectF.contains(touchX, touchY)) {
                return i
            }
        }
        return -1
    }

    /**
     * The close target is a square at the card's top-right corner, as wide as the scaled header is
     * tall, cut off at the card's bottom.
     */
    private fun isInCloseArea(index: Int, touchX: Float, touchY: Float): Boolean {
        if (index < 0 || index >= tabs!!.size) {
            return false
        }

        val closeBtnHeight = tabs!!.get(index).rectF.width() / viewWidth * urlBarHeight
        rectF.set(tabs!!.get(index).rectF)
        rectF.left = rectF.right - closeBtnHeight
        rectF.bottom = rectF.top + closeBtnHeight
        rectF.bottom = min(rectF.bottom, tabs!!.get(index).rectF.bottom)
        return rectF.contains(touchX, touchY)
    }

    /**
     * Empties the list without relayout or redraw; does nothing while locked.
     */
    fun clearTabs() {
        if (locked) return
        tabs!!.clear()
    }

    /**
     * An empty list is ignored and the current tabs stay. New tabs get the default spacing and
     * full alpha, but their positions are not reset here; onSizeChanged lays the stack out from
     * tab 0's position.
     */
    fun setTabs(tabItems: List<TabItem>) {
        if (tabItems.size == 0) return
        tabs!!.clear()
        tabs!!.addAll(tabItems)
        for (tabItem in tabs!!) {
            tabItem.spacing = overlapRatio
            tabItem.alpha = 1f
        }
        updateTabLayout()
    }

    fun selectTab(pos: Int) {
        animateTabToggle(pos, true)
    }

    fun addTab(tabItem: TabItem) {
        tabItem.spacing = overlapRatio
        insertTab(tabItem)
    }

    /** Puts tabItem before every other card. */
    fun prependTab(tabItem: TabItem) {
        // No animation runs, and the tabs' positions are not recomputed here.
        tabItem.spacing = overlapRatio
        tabItem.alpha = 1f
        tabs!!.add(0, tabItem)
        updateTabLayout()
    }

    /**
     * Returns null for an index outside the list.
     */
    fun getTab(position: Int): TabItem? {
        if (position < 0 || position >= tabs!!.size) {
            return null
        }
        return tabs!!.get(position)
    }

    /**
     * Recomputes the card's rects for its current position, only when the list contains it by
     * equals.
     */
    fun updateTabIfPresent(tabItem: TabItem) {
        if (!tabs!!.contains(tabItem)) {
            return
        }
        updateTabViewPort(tabItem)
    }

    /**
     * Gives every replaceable tab the same bitmap and source range; a tab's old bitmap is recycled
     * first when the tab has no loaded bitmap and the old one differs from the new. A null or
     * recycled bitmap, or a null range, is ignored.
     */
    fun setPendingBitmaps(bitmap: Bitmap?, bitmapRange: Rect?) {
        if (bitmap == null || bitmap.isRecycled || bitmapRange == null) return
        for (tab in tabs!!) {
            if (tab.isReplaceable) {
                if (!tab.isBitmapSet && tab.bitmap != bitmap) tab.bitmap!!.recycle()
                tab.bitmap = bitmap
                tab.setBitmapRange(bitmapRange)
                updateTabViewPort(tab)
            }
        }
        postInvalidate()
    }

    /**
     * Updates the first tab with this key and returns true; returns false for an empty key, a null
     * or recycled bitmap, a null range or no match. A non-replaceable tab without a loaded bitmap
     * has its previous, different bitmap recycled unless it is already recycled.
     */
    fun updateTabBitmap(tabKey: String, bitmap: Bitmap?, pendingBitmap: Bitmap?, bitmapRange: Rect?): Boolean {
        if (bitmap == null || bitmap.isRecycled || bitmapRange == null) return false
        if (TextUtils.isEmpty(tabKey)) return false
        for (tab in tabs!!) {
            if (tabKey == tab.tabKey) {
                if (!tab.isReplaceable && !tab.isBitmapSet && tab.bitmap != bitmap) {
                    if (!tab.bitmap!!.isRecycled) tab.bitmap!!.recycle()
                }
                tab.bitmap = bitmap
                tab.pendingBitmap = pendingBitmap
                tab.setBitmapRange(bitmapRange)
                updateTabViewPort(tab)
                postInvalidate()
                return true
            }
        }
        return false
    }

    /**
     * Runs the 1 to 0 toggle from animateTabToggle on the card; nothing here takes it out of the
     * list.
     */
    fun removeTabAt(pos: Int) {
        animateTabToggle(pos, false)
    }

    /**
     * Slides every card right by the full width over CLEAR_ANIMATION_DURATION_MS, then empties the
     * list and posts onTabsCleared. Ignored while locked or with no tabs.
     */
    fun clearAllTabsAnimated() {
        if (locked || tabs!!.size == 0) return
        abortScroll()

        val clearAnimator = ValueAnimator.ofFloat(0f, 1f)
        clearAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            public override fun onAnimationUpdate(animation: ValueAnimator) {
                val localValue = animation.animatedValue as Float
                for (tab in tabs!!) {
                    tab.swipeOffset = (viewWidth * localValue)
                }
                invalidate()
            }
        })

        clearAnimator.addListener(object : AnimatorListenerAdapter() {
            public override fun onAnimationStart(animation: Animator) {
                locked = true
            }

            public override fun onAnimationEnd(animation: Animator) {
                tabs!!.clear()
                updateTabLayout()
                locked = false
                post(object : Runnable {
                    public override fun run() {
                        if (tabActionListener != null) tabActionListener!!.onTabsCleared()
                    }
                })
            }
        })
        clearAnimator.setDuration(CLEAR_ANIMATION_DURATION_MS.toLong())
        clearAnimator.start()
    }


    /**
     * Places one tab and spreads the change: each later tab sits at the previous tab's position
     * plus that tab's spacing, each earlier tab at the next tab's position minus its own spacing.
     * With spacing 0.26, putting tab 1 at 0.5 moves tab 2 to 0.76 and tab 0 to 0.24. Out-of-range
     * indices are ignored.
     */
    private fun setTabPosition(index: Int, newPosition: Float) {
        if (index >= tabs!!.size || index < 0) return
        val item = tabs!!.get(index)
        item.position = newPosition
        updateTabViewPort(item)
        for (x in index + 1..<tabs!!.size) {
            tabs!!.get(x).position =
                tabs!!.get(x - 1).position + tabs!!.get(x - 1).spacing
            updateTabViewPort(tabs!!.get(x))
        }
        for (x in index - 1 downTo 0) {
            tabs!!.get(x).position =
                tabs!!.get(x + 1).position - tabs!!.get(x).spacing
            updateTabViewPort(tabs!!.get(x))
        }
    }

    /**
     * The last card is never covered, so it shows its full slice; every other card is cropped to
     * the band above the next card. indexOf makes this linear in the tab count.
     */
    private fun updateTabViewPort(tab: TabItem) {
        if (tabs!!.indexOf(tab) == tabs!!.size - 1) {
            setFullViewPort(tab)
        } else {
            setHalfViewPort(tab)
        }
    }

    /**
     * Derives all pixel layout from the size: 960 by 1600 gives topMargin 100, scrollRange 1500
     * and leftMargin 40. It then rebuilds the bounds and, unless an animation is running, re-lays
     * the stack from tab 0.
     */
    public override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)

        viewWidth = newWidth
        viewHeight = newHeight
        topMargin = Math.round(viewHeight / 16f)
        scrollRange = viewHeight - topMargin
        leftMargin = Math.round(viewWidth / 24f)
        tabSpacingX = Math.round(viewWidth / 7.5f) - leftMargin
        tabScale = viewWidth / (viewHeight - bottomMenuHeight).toFloat()

        updateTabLayout()

        if (tabs!!.size > 0 && !locked) {
            setTabPosition(0, tabs!!.get(0).position)
        }
    }

    private var decelerateInterpolator: DecelerateInterpolator? = null
    private var defaultInterpolator: AccelerateInterpolator? = null

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    /**
     * Defaults below are replaced in init with values from ViewConfiguration and the screen
     * density.
     */
    private var scroller: OverScroller? = null
    private var maxFlingVelocity = 3000
    private var minFlingVelocity = 3000
    private var SCROLL_SCALE: Float = 5000f

    // Runs after all property initializers so that init() is not overwritten by them.
    init {
        isClickable = true
        isLongClickable = true
        init()
    }

    /**
     * Called on ACTION_DOWN so samples from an earlier gesture cannot skew the velocity.
     */
    private fun resetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        } else {
            mVelocityTracker!!.clear()
        }
    }

    private fun ensureVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
    }

    private fun recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker!!.recycle()
            mVelocityTracker = null
        }
    }

    /**
     * Per-card state. position is a place in the stack, mapped to pixels through applyAccelerate,
     * and spacing is the gap to the next card in the same units. rectF is the card's unswiped
     * screen rect and viewPortRect the bitmap slice shown in it, bounded by sourceRect;
     * swipeOffset is a horizontal drawing shift in pixels, and basePosition and shift carry
     * animateRestack's start and travel.
     */
    class TabItem {
        var alpha: Float = 0f
        var spacing: Float = 0f
        var position: Float = 0f
        var swipeOffset: Float = 0f
        var basePosition: Float = 0f
        var shift: Float = 0f
        var isLoadRequested: Boolean = false
        var isReplaceable = true

        var bitmap: Bitmap? = null

        val rectF: RectF = RectF()

        /**
         * Set only by setLoadedBitmap, which also clears isLoadRequested.
         */
        var isBitmapSet = false
            private set
        var pendingBitmap: Bitmap? = null
        var title: String = ""
        var isHighlighted: Boolean = false
        var tabKey: String = ""

        val viewPortRect: Rect = Rect()

        val sourceRect = Rect()

        fun setLoadedBitmap(bitmap: Bitmap) {
            this.bitmap = bitmap
            this.isBitmapSet = true
            this.isLoadRequested = false
        }

        fun setBitmapRange(bitmapRange: Rect) {
            sourceRect.set(bitmapRange)
        }

    }

    private enum class ScrollDirection {
        horizontal,
        vertical
    }

    /**
     * Animation lengths in milliseconds.
     */
    companion object {
        private const val SNAP_DURATION_MS = 300
        private const val RESTACK_DURATION_MS = 300
        private const val OPEN_CLOSE_DURATION_MS = 350
        private const val CLEAR_ANIMATION_DURATION_MS = 250
    }
}
