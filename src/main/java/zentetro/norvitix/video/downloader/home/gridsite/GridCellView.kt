/*
 * Draws one cell of a site grid on a canvas and turns taps on it into delete or edit callbacks.
 * bindData wraps a FrequentVisit in a CellModel and, when that model differs from the bound one,
 * cancels the previous image task and starts loading. Loading tries the logo URL first, then a
 * logo looked up from history by the site URL, and finally falls back to a drawn first-letter
 * icon. Load callbacks run on the main thread, drop results for a model that is no longer bound,
 * store the drawable and state on the model, and post an invalidate. onDraw paints icon, stroke,
 * title, delete icon and hot badge in that order, and the later steps reuse the iconBounds that
 * drawIcon sets.
 */
package zentetro.norvitix.video.downloader.home.gridsite

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import com.sysatro.async.BusyManager
import com.sysatro.async.BusyTask
import com.sysatro.cache.ImageRequest
import com.sysatro.cache.RequestManager
import com.sysatro.cache.applyRequest
import com.sysatro.cache.Fetcher.UrlScheme.AssetsScheme
import com.sysatro.for_.request.BitmapCallback
import com.sysatro.for_.request.FailureCallback
import com.sysatro.request.mainThread
import zentetro.norvitix.video.dao.gen.FrequentVisit
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.history.HistoryRepository
import zentetro.norvitix.video.downloader.ui.RoundedBitmapDrawable
import zentetro.norvitix.video.logging.DimenUtils
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

class GridCellView(context: Context) : View(context) {
    var canDelete = true
    /**
     * Redraws only when the value actually changes; postInvalidate lets the setter be called from
     * any thread.
     */
    var showStroke = false
        set(value) {
            if (field != value) {
                field = value
                postInvalidate()
            }
        }
    /**
     * When set, logo requests use the folder icon size, tiles use the folder corner radius,
     * letters use the folder text size, and the edit tap area is disabled.
     */
    var folder = false
    /**
     * When set, bindData loads the bundled add icon from assets instead of the visit's own logo.
     */
    var addButton = false
    var supportEdit = true

    var onEditClick: ((View) -> Unit)? = null

    var showDeleteIcon = false
        set(value) {
            if (field != value) {
                field = value
                postInvalidate()
            }
        }
    var inFolderCell = false
    var showHotIcon = false
        set(value) {
            if (field != value) {
                field = value
                postInvalidate()
            }
        }
    var onDeleteClick: ((View) -> Unit)? = null

