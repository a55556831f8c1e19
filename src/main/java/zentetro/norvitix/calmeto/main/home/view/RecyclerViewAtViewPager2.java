/*
 * Decides touch by touch whether this list or an enclosing ViewPager2 handles a gesture. On
 * ACTION_DOWN it records the touch point and stops the parent from intercepting. On each
 * ACTION_MOVE past the touch slop, it compares the offset from that down point and lets the parent
 * intercept only when the move is clearly horizontal. The event is then dispatched normally in
 * every case.
 */
package zentetro.norvitix.calmeto.main.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewAtViewPager2 extends RecyclerView {
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Platform minimum drag distance, scaled for the device; moves shorter than this are not
     * classified.
     */
    private final int touchSlop;

    public RecyclerViewAtViewPager2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RecyclerViewAtViewPager2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleattr) {
        super(context, attrs, defStyleattr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Boxed so a null event can be told apart; all non-down actions, up and cancel included,
        // fall into the first branch.
        Integer action = e !=null ? e.getAction() : null;
            if (action == null || action != MotionEvent.ACTION_DOWN) {
                // ACTION_MOVE: 处理可能的水平滑动

                if (action != null && action == MotionEvent.ACTION_MOVE) {
                    // Deltas are measured from the ACTION_DOWN point, not from the previous move.
                    float deltaX = e.getX() - lastTouchX;
                    float deltaY = e.getY() - lastTouchY;
                    // 设置水平滑动阈值 (防止误触)
                    if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {

                        // 判断是横向还是竖向滑动
                        if (Math.abs(deltaX) > Math.abs(deltaY) * 2) { // 横向滑动
                            // Horizontal means |dx| is more than twice |dy|: dx 30 and dy 10 gives
                            // 30 > 20, so the ViewPager2 may page; dx 30 and dy 20 fails 30 > 40,
                            // so the list keeps the gesture.
                            Log.d("RecyclerViewAt", "横向滑动: ");
                            // 横向滑动时允许外层ViewPager2拦截事件
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else { // 竖向滑动
                            Log.d("RecyclerViewAt", "竖向滑动: ");
                            // 竖向滑动时不允许外层ViewPager2拦截事件
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
            }else {
                // 记录找到触摸事件的位置
                lastTouchX = e.getX();
                lastTouchY = e.getY();
                // 请求父容器不处理该事件，不拦截事件流
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        // Dispatch always continues into RecyclerView, whatever was decided for the parent.
        return super.dispatchTouchEvent(e);
    }
}
