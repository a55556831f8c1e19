/*
 * Builds a horizontal URL bar from an inflated layout and switches it between five display states.
 * Each state sets the bar's background colour, a white rounded backdrop, the text and hint
 * colours, the inner layout's horizontal shift, which icons show and whether typing is allowed.
 * Assigning curShowType runs setType; swapping the backdrop there, and every size change,
 * recomputes bounds through refreshBounds and interpolateBounds. Those bounds place the backdrop
 * and three shadow-edge drawables, which dispatchDraw paints beneath the child views. Only the
 * Input state enables the field and attaches the touch listener that focuses it and opens the
 * keyboard.
 */
package zentetro.norvitix.video.downloader.locationbar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.common.unit.util.DensityUtils
import com.common.unit.util.DrawableUtils

import zentetro.norvitix.video.logging.KeyboardUtils
import zentetro.norvitix.video.logging.ScreenUtils
import zentetro.norvitix.video.downloader.R

class UrlBarLayout : LinearLayout {

    /**
     * Ratio handed to interpolateBounds: 0 gives the start state's rect and alpha, 1 gives the end
     * state's.
     */
    private var progress = 0f
    private var animator: ValueAnimator? = null
    /**
     * When either of these is null, refreshBounds uses curShowType in its place, so both ends of
     * the interpolation become the current state.
     */
    private var startType: ShowType? = null
    private var endType: ShowType? = null
    /**
     * The initializer writes the field directly, so the custom setter's bounds refresh and
     * invalidate run only on later assignments through setMUrlBgDrawable.
     */
    private var urlBgDrawable = resources.getDrawable(R.drawable.url_bar_bg_shape)
        private set(value) {
            field = value
            refreshBounds()
            invalidate()
        }
    /**
     * Range 0..255. It stays 255 until the first bounds pass with a non-zero width replaces it,
     * and drawSearchBarEdges draws nothing while it is 0.
     */
    private var urlBgShadowAlpha = 255
    /**
     * Only top and bottom are read: the shadow strip starts 3dp above the backdrop and ends 5dp
     * below it.
     */
    private val urlBgPadding = Rect(
        -ScreenUtils.dpToPx(context, 4f),
        -ScreenUtils.dpToPx(context, 3f),
        ScreenUtils.dpToPx(context, 4f),
        ScreenUtils.dpToPx(context, 5f)
    )
    /**
     * Half of this, 20dp, is how far the middle shadow piece is inset from each side of the
     * backdrop.
     */
    private val searchBarIconSize = ScreenUtils.dpToPx(context, 40f)
    private val animDuration = 300L

    var curShowType: ShowType = ShowType.Home
        set(value) {
            // Assignments made while an animator exists, or that repeat the current state, are
            // dropped without calling setType.
            if (inAnim || value == field) return
            field = value
            setType(value)
        }

    /**
     * True exactly while the animator field is non-null.
     */
    val inAnim: Boolean
        get() = animator != null

    val inLayout: LinearLayout
    val inLeftIconLayout: RelativeLayout
    val inLeftIconIv: ImageView
    val inUrlEt: EditText
    val inRightIcon: ImageView
    val outRightIconLayout: RelativeLayout
    val outRightIconPb: ProgressBar
    val outLeftLayout: RelativeLayout
    val outLeftMenuIv: ImageView
    private val searchBarBg: Drawable
    private val searchBarLeftBg: Drawable
    private val searchBarRightBg: Drawable
    private val touchListener: View.OnTouchListener

