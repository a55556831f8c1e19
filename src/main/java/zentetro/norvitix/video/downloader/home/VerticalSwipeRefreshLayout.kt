package zentetro.norvitix.video.downloader.home

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull-to-refresh over the browser page that reacts to vertical drags only, so that a sideways
 * swipe stays with the page and the swipe back and forward of BrowserView.
 */
class VerticalSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var horizontalDrag = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                horizontalDrag = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(ev.x - downX)
                // A drag is sideways once it moves more than the touch slop across and more across
                // than down. For example, with a slop of 16, a move of 20 across and 5 down is
                // sideways. After that it stays sideways until the next down.
                if (horizontalDrag || (dx > touchSlop && dx > Math.abs(ev.y - downY))) {
                    horizontalDrag = true
                    // Returning false leaves the move with the children, so the refresh never
                    // starts during a sideways drag.
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
