/*
 * A RecyclerView that decides on each move event whether to take a drag from its children, based
 * on which axis dominates since the down event. A vertical drag past the slop is intercepted. A
 * horizontal drag past it is left to the children without consulting RecyclerView. All other cases
 * fall through to RecyclerView's own logic.
 */
package com.common.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.util.DebugLog;
import com.common.unit.util.DensityUtils;

public class HorzontalRecyclerView extends RecyclerView {

    int touchSlop = 15;

    public HorzontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The slop is 3 dp converted to pixels for this screen, replacing the default of 15.
        touchSlop = DensityUtils.dp2px(context, 3.0f);

    }

    float downX, downY;
    int spareInt0 = 0;
    int spareInt1 = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Horizontal drags beyond the slop are not intercepted; vertical drags beyond it are.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                DebugLog.d("mtest", "ACTION_DOWN");
                // This is the start point for the deltas measured on every later move of the same
                // gesture.
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float hor = Math.abs(ev.getX() - downX);
                float ver = Math.abs(ev.getY() - downY);
                DebugLog.d("mtest","ACTION_MOVE  hor: "+hor+"  ver: "+ver);
                // Example with a 6 px slop: 10 px across and 3 down returns false, and 2 across
                // and 9 down returns true. Equal deltas match neither branch and reach super.
                if (hor > ver){
                    if (hor > touchSlop) {
                        // Returning here skips super, so RecyclerView's own intercept check does
                        // not see this move.
                        return false;
                    }
                }
                if (ver > hor){
                    if (ver > touchSlop) {
                        DebugLog.d("mtest","竖向滑动");
                        // Intercepting sends a cancel to the children and routes the rest of the
                        // gesture to this view's onTouchEvent.
                        return  true;
                    }
                }
                break;

            }

            case MotionEvent.ACTION_UP: {
                DebugLog.d("mtest","ACTION_UP");
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                DebugLog.d("mtest","ACTION_CANCEL");
                break;

        }
        return super.onInterceptTouchEvent(ev);
    }


}
