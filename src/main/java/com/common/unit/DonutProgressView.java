package com.common.unit;

import android.content.Context;
import android.util.AttributeSet;

import zentetro.norvitix.calmeto.main.reward.floating.CountDownProgress;

/**
 * CountDownProgress under the name the player's and the page state's layouts use: a ring filled
 * clockwise from the top as the progress goes from 0 to 100 (an int progress widens to its
 * setProgress).
 */
public class DonutProgressView extends CountDownProgress {

    /**
     * The two-argument constructor is the one layout inflation calls, so XML layouts can use this
     * view.
     */
    public DonutProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
