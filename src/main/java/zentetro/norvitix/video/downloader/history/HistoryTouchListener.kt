/*
 * Draws section headers in a RecyclerView list. Each item is tagged by a header-text callback, and
 * an item starts a new section when its text differs from the previous item's text. getItemOffsets
 * reserves a band of headerHeight above each such item. onDraw then paints a divider line and the
 * title into that band during normal drawing. onDrawOver can also paint a header pinned to the top
 * of the list, pushed upward as the next section arrives, but it does so only when stickyEnabled
 * is true. Nothing is drawn or reserved until setHeaderTextProvider has supplied a callback.
 */
package zentetro.norvitix.video.downloader.history

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import zentetro.norvitix.video.logging.ScreenUtils

class HistoryTouchListener (context: Context): RecyclerView.ItemDecoration() {

    /**
     * Called with an adapter layout position and returns that item's section title, or null for no
     * header. It is also called with position - 1, so it must cope with -1 for the first item.
     */
    private var headerTextProvider: ((position: Int) -> String?)? = null // Get header text
    /**
     * Stays false in this class, so onDrawOver returns at once unless this is changed.
     */
    private var stickyEnabled = false // Whether headers sticky are supported

    // Draw the parameters of header
    private val paddingStart: Int = ScreenUtils.dpToPx(context, 16f)
    private val headerBgColor = 0xFFEDEDED.toInt()
    private val headerHeight: Int = ScreenUtils.dpToPx(context, 37f)
    private val headerTextSize = ScreenUtils.dpToPx(context, 12f)
    private val headerTextColor = 0xFF666666.toInt()

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val textBounds = Rect()

    init {
        bgPaint.color = headerBgColor
        textPaint.textSize = headerTextSize.toFloat()
        textPaint.color = headerTextColor

        dividerPaint.strokeWidth = ScreenUtils.dpToPx(context, 1f).toFloat()
        // Translucent black in ARGB, with alpha 0x1A, for the line drawn at the top of each header
        // band.
        dividerPaint.color = 0x1A000000
    }

    fun setHeaderTextProvider(headerTextProvider: ((position: Int) -> String?)?) {
        this.headerTextProvider = headerTextProvider
    }

    /**
     * Normal header drawing
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount // The number of currently visible child views

        // Only attached children are visited, so headers are drawn just for items currently laid
        // out on screen.
        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            val params = view.layoutParams as RecyclerView.LayoutParams
            var pos = params.viewLayoutPosition
            // Moves a removed item's top edge down by its own height, to its bottom edge, while
            // the removal is in progress.
            if (params.isItemRemoved) {
                view.layout(view.left, view.top + view.height, view.right, view.bottom)
            }
            if (headerTextProvider == null || pos < 0) continue
            val headerTitle = headerTextProvider?.invoke(pos) ?: continue
            // The pre-decrement makes pos the previous item. A header is drawn when that item's
            // title is null or differs from this one, which is the same test getItemOffsets uses
            // to reserve the space.
            val lastHeaderTitle = headerTextProvider?.invoke(--pos)
            if (lastHeaderTitle != null && lastHeaderTitle == headerTitle) continue

            drawHeader(c, left, right, view, params, headerTitle)
        }
    }

    private fun drawHeader(
        canvas: Canvas,
        left: Int,
        right: Int,
        child: View,
        params: RecyclerView.LayoutParams,
        title: String
    ) {
        // The top of the reserved band above the child is its top minus margin and headerHeight.
        // The line sits one stroke width below that point, and translationY keeps it moving with
        // the child during item animations. The line starts at x = 0 rather than at left.
        val lineY = child.top - params.topMargin - headerHeight.toFloat() + dividerPaint.strokeWidth + child.translationY
        canvas.drawLine(0f, lineY, right.toFloat(), lineY, dividerPaint)

        // Print the header text
        val fontMetrics: Paint.FontMetrics = textPaint.fontMetrics
        // Font metrics top is negative and bottom positive, so this offset lifts the baseline
        // above the child's top edge by half of -(top + bottom).
        val baseLine = -(fontMetrics.top + fontMetrics.bottom) / 2f
        canvas.drawText(
            title, paddingStart.toFloat(),
            child.top - params.topMargin - baseLine + child.translationY,
            textPaint
        )
    }

    /**
     * Sticky header drawing
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!stickyEnabled) return
        // Get the current item position currently displayed
        val pos = (parent.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // A negative value means the list has no visible item, so there is nothing to pin.
        if (pos < 0) return
        // Text to be used by the current header
        val headerTitle = headerTextProvider?.invoke(pos) ?: return
        // The first visible item decides how far the sticky header is pushed up
        val headerHolder = parent.findViewHolderForAdapterPosition(pos)
        // A missing holder counts as height 0 and top 0. The push check below then passes whenever
        // the next title differs, which shifts the header up by its full height.
        val itemHeight: Int = headerHolder?.itemView?.height ?: 0 // The height of view
        val itemTop: Int = headerHolder?.itemView?.top ?: 0 // The top of view
        var needSave = false
        // Header text of the next item
        val nextTitle = headerTextProvider?.invoke(pos + 1)
        // Push the sticky header up while the next group's header scrolls in
        if (nextTitle != null && headerTitle != nextTitle && itemHeight + itemTop < headerHeight) {
            needSave = true
            c.save()
            c.translate(0f, (itemHeight + itemTop - headerHeight).toFloat())
        }

        // The display of the header
        c.drawRect(
            parent.paddingLeft.toFloat(), parent.paddingTop.toFloat(),
            (parent.right - parent.paddingRight).toFloat(), (
                    parent.paddingTop + headerHeight).toFloat(), bgPaint
        )
        // The baseline sits at paddingTop + headerHeight/2 + textHeight/2 in integer arithmetic.
        // For example, headerHeight 100 and text height 30 give paddingTop + 65.
        textPaint.getTextBounds(headerTitle, 0, headerTitle.length, textBounds)
        c.drawText(
            headerTitle,
            paddingStart.toFloat(),
            (parent.paddingTop + headerHeight - (headerHeight / 2 - textBounds.height() / 2)).toFloat(),
            textPaint
        )
        if (needSave) c.restore()
    }

    /**
     * Reserves space for a header above the first item of each header group
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        if (headerTextProvider == null) return
        val params = view.layoutParams as RecyclerView.LayoutParams
        var pos = params.viewLayoutPosition
        if (pos < 0) return
        val headerTitle = headerTextProvider?.invoke(pos) ?: return
        val lastHeaderTitle = headerTextProvider?.invoke(--pos)
        if (lastHeaderTitle == null || lastHeaderTitle != headerTitle) {
            // Kotlin turns this index assignment into Rect.set(0, headerHeight, 0, 0), which adds
            // only a top offset.
            outRect[0, headerHeight, 0] = 0
        }
    }

}
