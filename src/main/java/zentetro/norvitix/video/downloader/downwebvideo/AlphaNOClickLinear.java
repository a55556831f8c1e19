/*
 * A LinearLayout that stops taking touches while fully transparent, so an invisible panel that
 * still holds its place cannot catch taps.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class AlphaNOClickLinear extends LinearLayout {

    public AlphaNOClickLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Alpha at 0 or below returns false, so the touch goes on to views behind.
        if (getAlpha() <= 0) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
