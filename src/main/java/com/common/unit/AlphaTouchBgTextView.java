package com.common.unit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * AlphaTouchTextView with a background of its own, which disappears with the text in live mode.
 */
public class AlphaTouchBgTextView extends AlphaTouchTextView {

    private Drawable selfBackground;

    public AlphaTouchBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelfBackground(Drawable background) {
        // The drawable is kept so setLiveType can change its alpha. A background set through
        // setBackground alone is not tracked.
        selfBackground = background;
        setBackground(background);
    }

    @Override
    public void setLiveType(boolean liveType) {
        super.setLiveType(liveType);
        if (selfBackground != null) {
            // Alpha 0 hides the background in live mode; 255 makes it fully opaque again.
            selfBackground.setAlpha(liveType ? 0 : 255);
        }
    }
}