    /**
     * The bound cell; async callbacks compare against it to discard results that arrive after a
     * rebind.
     */
    private var item: CellModel? = null
    private var deleteIcon: Drawable
    private var textColor: Int
    private var secondaryTextColor: Int
    /**
     * Holds the last ACTION_DOWN position; performClick hit-tests this point, not the release
     * point.
     */
    private val downPoint = Point()
    private val upPoint = Point()
    private val iconRect = RectF()
    /**
     * Written by drawIcon and read later in the same pass by drawDeleteIcon and drawHotBadge. It
     * keeps its last value when drawIcon returns early.
     */
    private val iconBounds = Rect()
    private val hotBadgeBounds = Rect()
    private val deleteBounds = Rect()
    /**
     * The delete and edit hit areas are refreshed only in drawDeleteIcon, so they reflect the last
     * frame drawn with the delete icon visible.
     */
    private val deleteTouchArea = Rect()
    private val editTouchArea = RectF()
    private val titlePaint = Paint().apply {
        isAntiAlias = true
        textSize = labelTextSize.toFloat()
        textAlign = Paint.Align.CENTER
    }
    private val letterPaint = Paint().apply {
        isAntiAlias = true
        textSize = letterTextSize.toFloat()
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        color = resources.getColor(R.color.g10_d)
    }
    private val fillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    private val circlePaint = Paint().apply {
        isAntiAlias = true
        colorFilter = null
    }
    private val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = Color.parseColor("#ffd0d0d0")
        strokeWidth = GridCellView.strokeWidth.toFloat()
    }

    /**
     * Builds the candidate model and starts loading only when it differs from the bound one, so
     * repeated binds of the same visit cost nothing.
     */
    fun bindData(data: FrequentVisit) {
        val logoUrl = if (addButton) {
            addIconUrl
        } else {
            data.logoUrlOrDefault
        }
        val model = CellModel(
            logoUrl = logoUrl,
            title = data.title,
            url = data.url,
            model = data,
        )
        // CellModel equality ignores icon, state, taskId and displayTitle, so rebinding an equal
        // visit keeps the loaded icon and does not restart the request.
        if (model != item) {
            val oldItem = item
            if (oldItem != null) {
                // Cancels the previous request. The identity checks inside the callbacks also drop
                // any result that is already in flight.
                BusyManager.instance.cancelTask(oldItem.taskId)
            }
            item = model
            loadLogoIcon()
        }
    }

    /**
     * Reports a change when the visit object, title, default logo URL or url differ from the bound
     * model; with nothing bound, every comparison against null is true.
     */
    fun isDataChanged(data: FrequentVisit) =
        data != item?.model || data.title != item?.title
                || data.logoUrlOrDefault != item?.logoUrl || data.url != item?.url

    private fun loadLogoIcon() {
        val itemValue = item ?: return
        // An empty logo URL skips straight to the history lookup.
        if (itemValue.logoUrl.isEmpty()) {
            loadUrlIcon()
            return
        }
        val request = ImageRequest.Builder().apply {
            url = itemValue.logoUrl
            maxWidth = if (folder) folderIconWidth else iconWidth
            maxHeight = if (folder) folderIconHeight else iconHeight
            isCenterCrop = true
            isProgressive = true
            isFitInside = true
            isRetainBitmap = false
            setExecutor(BitmapCallback { bitmap ->
                if (item != itemValue) {
                    return@BitmapCallback
                }
                val decodedBitmap = bitmap.bitmap
                // A null bitmap leaves state unchanged, so drawIcon still skips drawing if nothing
                // had loaded before.
                if (decodedBitmap != null) {
                    // Loading marks a full-size logo, which drawIcon stretches over the whole icon
                    // bounds.
                    itemValue.state = LoadState.Loading
                    val drawable =
                        RoundedBitmapDrawable(this@GridCellView.context.resources, decodedBitmap).apply {
                            cornerRadius = GridCellView.cornerRadius.toFloat()
                        }
                    itemValue.icon = drawable
                    postInvalidate()
                }
            }.mainThread())
            callback = FailureCallback {
                if (item != itemValue) {
                    return@FailureCallback
                }
                // On failure, falls back to the logo stored in history for the site URL.
                loadUrlIcon()
            }.mainThread()
            // Every cell shares one message code from the companion, and at most two of these
            // loads run in parallel.
            taskBuilder.apply {
                setMsgCode(loadPriority)
                setMaxParallel(2)
            }
        }.build()

        // The id is kept so the next bindData can cancel this load.
        itemValue.taskId = RequestManager.loadBitmap(request)
    }

    private fun loadUrlIcon() {
        val itemValue = item ?: return
        // isDeleted is set by this method's failure callback, so a later attempt for the same
        // visit goes straight to the letter icon instead of querying again.
        if (itemValue.model.url.isEmpty() || itemValue.model.isDeleted) {
            itemValue.state = LoadState.Failed
            postInvalidate()
            return
        }
        // Runs inside the request machinery and asks the history repository for a stored logo
        // matching the URL.
        val loader: (String) -> Bitmap? = { queryUrl ->
            HistoryRepository.findLogo(queryUrl, false)
        }
        val request = ImageRequest.Builder().apply {
            applyRequest(itemValue.model.url, loader)
            // Requested at innerIconSize because drawIconWithBackground shows it inset inside a
            // white tile.
            maxWidth = innerIconSize
            maxHeight = innerIconSize
            isCenterCrop = true
            isProgressive = true
            isFitInside = true
            isRetainBitmap = false
            taskBuilder.apply {
                setMsgCode(loadPriority)
                setMaxParallel(2)
            }
            setExecutor(BitmapCallback { bitmap ->
                if (item != itemValue) {
                    return@BitmapCallback
                }
                val decodedBitmap = bitmap.bitmap
                if (decodedBitmap != null) {
                    // Cached marks a small history logo drawn on a background tile, using half the
                    // usual corner radius.
                    itemValue.state = LoadState.Cached
                    val drawable =
                        RoundedBitmapDrawable(this@GridCellView.context.resources, decodedBitmap).apply {
                            cornerRadius = GridCellView.cornerRadius / 2f
                        }
                    itemValue.icon = drawable
                    postInvalidate()
                }
            }.mainThread())
            callback = FailureCallback {
                if (item != itemValue) {
                    return@FailureCallback
                }
                // Marks the visit so later loads skip this lookup, then shows the letter icon.
                itemValue.model.isDeleted = true
                itemValue.state = LoadState.Failed
                postInvalidate()
            }.mainThread()
        }.build()

        itemValue.taskId = RequestManager.loadBitmap(request)
    }

    /**
     * Records touch positions only. The default handling still runs, so performClick fires on
     * release as usual.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        when (action) {
            MotionEvent.ACTION_DOWN -> downPoint.set(event.x.toInt(), event.y.toInt())
            MotionEvent.ACTION_UP -> upPoint.set(event.x.toInt(), event.y.toInt())
        }
        return super.onTouchEvent(event)
    }

    /**
     * The delete area is checked first, so a press where it overlaps the edit area counts as
     * delete. Edit also needs a non-folder cell with supportEdit on.
     */
    override fun performClick(): Boolean = when {
        showDeleteIcon && isInDeleteArea(downPoint) -> {
            onDeleteClick?.invoke(this)
            true
        }

        showDeleteIcon && !folder && supportEdit && isInEditArea(downPoint) -> {
            onEditClick?.invoke(this)
            true
        }

        else -> {
            super.performClick()
        }
    }

    /**
     * The order matters: drawIcon sets iconBounds before the delete icon and badge position
     * themselves from it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawIcon(canvas)
        drawStroke(canvas)
        drawTitle(canvas)
        drawDeleteIcon(canvas)
        drawHotBadge(canvas)
    }

    private fun drawIcon(canvas: Canvas) {
        val itemValue = item ?: return
        // state stays null until a load succeeds or fails, so while the first request is pending
        // no icon is drawn and iconBounds is not updated.
        val state = itemValue.state ?: return
        // Centres the icon horizontally below iconTopMargin. For example, a 144 px icon in a 300
        // px cell with a 24 px margin gives bounds 78,24 to 222,168.
        val halfWidth = iconWidth / 2f
        val halfHeight = iconHeight / 2f
        val centerX = cellWidth / 2f
        val centerY = iconTopMargin + halfHeight
        iconBounds.set(
            (centerX - halfWidth).roundToInt(),
            (centerY - halfHeight).roundToInt(),
            (centerX + halfWidth).roundToInt(),
            (centerY + halfHeight).roundToInt(),
        )
        when (state) {
            LoadState.Loading -> {
                val icon = itemValue.icon
                if (icon != null) {
                    icon.bounds = iconBounds
                    icon.draw(canvas)
                } else {
                    drawLetterIcon(canvas, iconBounds, itemValue)
                }
            }

            LoadState.Cached -> {
                val icon = itemValue.icon
                if (icon != null) {
                    drawIconWithBackground(canvas, iconBounds, icon)
                } else {
                    drawLetterIcon(canvas, iconBounds, itemValue)
                }
            }

            LoadState.Failed -> {
                drawLetterIcon(canvas, iconBounds, itemValue)
            }
        }
    }

    private fun drawStroke(canvas: Canvas) {
        if (!showStroke) {
            return
        }
        val halfWidth = iconWidth / 2f
        val halfHeight = iconHeight / 2f
        val centerX = cellWidth / 2f
        val centerY = iconTopMargin + halfHeight
        // Uses the same centred rectangle as drawIcon, so the outline traces the icon tile.
        val tmpRect = Rect()
        tmpRect.set(
            (centerX - halfWidth).roundToInt(),
            (centerY - halfHeight).roundToInt(),
            (centerX + halfWidth).roundToInt(),
            (centerY + halfHeight).roundToInt(),
        )
        canvas.drawRoundRect(
            RectF(tmpRect),
            cornerRadius.toFloat(),
            cornerRadius.toFloat(),
            strokePaint,
        )
    }

    private fun drawIconWithBackground(canvas: Canvas, rect: Rect, drawable: Drawable) {
        val radius = if (folder) folderCornerRadius else cornerRadius
        iconRect.set(rect)
        circlePaint.color = folderBackgroundColor
        canvas.drawRoundRect(
            iconRect,
            radius.toFloat(),
            radius.toFloat(),
            circlePaint,
        )
        // Centres the small logo inside the tile. For example, a 144 px tile and a 72 px inner
        // size give 36 px padding on each side. The padding never goes negative for tiles smaller
        // than the logo.
        val padding = max((rect.width() - innerIconSize) / 2f, 0f)
        iconRect.inset(padding, padding)
        val iconBounds = Rect()
        iconRect.roundOut(iconBounds)
        drawable.bounds = iconBounds
        drawable.draw(canvas)
    }

    private fun drawLetterIcon(canvas: Canvas, rect: Rect, item: CellModel) {
        val radius = if (folder) folderCornerRadius else cornerRadius
        iconRect.set(rect)
        circlePaint.color = folderBackgroundColor
        canvas.drawRoundRect(
            iconRect,
            radius.toFloat(),
            radius.toFloat(),
            circlePaint,
        )
        // Paints a coloured disc, circleRadius in size, over the white tile, using the visit's
        // default logo colour.
        circlePaint.color = item.model.defaultLogoColor
        canvas.drawCircle(
            iconRect.centerX(),
            iconRect.centerY(),
            circleRadius.toFloat(),
            circlePaint,
        )
        if (item.title.isEmpty()) {
            return
        }
        // Takes the first UTF-16 char of the title; an empty title leaves just the disc.
        val firstChar = item.title.substring(0, 1)
        letterPaint.textSize =
            if (folder) folderLetterTextSize.toFloat() else letterTextSize.toFloat()
        letterPaint.colorFilter = circlePaint.colorFilter
        val fontMetrics = letterPaint.fontMetrics
        // Centres the glyph box vertically. For example, a top of -30 and bottom of 8 give a
        // baseline offset of 11, so text drawn at centerY+11 has its box centred on centerY.
        val baseline = -(fontMetrics.top + fontMetrics.bottom) / 2f
        canvas.drawText(
            firstChar,
            iconRect.centerX(),
            iconRect.centerY() + baseline,
            letterPaint,
        )
    }

    private fun drawTitle(canvas: Canvas) {
        titlePaint.color = textColor
        // Measures the title against the cell width minus padding on both sides. For example, with
        // a 100 px limit and a 12 px ellipsis, breakText keeps the chars that fit in 88 px.
        val item = item
        var title = item?.displayTitle.orEmpty()
        val measuredTitleWidth = titlePaint.measureText(title)
        val maxWidth = (cellWidth - labelHorizontalPadding * 2).toFloat()
        if (measuredTitleWidth > maxWidth) {
            val ellipsisWidth = titlePaint.measureText(ellipsis)
            val visibleWidth = maxWidth - ellipsisWidth
            val measuredCount = titlePaint.breakText(title, 0, title.length, true, visibleWidth, null)
            val end = title.substring(0, measuredCount)
            title = "$end$ellipsis"
            // Stores the shortened title on the model. Its width is now at most the limit, so
            // later draws skip truncation until a new model is bound.
            item?.displayTitle = title
        }
        val fontMetrics = titlePaint.fontMetrics
        val baseline = -(fontMetrics.top + fontMetrics.bottom) / 2f
        // Draws the title labelBottomMargin above height, centred horizontally and with its glyph
        // box centred on that line.
        canvas.drawText(
            title,
            cellWidth / 2f,
            height - labelBottomMargin - baseline,
            titlePaint,
        )
    }

    private fun drawDeleteIcon(canvas: Canvas) {
        if (!showDeleteIcon) {
            return
        }
        val size = deleteIconSize
        // Overlaps the icon's top-right corner. For example, a 72 px icon with right edge 222 and
        // top 24 gives bounds 174,0 to 246,72.
        val left = iconBounds.right - size * 2 / 3
        val top = iconBounds.top - size / 3
        deleteBounds.set(left, top, left + size, top + size)
        deleteTouchArea.set(deleteBounds)
        // A negative inset grows the tap target by deleteIconInset on every side beyond the drawn
        // icon.
        deleteTouchArea.inset(-deleteIconInset, -deleteIconInset)
        editTouchArea.set(iconBounds)
        deleteIcon.bounds = deleteBounds
        deleteIcon.draw(canvas)
    }

    private fun drawHotBadge(canvas: Canvas) {
        if (!showHotIcon) {
            return
        }
        // The badge is centred on the icon's top-right corner, then moved 20 px left.
        val badgeLeft = iconBounds.right - hotBadgeWidth / 2 - 20
        val badgeTop = iconBounds.top - hotBadgeHeight / 2
        hotBadgeBounds.set(
            badgeLeft,
            badgeTop,
            badgeLeft + hotBadgeWidth,
            badgeTop + hotBadgeHeight,
        )
        val badgeBackgroundPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#FFFF1744") // 红色背景
        }
        // 绘制圆角矩形背景
        val rectF = RectF(hotBadgeBounds)
        canvas.drawRoundRect(
            rectF.left,
            rectF.top,
            rectF.right,
            rectF.bottom,
            (hotBadgeHeight / 2).toFloat(),
            (hotBadgeHeight / 2).toFloat(),
            badgeBackgroundPaint,
        )
        val hotTextStrokePaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#FFFFFFFF") // 白色文字
            strokeWidth = DimenUtils.dp2px(AppGlobals.appContext, 3f).toFloat()
            textSize = DimenUtils.dp2px(AppGlobals.appContext, 12f).toFloat()
            textAlign = Paint.Align.CENTER
        }

        val fontMetrics = hotTextStrokePaint.fontMetrics
        // Equals -(top+bottom)/2, so the text is vertically centred in the badge in the same way
        // as the letter icon.
        val baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        val textY = rectF.centerY() + baseline

        canvas.drawText("hot", rectF.centerX(), textY, hotTextStrokePaint)
    }

    private fun isInDeleteArea(point: Point): Boolean = showDeleteIcon
            && deleteTouchArea.contains(point.x, point.y)

    private fun isInEditArea(point: Point): Boolean {
        if (!showDeleteIcon) {
            return false
        }
        // The bounds are strict, and the top limit skips the upper part of the icon. For example,
        // with swipeOffset 66 px, sin(16°)*66 ≈ 18.2, so y must exceed top+84.2.
        return point.x > editTouchArea.left
                && point.x < editTouchArea.right
                && point.y < editTouchArea.bottom
                && point.y > editTouchArea.top + swipeOffset + sin(
            Math.toRadians(16.0),
        ) * swipeOffset
    }

    /**
     * Falls back to measuredWidth so drawing works before layout has assigned a width.
     */
    private val cellWidth: Int
        get() = if (width == 0) measuredWidth else width

    /**
     * Holds one binding: the fields compared for equality are fixed, while icon, taskId, state and
     * displayTitle change as loading and drawing progress.
     */
    private inner class CellModel(
        val logoUrl: String,
        val title: String,
        val url: String,
        val model: FrequentVisit,
    ) {
        var icon: RoundedBitmapDrawable? = null
        var taskId = 0
        var state: LoadState? = null
        var displayTitle: String = title

        override fun equals(other: Any?): Boolean {
            return other is CellModel
                    && logoUrl == other.logoUrl
                    && title == other.title
                    && url == other.url
                    && model == other.model
        }

        /**
         * Hashes logoUrl, title and model; equal models always share these, so the hash stays
         * consistent with equals.
         */
        override fun hashCode(): Int {
            var result = logoUrl.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + model.hashCode()
            return result
        }
    }

    /**
     * Chooses how drawIcon paints the icon: a full-size logo, a small logo on a tile, or a letter
     * icon.
     */
    private sealed class LoadState {
        object Loading : LoadState()

        object Cached : LoadState()

        object Failed : LoadState()
    }

    companion object {
        /**
         * One id is taken when the class loads and shared by every cell's requests.
         */
        private val loadPriority = BusyTask.ID_FACTORY.nextId()
        /**
         * Each dp size is converted to pixels once, when the class loads, using the application
         * context.
         */
        val height =
            DimenUtils.dp2px(AppGlobals.appContext, 96f)
        private val noColor = -1
        private val iconHeight =
            DimenUtils.dp2px(AppGlobals.appContext, 48f)
        private val iconWidth =
            DimenUtils.dp2px(AppGlobals.appContext, 48f)
        val cornerRadius =
            DimenUtils.dp2px(AppGlobals.appContext, 12f)
        private val iconTopMargin =
            DimenUtils.dp2px(AppGlobals.appContext, 8f)
        private val strokeWidth =
            DimenUtils.dp2px(AppGlobals.appContext, 1f)
        private val folderIconHeight =
            DimenUtils.dp2px(AppGlobals.appContext, 12f)
        private val folderIconWidth =
            DimenUtils.dp2px(AppGlobals.appContext, 12f)
        private val folderInset =
            DimenUtils.dp2px(AppGlobals.appContext, 22f)
        private val folderBadgeSize =
            DimenUtils.dp2px(AppGlobals.appContext, 2f)
        private val folderCornerRadius =
            DimenUtils.dp2px(AppGlobals.appContext, 2f)
        private val labelTextSize =
            DimenUtils.dp2px(AppGlobals.appContext, 12f)
        private val labelBottomMargin =
            DimenUtils.dp2px(AppGlobals.appContext, 16f)
        private val labelHorizontalPadding =
            DimenUtils.dp2px(AppGlobals.appContext, 5f)
        private val swipeOffset =
            DimenUtils.dp2px(AppGlobals.appContext, 22f)
        private val hotBadgeWidth =
            DimenUtils.dp2px(AppGlobals.appContext, 33f)
        private val hotBadgeHeight =
            DimenUtils.dp2px(AppGlobals.appContext, 16f)
        private val deleteIconSize =
            DimenUtils.dp2px(AppGlobals.appContext, 24f)
        private val zeroSpacing =
            DimenUtils.dp2px(AppGlobals.appContext, 0f)
        private val spacing6 =
            DimenUtils.dp2px(AppGlobals.appContext, 6f)
        private val deleteIconInset =
            DimenUtils.dp2px(AppGlobals.appContext, 5f)
        private val letterTextSize =
            DimenUtils.dp2px(AppGlobals.appContext, 20f)
        private val folderBackgroundColor = Color.WHITE
        private val circleRadius =
            DimenUtils.dp2px(AppGlobals.appContext, 20f)
        private val innerIconSize =
            DimenUtils.dp2px(AppGlobals.appContext, 24f)
        private val folderLetterTextSize =
            DimenUtils.dp2px(AppGlobals.appContext, 7f)
        private val hotTextSize =
            DimenUtils.dp2px(AppGlobals.appContext, 8f)
        private const val ellipsis = "..."
        private val editLabel =
            AppGlobals.appContext.resources
                ?.getString(R.string.edit) ?: ""
        /**
         * Built on each access from the assets scheme, so bindData passes the bundled add icon
         * through the same image loader as remote logos.
         */
        val addIconUrl: String
            get() = AssetsScheme
                .buildUrl("gridsite/website_icon_add.webp")
    }

    /**
     * Runs after the property initializers declared above it and before subtitlePaint and
     * overlayPaint below.
     */
    init {
        textColor =
            context.resources
                .getColor(R.color.g2_d)
        secondaryTextColor =
            context.resources
                .getColor(R.color.g7_d)
        deleteIcon =
            context.resources.getDrawable(R.drawable.abc_grid_del_d)
    }

    private val subtitlePaint = Paint().apply {
        isAntiAlias = true
        textSize = hotTextSize.toFloat()
        textAlign = Paint.Align.LEFT
        color = resources.getColor(R.color.g10_d)
    }

    private val overlayPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.parseColor("#99000000")
    }
}