    /**
     * Layout params are replaced with MATCH_PARENT by 56dp. Each findViewById is forced with !!,
     * so a layout lacking one of these ids throws during construction.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.url_bar_layout, this, true)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.dpToPx(context, 56f)
        )
        inLayout = findViewById<LinearLayout>(R.id.url_bar_inside_layout)!!.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                defaultFocusHighlightEnabled = false
            }
        }
        inLeftIconLayout = findViewById(R.id.url_bar_left_icon_layout)!!
        inLeftIconIv = findViewById(R.id.url_bar_left_icon)!!
        inUrlEt = findViewById(R.id.url_bar_edit_text)!!
        inRightIcon = findViewById(R.id.url_bar_inside_right_icon)!!
        outRightIconLayout = findViewById(R.id.url_bar_outside_icon_layout)!!
        outRightIconPb = findViewById(R.id.url_bar_outside_right_icon_sub)!!
        outLeftLayout = findViewById(R.id.url_bar_outside_left_icon_layout)!!
        outLeftMenuIv = findViewById(R.id.iv_menu)!!
        searchBarBg = resources.getDrawable(R.drawable.searchbar)
        searchBarLeftBg = resources.getDrawable(R.drawable.searchbar_left)
        searchBarRightBg = resources.getDrawable(R.drawable.searchbar_right)
        // This runs before touchListener is assigned, so the initial state must be one whose
        // setType branch does not attach the listener; Home passes null.
        setType(curShowType)

        touchListener = object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Acting on ACTION_UP only means a drag that ends elsewhere still focuses the
                // field once the finger lifts.
                if (event?.actionMasked == MotionEvent.ACTION_UP) {
                    v?.apply {
                        //触发EditText输入
                        if (!hasFocus()) {
                            requestFocus()
                            requestFocusFromTouch()
                            KeyboardUtils.showKeyboard(this@UrlBarLayout.context, this)
                        }
                    }
                }
                // Returning false lets the EditText handle the same event itself, so cursor
                // placement and selection keep working.
                return false
            }
        }
    }

    private fun setMUrlBgDrawable(drawable: Drawable) {
        urlBgDrawable = drawable
    }

    /**
     * Usually the first call with a non-zero width, so this is where the backdrop and shadows
     * first get real bounds.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        refreshBounds()
    }

    /**
     * Order sets stacking: shadow edges first, the rounded backdrop over them, then the child
     * views on top.
     */
    override fun dispatchDraw(canvas: Canvas) {
        drawSearchBarEdges(canvas)
        urlBgDrawable.draw(canvas)
        super.dispatchDraw(canvas)
    }

    private fun drawSearchBarEdges(canvas: Canvas) {
        if (urlBgShadowAlpha > 0) {
            searchBarBg.alpha = urlBgShadowAlpha
            searchBarLeftBg.alpha = urlBgShadowAlpha
            searchBarRightBg.alpha = urlBgShadowAlpha
            searchBarBg.draw(canvas)
            searchBarLeftBg.draw(canvas)
            searchBarRightBg.draw(canvas)
            // Alpha goes back to 255 after drawing, so the faded value is applied only during this
            // call.
            searchBarBg.alpha = 0xFF
            searchBarLeftBg.alpha = 0xFF
            searchBarRightBg.alpha = 0xFF
        }
    }

    private fun refreshBounds() {
        interpolateBounds(
            startType ?: curShowType,
            endType ?: curShowType,
            progress
        )
    }

