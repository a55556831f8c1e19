/*
 * Lays out adapter-supplied cell views in a grid of columns and rows, split into horizontal pages
 * that scroll vertically, and lets the user long-press a cell and drag it to a new slot or onto
 * another cell. onMeasure works out the cell size, the column count and the page count. onLayout
 * and onScrollChanged then call updateCells, which attaches, reuses or recycles holders so that
 * only the cells near the viewport stay attached. Touches pass through interceptTouch and
 * handleTouch, which pick a touch state (0 none, 1 drag, 2 horizontal paging, 3 vertical scroll)
 * and then scroll, fling through the Scroller, or retarget the drag; the newPositions and
 * oldPositions maps record the temporary reordering until release. When dragOverlay holds a nested
 * DragGridView, this grid offsets events into the overlay's coordinates, centres it, dims behind
 * it and draws its drag bitmap.
 */
package zentetro.norvitix.video.downloader.home.gridsite

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Scroller
import us.zaltemex.common.utils.ThreadUtils
import zentetro.norvitix.video.dao.gen.FrequentVisit
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.logging.Logger
import zentetro.norvitix.video.logging.BitmapDecoder
import zentetro.norvitix.video.logging.ScreenUtils
import kotlin.properties.Delegates

class DragGridView : ViewGroup, View.OnClickListener, View.OnLongClickListener {

    /**
     * Setting 0 stores 1; negative values are kept, and onMeasure treats any value of 0 or less as
     * "use defaultCellHeight".
     */
    var userCellHeight: Int = -1
        set(value) {
            field = if (value == 0) {
                1
            } else {
                value
            }
        }
    /**
     * Setting 0 stores 1; a value of 0 or less makes onMeasure derive the width from
     * cellMaxColumnCount, and a positive value fixes the width and derives the column count
     * instead.
     */
    var userCellWidth: Int = -1
        set(value) {
            field = if (value == 0) {
                1
            } else {
                value
            }
        }
    /**
     * Clamped to at least 1, so onMeasure can divide the usable width by it without a zero
     * divisor; it applies only when the cell width is derived.
     */
    var userCellMinWidth: Int = 0
        set(value) {
            field = Math.max(1, value)
        }
    /**
     * Clamped to at least 1; it is the column count used when no fixed cell width is set, before
     * userCellMinWidth may lower it.
     */
    var cellMaxColumnCount: Int = 4
        set(value) {
            field = Math.max(1, value)
        }
    /**
     * Rows per page; updateLayoutMetrics divides the total row count by it to get the page count,
     * and a value of 100 or more skips the bottomExtra calculation.
     */
    var allowMaxRow: Int
        get() = rowCount
        set(value) {
            rowCount = value
        }
    internal var mTotalHeight: Int
        get() = totalHeight
        set(value) {
            totalHeight = value
        }
    /**
     * Height of the cell rows on one page (rows times the cell pitch), recomputed on every
     * measure; it is read-only from outside.
     */
    var cellsTotalHeight = 0
        private set
    /**
     * Added above the header and the cells; userPaddingBottom competes with bottomExtra, and the
     * larger of the two is reserved below the cells.
     */
    var userPaddingTop = 0
    var userPaddingBottom = 0
    var userLeftRightPadding = 0
    var topCellMarginTop = 0
    var bottomCellMarginBottom = 0
    var folderInflaterId = -1
    /**
     * Allows the content to be pulled past either vertical end at a third of the finger distance
     * and springs it back on release; it also allows a vertical scroll gesture when the content
     * fits.
     */
    var enableVerticalDropOver = false
    /**
     * Height of the shadow view that updateBottomBarShadow adds to the Activity content; 0 means
     * no shadow view is ever created.
     */
    var bottomBarHeight = 0
    /**
     * headerView, topShadowView and bottomView are added as children in setAdapter, measured at
     * their fixed heights, and translated by the scroll offset so they stay put on screen.
     */
    var headerView: View? = null
    var headerViewHeight = 0
    var topShadowView: View? = null
    var topShadowViewHeight = 0
    var bottomView: View? = null
    var bottomViewHeight = 0

    /**
     * Receives the new scrollY after every scroll change, including those made by flings and
     * auto-scroll.
     */
    var scrollCallBack: ((Int) -> Unit)? = null

    /**
     * Run on an ACTION_UP whose gesture began inside the content area and never entered a touch
     * state.
     */
    var clickEffectiveArea: (() -> Unit)? = null

    companion object

    /**
     * Latest pointer position in view coordinates, without the scroll offset; the drag bitmap and
     * auto-scroll read these.
     */
    private var touchX = 0f
    private var touchY = 0f

    /**
     * When positive, caps the width the outer grid gives this grid when measuring it as an
     * overlay.
     */
    private var maxWidth = 0

    /**
     * Non-null while the overlay close animation runs; during that time touches are not forwarded
     * to the overlay and cancelDragImpl returns at once.
     */
    private var dragAnimator: AnimatorSet? = null
    /**
     * Multiplier from 0 to 1 applied to the alpha of shadowColor for the dim behind the overlay
     * and for the bottom bar shadow.
     */
    private var dragAlpha = 0f

    /**
     * One-shot hook; onLayout invokes it after the next layout and then clears it.
     */
    private var layoutCallback: ((View) -> Unit)? = null

    private var bottomBarShadow: View? = null

    /**
     * Snapshot of the lifted cell, drawn under the finger while the real view is hidden; setState
     * recycles it when leaving the drag.
     */
    private var dragBitmap: Bitmap? = null
    /**
     * Data of the dragged cell; resetDragStateInternal looks it up again with indexOf to recover
     * dragIndex after the data changes.
     */
    private var dragItem: Any? = null

    /**
     * Set at the start of performPendingLayout and cleared in resetDragStateInternal, so a call
     * made while the reset runs is ignored.
     */
    private var pendingLayout = false
    /**
     * True when handleTouch saw ACTION_DOWN itself; it decides whether super.onTouchEvent takes
     * part and whether a synthetic cancel is sent once a gesture starts.
     */
    private var longPressed = false

    /**
     * Item count captured by resetPositions; checkAdapterChanged compares it against the live
     * count before measure, layout and scroll handling.
     */
    private var adapterItemCount = 0

    /**
     * Nested grid shown above the cells; while set, clicks and long clicks are ignored, touches go
     * to it first, and a dim is drawn behind it.
     */
    private var dragOverlay: DragGridView? = null

    /**
     * Outer grid when this grid is an overlay; it switches off custom interception, caps the
     * measured height at maxTotalHeight, and leaves bitmap drawing to the outer grid.
     */
    private var parentGrid: DragGridView? = null

    /**
     * Data and outer-grid index of the cell the overlay was opened from; performPendingLayout and
     * cancelDragImpl check whether that cell is still at that index.
     */
    private var folderInfo: FolderInfo? = null

    /**
     * Height cap applied while parentGrid is set; the outer grid fills it in from
     * computeMaxHeight.
     */
    private var maxTotalHeight = 0

    /**
     * Half the spacing between neighbouring cells: each cell has the gap on both sides, so the
     * horizontal pitch is cellWidth + 2 * horizontalGap, and verticalGap plays the same role for
     * rows.
     */
    private var horizontalGap = 0
    private var verticalGap = 0
    /**
     * 0 is no gesture, 1 dragging a cell, 2 horizontal paging, 3 vertical scrolling;
     * lastTouchState keeps the state that was active before the last return to 0.
     */
    private var touchState = 0
    private var lastTouchState = 0
    /**
     * Where the current gesture began; a gesture is only chosen if this point lies inside
     * isPointInContent.
     */
    private var touchDownY = 0f
    private var touchDownX = 0f
    private var touchActive = false
    /**
     * Blank space below the rows when a top-level grid is taller than its content; it counts as
     * bottom padding when larger than userPaddingBottom.
     */
    private var bottomExtra = 0

    /**
     * Pages are laid side by side, each one view width wide; pageCount is at least 1 and curPage
     * stays within 0 to pageCount - 1.
     */
    private var pageCount = 0
    private var curPage = 0
    /**
     * True while drag auto-scroll should continue; computeScroll calls autoScrollOnDrag again each
     * time the Scroller goes idle.
     */
    private var pendingDragScroll = false

    private var mVelocityTracker: VelocityTracker? = null

    /**
     * ARGB base colour for the dim and the bar shadow; only its alpha byte is scaled by dragAlpha.
     */
    private var shadowColor = context.resources.getColor(R.color.g13_d)
    private var cellHeight = -1
    private var cellWidth = -1
    private val defaultCellHeight: Int = ScreenUtils.dpToPx(context, 50.0f)
    private var columnCount = 4
    private var rowCount = 2
    private val scroller: Scroller = Scroller(context)
    private val mTouchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private val maxFlingVelocity: Int = ViewConfiguration.get(context).scaledMaximumFlingVelocity
    /**
     * Scrollable content height; 1500 serves only until the first measure replaces it.
     */
    private var totalHeight = 1500
    /**
     * Adapter index of the lifted cell, or -1; mergeIndex is the slot whose cell accepted a
     * drop-on, and hoverIndex is the slot the lifted cell would land in.
     */
    private var dragIndex = -1
    private var mergeIndex = -1
    /**
     * Finger position minus the centre of the lifted cell at long-press, so the bitmap keeps the
     * same offset from the finger.
     */
    private val dragOffset = Point()
    private var hoverIndex = -1
    /**
     * Grid-wide drag state, mirrored onto each holder through getHolderState and setState.
     */
    private var state: DragState = DragState.NormalState
    private val interpolator = AccelerateInterpolator()

    /**
     * During a drag, newPositions[index] is the slot an item has been shifted to (-1 when unmoved)
     * and oldPositions[slot] is the item now shown there; for example, after dragging 1 onto slot
     * 3, newPositions[2]=1, newPositions[3]=2 and oldPositions[3]=1.
     */
    private val newPositions = ArrayList<Int>()
    private val oldPositions = ArrayList<Int>()

    /**
     * Attached holders keyed by adapter index; SparseArray keeps keys ascending, which the merge
     * walk in updateCells relies on. recycledHolders holds detached holders waiting to be reused.
     */
    private val viewHolders = SparseArray<DragViewHolder>()
    private val recycledHolders = ArrayList<DragViewHolder>()

