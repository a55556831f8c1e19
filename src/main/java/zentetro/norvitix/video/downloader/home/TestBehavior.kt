/*
 * Extends the app bar's nested-scroll handling so that leftover vertical scroll moves a
 * collapsible layout and its top margin. onStartNestedScroll records the layout's original top
 * margin and bottom once, and looks up the recycler view. onNestedPreScroll then uses those values
 * after the base behavior has had its turn. Scrolling up slides the layout toward top 0 while its
 * bottom stays fixed. Scrolling down slides it back until its top reaches the recorded margin.
 * While collapsibleLayout is null, only the base behavior acts.
 */
package zentetro.norvitix.video.downloader.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout

import zentetro.norvitix.video.downloader.R

class TestBehavior constructor(context: Context?, attrs: AttributeSet?) :
    AppBarLayout.Behavior(context, attrs) {
    private val TAG = "TestBehavior"

    /**
     * Top of the collapsible layout after its most recent move; -1 before any move.
     */
    private var currentTop = -1

    private var collapsibleLayout: LinearLayout? = null
    private var contentParams: FrameLayout.LayoutParams? = null
    private var recyclerView: RecyclerView? = null
    /**
     * -1 means not yet recorded; each value is captured only once, so later scrolls clamp against
     * the original position rather than a moved one.
     */
    private var initialTopMargin = -1
    private var initialBottom = -1

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        if (this.collapsibleLayout != null) {
            // The layout must sit in a FrameLayout-style parent, or this cast throws.
            // contentParams is the view's own params object, so edits to it change the view's
            // margin directly.
            contentParams = this.collapsibleLayout!!.layoutParams as FrameLayout.LayoutParams
            if (initialTopMargin == -1)
                initialTopMargin = contentParams!!.topMargin
            if (initialBottom == -1)
                initialBottom = collapsibleLayout!!.bottom
        }
        // Stays null when the parent has no view with this id; the refresh step later checks for
        // that.
        recyclerView = parent.findViewById(R.id.rc_videos_item)
        return super.onStartNestedScroll(
            parent,
            child,
            directTargetChild,
            target,
            nestedScrollAxes,
            type
        )
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        // Runs only when the base behavior consumed no vertical scroll, meaning the app bar itself
        // could not move further.
        if (consumed[1] == 0) {
            if (collapsibleLayout == null)
                return
            if (dy > 0) {
                // Example: with top 10 and dy 15, the offset gives -5, which is clamped to 0. The
                // bottom is reset to initialBottom, so the layout grows taller instead of
                // shifting. The margin drops by 15 and is clamped at 0.
                if (this.collapsibleLayout!!.top > 0) {
                    ViewCompat.offsetTopAndBottom(collapsibleLayout!!, -dy)
                    collapsibleLayout!!.bottom = initialBottom
                    if (collapsibleLayout!!.top < 0)
                        collapsibleLayout!!.top = 0
                    currentTop = collapsibleLayout!!.top
                    if (contentParams != null) {
                        contentParams!!.topMargin -= dy
                        if (contentParams!!.topMargin < 0) {
                            contentParams!!.topMargin = 0
                        }
                    }
                    // Skips the refresh while the recycler view is already in a layout pass.
                    if (recyclerView != null && !recyclerView!!.isInLayout) {
                        recyclerView?.invalidate()
                        recyclerView?.requestLayout()
                    }
                    // The whole dy is consumed even when clamping used less of it, so the
                    // scrolling child does not move in this pass.
                    consumed[1] = dy

                }
            } else {
                // Also covers dy 0, which moves nothing and consumes nothing.
                val top = this.collapsibleLayout!!.top
                // Example: with initialTopMargin 40, top 30 and dy -15, the top becomes 45 and is
                // clamped to 40. The margin goes 30 to 45 and is clamped to 40. This branch does
                // not reset the bottom or ask for a relayout.
                if (top < initialTopMargin) {
                    ViewCompat.offsetTopAndBottom(collapsibleLayout!!, -dy)
                    if (this.collapsibleLayout!!.top >= initialTopMargin) {
                        this.collapsibleLayout!!.top = initialTopMargin
                    }
                    currentTop = this.collapsibleLayout!!.top
                    if (contentParams != null) {
                        contentParams!!.topMargin -= dy
                        if (contentParams!!.topMargin >= initialTopMargin) {
                            contentParams!!.topMargin = initialTopMargin
                        }
                    }
                    consumed[1] = dy
                }
            }
        }
    }
}
