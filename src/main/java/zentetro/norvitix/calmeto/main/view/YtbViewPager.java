/*
 * ViewPager whose swiping can be switched off. While scrollable is false, both touch handlers
 * return false, so the pager neither intercepts touches from its children nor handles them itself.
 */
package zentetro.norvitix.calmeto.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class YtbViewPager extends ViewPager {

    private boolean scrollable = true;
    public YtbViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable){
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollable){
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
