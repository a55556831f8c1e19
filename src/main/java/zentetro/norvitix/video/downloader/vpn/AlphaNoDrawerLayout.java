/*
 * A DrawerLayout that refuses touch events while fully transparent, so a hidden drawer layer does
 * not take taps meant for views beneath it.
 */
package zentetro.norvitix.video.downloader.vpn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class AlphaNoDrawerLayout extends DrawerLayout {


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // At alpha 0 it returns false without dispatching, so no child sees the event; any alpha
        // above 0, such as 0.01, dispatches as usual.
        if (getAlpha() <= 0)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    public AlphaNoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

}
