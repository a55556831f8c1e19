/*
 * Sets the size of two child buttons before each measure pass. The choice between small and large
 * depends on the width the parent offers. init converts the dp sizes to pixels once and finds the
 * screen's shorter side. onFinishInflate caches both children's layout params, and onMeasure
 * changes them in place before handing off to LinearLayout. Before inflation finishes, the params
 * are null and sizing is left alone.
 */
package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syrenor.videoplayer.R;
import com.common.unit.AppStateChecker;

/**
 * Shrinks the replay and next-play buttons when the layout is narrower than half
 * of the screen's shorter side.
 */
public class FitFloatingLinearLayout extends LinearLayout {

    private View nextPlayView;
    private View rePlayView;
    LayoutParams nextPlayParams;
    LayoutParams rePlayParams;

    private int smallMargin;
    private int smallIconSize;

    private int largeMargin;
    private int largeIconSize;

    /**
     * If the screen-size lookup fails this stays 0. The threshold is then 0, so the large sizes
     * are always chosen.
     */
    private int smallerScreenSide;

    public FitFloatingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        smallMargin = AppStateChecker.dp2px(getContext(), 14.0f);
        smallIconSize = AppStateChecker.dp2px(getContext(), 30.0f);
        largeIconSize = AppStateChecker.dp2px(getContext(), 48.0f);
        largeMargin = AppStateChecker.dp2px(getContext(), 72.0f);
        try {
            int[] wh = AppStateChecker.getScreenSize(getContext());
            smallerScreenSide = wh[0];
            // Keeps the smaller of width and height, so the result does not depend on orientation.
            if (smallerScreenSide > wh[1]) {
                smallerScreenSide = wh[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nextPlayView = findViewById(R.id.exo_nextPlay_out);
        // Both ids must exist in the inflated children, and their params must be LinearLayout
        // params for these casts to succeed.
        nextPlayParams = (LayoutParams) nextPlayView.getLayoutParams();

        rePlayView = findViewById(R.id.exo_rePlay);
        rePlayParams = (LayoutParams) rePlayView.getLayoutParams();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (rePlayParams != null && nextPlayParams != null) {
            // Example: on a 1080x1920 screen the threshold is 540px, so an offered width of 500px
            // gives 30dp icons and a 14dp margin.
            if (width < (smallerScreenSide / 2)) {

                rePlayParams.width = rePlayParams.height = smallIconSize;
                nextPlayParams.width = nextPlayParams.height = smallIconSize;
                nextPlayParams.leftMargin = smallMargin;
            } else {

                rePlayParams.width = rePlayParams.height = largeIconSize;
                nextPlayParams.width = nextPlayParams.height = largeIconSize;
                nextPlayParams.leftMargin = largeMargin;
            }
        }
        // Runs after the params are changed, so the children are measured at the new sizes in this
        // same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
