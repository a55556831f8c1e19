/*
 * Works like OutSeekBar, except that setLiveType leaves alpha unchanged. In live mode the bar is
 * blanked only because draw skips super.draw.
 */
package com.common.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class OutSeekBarB extends AppCompatSeekBar  implements LiveTypeListener {

    private  boolean liveType = false;

    public OutSeekBarB(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (liveType){
            return false;
        }
        // Touches are still refused when alpha has been set to zero elsewhere.
        if (getAlpha()<=0){
            return  false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setLiveType(boolean liveType) {
        this.liveType =liveType;

        // Without this redraw, the old frame would stay on screen until something else invalidates
        // the view.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if(liveType){
            canvas.translate(10000000f,0);
        }else {
            super.draw(canvas);
        }
    }
}
