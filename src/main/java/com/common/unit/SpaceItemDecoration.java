/*
 * Supplies RecyclerView item spacing: every item gets the left, right and bottom pixel offsets
 * given to the constructor, unless pos is not -1 and the item's adapter position equals it, in
 * which case getItemOffsets leaves that item's offsets untouched.
 */
package com.common.unit;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A value of -1 means no item is exempt from the spacing.
     */
    private int pos =-1;
    private int top;
    private int left;
    private int right;
    private int bottom;


    public SpaceItemDecoration(int left, int right, int top, int bottom){
        this.left=left;
        this.right=right;
        this.top=top;
        this.bottom=bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        try {
            if(pos!=-1){
                if(parent.getChildAdapterPosition(view)==pos){
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;
    }
}
