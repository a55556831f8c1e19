/*
 * A player view that changes its measured size by a factor of 1.2 according to a scale flag, and
 * asks for a new layout when the flag changes.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.syrenor.videoplayer.exo.PlayerView;

public class ScalePlayView extends PlayerView {

    private boolean scaled;

    public void setScale(boolean s){
        if (this.scaled == s) {
            return;
        }
        this.scaled = s;
        // If a layout pass is already pending, the request is made at once; otherwise it is posted
        // to run after the current message.
        if (isLayoutPending()) {
            requestLayout();
        } else {
            post(this::requestLayout);
        }
    }

    private boolean isLayoutPending() {
        // During this view's own layout pass only its own request flag counts; otherwise any
        // ancestor with a pending layout makes it pending.
        if (isInLayout()) {
            return isLayoutRequested();
        }
        boolean pending = false;
        for (ViewParent parent = this.getParent(); parent != null; parent = parent.getParent()){
            if (parent.isLayoutRequested()) {
                pending = true;
                break;
            }
        }
        return pending;
    }

    public ScalePlayView(Context context) {
        super(context);
    }

    public ScalePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unscaled, the width is kept and the height is divided by 1.2; scaled, both are
        // multiplied by 1.2, and the modes are kept either way: 1000 by 600 gives 1000 by 500
        // unscaled or 1200 by 720 scaled.
        super.onMeasure(MeasureSpec.makeMeasureSpec(!scaled ? MeasureSpec.getSize(widthMeasureSpec) : (int)(MeasureSpec.getSize(widthMeasureSpec) * 1.2f), MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec((int)(!scaled ? MeasureSpec.getSize(heightMeasureSpec) / 1.2f : MeasureSpec.getSize(heightMeasureSpec) * 1.2f), MeasureSpec.getMode(heightMeasureSpec)));
    }
}
