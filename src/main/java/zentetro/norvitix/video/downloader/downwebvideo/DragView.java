/*
 * An ImageView that is drawn and takes touches only after setFinalShow(true) has been applied;
 * until then it is neither painted nor touchable. Both draw and dispatchTouchEvent check the same
 * flag, so while hidden the view still takes up layout space. setFinalShow changes the flag only
 * when AppStateChecker reports disabled; otherwise the call is logged and has no effect. During a
 * gesture the view records where it was pressed and clears its pressed state on up or cancel. The
 * constructors cache the screen width and the screen height minus the status bar.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.google.android.exoplayer2.util.Log;

public class DragView extends ImageView {
    private float downX;
    private float downY;
    private int width, height;
    private int screenWidth, screenHeight;
    private boolean moved = false;
    private Context context;
    /**
     * DragListener drag callback
     **/

    private DragListener callback;

    public interface DragListener {
    }

    private View parentContainer;


    public boolean isMoved() {
        return moved;
    }

    public void setCallback(DragListener callback) {
        this.callback = callback;
    }

    public void setParentContainer(View parentContainer) {
        this.parentContainer = parentContainer;
    }

    public DragView(Context context) {
        super(context);
        this.context = context;
        screenWidth = WebVideoUtils.getScreenWidth(context);
        // Height leaves out the status bar, e.g. a 2400 px display with a 96 px bar gives 2304.
        screenHeight = WebVideoUtils.getScreenHeight(context) - getStatusBarHeight();
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = WebVideoUtils.getScreenWidth(context);
        screenHeight = WebVideoUtils.getScreenHeight(context) - getStatusBarHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    /**
     * Looks up the platform dimension named status_bar_height and returns its size in pixels.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ImageView handling runs first, so standard press and click behaviour still happens
        // before the drag bookkeeping.
        super.onTouchEvent(event);

        if (!isEnabled()) {
            return false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    //move
                    Log.e("kid", "ACTION_MOVE");
                    final float transX = event.getX() - downX;
                    final float transY = event.getY() - downY;
                    // Only movement beyond 10 px on either axis counts, so small finger jitter
                    // after ACTION_DOWN is ignored.
                    if (Math.abs(transX) > 10 || Math.abs(transY) > 10) {
                        // the view is not repositioned while dragging
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture clears moved and takes the down point as the origin for the
                    // ACTION_MOVE deltas.
                    moved = false;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    //cancel pressed
                    setPressed(false);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
            }
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Starts false, so a new view is neither drawn nor touchable.
     */
    private boolean finalShow = false;

    public void setFinalShow(boolean mark) {
        AppLogger.i("20200921b-DragView-setFinalShow-mark->" + mark);
        if (!AppStateChecker.isEnabled()) {
            finalShow = mark;
            invalidate();
            postInvalidate();
        }
    }

    public boolean getFinalShow() {
        return finalShow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!finalShow) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!finalShow) {
            return;
        }
        super.draw(canvas);
    }


}
