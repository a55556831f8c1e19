/*
 * Reusable title bar. It inflates a shared layout holding a back button, a title, two optional
 * confirm icons and a bottom line. It re-parents any children declared in XML into the layout's
 * content holder. The optional pieces start hidden and appear only when their setters run. Colors
 * come from the first entry of the ThemeColors arrays, so a later applyTheme call overrides custom
 * title colors and back icons.
 */
package zentetro.norvitix.video.downloader.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.logging.ThemeColors
import java.util.ArrayList

class TitleLayout(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val childIds: ArrayList<Long>

    init {
        // initViews runs before childIds is assigned, so it must not touch that list.
        this.initViews()
        this.childIds = ArrayList<Long>()
    }

    /**
     * Hides the bottom line and both confirm areas after inflating. setBottomLineShow,
     * setTitleConfirm and setTitleConfirmMore are the only ways to show them again.
     */
    private fun initViews() {
        inflate(this.getContext(), R.layout.common_title_layout, this)
        findViewById<View>(R.id.title_layout_bottom_line)!!.visibility = View.GONE
        val moreBg = findViewById<View>(R.id.title_layout_confirm_icon_more_bg) as RelativeLayout
        moreBg.visibility = View.GONE
        val confirmBg = findViewById<View>(R.id.title_layout_confirm_icon_bg) as RelativeLayout
        confirmBg.visibility = View.GONE
        this.applyTheme()
    }

    // Moves every child declared in XML (other than the content holder and the status bar view) into the title content area.
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Children are gathered first and moved afterwards, because removing views while indexing
        // by position would shift later indices and skip some. For example, with three children
        // where one is the content holder, the other two are moved in their original order.
        var children: ArrayList<View>? = null

        val count: Int = this.getChildCount()

        for (i in 0..count - 1) {
            val child: View = this.getChildAt(i)
            // If no status bar view is stored under that tag, the comparison is against null, so
            // only the content holder is kept in place.
            if (child !== this.findViewById<RelativeLayout>(R.id.common_title_content) && child !== this.getTag(R.id.status_bar) as View?) {
                if (children == null) {
                    children = ArrayList<View>()
                }

                children!!.add(child)
            }
        }

        if (children != null) {
            if (children!!.size > 0) {

                for (movedChild in children!!) {
                    // The layout params are read before removal, so each child keeps its XML
                    // sizing and rules when it is added to the content holder.
                    val layoutParams: ViewGroup.LayoutParams = movedChild.getLayoutParams()
                    this.removeView(movedChild)
                    this.findViewById<RelativeLayout>(R.id.common_title_content)!!.addView(movedChild, layoutParams)
                }
            }

        }
    }

    fun setTitle(title: String?) {
        val titleView = this.findViewById<View>(R.id.title_layout_title) as TextView
        titleView.text = title
    }

    fun setTitle(stringRes: Int) {
        this.findViewById<TextView>(R.id.title_layout_title)!!.setText(stringRes)
    }

    fun setTitleColor(color: Int) {
        this.findViewById<TextView>(R.id.title_layout_title)!!.setTextColor(color)
    }

    /**
     * Showing the icon does not attach a click handler; pair this with setConfirmClickListener.
     */
    fun setTitleConfirm(iconRes: Int) {
        val confirmBg = this.findViewById<View>(R.id.title_layout_confirm_icon_bg) as RelativeLayout
        confirmBg.visibility = View.VISIBLE
        this.findViewById<ImageView>(R.id.title_layout_confirm_icon)!!.setImageResource(iconRes)
    }

    /**
     * Like setTitleConfirm, but for the second icon area, whose clicks go through
     * setConfirmMoreClickListener.
     */
    fun setTitleConfirmMore(iconRes: Int) {
        val moreBg = this.findViewById<View>(R.id.title_layout_confirm_icon_more_bg) as RelativeLayout
        moreBg.visibility = View.VISIBLE
        this.findViewById<ImageView>(R.id.title_layout_confirm_icon_more)!!.setImageResource(iconRes)
    }

    fun setBackIcon(iconRes: Int) {
        this.findViewById<ImageView>(R.id.title_layout_back)!!.setImageResource(iconRes)
    }

    fun setBottomLineShow(show: Boolean) {
        if (show) {
            this.findViewById<View>(R.id.title_layout_bottom_line)!!.visibility = View.VISIBLE
        } else {
            this.findViewById<View>(R.id.title_layout_bottom_line)!!.visibility = View.GONE
        }

    }

    fun setBackClickListener(listener: () -> Unit) {
        this.findViewById<RelativeLayout>(R.id.title_layout_back_bg)!!.setOnClickListener(BackClickListener(listener))
    }

    fun setBackClickListener(listener: View.OnClickListener) {
        this.findViewById<RelativeLayout>(R.id.title_layout_back_bg)!!.setOnClickListener(listener)
    }

    fun setConfirmClickListener(listener: () -> Unit) {
        this.findViewById<RelativeLayout>(R.id.title_layout_confirm_icon_bg)!!.setOnClickListener(ConfirmClickListener(listener))
    }

    fun setConfirmClickListener(listener: View.OnClickListener) {
        this.findViewById<RelativeLayout>(R.id.title_layout_confirm_icon_bg)!!.setOnClickListener(listener)
    }

    fun setConfirmMoreClickListener(listener: () -> Unit) {
        this.findViewById<RelativeLayout>(R.id.title_layout_confirm_icon_more_bg)!!.setOnClickListener(ConfirmMoreClickListener(listener))
    }

    fun setConfirmMoreClickListener(listener: View.OnClickListener) {
        this.findViewById<RelativeLayout>(R.id.title_layout_confirm_icon_more_bg)!!.setOnClickListener(listener)
    }

    fun setTitleClickListener(listener: View.OnClickListener) {
        this.findViewById<TextView>(R.id.title_layout_title)!!.setOnClickListener(listener)
    }

    /**
     * Takes a View visibility constant such as View.GONE, applied to the whole back touch area
     * rather than only the icon.
     */
    fun setBackVisiable(visibility: Int) {
        this.findViewById<RelativeLayout>(R.id.title_layout_back_bg)!!.setVisibility(visibility)
    }

    /**
     * This resets the title color and the back icon. Calling it after setTitleColor or setBackIcon
     * discards those choices.
     */
    fun applyTheme() {
        this.setBackgroundColor(ThemeColors.background[0])
        this.findViewById<TextView>(R.id.title_layout_title)!!.setTextColor(ThemeColors.titleText[0])
        this.findViewById<View>(R.id.title_layout_bottom_line)!!.setBackgroundColor(ThemeColors.line[0])
        this.findViewById<ImageView>(R.id.title_layout_back)!!.setImageResource(R.drawable.abc_common_back_d)
    }

    /**
     * Layout inflation from XML looks up this two-argument constructor. It passes 0 as the default
     * style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

}
