/*
 * Only layout and horizontal scrolling are wrapped. scrollVerticallyBy and every other callback
 * keep LinearLayoutManager's behaviour. A caught failure ends that call early, leaving whatever
 * state the superclass had reached.
 */
package com.common.unit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that catches and prints exceptions thrown during layout and scrolling.
 */
public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {
    /**
     * Uses LinearLayoutManager's defaults: vertical orientation, not reversed.
     */
    public RecyclerViewNoBugLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * The framework calls this constructor when the manager is named in a layout XML attribute; it
     * reads orientation and related settings from those attributes.
     */
    public RecyclerViewNoBugLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reporting 0 tells RecyclerView that this call consumed no scroll distance.
        return 0;
    }
}