    private fun interpolateBounds(s1: ShowType, s2: ShowType, offsetRatio: Float) {
        // Before layout the width is 0, so the constructor's setType call returns here without
        // setting any bounds.
        if (width == 0) return
        val rect1 = getStateRect(s1)
        val rect2 = getStateRect(s2)

        // Linear blend per edge, for example left 0 in s1 and 10 in s2 at ratio 0.5 gives round(5)
        // = 5.
        val left = Math.round(rect1.left + (rect2.left - rect1.left) * offsetRatio)
        val top = Math.round(rect1.top + (rect2.top - rect1.top) * offsetRatio)
        val right = Math.round(rect1.right + (rect2.right - rect1.right) * offsetRatio)
        val bottom = Math.round(rect1.bottom + (rect2.bottom - rect1.bottom) * offsetRatio)

        // The state rect's right and bottom are insets from the view's right and bottom edges
        // rather than coordinates. Empty rects therefore make the backdrop fill the whole view.
        urlBgDrawable.setBounds(left, top, width - right, height - bottom)
        val searchBarBg = searchBarBg
        val urlBgBound = urlBgDrawable.bounds
        val searchBarOffset = Math.round(searchBarIconSize / 2f)
        searchBarBg.setBounds(
            urlBgBound.left + searchBarOffset,
            urlBgBound.top + urlBgPadding.top,
            urlBgBound.right - searchBarOffset,
            urlBgBound.bottom + urlBgPadding.bottom
        )
        val searchBarBgBound = searchBarBg.bounds
        searchBarLeftBg.let {
            // The cap scales 1.4 times faster than the strip's height. With intrinsic height 40
            // and strip height 48: ratio 1.2, h = 0.2*1.4+1 = 1.28, hh = round(51.2) = 51, y =
            // round(1.5) = 2, so the cap overhangs 2px above and below.
            val h = (searchBarBgBound.height().toFloat() / it.intrinsicHeight - 1) * 1.4f + 1f
            val w = Math.round(it.intrinsicWidth * h)
            val hh = Math.round(it.intrinsicHeight * h)
            val y = Math.round((hh - searchBarBgBound.height()).toFloat() / 2f)
            it.setBounds(searchBarBgBound.left - w, searchBarBgBound.top - y, searchBarBgBound.left, searchBarBgBound.bottom + y)
        }
        searchBarRightBg.let {
            // Same scaling as the left cap, anchored on the strip's right edge and extending
            // outward by w.
            val h = 1f + (searchBarBgBound.height().toFloat() / it.intrinsicHeight - 1) * 1.4f
            val w = Math.round(it.intrinsicWidth * h)
            val hh = Math.round(it.intrinsicHeight * h)
            val y = Math.round((hh - searchBarBgBound.height()).toFloat() / 2f)
            it.setBounds(searchBarBgBound.right, searchBarBgBound.top - y, searchBarBgBound.right + w, searchBarBgBound.bottom + y)
        }

        // Blends the two states' alpha factors; with every state's factor at 0 the result is 0 and
        // the shadow edges are skipped.
        val maxAlpha = getStateAlphaFactor(s1)
        val minAlpha = getStateAlphaFactor(s2)
        setUrlBgShadowAlpha(maxAlpha + (minAlpha - maxAlpha) * offsetRatio)
    }

    private fun getStateBackground(state: ShowType): Drawable? {
        // Idle gets a transparent bar background; every other state gets the g6_d colour.
        return context.getDrawable(if(state == ShowType.Idle) R.color.transparent else R.color.g6_d)
    }

    private fun getUrlBgDrawable(state: ShowType): Drawable {
        val height = when (state) {
            ShowType.Input, ShowType.Home -> DensityUtils.dp2px(context, 40f)
            ShowType.Secondary -> DensityUtils.dp2px(context, 40f)
            ShowType.Disabled -> DensityUtils.dp2px(context, 40f)
            ShowType.Idle -> {
                DensityUtils.dp2px(context, 48f)
            }
        }
        // The radius argument is 40dp (48dp for Idle) converted to pixels, halved, passed back
        // through px2dp and widened to Float. The fill is opaque white.
        return DrawableUtils.createRoundDrawable(context, DensityUtils.px2dp(context, height / 2f) * 1f, "#ffffff")
    }

    /**
     * Every state maps to an empty Rect, so each inset is 0 wherever this is read.
     */
    private fun getStateRect(state: ShowType): Rect {
        Math.round((height - searchBarIconSize) / 2f)
        return when (state) {
            ShowType.Input -> Rect()

            ShowType.Home,
            ShowType.Idle -> Rect()

            ShowType.Secondary -> Rect()
            ShowType.Disabled -> Rect()
        }
    }

    /**
     * Returns the state rect's left minus the inner layout's current marginStart. With an empty
     * rect and a 16px margin this gives -16, shifting the layout back over its margin.
     */
    private fun getLeftMarginOffset(state: ShowType): Float {
        val curOffset = (inLayout.layoutParams as MarginLayoutParams).marginStart
        return (getStateRect(state).left - curOffset) * 1f
    }

    private fun getStateAlphaFactor(state: ShowType): Float {
        return when (state) {
            ShowType.Idle -> 0f
            ShowType.Input -> 0f
            ShowType.Home,
            ShowType.Disabled,
            ShowType.Secondary -> 0f
        }
    }

    /**
     * Maps a 0..1 factor to 0..255 by truncation, for example 0.5 gives 127.
     */
    private fun setUrlBgShadowAlpha(alpha: Float) {
        urlBgShadowAlpha = (alpha * 255).toInt()
    }

