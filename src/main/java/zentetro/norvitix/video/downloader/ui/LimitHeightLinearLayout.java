/*
 * Measures like a LinearLayout, but replaces the parent's height limit with an AT_MOST bound of
 * 80% of the default display's reported height.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class LimitHeightLinearLayout extends LinearLayout {

    public LimitHeightLinearLayout( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // Limit height
        try {
            // The incoming height spec is replaced, not combined: a 2000 px display gives AT_MOST
            // 1600 whatever the parent offered. If the lookup throws, the original spec goes to
            // super unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(( int )(getScreenHeight(getContext()) * 0.8), MeasureSpec.AT_MOST);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getScreenHeight( Context context ) {
        WindowManager wm = ( WindowManager )context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }
}
