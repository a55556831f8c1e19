/*
 * Watches single-finger touches on a tab and flags BrowserView's touch as intercepted once a drag
 * turns clearly horizontal. A down event starts tracking only when no custom view is shown, and
 * move events measure distance from that start point. Tracking stops on lift, on extra fingers, or
 * once this tracker sets the flag.
 */
package zentetro.norvitix.video.downloader.home

import android.view.MotionEvent
import zentetro.norvitix.video.downloader.tab.TabExtensionClient
import kotlin.math.abs

class TouchTracker(private val browserView: BrowserView) : TabExtensionClient.GestureListener {

    private var startX = 0f
    private var startY = 0f
    private var isTracking = false
    private val threshold = 1.5f

    override fun onTouch(action: Int, x: Float, y: Float, pointers: Int) {
        if (1 != pointers || 1 == action) {            // 多指或抬起时停止跟踪
            isTracking = false
            return
        }
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // 渲染图层直接取消
                if (browserView.getCustomView() == null) {
                    isTracking = true
                    startX = x
                    startY = y
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (isTracking) {
                    val xDelta = x - startX
                    val yDelta = y - startY
                    // Down at (100,100), then a move to (103,101): xDelta 3 beats yDelta 1 and
                    // exceeds 1.5, so the flag is set. If the flag was already set, tracking
                    // continues.
                    if (abs(xDelta) > abs(yDelta)) {
                        if (abs(xDelta) > threshold) {
                            if (!browserView.isTouchIntercepted) {
                                browserView.isTouchIntercepted = true
                                isTracking = false
                            }
                        }
                    }
                }
            }
        }
    }
}
