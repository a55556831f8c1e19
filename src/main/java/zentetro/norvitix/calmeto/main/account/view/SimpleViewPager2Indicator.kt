/*
 * Draws a horizontal row of small dots, one for each page of a ViewPager2, and marks the current
 * page. setViewPager2 reads the adapter's item count once to build the dots. setCurrentItem then
 * sets isSelected on each dot so the bg_indicator drawable can show the selection.
 */
package zentetro.norvitix.calmeto.main.account.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.viewpager2.widget.ViewPager2

import zentetro.norvitix.video.storage.util.ScreenUtils
import zentetro.norvitix.video.downloader.R

class SimpleViewPager2Indicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * With no adapter, no dots are added. For example, 3 items give three 6dp-square dots, each
     * with a 4dp left margin.
     */
    fun setViewPager2(viewPager2: ViewPager2) {
        viewPager2.adapter?.let {
            for (i in 0 until it.itemCount) {
                val indicator = View(context)
                indicator.setBackgroundResource(R.drawable.bg_indicator)
                addView(indicator)
                // The cast holds because addView on a LinearLayout assigns
                // LinearLayout.LayoutParams.
                val lp = indicator.layoutParams as LayoutParams
                lp.leftMargin = ScreenUtils.dpToPx(context, 4f)
                lp.width = ScreenUtils.dpToPx(context, 6f)
                lp.height = ScreenUtils.dpToPx(context, 6f)
                Log.d("SimpleViewPager2Indicat", "add indicator: $i")
            }
        }
    }

    /**
     * Only the child at index is selected. An out-of-range index such as -1 leaves every dot
     * unselected.
     */
    fun setCurrentItem(index: Int) {
        val count = childCount
        for (i in 0 until count) {
            getChildAt(i)?.isSelected = i == index
        }
    }
}
