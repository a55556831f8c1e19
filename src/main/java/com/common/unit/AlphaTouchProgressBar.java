/*
 * A progress bar that ignores touches in live mode or after hide. It fades through View alpha
 * rather than image alpha, and hide also stops all drawing.
 */
package com.common.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class AlphaTouchProgressBar extends ProgressBar implements LiveTypeListener {

    private boolean liveType = false;
    boolean hidden = false;
    public AlphaTouchProgressBar(Context context, AttributeSet attrs) {
        super(context,attrs);

    }

    @Override
    public void setLiveType(boolean liveType) {
        this.liveType =liveType;
        if (liveType){
            setAlpha(0f);
        }
        else {
            setAlpha(255);
        }
    }

    /**
     * Hiding cannot be undone here, since nothing in this class clears hidden; alpha also goes to
     * 0.
     */
    public void hide(){
        hidden = true;
        setAlpha(0.0f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       if (liveType || hidden){
           return false;
       }else {
           return super.dispatchTouchEvent(ev);
       }

    }

    @Override
    public void draw(Canvas canvas) {
        // Returning before super.draw means neither the track nor the progress is painted.
        if(hidden){
            return;
        }
        super.draw(canvas);
    }
}