    /**
     * Must be set through setAdapter before the first measure, layout, scroll or touch; reading it
     * earlier throws IllegalStateException.
     */
    private var mAdapter: DragGridAdapter<*> by Delegates.notNull()

    /**
     * Reused by dispatchDraw every frame so no rectangles are allocated while drawing.
     */
    private val clipRect: Rect = Rect()
    private val dimRect: Rect = Rect()
    private val tmpRect: Rect = Rect()
    /**
     * Width of the strip at the left and right page edges where a dragged cell turns the page.
     */
    private val edgeThreshold: Int
    /**
     * Largest scroll step, in pixels, that a single autoScrollOnDrag call makes.
     */
    private var slideDistance = 0

    init {
        // Turns on drawing for this ViewGroup, keeps one pointer stream for the gesture logic, and
        // turns off child clipping so that translated or animating cells are not cut at their own
        // bounds; drawChild applies dimRect instead.
        setWillNotDraw(false)
        setMotionEventSplittingEnabled(false)
        setClipToPadding(false)
        edgeThreshold = ScreenUtils.dpToPx(context, 16.0f)
        userLeftRightPadding = ScreenUtils.dpToPx(context, 16.0f)
        slideDistance = ScreenUtils.dpToPx(context, 10.0f)
        setClipChildren(false)
    }

    /**
     * NormalState is plain browsing, IdleState is edit mode with nothing lifted, and SelectedState
     * means one cell is lifted and hidden while its bitmap follows the finger.
     */
    sealed class DragState {
        object NormalState : DragState()
        object IdleState : DragState()
        object SelectedState : DragState()
    }

    /**
     * onClick asks the adapter which action a cell's click maps to.
     */
    sealed class ClickAction {
        object OpenAction : ClickAction()
        object EditAction : ClickAction()
    }

    /**
     * Pairs the outer-grid item with its index so later code can tell whether the cell at that
     * index still holds the same data.
     */
    private data class FolderInfo(private var info: FrequentVisit?, private var index: Int) {
        fun getInfo(): FrequentVisit? = info

        fun getIndex(): Int = index
    }

    /**
     * Wraps a cell's root view and stores itself as a tag under this resource key, so onClick and
     * onLongClick can get back from the view to its holder.
     */
    abstract class DragViewHolder(private val root: View) {
        private var index: Int = -1
        private var holderState: DragState = DragState.NormalState

        init {
            this.root.setTag(R.integer.mtrl_badge_max_character_count, this)
        }

        val itemView: View
            get() = this.root

        /**
         * -1 while the holder sits in the recycled list; otherwise the adapter index it is bound
         * to.
         */
        fun getIndex(): Int = this.index

        fun setIndex(value: Int) {
            this.index = value
        }

        open fun getState(): DragState = holderState

        /**
         * INVISIBLE keeps the view's layout slot but hides it, because the drag bitmap is drawn in
         * its place.
         */
        open fun setState(value: DragState) {
            holderState = value
            if (value == DragState.SelectedState) {
                this.root.visibility = View.INVISIBLE
            } else {
                this.root.visibility = View.VISIBLE
            }
        }

        abstract fun getItemData(): FrequentVisit?
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, set: AttributeSet?) : super(context, set)

    /**
     * Adds the header, top shadow and bottom views as children, resets the position maps to the
     * new item count and requests a layout; cell views are created later by updateCells.
     */
    fun setAdapter(adapter: DragGridAdapter<*>) {
        mAdapter = adapter
        headerView?.let {
            this.addView(it)
        }
        topShadowView?.let {
            this.addView(it)
        }
        bottomView?.let {
            this.addView(it)
        }
        resetPositions()
        requestLayout()
    }

    /**
     * Restores the identity mapping and records the item count; for 3 items newPositions becomes
     * [-1,-1,-1] and oldPositions becomes [0,1,2].
     */
    private fun resetPositions() {
        newPositions.clear()
        oldPositions.clear()
        adapterItemCount = mAdapter.getItemCount()
        for (position in 0 until adapterItemCount) {
            newPositions.add(-1)
            oldPositions.add(position)
        }
    }

    /**
     * Reuses the oldest recycled holder if any, otherwise asks the adapter for a new one; either
     * way updateCells binds it afterwards.
     */
    private fun obtainHolder(adapter: DragGridAdapter<*>, index: Int): DragViewHolder {
        val holder: DragViewHolder
        if (recycledHolders.size > 0) {
            holder = recycledHolders.removeAt(0)
        } else {
            holder = adapter.getItem(index)
        }
        return holder
    }

    /**
     * Detaches the view and clears its index and translation, so a reused holder starts at its
     * home slot; a holder already in the list is only logged, not added twice.
     */
    private fun recycleHolder(holder: DragViewHolder) {
        removeView(holder.itemView)
        holder.setIndex(-1)
        holder.itemView.setTranslationY(0f)
        holder.itemView.setTranslationX(0f)
        if (!recycledHolders.contains(holder)) {
            recycledHolders.add(holder)
        } else {
            Logger.e("DragGridView", "recycler has contains holder")
        }
    }

    /**
     * Throws if the adapter's count differs from the snapshot taken by resetPositions, because
     * every index-keyed map here assumes that count.
     */
    private fun checkAdapterChanged() {
        if (this.adapterItemCount != mAdapter.getItemCount()) {
            throw IllegalStateException("The content of the adapter has changed but DragGridView did not receive a notification. Make sure the content of your adapter is not modified from a background thread, but only from the UI thread. Make sure your adapter calls notifyDataChange() when its content changes. [in DragGridView(" + getId() + ", " + this.javaClass.toString() + ") with Adapter(" + mAdapter.javaClass.toString() + ")]")
        }
    }