    /**
     * These literals exceed Int's range, so Kotlin types them as Long, and toInt() keeps the low
     * 32 bits as an ARGB colour int.
     */
    private fun getTextColor(state: ShowType): Int {
        return when (state) {
            is ShowType.Home,
            ShowType.Idle,
            ShowType.Disabled -> 0xFF999999L
            is ShowType.Input,
            ShowType.Secondary -> 0xFF_000000
        }.toInt()
    }

    private fun getHintColor(state: ShowType): Int {
        return when (state) {
            ShowType.Home,
            ShowType.Idle,
            ShowType.Disabled -> 0xFF999999L
            // Input's hint is darker grey than the grey used by the inactive states.
            ShowType.Input -> 0xFF666666L
            ShowType.Secondary -> 0xFF_000000
        }.toInt()
    }

    private fun setType(state: ShowType) {
        // setMUrlBgDrawable goes through the property setter, so bounds are recomputed and the
        // view redrawn immediately.
        background = getStateBackground(state)
        setMUrlBgDrawable(getUrlBgDrawable(state))
        inUrlEt.setHintTextColor(getHintColor(state))
        inUrlEt.setTextColor(getTextColor(state))
        // Home gets a fixed 12dp shift to the left; every other state derives its shift from its
        // state rect.
        if (state is ShowType.Home) {
            inLayout.translationX = ScreenUtils.dpToPx(context, -12f).toFloat()
        } else {
            inLayout.translationX = getLeftMarginOffset(state)
        }
        // Every branch clears the text, resets the default hint and hides outRightIconLayout. This
        // chain is not exhaustive, so a new ShowType would skip all of this silently.
        if (state == ShowType.Home) {
            inLeftIconLayout.visibility = View.VISIBLE
            inUrlEt.isEnabled = false
            inUrlEt.isClickable = false
            inUrlEt.isLongClickable = false
            inUrlEt.setText("")
            inUrlEt.setHint(R.string.url_bar_default_hint_text)
            inUrlEt.setOnTouchListener(null)
            inRightIcon.visibility = View.GONE
            outRightIconLayout.visibility = View.GONE
        }else if (state == ShowType.Idle) {
            inLeftIconLayout.visibility = View.VISIBLE
            inUrlEt.isEnabled = false
            inUrlEt.isClickable = false
            inUrlEt.isLongClickable = false
            inUrlEt.setText("")
            inUrlEt.setHint(R.string.url_bar_default_hint_text)
            inUrlEt.setOnTouchListener(null)
            inRightIcon.visibility = View.GONE
            outRightIconLayout.visibility = View.GONE
        } else if (state == ShowType.Disabled) {
            inLeftIconLayout.visibility = View.VISIBLE
            inUrlEt.isEnabled = false
            inUrlEt.isClickable = false
            inUrlEt.isLongClickable = false
            inUrlEt.setText("")
            inUrlEt.setHint(R.string.url_bar_default_hint_text)
            inUrlEt.setOnTouchListener(null)
            inRightIcon.visibility = View.GONE
            outRightIconLayout.visibility = View.GONE
        } else if (state == ShowType.Input) {
            inLeftIconLayout.visibility = View.GONE
            inUrlEt.isEnabled = true
            inUrlEt.isClickable = true
            inUrlEt.isLongClickable = true
            inUrlEt.requestFocus()
            inUrlEt.requestFocusFromTouch()
            inUrlEt.setText("")
            inUrlEt.setHint(R.string.url_bar_default_hint_text)
            inUrlEt.setOnTouchListener(touchListener)
            inRightIcon.visibility = View.VISIBLE
            outRightIconLayout.visibility = View.GONE
        } else if (state == ShowType.Secondary) {
            inLeftIconLayout.visibility = View.GONE
            inUrlEt.isEnabled = false
            inUrlEt.isClickable = false
            inUrlEt.isLongClickable = false
            inUrlEt.setText("")
            inUrlEt.setHint(R.string.url_bar_default_hint_text)
            inUrlEt.setOnTouchListener(null)
            inRightIcon.visibility = View.VISIBLE
            outRightIconLayout.visibility = View.GONE
        }
    }


    /**
     * The `when` expressions above are exhaustive over these five objects, so adding a state fails
     * to compile until each of them handles it.
     */
    sealed class ShowType {
        object Home : ShowType()
        object Disabled: ShowType()
        object Idle: ShowType()
        object Input : ShowType()
        object Secondary : ShowType()
    }
}