    /**
     * Rebuilds viewHolders to match the indexes from computeVisibleIndexes with a merge walk over
     * both ascending key lists: old keys below the current index are recycled, an equal key is
     * reused, and a greater key stops the walk. With old keys {3,4,5,6} and new {5,6,7,8}, 3 and 4
     * are recycled, 5 and 6 reused, and 7 and 8 obtained.
     */
    private fun updateCells(force: Boolean = false) {
        val list = ArrayList<Int>()
        val changed = computeVisibleIndexes(list)
        if (!changed && !force) {
            return
        }
        // The old mapping is copied because viewHolders is refilled while the copy is still being
        // walked.
        val array = viewHolders.clone()
        viewHolders.clear()
        var j = 0
        for (index in list) {
            var holderFromOld: DragViewHolder? = null
            val size = array.size()
            while (j < size) {
                val keyAt = array.keyAt(j)
                val value = array.valueAt(j)
                if (keyAt > index) {
                    break
                }
                j++
                if (keyAt == index) {
                    holderFromOld = value
                    break
                }
                recycleHolder(value)
            }
            val holder: DragViewHolder = holderFromOld ?: obtainHolder(mAdapter, index)
            // New holders are always bound; reused ones are rebound only when the adapter's
            // isDraggable accepts them.
            if (holderFromOld == null || mAdapter.isDraggable(holder)) {
                bindAdapterHolder(mAdapter, holder, index)
            }
            // A view attached outside a layout pass, for example during a scroll, gets measured
            // and placed at its home slot right away so it draws correctly before the next layout.
            if (holderFromOld == null) {
                // Cells are inserted at the front of the child list in index order, so the header
                // and bottom views added earlier stay after them and draw on top.
                addView(holder.itemView, viewHolders.size())
                holder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        cellWidth,
                        MeasureSpec.EXACTLY
                    ), View.MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY)
                )
                val point = getCellPosition(index, getCellTopPadding())
                holder.itemView.layout(
                    point.x, point.y,
                    point.x + cellWidth, point.y + cellHeight
                )
            }
            // Translation is reapplied from newPositions only for new holders or forced rebuilds,
            // so reused holders keep any displacement animation already running.
            if (force || holderFromOld == null) {
                holder.itemView.animate().cancel()
                updateHolderTranslation(holder)
            }
            viewHolders.put(index, holder)
        }
        // Old holders past the last visible index were never reached by the walk and are recycled
        // here.
        val remaining = array.size()
        while (j < remaining) {
            recycleHolder(array.valueAt(j))
            j++
        }
    }

    /**
     * Offsets the view from its home slot to the slot newPositions assigns; with 4 columns, index
     * 1 moved to slot 2 is shifted right by one horizontal pitch, and an unmoved cell has its
     * translation cleared.
     */
    private fun updateHolderTranslation(holder: DragViewHolder) {
        val target = newPositions.get(holder.getIndex())
        if (target != -1 && holder.getIndex() != target) {
            val point = getCellPosition(holder.getIndex(), getCellTopPadding())
            val targetPoint = getCellPosition(target, getCellTopPadding())
            holder.itemView.setTranslationX((targetPoint.x - point.x).toFloat())
            holder.itemView.setTranslationY((targetPoint.y - point.y).toFloat())
        } else {
            holder.itemView.setTranslationX(0f)
            holder.itemView.setTranslationY(0f)
        }
    }

    /**
     * Viewport in scrolled content coordinates, less the side padding, the header and top padding,
     * and the bottom padding and bottom view.
     */
    private fun getCellVisibilityRect(): Rect {
        val l_r = Rect(0, 0, getWidth(), getHeight())
        l_r.offset(getScrollX(), getScrollY())
        l_r.left += this.userLeftRightPadding
        l_r.top += getCellDrawTop()
        l_r.right -= this.userLeftRightPadding
        l_r.bottom -= getCellDrawBottom()
        return l_r
    }

    /**
     * True only when the whole cell lies inside the viewport; partly hidden cells and out-of-range
     * indexes count as not visible.
     */
    private fun isCellVisible(index: Int): Boolean {
        if (index in 0..(mAdapter.getItemCount() - 1)) {
            val point = getCellPosition(index, getCellTopPadding())
            val l_r = Rect(point.x, point.y, point.x + this.cellWidth, point.y + this.cellHeight)
            return getCellVisibilityRect().contains(l_r)
        } else {
            return false
        }
    }

    /**
     * How far into the current page the scroll has moved, limited to the given rect; with width
     * 1080, scrollX 1300 and rect 16..1064, the offset 220 gives 204. It needs a non-zero width.
     */
    private fun getPageOffsetInRect(rect: Rect): Int {
        val offset = getScrollX() % getWidth()
        return if (offset > rect.right) {
            rect.width()
        } else if (offset > rect.left) {
            offset - rect.left
        } else {
            0
        }
    }

    /**
     * Scroll distance past topCellMarginTop; while the margin is still showing, the first row is
     * treated as row 0.
     */
    private fun getCellScrollY(): Int {
        return if (getScrollY() > this.topCellMarginTop) {
            getScrollY() - this.topCellMarginTop
        } else {
            0
        }
    }

    // Fills the list with the indexes of the cells that are on screen (plus one before and one after)
    // and tells whether they differ from the holders currently attached.
    private fun computeVisibleIndexes(list: ArrayList<Int>): Boolean {
        // Before the view has a size no indexes are listed, and reporting a change makes
        // updateCells detach every holder.
        if (getWidth() == 0 || getHeight() == 0) {
            return true
        }
        val l_r = getCellVisibilityRect()
        l_r.offset(-getScrollX(), -getScrollY())
        // First row that can be on screen, taking the scroll distance in whole row pitches.
        val firstRow = getCellScrollY() / (cellHeight + (verticalGap * 2))
        // Number of column pitches the page is scrolled by; a value of columnCount or more means
        // the current page has fully passed and the next page starts at column 0.
        val pageOffset = getPageOffsetInRect(l_r).toFloat() / (cellWidth + (horizontalGap * 2))
        var page = getPageAt(getScrollX()) + if (pageOffset >= this.columnCount) 1 else 0
        val firstColumn = if (pageOffset >= this.columnCount) 0 else pageOffset.toInt()
        // Row just past the bottom of the viewport, rounded up so a partly shown row is included.
        val rowLimit = Math.ceil(((getCellScrollY() + l_r.height()).toDouble() / (cellHeight + (verticalGap * 2)))).toInt()
        val columns = this.columnCount
        // Columns to list: those of the current page plus the columns of the next page that the
        // partial horizontal scroll reveals.
        var columnLimit = columns + if (pageOffset >= columns) 0 else Math.ceil(pageOffset.toDouble()).toInt()
        list.clear()
        var row = firstRow
        var startColumn = firstColumn
        var column = firstColumn
        var changed = false
        while (true) {
            // Index from page, row and column; with 4 columns and 2 rows, page 1, row 0, column 1
            // gives 1 + 8 = 9.
            val index = row * this.columnCount + column + this.columnCount * page * this.rowCount
            if (index >= mAdapter.getItemCount()) {
                break
            }
            // The cell just before the first visible one is also kept attached so it is ready when
            // it scrolls in.
            if (list.size == 0 && index > 0) {
                val previous = index - 1
                list.add(previous)
                if (!changed && (viewHolders.size() < list.size || previous != viewHolders.keyAt(list.size - 1))) {
                    changed = true
                }
            }
            list.add(index)
            if (!changed && (viewHolders.size() < list.size || index != viewHolders.keyAt(list.size - 1))) {
                changed = true
            }
            column++
            if (column < this.columnCount && column < columnLimit) {
                continue
            }
            row++
            if (row < this.rowCount && row < rowLimit) {
                column = startColumn
                continue
            }
            // Once the rows of a page are done, the walk continues on the next page only with the
            // columns still left in columnLimit.
            page++
            if (page >= this.pageCount) {
                break
            }
            if (columnLimit - this.columnCount <= 0) {
                break
            }
            columnLimit -= this.columnCount
            row = firstRow
            startColumn = 0
            column = 0
        }
        // One cell after the last visible one is also kept, when it exists.
        if (list.size > 0) {
            if (list.last() < mAdapter.getItemCount() - 1) {
                list.add(list.last() + 1)
                if (!changed && (viewHolders.size() < list.size || list.last() != viewHolders.keyAt(list.size - 1))) {
                    changed = true
                }
            }
        }
        // If every key matched but fewer indexes are wanted than are attached, the extras must
        // still be recycled.
        if (!changed && viewHolders.size() != list.size) {
            return true
        }
        return changed
    }

    /**
     * Besides binding the data, gives the holder its index and the state implied by the grid
     * state, and sends its clicks and long clicks to this grid.
     */
    private fun bindAdapterHolder(adapter: DragGridAdapter<*>, holder: DragViewHolder, index: Int) {
        adapter.bindItem(holder, index)
        holder.setIndex(index)
        holder.setState(getHolderState(index))
        holder.itemView.setOnClickListener(this)
        holder.itemView.setOnLongClickListener(this)
    }

    /**
     * Re-derives the drag state after the data changed; if the overlay's source cell is no longer
     * at its recorded index, the overlay closes without animation, and the overlay itself is
     * refreshed next. It does nothing before the grid has a size.
     */
    fun performPendingLayout() {
        if (!pendingLayout && getWidth() != 0 && getHeight() != 0) {
            pendingLayout = true
            resetDragStateInternal()
            val overlay = dragOverlay
            if (overlay != null) {
                val info = overlay.folderInfo!!
                if (mAdapter.indexOf(info.getInfo()) != info.getIndex()) {
                    cancelDragImpl(false)
                }
            }
            propagateLayout()
        }
    }

    fun propagateLayout() {
        dragOverlay?.performPendingLayout()
    }

    /**
     * Finds the dragged item's new index; if it is gone the grid falls back to IdleState, which
     * drops the bitmap and the item, otherwise hoverIndex is clamped to the last index. Then it
     * restores the identity maps and forces a rebuild that clears all translations.
     */
    private fun resetDragStateInternal() {
        pendingLayout = false
        val item = dragItem
        if (item != null) {
            dragIndex = mAdapter.indexOf(item)
            if (dragIndex < 0) {
                setState(DragState.IdleState)
            } else {
                hoverIndex = Math.min(hoverIndex, mAdapter.getItemCount() - 1)
            }
        }
        resetPositions()
        updateCells(true)
    }

    /**
     * The overlay's height cap depends on orientation, so it is recomputed and a new layout is
     * requested.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val overlay = dragOverlay
        if (overlay != null) {
            overlay.maxTotalHeight = computeMaxHeight(overlay)
            requestLayout()
        }
    }

    /**
     * Works out the cell width and column count. With width 1080 and 16px side padding, 1048px is
     * usable: 4 columns give 262px, and with a 300px minimum that becomes 3 columns with gap
     * round((1048-900)/6)=25. A fixed width of 200 gives 5 columns with gap round(48/10)=5.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        this.checkAdapterChanged()
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val cellWidthSetting = userCellWidth
        if (cellWidthSetting <= 0) {
            columnCount = cellMaxColumnCount
            cellWidth = ((widthSize - (userLeftRightPadding * 2)).toFloat() / columnCount).toInt()
            horizontalGap = 0
            val minWidth = userCellMinWidth
            if (cellWidth < minWidth) {
                cellWidth = minWidth
                val columns = Math.max(1, ((widthSize - (userLeftRightPadding * 2)).toFloat() / minWidth).toInt())
                columnCount = columns
                horizontalGap = Math.round(((widthSize - (userLeftRightPadding * 2)) - (this.cellWidth * columns)) / (columns * 2.0f))
            }
        } else {
            cellWidth = cellWidthSetting
            val columns = Math.max(1, ((widthSize - (userLeftRightPadding * 2)).toFloat() / cellWidthSetting).toInt())
            columnCount = columns
            horizontalGap = Math.round(((widthSize - (userLeftRightPadding * 2)) - (this.cellWidth * columns)) / (columns * 2.0f))
        }
        val cellHeightSetting = userCellHeight
        cellHeight = if (cellHeightSetting <= 0) {
            defaultCellHeight
        } else {
            cellHeightSetting
        }
        // AT_MOST uses the smaller of the offered height and the content height, UNSPECIFIED (0)
        // uses the larger, and EXACTLY keeps the offered height. Passing 0 to updateLayoutMetrics
        // leaves bottomExtra at 0 and sizes totalHeight from the content alone.
        if (heightMode == MeasureSpec.AT_MOST) {
            updateLayoutMetrics(widthSize, 0)
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Math.min(heightSize, if (parentGrid != null && totalHeight > maxTotalHeight) maxTotalHeight else totalHeight), MeasureSpec.EXACTLY))
        } else if (heightMode == 0) {
            updateLayoutMetrics(widthSize, 0)
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Math.max(heightSize, if (parentGrid != null && totalHeight > maxTotalHeight) maxTotalHeight else totalHeight), MeasureSpec.EXACTLY))
        } else {
            updateLayoutMetrics(widthSize, heightSize)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        // Attached cells are measured again because the cell size may have changed.
        val holderCount = viewHolders.size()
        for (position in 0 until holderCount) {
            viewHolders.valueAt(position).itemView.measure(View.MeasureSpec.makeMeasureSpec(this.cellWidth, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.cellHeight, MeasureSpec.EXACTLY))
        }
        // The overlay gets this grid's width, capped by its maxWidth, and at most this grid's
        // height.
        val overlay = dragOverlay
        if (overlay != null) {
            val overlayWidth = if (overlay.maxWidth > 0) Math.min(getWidth(), overlay.maxWidth) else getWidth()
            overlay.measure(MeasureSpec.makeMeasureSpec(overlayWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize,
                MeasureSpec.AT_MOST))
        }
        headerView?.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(headerViewHeight, MeasureSpec.EXACTLY))
        topShadowView?.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(topShadowViewHeight, MeasureSpec.EXACTLY))
        bottomView?.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(bottomViewHeight, MeasureSpec.EXACTLY))
    }

    /**
     * Cells are always placed at their home slots; any drag displacement lives in their
     * translation. A changed size forces updateCells to rebuild.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        checkAdapterChanged()
        updateCells(changed)
        val size = viewHolders.size()
        for (position in 0 until size) {
            val keyAt = viewHolders.keyAt(position)
            val point = getCellPosition(keyAt, getCellTopPadding())
            viewHolders.get(keyAt).itemView.layout(
                point.x, point.y,
                point.x + cellWidth, point.y + cellHeight
            )
        }
        val overlay = dragOverlay
        if (overlay != null) {
            val measuredWidth = overlay.getMeasuredWidth()
            val measuredHeight = overlay.getMeasuredHeight()
            // Centres the overlay in the visible area; the scroll offset is added because children
            // are positioned in content coordinates.
            val left = Math.round((getWidth() - measuredWidth) / 2f) + getScrollX()
            val top = Math.round((getHeight() - measuredHeight) / 2f) + getScrollY()
            overlay.layout(left, top, measuredWidth + left, measuredHeight + top)
        }
        // Header views are placed at the top and bottom of the unscrolled view; onScrollChanged
        // then shifts them by the scroll so they stay on screen.
        headerView?.layout(0, userPaddingTop, getWidth(), userPaddingTop + headerViewHeight)
        topShadowView?.layout(0, userPaddingTop + headerViewHeight, getWidth(), userPaddingTop + headerViewHeight + topShadowViewHeight)
        bottomView?.layout(0, b - t - bottomViewHeight, getWidth(), b - t)

        val callback = layoutCallback
        if (callback != null) {
            callback.invoke(this)
            layoutCallback = null
        }
    }

    /**
     * Jumps to the start of curPage and pulls scrollY back within range; with totalHeight 2000,
     * height 1500 and scrollY 700, y becomes 500.
     */
    private fun scrollToCurrentPage() {
        val x = curPage * getMeasuredWidth()
        val y = if (getScrollY() > Math.max(0, totalHeight - getMeasuredHeight())) Math.max(0, totalHeight - getMeasuredHeight()) else getScrollY()
        scrollTo(x, y)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Refreshes the attached cells for the new viewport and shifts the fixed views by the full
     * scroll offset so they do not move on screen.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        checkAdapterChanged()
        updateCells()
        val translationY = t.toFloat()
        val translationX = l.toFloat()
        headerView?.let {
            it.translationY = translationY
            it.translationX = translationX
        }
        topShadowView?.let {
            it.translationY = translationY
            it.translationX = translationX
        }
        bottomView?.let {
            it.translationY = translationY
            it.translationX = translationX
        }

        scrollCallBack?.invoke(getScrollY())
    }

    /**
     * Derives the row, height and page counts; 10 items in 4 columns give 3 rows, which with
     * rowCount 2 means 2 rows of height per page and ceil(3/2)=2 pages.
     */
    private fun updateLayoutMetrics(widthSize: Int, heightSize: Int) {
        val rows = Math.max(1, Math.ceil(mAdapter.getItemCount().toDouble() / columnCount).toInt())
        if (rowCount < 100) {
            val contentHeight = Math.round(((cellHeight + (verticalGap * 2)).toFloat() * Math.min(rows, rowCount))) + getCellTopPadding()
            // Only a top-level grid with a known height pads out the space below short content, so
            // its bottom area sits at the bottom of the view.
            bottomExtra = if (parentGrid == null && contentHeight < heightSize) {
                heightSize - contentHeight
            } else {
                0
            }
        }
        cellsTotalHeight = Math.round((cellHeight + (verticalGap * 2)).toFloat() * Math.min(rows, rowCount))
        val oldTotalHeight = totalHeight
        val fullHeight = cellsTotalHeight + getCellTopPadding() + getCellBottomPadding()
        // totalHeight is at least the offered height when one is known, so a short grid still
        // fills its view.
        totalHeight = if (fullHeight >= heightSize || heightSize == 0) {
            fullHeight
        } else {
            heightSize
        }
        val oldPage = curPage
        setPageCountAndIndex(Math.ceil((rows.toDouble() / rowCount)).toInt(), curPage)
        // Scroll is realigned only when the height, the page or the width changed, so an ordinary
        // measure does not disturb it.
        if (!(oldTotalHeight == totalHeight && oldPage == curPage && getWidth() == widthSize)) {
            scrollToCurrentPage()
        }
    }

    /**
     * Clamps the count to at least 1 and the index into range, and tells the adapter on the main
     * thread only when either value changes.
     */
    private fun setPageCountAndIndex(count: Int, index: Int) {
        val newCount = Math.max(1, count)
        val newIndex = Math.max(0, Math.min(newCount - 1, index))
        if (newCount != pageCount || newIndex != curPage) {
            pageCount = newCount
            curPage = newIndex
            ThreadUtils.runOnMainThread {
                mAdapter.onPageChanged(pageCount, curPage)
            }
        }
    }

    /**
     * A nested grid uses default interception because the outer grid already routes its events.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (parentGrid != null) {
            super.onInterceptTouchEvent(ev)
        } else {
            interceptTouch(ev)
        }
    }

    /**
     * While an overlay is open and not animating, the event is shifted into the overlay's
     * coordinates (dx = scrollX - overlay.left), handed to it, and shifted back so the caller sees
     * it unchanged.
     */
    private fun interceptTouch(event: MotionEvent): Boolean {
        val overlay = dragOverlay
        if (overlay != null && dragAnimator == null) {
            val dx = (getScrollX() - overlay.getLeft()).toFloat()
            val dy = (getScrollY() - overlay.getTop()).toFloat()
            event.offsetLocation(dx, dy)
            val intercepted = overlay.interceptTouch(event)
            event.offsetLocation(-dx, -dy)
            return intercepted
        }
        // Each intercepted event starts from a cleared tracker; handleTouch then adds movements to
        // it.
        resetVelocityTracker()
        val y = event.y
        val x = event.x
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                longPressed = false
                touchDownY = y
                touchY = y

                touchDownX = x
                touchX = x

                touchActive = true
                // A touch down during a running scroll or fling stops it and restores the previous
                // touch state, so interception returns true and the new touch continues that
                // gesture.
                setTouchState(if (!scroller.isFinished) lastTouchState else 0)
                if (!scroller.isFinished) {
                    scroller.abortAnimation()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // The gesture type is chosen once, by priority: drag if a cell is lifted, vertical
                // scroll past the slop if the content is taller than the view or overscroll is
                // allowed, otherwise horizontal paging past the slop when there is more than one
                // page.
                if (isPointInContent(touchDownX.toInt(), touchDownY.toInt())) {
                    val deltaY = touchDownY - y
                    val deltaX = touchDownX - x
                    val currentState = this.touchState
                    if (currentState == 0) {
                        val newState = if (dragIndex != -1) {
                            1
                        } else if (Math.abs(deltaY) >= mTouchSlop && (totalHeight > getHeight() || this.enableVerticalDropOver)) {
                            3
                        } else if (Math.abs(deltaX) < mTouchSlop || pageCount <= 1) {
                            currentState
                        } else {
                            2
                        }
                        setTouchState(newState)
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                (parentGrid ?: this).handleTouch(event)
                recycleVelocityTracker()
                pendingDragScroll = false
                setTouchState(0)
                touchActive = false
            }
        }
        // Once a gesture is chosen, this grid takes the events and asks ancestors not to
        // intercept.
        if (touchState != 0) {
            enableParentTouch(true)
            return true
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return handleTouch(event)
    }

    /**
     * Handles the gesture after it is chosen; while an overlay is open, events go to the overlay
     * first, in its coordinates.
     */
    private fun handleTouch(event: MotionEvent): Boolean {
        val overlay = dragOverlay
        if (overlay != null && dragAnimator == null) {
            val dx = (getScrollX() - overlay.getLeft()).toFloat()
            val dy = (getScrollY() - overlay.getTop()).toFloat()
            event.offsetLocation(dx, dy)
            val x = event.x
            val y = event.y
            // Moves of a gesture that began outside the overlay are consumed without being passed
            // on.
            val touch: Boolean = if (event.actionMasked == MotionEvent.ACTION_MOVE && overlay.isPointOutside(overlay.touchDownX.toInt(), overlay.touchDownY.toInt())) {
                true
            } else {
                overlay.handleTouch(event)
            }
            if ((event.actionMasked == MotionEvent.ACTION_CANCEL || event.actionMasked == MotionEvent.ACTION_UP) && overlay.isPointOutside(overlay.touchDownX.toInt(), overlay.touchDownY.toInt())) {
                cancelDrag()
            }
            event.offsetLocation(-dx, -dy)
            var returnOverlayResult = true
            // The overlay is dragging a cell; the outer grid tracks the pointer so it can take
            // over.
            if (overlay.touchState == 1) {
                this.touchY = event.y
                this.touchX = event.x
                if (event.actionMasked == MotionEvent.ACTION_MOVE && overlay.isPointOutside(x.toInt(), y.toInt())) {
                    // the item was dragged out of the folder: continue the drag in this grid
                    this.dragBitmap = overlay.dragBitmap
                    overlay.dragBitmap = null
                    this.touchState = 1
                    this.dragOffset.set(overlay.dragOffset.x, overlay.dragOffset.y)
                    // The overlay closes with animation; when it ends, the adapter maps the cell's
                    // index inside the folder to an index in this grid, and if this touch is still
                    // a drag that index becomes the lifted cell.
                    cancelDragImpl(onEnd = {
                        val info = overlay.folderInfo
                        if (info != null) {
                            val newIndex = mAdapter.getDragOffset(info.getIndex(), overlay.dragIndex)
                            resetDragStateInternal()
                            if (touchState != 1) {
                                if (state == DragState.SelectedState) {
                                    setState(DragState.IdleState)
                                }
                            } else {
                                dragIndex = newIndex
                                hoverIndex = newIndex
                                dragItem = overlay.dragItem
                                overlay.dragItem = null
                                viewHolders.get(newIndex)?.setState(DragState.SelectedState)
                            }
                        }
                    })
                    // The same event then falls through to this grid's own drag handling.
                    returnOverlayResult = false
                }
            }
            if (returnOverlayResult) {
                return touch
            }
        }
        // The tracker is created if missing but not cleared, so every event of the gesture counts
        // towards the fling velocity.
        this.resetVelocityTrackerForMove()
        this.mVelocityTracker?.addMovement(event)
        val y = event.y
        val x = event.x
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Marks that this grid got the down itself, which lets a release here trigger
                // super.onTouchEvent and clickEffectiveArea.
                longPressed = true
                touchDownY = y
                touchY = y

                touchDownX = x
                touchX = x

                touchActive = true
            }
            MotionEvent.ACTION_MOVE -> {
                val currentState = this.touchState
                if (currentState == 0) {
                    if (isPointInContent(touchDownX.toInt(), touchDownY.toInt())) {
                        val deltaY = touchDownY - y
                        val deltaX = touchDownX - x
                        setTouchState(
                            if (dragIndex != -1) {
                                1
                            } else if (Math.abs(deltaY) >= mTouchSlop && (totalHeight > getHeight() || this.enableVerticalDropOver)) {
                                3
                            } else if (Math.abs(deltaX) < mTouchSlop || pageCount <= 1) {
                                this.touchState
                            } else {
                                2
                            }
                        )
                    }
                } else if (dragIndex != -1) {
                    touchY = y
                    touchX = x
                    if (!pendingDragScroll) {
                        pendingDragScroll = autoScrollOnDrag()
                    }
                    updateDragTarget()
                    val item = dragItem
                    if (item != null) {
                        mAdapter.onTouchEvent(item, event)
                    }
                } else {
                    // Vertical scroll is clamped to the content; near an end, overscroll moves a
                    // third of the finger distance. From scrollY 10 with dy -60, the clamp gives
                    // -10 and overscroll gives -20.
                    if (currentState == 3) {
                        val dy = Math.round(touchY - y)
                        scrollBy(0, if (getScrollY() + dy < 0) {
                            if (enableVerticalDropOver) {
                                dy / 3
                            } else {
                                0 - getScrollY()
                            }
                        } else {
                            if (getScrollY() + dy > totalHeight - getHeight()) {
                                if (enableVerticalDropOver) {
                                    dy / 3
                                } else {
                                    totalHeight - getHeight() - getScrollY()
                                }
                            } else {
                                dy
                            }
                        })
                    } else if (currentState == 2) {
                        var dx = Math.round(touchX - x)
                        dx = if (getScrollX() + dx < 0) {
                            0 - getScrollX()
                        } else if (getScrollX() + dx > Math.max(0, pageCount - 1) * getWidth()) {
                            Math.max(0, pageCount - 1) * getWidth() - getScrollX()
                        } else {
                            dx
                        }
                        scrollBy(dx, 0)
                    }
                    touchY = y
                    touchX = x
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Releasing a drag leaves the lifted state, then either commits through
                // mergeOrFinish or puts the cell back at its home slot.
                if (dragIndex != -1) {
                    val item = dragItem
                    setState(DragState.IdleState)
                    val holder = viewHolders.get(dragIndex)
                    if (hoverIndex != -1) {
                        mergeOrFinish()
                    } else if (holder != null) {
                        val point = getCellPosition(dragIndex, getCellTopPadding())
                        holder.itemView.layout(point.x, point.y, point.x + cellWidth, point.y + cellHeight)
                    }
                    holder?.itemView?.animate()?.cancel()
                    if (item != null) {
                        mAdapter.onTouchEvent(item, event)
                    }
                } else {
                    when (this.touchState) {
                        3 -> {
                            // The fling velocity is the finger velocity in pixels per second,
                            // clamped to the maximum and negated because content scrolls opposite
                            // to the finger.
                            mVelocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                            val velocity = this.mVelocityTracker?.yVelocity?.toInt() ?: 0
                            flingVertical(-Math.min(maxFlingVelocity, Math.max(-maxFlingVelocity, velocity)))
                        }
                        2 -> {
                            mVelocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                            val velocity = this.mVelocityTracker?.xVelocity?.toInt() ?: 0
                            flingHorizontal(-Math.min(maxFlingVelocity, Math.max(-maxFlingVelocity, velocity)))
                        }
                    }
                }
                recycleVelocityTracker()
                pendingDragScroll = false
                setTouchState(0)
                touchActive = false
            }
        }
        // When a gesture first takes over, the grid's own super handling gets a synthetic
        // ACTION_CANCEL so a pending press is dropped, then the real action is restored.
        if (touchState != 0) {
            if (longPressed) {
                longPressed = false
                val action = event.action
                event.action = MotionEvent.ACTION_CANCEL
                super.onTouchEvent(event)
                event.action = action
            }
            enableParentTouch(true)
            return true
        }
        if (longPressed && event.actionMasked == MotionEvent.ACTION_UP && isPointInContent(touchDownX.toInt(), touchDownY.toInt())) {
            // process event when ACTION_UP was invoked
            clickEffectiveArea?.invoke()
        }
        // Consumes the event if super handles it, if this is a nested grid, or if it is a down
        // inside the content area, which keeps the rest of the gesture coming here.
        return longPressed && super.onTouchEvent(event) || parentGrid != null || event.actionMasked == MotionEvent.ACTION_DOWN && isPointInContent(touchDownX.toInt(), touchDownY.toInt())
    }

    private fun resetVelocityTracker() {
        val tracker = mVelocityTracker
        if (tracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        } else {
            tracker.clear()
        }
    }

    private fun resetVelocityTrackerForMove() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
    }

    /**
     * Returns the tracker to the pool once the gesture ends; the next event obtains a fresh one.
     */
    private fun recycleVelocityTracker() {
        val tracker = mVelocityTracker
        if (tracker != null) {
            tracker.recycle()
            mVelocityTracker = null
        }
    }

    /**
     * getLocalVisibleRect reports in scrolled coordinates, so the scroll is removed to compare
     * against event coordinates.
     */
    private fun isPointOutside(x: Int, y: Int): Boolean {
        val l_r = Rect()
        getLocalVisibleRect(l_r)
        l_r.offset(-getScrollX(), -getScrollY())
        return !l_r.contains(x, y)
    }

    /**
     * Visible area without the top padding and the reserved bottom, so touches on those strips
     * start no gesture.
     */
    private fun isPointInContent(x: Int, y: Int): Boolean {
        val l_r = Rect()
        getLocalVisibleRect(l_r)
        l_r.offset(-getScrollX(), -getScrollY())
        l_r.top += this.userPaddingTop
        l_r.bottom -= Math.max(this.userPaddingBottom, this.bottomExtra)
        return l_r.contains(x, y)
    }

    private fun enableParentTouch(disallow: Boolean) {
        parent?.requestDisallowInterceptTouchEvent(disallow)
    }

    /**
     * Applies the Scroller's position with clamping: a vertical overshoot is cut only when the
     * target is also out of range, which lets an in-range fling pass through, and horizontal
     * positions stay within the pages.
     */
    override fun computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            var currX = this.scroller.currX
            var currY = this.scroller.currY
            if (currY > totalHeight - getHeight() && this.scroller.finalY > totalHeight - getHeight()) {
                this.scroller.abortAnimation()
                currY = totalHeight - getHeight()
            } else if (currY < 0 && this.scroller.finalY < 0) {
                this.scroller.abortAnimation()
                currY = 0
            }
            if (currX < 0) {
                this.scroller.abortAnimation()
                currX = 0
            } else if (currX > (this.pageCount - 1) * getWidth()) {
                this.scroller.abortAnimation()
                currX = (this.pageCount - 1) * getWidth()
            }
            if (currY != getScrollY()) {
                awakenScrollBars()
            }
            scrollTo(currX, currY)
            postInvalidate()
        } else {
            // When the Scroller is idle, a pending drag auto-scroll takes another step, and a
            // page-aligned scroll updates curPage; for example scrollX 2160 at width 1080 gives
            // page 2.
            if (pendingDragScroll) {
                pendingDragScroll = autoScrollOnDrag()
                updateDragTarget()
            }
            if (getScrollX() % getWidth() == 0) {
                setPageCountAndIndex(this.pageCount, getScrollX() / getWidth())
            }
        }
    }

    override fun computeVerticalScrollRange(): Int {
        return this.totalHeight
    }

    override fun computeHorizontalScrollRange(): Int {
        return this.pageCount * getWidth()
    }

    /**
     * Clip boundary for the cell area; getCellTopPadding adds topCellMarginTop to it for cell
     * positions.
     */
    private fun getCellDrawTop(): Int {
        return this.userPaddingTop + this.headerViewHeight
    }

    private fun getCellDrawBottom(): Int {
        return Math.max(this.userPaddingBottom, this.bottomExtra) + this.bottomViewHeight
    }

    private fun getCellTopPadding(): Int {
        return this.userPaddingTop + this.headerViewHeight + this.topCellMarginTop
    }

    private fun getCellBottomPadding(): Int {
        return Math.max(this.userPaddingBottom, this.bottomExtra) + this.bottomViewHeight + this.bottomCellMarginBottom
    }

    /**
     * Scrolls while a dragged cell is within one cell height of the top or bottom; the step grows
     * with depth under AccelerateInterpolator (t²). With cellHeight 150 and top padding 50, touchY
     * 150 gives ratio 50/150, so about 0.11 of slideDistance. Otherwise it tries a page turn at
     * the side edges; true asks computeScroll to call again.
     */
    private fun autoScrollOnDrag(): Boolean {
        var scrolled = false
        if (this.touchY < (this.cellHeight + getCellTopPadding()).toFloat() && getScrollY() > 0) {
            val distance = ((this.cellHeight + getCellTopPadding()) - this.touchY)
            val cellHeight = this.cellHeight
            val ratio = (if (distance < cellHeight) ((cellHeight + getCellTopPadding()) - this.touchY) else cellHeight.toFloat()) / this.cellHeight
            val dy = -Math.round(this.interpolator.getInterpolation(Math.min(1.0f, Math.max(0.0f, ratio))) * this.slideDistance)
            scrollBy(0, if (getScrollY() + dy < 0) -getScrollY() else dy)
            scrolled = true
        } else if (this.touchY > (getHeight() - this.cellHeight).toFloat() && getScrollY() < this.totalHeight - getHeight()) {
            val touchY = this.touchY
            val height = getHeight()
            val cellHeight = this.cellHeight
            val ratio = (if (touchY - (height - cellHeight) < cellHeight) (this.touchY - (getHeight() - this.cellHeight)) else cellHeight.toFloat()) / this.cellHeight
            val dy = Math.round(this.interpolator.getInterpolation(ratio) * slideDistance)
            scrollBy(0, if (getScrollY() + dy > totalHeight - getHeight()) totalHeight - getHeight() - getScrollY() else dy)
            scrolled = true
        } else if (scrollNextIfAtEdge(Math.round(this.touchX + getScrollX())) || scrollPrevIfAtEdge(Math.round(this.touchX + getScrollX()))) {
            scrolled = true
        }
        return scrolled
    }

    /**
     * x is in content coordinates; it pages forward one width over 600ms when x is within
     * edgeThreshold of the right side of a page that is not the last.
     */
    private fun scrollNextIfAtEdge(x: Int): Boolean {
        val scrolled: Boolean
        val page = x / getWidth()
        val offset = x % getWidth()
        if (page < this.pageCount - 1 && offset > getWidth() - this.edgeThreshold) {
            this.scroller.startScroll(getScrollX(), getScrollY(), getWidth(), 0, 600)
            scrolled = true
        } else {
            scrolled = false
        }
        return scrolled
    }

    /**
     * Pages back one width when x is within edgeThreshold of the left side of any page after the
     * first.
     */
    private fun scrollPrevIfAtEdge(x: Int): Boolean {
        val scrolled: Boolean
        val page = x / getWidth()
        val offset = x % getWidth()
        if (page <= 0 || offset >= this.edgeThreshold) {
            scrolled = false
        } else {
            this.scroller.startScroll(getScrollX(), getScrollY(), -getWidth(), 0, 600)
            scrolled = true
        }
        return scrolled
    }

    /**
     * Two checks per move: near the edge between cells, getMergeIndexAt picks the slot to reorder
     * into; over the body of a cell, that cell becomes the drop-on candidate if the adapter
     * accepts it.
     */
    private fun updateDragTarget() {
        var target = getMergeIndexAt(Math.round(this.touchX + getScrollX()), Math.round(this.touchY + getScrollY()))
        if (target == -1 || !mAdapter.isItemEnabled(target)) {
            target = -1
        }
        if (target != -1 && this.hoverIndex != target && mAdapter.isItemEnabled(target)) {
            val currentMerge = this.mergeIndex
            if (currentMerge != -1) {
                // mergeIndex is a slot, so oldPositions turns it into the item index that keys the
                // holder; moveItemTo is called on it as the merge candidate is dropped.
                viewHolders.get(oldPositions.get(currentMerge))?.let {
                    mAdapter.moveItemTo(it, this.dragIndex)
                }
                this.mergeIndex = -1
            }
            swapPositions(target)
            this.hoverIndex = target
        }

        // Slot under the finger; it only counts if the adapter enables it and it is fully visible.
        var overlapIndex = getIndexAt(Math.round(this.touchX + getScrollX()), Math.round(this.touchY + getScrollY()))
        if (overlapIndex == -1 || !mAdapter.isItemEnabled(overlapIndex) || !isCellVisible(overlapIndex)) {
            overlapIndex = -1
        }

        val currentMerge = this.mergeIndex
        if (currentMerge != -1 && overlapIndex != currentMerge) {
            viewHolders.get(oldPositions.get(currentMerge))?.let {
                mAdapter.moveItemTo(it, this.dragIndex)
            }
            this.mergeIndex = -1
        }
        if (overlapIndex != -1) {
            val oldPosition = oldPositions.get(overlapIndex)
            if (oldPosition != this.dragIndex) {
                viewHolders.get(oldPositions.get(overlapIndex))?.let {
                    // Only a cell the adapter accepts through canMoveItem becomes the merge
                    // target.
                    if (mAdapter.canMoveItem(it, this.dragIndex)) {
                        this.mergeIndex = overlapIndex
                    }
                }
            }
        }
        // Redraws both grids because the outer grid draws the overlay's drag bitmap.
        postInvalidate()
        parentGrid?.postInvalidate()
    }

    /**
     * If overscrolled, springs back to the nearest end in 250ms; otherwise flings with bounds
     * extended by a third of the maximum velocity (3000px if it were 9000), and computeScroll
     * clamps the rest.
     */
    private fun flingVertical(velocity: Int) {
        if (this.enableVerticalDropOver && getScrollY() < 0) {
            this.scroller.startScroll(getScrollX(), getScrollY(), 0, 0 - getScrollY(), 250)
            invalidate()
        } else if (this.enableVerticalDropOver && getScrollY() > totalHeight - getHeight()) {
            this.scroller.startScroll(getScrollX(), getScrollY(), 0, (totalHeight - getHeight()) - getScrollY(), 250)
            invalidate()
        } else {
            fling(velocity, -maxFlingVelocity / 3, (totalHeight - getHeight()) + (maxFlingVelocity / 3))
        }
    }

    /**
     * velocityX is 0, so only Y moves; the X range just keeps the current scrollX valid.
     */
    private fun fling(velocityY: Int, minY: Int, maxY: Int) {
        val maxX = Math.max(0, this.pageCount - 1) * getWidth()
        this.scroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, maxX, minY, maxY)
        invalidate()
    }

    /**
     * Picks the page to settle on. Below 1/20 of the maximum velocity, it snaps to whichever page
     * the scroll has passed halfway into; otherwise the direction decides. At width 1080 with
     * curPage 1, scrollX 900 and a fling back, it goes to 0 in round(900*600/1080)=500ms.
     */
    private fun flingHorizontal(velocity: Int) {
        if (Math.abs(velocity) < (this.maxFlingVelocity / 20)) {
            if (getScrollX() > ((this.curPage - 0.5f) * getWidth()) && (getScrollX() < (0.5f + this.curPage) * getWidth())) {
                // For the current page the duration is 600ms per half width of distance, so a
                // small return is quick.
                val distance = (Math.abs((this.curPage * getWidth()) - getScrollX()) * 600).toFloat()
                val halfWidth = (getWidth()).toFloat() * 0.5f
                this.scroller.startScroll(getScrollX(), getScrollY(), (this.curPage * getWidth()) - getScrollX(), 0, Math.round(distance / halfWidth))
            } else if (getScrollX() >= (0.5f + this.curPage) * getWidth()) {
                val distance = (Math.abs(((this.curPage + 1) * getWidth()) - getScrollX()) * 600).toFloat()
                this.scroller.startScroll(getScrollX(), getScrollY(), ((this.curPage + 1) * getWidth()) - getScrollX(), 0, Math.round(distance / getWidth()))
            } else if (getScrollX() <= (this.curPage - 0.5f) * getWidth()) {
                val distance = (Math.abs(((this.curPage - 1) * getWidth()) - getScrollX()) * 600).toFloat()
                this.scroller.startScroll(getScrollX(), getScrollY(), ((this.curPage - 1) * getWidth()) - getScrollX(), 0, Math.round(distance / getWidth()))
            }
        } else if (velocity < 0) {
            if (getScrollX() >= this.curPage * getWidth()) {
                val distance = (Math.abs((this.curPage * getWidth()) - getScrollX()) * 600).toFloat()
                this.scroller.startScroll(getScrollX(), getScrollY(), (this.curPage * getWidth()) - getScrollX(), 0, Math.round(distance / getWidth()))
            } else {
                val distance = (Math.abs(((this.curPage - 1) * getWidth()) - getScrollX()) * 600).toFloat()
                this.scroller.startScroll(getScrollX(), getScrollY(), ((this.curPage - 1) * getWidth()) - getScrollX(), 0, Math.round(distance / getWidth()))
            }
        } else if (velocity > 0) {
            if (getScrollX() <= this.curPage * getWidth()) {
                val distance = (Math.abs((this.curPage * getWidth()) - getScrollX()) * 600).toFloat()
                this.scroller.startScroll(getScrollX(), getScrollY(), (this.curPage * getWidth()) - getScrollX(), 0, Math.round(distance / getWidth()))
            } else {
                val distance = (Math.abs(((this.curPage + 1) * getWidth()) - getScrollX()) * 600).toFloat()
                this.scroller.startScroll(getScrollX(), getScrollY(), ((this.curPage + 1) * getWidth()) - getScrollX(), 0, Math.round(distance / getWidth()))
            }
        }
        invalidate()
    }

    /**
     * dimRect is the visible clip without the header and bottom strips; cells are clipped to it,
     * and the drag bitmap is drawn after all children so it is on top.
     */
    override fun dispatchDraw(canvas: Canvas) {
        clipRect.set(canvas.clipBounds)
        dimRect.set(clipRect)
        dimRect.top = clipRect.top + getCellDrawTop()
        dimRect.bottom = clipRect.bottom - getCellDrawBottom()
        super.dispatchDraw(canvas)
        drawDragBitmap(canvas)
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val drawChild: Boolean
        // Cells and the top shadow view are clipped to dimRect; the header, bottom view and
        // overlay draw unclipped, and the dim is drawn just before the overlay so it covers
        // everything beneath it.
        if (this.headerView != child && this.bottomView != child && this.dragOverlay != child) {
            canvas.save()
            canvas.clipRect(dimRect)
            drawChild = super.drawChild(canvas, child, drawingTime)
            canvas.restore()
        } else {
            if (this.dragOverlay == child) {
                drawDimOverlay(canvas)
            }
            drawChild = super.drawChild(canvas, child, drawingTime)
        }
        return drawChild
    }

    /**
     * Only the outermost grid draws, at 1.1 times the cell size around the finger minus
     * dragOffset; its own bitmap wins over the overlay's. touchX 500, offset 20 and scrollX 1080
     * put the centre at x 1560.
     */
    private fun drawDragBitmap(canvas: Canvas) {
        if (parentGrid == null) {
            var bitmap: Bitmap? = null
            var centerX = 0.0f
            var centerY = 0.0f
            var halfWidth = 0.0f
            var halfHeight = 0.0f
            val overlay = this.dragOverlay
            if (overlay != null) {
                val overlayBitmap = overlay.dragBitmap?.takeIf { !it.isRecycled }
                if (overlayBitmap != null) {
                    // The overlay's left and top already include this grid's scroll, so its own
                    // touch point is added to them directly.
                    centerX = overlay.getLeft() + (overlay.touchX - overlay.dragOffset.x)
                    centerY = overlay.touchY - overlay.dragOffset.y + overlay.getTop()
                    halfWidth = (overlayBitmap.width * 1.1f) / 2.0f
                    halfHeight = (overlayBitmap.height * 1.1f) / 2.0f
                    bitmap = overlayBitmap
                }
            }
            val ownBitmap = this.dragBitmap?.takeIf { !it.isRecycled }
            if (ownBitmap != null) {
                centerX = this.touchX - this.dragOffset.x + getScrollX()
                centerY = getScrollY() + (this.touchY - this.dragOffset.y)
                halfWidth = (ownBitmap.width * 1.1f) / 2.0f
                halfHeight = (ownBitmap.height * 1.1f) / 2.0f
                bitmap = ownBitmap
            }
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, Rect(Math.round(centerX - halfWidth), Math.round(centerY - halfHeight), Math.round(centerX + halfWidth), Math.round(centerY + halfHeight)), null)
            }
        }
    }

    private fun drawDimOverlay(canvas: Canvas) {
        if (this.dragOverlay != null) {
            // Scales the alpha byte of shadowColor by dragAlpha and keeps its RGB bits; alpha 128
            // at dragAlpha 0.5 becomes 64.
            canvas.drawColor(((Math.round((this.shadowColor ushr 24) * this.dragAlpha) shl 24) or (this.shadowColor and 16777215)))
        }
    }

    fun getBottomBarShadow(): View? = bottomBarShadow

    fun setBottomBarShadow(shadow: View?) {
        this.bottomBarShadow = shadow
    }

    /**
     * For a positive alpha, creates on first use a full-width view of bottomBarHeight at the
     * bottom (gravity 80) of the Activity content, which requires an Activity context, and tints
     * it; alpha 0 removes it.
     */
    private fun updateBottomBarShadow(alpha: Float) {
        if ((alpha > 0) && this.bottomBarHeight > 0) {
            val color = (Math.round((shadowColor ushr 24) * alpha) shl 24) or (shadowColor and 0xFFFFFF)
            if (this.bottomBarShadow == null) {
                val params = FrameLayout.LayoutParams(-1, this.bottomBarHeight)
                params.gravity = 80
                val view = View(context)
                view.layoutParams = params
                this.bottomBarShadow = view
                (context as Activity).addContentView(this.bottomBarShadow, params)
            }
            this.bottomBarShadow?.run {
                setBackgroundColor(color)
                bringToFront()
            }
        } else {
            var shadow = this.bottomBarShadow
            if (shadow != null) {
                if (shadow.parent !is ViewGroup) {
                    shadow = null
                }
                if (shadow != null) {
                    val parent = shadow.parent
                    (parent as ViewGroup).removeView(shadow)
                    this.bottomBarShadow = null
                }
            }
        }
    }

    /**
     * Combines page, row and column into an index; -1 when the point is in padding or a gap, or
     * past the last item.
     */
    private fun getIndexAt(x: Int, y: Int): Int {
        val column = getColumnAt(x)
        val row = getRowAt(y)
        val page = getPageAt(x)
        val index = if (column == -1 || row == -1) {
            -1
        } else {
            val position = ((this.rowCount * page) + row) * this.columnCount + column
            if (position >= mAdapter.getItemCount()) {
                -1
            } else {
                if (position < -1) {
                    Logger.d("DragGridView", "col:${column}, row:${row}, page:${page}")
                }
                position
            }
        }
        return index
    }

    /**
     * Clamped to 0..pageCount, and the width must be non-zero.
     */
    private fun getPageAt(x: Int): Int {
        return Math.max(0, Math.min(this.pageCount, x / getWidth()))
    }

    /**
     * Walks cell pitches from the left padding of the page; with padding 16, gap 25 and width 300,
     * x=400 leaves 359, then 9, giving column 1, while x=345 lands in a gap and returns -1.
     */
    private fun getColumnAt(x: Int): Int {
        var remaining = (x % getWidth()) - this.userLeftRightPadding - this.horizontalGap
        var column = 0
        while (remaining > 0) {
            if (remaining < this.cellWidth) {
                return column
            }
            remaining -= this.cellWidth + (this.horizontalGap * 2)
            column++
        }
        return -1
    }

    /**
     * Pages sit side by side, so y maps to a row within a page; only the first rowCount rows
     * count, and gaps return -1.
     */
    private fun getRowAt(y: Int): Int {
        var remaining = (y - getCellTopPadding()) - this.verticalGap
        var row = 0
        while (remaining > 0 && row < this.rowCount) {
            val cellHeight = this.cellHeight
            if (remaining < cellHeight) {
                return row
            }
            remaining -= cellHeight + (this.verticalGap * 2)
            row++
        }
        return -1
    }

    /**
     * Samples a quarter cell to each side of the finger; if both samples land in the same cell the
     * finger is over its body (the drop-on zone) and -1 is returned. Near the edge between cells 3
     * and 4 with hoverIndex 2, the left sample 3 is past the hover slot and becomes the target.
     */
    private fun getMergeIndexAt(x: Int, y: Int): Int {
        val row = getRowAt(y)
        if (row == -1) {
            return -1
        }
        val leftIndex = getIndexAt(x - (cellWidth / 4), y)
        val rightIndex = getIndexAt(x + (cellWidth / 4), y)
        if (leftIndex == -1 && rightIndex == -1) {
            return -1
        }
        if (leftIndex == rightIndex) {
            return -1
        }
        return if (leftIndex > this.hoverIndex && leftIndex > -1) {
            leftIndex
        } else if (rightIndex < this.hoverIndex && rightIndex > -1) {
            rightIndex
        } else {
            -1
        }
    }

    /**
     * With 4 columns and 2 rows, index 9 is column 1, row 0 of page 1, so x gets one pitch plus a
     * full view width.
     */
    private fun getCellPosition(index: Int, top: Int): Point {
        val columns = this.columnCount
        val column = index % columns
        val rowInAll = index / columns
        val rows = this.rowCount
        val page = rowInAll / rows
        val row = rowInAll % rows
        val gapX = this.horizontalGap
        val gapY = this.verticalGap
        val x = gapX + this.userLeftRightPadding + ((this.cellWidth + (gapX * 2)) * column) + (getWidth() * page)
        val y = top + gapY + ((this.cellHeight + (gapY * 2)) * row)
        return Point(x, y)
    }

    /**
     * Closes the overlay; it does nothing while a close animation runs. If the outer cell still
     * holds the folder's data it is rebound first, and the overlay then shrinks onto it; if not,
     * the overlay collapses to its own centre.
     */
    private fun cancelDragImpl(animate: Boolean = true, onEnd: (() -> Unit)? = null) {
        if (this.dragAnimator != null) {
            return
        }
        val overlay = this.dragOverlay
        if (overlay != null) {
            val info = overlay.folderInfo!!
            val holder = viewHolders.get(info.getIndex()).let {
                if (it == null || it.getItemData() != info.getInfo()) {
                    null
                } else {
                    it
                }
            }
            holder?.let {
                mAdapter.bindItem(it, it.getIndex())
            }
            // Without animation the dim and bar shadow clear at once, the overlay is removed, and
            // onStart and onEnd run right away.
            if (!animate) {
                this.dragAlpha = 0.0f
                this.updateBottomBarShadow(0.0f)
                this.postInvalidate()
                this.dragAnimator = null
                removeView(this.dragOverlay)
                this.dragOverlay = null
                mAdapter.onStart()
                onEnd?.invoke()
                return
            }
            val left = overlay.getLeft()
            val top = overlay.getTop()
            val right = overlay.getRight()
            val bottom = overlay.getBottom()
            val rect = Rect(left, top, right, bottom)
            val targetLeft: Int = holder?.itemView?.getLeft() ?: rect.centerX()
            val targetTop: Int = holder?.itemView?.getTop() ?: rect.centerY()
            val targetRight: Int = holder?.itemView?.getRight() ?: rect.centerX()
            val targetBottom: Int = holder?.itemView?.getBottom() ?: rect.centerY()
            val targetRect = Rect(targetLeft, targetTop, targetRight, targetBottom)
            val scaleY = targetRect.height().toFloat() / rect.height()
            val scaleX = targetRect.width().toFloat() / rect.width()
            overlay.setPivotY(rect.height() / 2.0f)
            overlay.setPivotX(rect.width() / 2.0f)
            // With the pivot at the centre, moving by the difference between centres and scaling
            // makes the overlay end exactly on the target cell.
            val endX = rect.left - (rect.centerX() - targetRect.centerX())
            val endY = rect.top - (rect.centerY() - targetRect.centerY())
            val set = AnimatorSet()
            val xAnimator = ObjectAnimator.ofFloat(overlay, View.X, rect.left.toFloat(), endX.toFloat())
            val yAnimator = ObjectAnimator.ofFloat(overlay, View.Y, rect.top.toFloat(), endY.toFloat())
            val scaleXAnimator = ObjectAnimator.ofFloat(overlay, View.SCALE_X, 1.0f, scaleX)
            val scaleYAnimator = ObjectAnimator.ofFloat(overlay, View.SCALE_Y, 1.0f, scaleY)
            val alphaAnimator = ObjectAnimator.ofFloat(overlay, View.ALPHA, 1.0f, 0.0f)
            val dimAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
            dimAnimator.addUpdateListener { animation ->
                dragAlpha = (animation.animatedValue as Float)
                updateBottomBarShadow(dragAlpha)
                postInvalidate()
            }
            set.playTogether(xAnimator, yAnimator, scaleXAnimator, scaleYAnimator, alphaAnimator, dimAnimator)
            set.duration = 250
            set.interpolator = DecelerateInterpolator()
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    super.onAnimationEnd(animator)
                    dragAnimator = null
                    removeView(dragOverlay)
                    dragOverlay = null
                    mAdapter.onStart()
                    onEnd?.invoke()
                }
            })
            set.start()
            this.dragAnimator = set
        }
    }

    /**
     * Height of three rows plus the overlay's paddings, using this grid's cell pitch, capped at a
     * screen side length less 32dp on each side: the smaller side in landscape, the larger in
     * portrait.
     */
    private fun computeMaxHeight(view: DragGridView): Int {
        val contentHeight = view.getCellTopPadding() + view.getCellBottomPadding() + ((cellHeight + (verticalGap * 2)) * 3)
        val resources = getResources()
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Math.min(contentHeight, Math.min(ScreenUtils.getShortSideForOrientation(getContext()), ScreenUtils.getLongSideForOrientation(getContext())) - (ScreenUtils.dpToPx(getContext(), 32.0f) * 2))
        } else {
            Math.min(contentHeight, Math.max(ScreenUtils.getShortSideForOrientation(getContext()), ScreenUtils.getLongSideForOrientation(getContext())) - (ScreenUtils.dpToPx(getContext(), 32.0f) * 2))
        }
    }

    /**
     * Ignored while an overlay is open; the adapter's ClickAction decides between opening and
     * editing the item.
     */
    override fun onClick(view: View) {
        if (dragOverlay != null) {
            return
        }
        (view.getTag(R.integer.mtrl_badge_max_character_count) as? DragViewHolder)?.let { holder ->
            val action = mAdapter.getClickAction(holder.getIndex())
            if (action == ClickAction.OpenAction) {
                mAdapter.onItemSelected(holder)
            } else if (action == ClickAction.EditAction) {
                mAdapter.recycleItem(holder)
            }
        }
    }

    /**
     * Starts a drag unless the adapter's canSelectItem claims the long click first; only enabled
     * cells can be lifted. The lifted cell is hidden, and a snapshot taken from the last touch
     * down is offset from its centre.
     */
    override fun onLongClick(v: View): Boolean {
        if (dragOverlay != null) {
            return false
        }
        val holder = v.getTag(R.integer.mtrl_badge_max_character_count) as? DragViewHolder
        if (holder != null && mAdapter.canSelectItem(holder)) {
            return true
        }
        if (holder != null) {
            val draggable = holder.takeIf { mAdapter.isItemEnabled(it.getIndex()) }
            if (draggable != null) {
                dragIndex = draggable.getIndex()
                hoverIndex = draggable.getIndex()
                dragItem = draggable.getItemData()
                setState(DragState.SelectedState)
                val centerX = getCellPosition(dragIndex, getCellTopPadding()).x + Math.round(this.cellWidth / 2.0f)
                val centerY = getCellPosition(dragIndex, getCellTopPadding()).y + Math.round(this.cellHeight / 2.0f)
                // Touch is converted to content coordinates; touching 30px right of a cell centre
                // stores x 30.
                dragOffset.set((touchX.toInt() + getScrollX()) - centerX, (touchY.toInt() + getScrollY()) - centerY)
                dragBitmap = BitmapDecoder.createBitmap(draggable.itemView, this.cellWidth, this.cellHeight)
                postInvalidate()
                parentGrid?.postInvalidate()
                return true
            }
        }
        return false
    }

    /**
     * The overlay gets the back press first; IdleState goes back to NormalState, and SelectedState
     * consumes the press without changing.
     */
    fun handleBackPress(): Boolean {
        val overlay = dragOverlay
        if (overlay != null) {
            return overlay.handleBackPress()
        }
        if (state != DragState.NormalState) {
            if (state == DragState.IdleState) {
                setState(DragState.NormalState)
            }
            return true
        }
        return false
    }

    fun cancelDrag(animate: Boolean = true, onEnd: (() -> Unit)? = null): Boolean {
        return false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Leaving the drag (Normal or Idle) recycles the bitmap and clears the item; Selected marks
     * every holder idle except the lifted one. The change is passed to the outer grid and the
     * adapter, and the equality check at the top stops it from repeating.
     */
    fun setState(state: DragState) {
        if (this.state != state) {
            if (state == DragState.NormalState) {
                val bitmap = dragBitmap
                if (bitmap != null) {
                    bitmap.recycle()
                    this.dragBitmap = null
                    this.dragItem = null
                    postInvalidate()
                    parentGrid?.postInvalidate()
                }
                val size = viewHolders.size()
                for (position in 0 until size) {
                    viewHolders.valueAt(position).setState(DragState.NormalState)
                }
            } else if (state == DragState.IdleState) {
                val bitmap = dragBitmap
                if (bitmap != null) {
                    bitmap.recycle()
                    this.dragBitmap = null
                    this.dragItem = null
                    postInvalidate()
                    parentGrid?.postInvalidate()
                }
                val size = viewHolders.size()
                for (position in 0 until size) {
                    viewHolders.valueAt(position).setState(DragState.IdleState)
                }
            } else if (state == DragState.SelectedState) {
                val size = viewHolders.size()
                for (position in 0 until size) {
                    viewHolders.valueAt(position).setState(DragState.IdleState)
                }
                val selected = dragIndex
                if (selected != -1) {
                    viewHolders.get(selected)?.setState(DragState.SelectedState)
                }
            }
            this.state = state

            parentGrid?.setState(state)
            mAdapter.onDragStateChanged(this.state)
        }
    }

    /**
     * State for a freshly bound holder, so cells that scroll in match the rest of the grid.
     */
    private fun getHolderState(index: Int): DragState {
        return when (state) {
            DragState.NormalState -> {
                DragState.NormalState
            }
            DragState.IdleState -> {
                DragState.IdleState
            }
            DragState.SelectedState -> {
                if (index == dragIndex && dragIndex != -1) {
                    DragState.SelectedState
                } else {
                    DragState.IdleState
                }
            }
        }
    }

    /**
     * Entering a gesture syncs curPage to the current scroll page. Any call that leaves the state
     * at 0 clears the drag bookkeeping, which ends a drag when its touch ends.
     */
    private fun setTouchState(newState: Int) {
        val oldState = this.touchState
        if (newState != oldState) {
            if (newState == 0) {
                this.lastTouchState = oldState
                this.touchState = newState
            } else {
                this.touchState = newState
                setPageCountAndIndex(this.pageCount, getScrollX() / getWidth())
            }
        }
        if (this.touchState == 0) {
            this.hoverIndex = -1
            this.dragIndex = -1
            this.mergeIndex = -1
            this.dragItem = null
        }
    }

    fun getState(): DragState = state

    fun getCurPagerIndex(): Int = curPage

    fun getTotalPagerCount(): Int = pageCount

    val isDraggingState: Boolean
        get() = this.state != DragState.NormalState

    val hasOverlay: Boolean
        get() = this.dragOverlay != null

    /**
     * Plans the reorder for the lifted cell moving to target: enabled items between the two shift
     * one slot towards dragIndex, skipping disabled slots, and animate there over 200ms. With
     * dragIndex 1 and target 3, items 2 and 3 move to slots 1 and 2, and slot 3 records item 1.
     */
    private fun swapPositions(target: Int) {
        val itemCount = mAdapter.getItemCount()
        for (position in 0 until itemCount) {
            if (mAdapter.isItemEnabled(position)) {
                val dragged = this.dragIndex
                if (position == dragged) {
                    oldPositions.set(target, dragged)
                } else {
                    var newPosition: Int
                    if (dragged < target && position >= dragged + 1 && position <= target) {
                        newPosition = position
                        do {
                            newPosition -= 1
                        } while (newPosition > 0 && !mAdapter.isItemEnabled(newPosition))
                    } else if (target < this.dragIndex && position >= target && position < this.dragIndex) {
                        newPosition = position
                        do {
                            newPosition += 1
                        } while (newPosition < mAdapter.getItemCount() - 1 && !mAdapter.isItemEnabled(newPosition))
                    } else {
                        newPosition = position
                    }
                    // Animates only items whose planned slot changed; the animation distance
                    // subtracts the current translation, so a half-finished move continues from
                    // where it is.
                    val current = if (newPositions.get(position) != -1) newPositions.get(position) else position
                    if (current != newPosition) {
                        val holder = viewHolders.get(position)
                        if (holder != null) {
                            val point = getCellPosition(newPosition, getCellTopPadding())
                            val offset = Point(point.x - holder.itemView.getLeft(), point.y - holder.itemView.getTop())
                            holder.itemView.animate().cancel()
                            val animate = holder.itemView.animate()
                            animate.xBy(offset.x - holder.itemView.getTranslationX())
                            animate.yBy(offset.y - holder.itemView.getTranslationY())
                            animate.duration = 200
                            animate.start()
                        }
                        newPositions.set(position, newPosition)
                        oldPositions.set(newPosition, position)
                    }
                }
            }
        }
    }

    /**
     * Hides the deleted cell and slides each later attached cell back one slot, counting
     * animations; the last one to end posts onRemoved, or it runs at once if nothing moved.
     * onRemoved restores visibility, calls animEnd and rebuilds from the adapter.
     */
    fun removeItemAt(deleteIndex: Int, animEnd: (() -> Unit)? = null) {
        val removeHolder = viewHolders.get(deleteIndex)
        removeHolder?.let {
            it.itemView.visibility = View.GONE
        }
        val onRemoved = {
            if (mAdapter.isItemSticky(deleteIndex) && this.hoverIndex > 0 && deleteIndex < this.hoverIndex) {
                hoverIndex -= 1
            }
            removeHolder?.let {
                it.itemView.visibility = View.VISIBLE
            }
            animEnd?.invoke()
            resetDragStateInternal()
        }
        var pendingAnimations = 0
        val listener = object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                pendingAnimations -= 1
                if (pendingAnimations == 0) {
                    post {
                        onRemoved()
                    }
                }
            }
        }
        val size = viewHolders.size()
        for (j in 0 until size) {
            val holder = viewHolders.valueAt(j)
            val keyAt = viewHolders.keyAt(j)
            if (keyAt != deleteIndex) {
                val newPosition = if (keyAt < deleteIndex) keyAt else keyAt - 1
                val current = if (newPositions.get(keyAt) != -1) newPositions.get(keyAt) else keyAt
                if (current != newPosition) {
                    val point = getCellPosition(newPosition, getCellTopPadding())
                    val offset = Point(point.x - holder.itemView.getLeft(), point.y - holder.itemView.getTop())
                    holder.itemView.animate().cancel()
                    val animate = holder.itemView.animate()
                    animate.xBy(offset.x - holder.itemView.getTranslationX())
                    animate.yBy(offset.y - holder.itemView.getTranslationY())
                    animate.duration = 200
                    animate.setListener(listener)
                    animate.start()
                    pendingAnimations += 1
                }
            }
        }
        if (pendingAnimations == 0) {
            onRemoved()
        }
    }

    /**
     * A drop onto an attached merge target goes to adapter.dropItem and returns; otherwise the
     * maps are reset and, if the cell moved, the adapter gets onItemMoved(dragIndex, hoverIndex)
     * and the cells are rebuilt.
     */
    private fun mergeOrFinish() {
        val currentMerge = this.mergeIndex
        if (currentMerge != -1) {
            if (viewHolders.get(oldPositions.get(currentMerge)) != null) {
                val adapter = mAdapter
                val holder = viewHolders.get(oldPositions.get(this.mergeIndex))
                adapter.dropItem(holder, dragIndex)
                return
            }
        }

        resetPositions()
        if (dragIndex != hoverIndex) {
            mAdapter.onItemMoved(dragIndex, hoverIndex)
            updateCells(true)
        }
    }
}
