/*
 * Linear item decoration that gives every item the same itemSpace on the side chosen by
 * spacePosition: 0 before the item, 2 on both sides, and any other value after it. Vertical lists
 * use top and bottom; horizontal lists use left and right. Any other orientation leaves all
 * offsets at zero.
 */
package com.brisara.basic.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 普通线性布局item间距
 */

public class RecyclerLinearDecoration extends RecyclerView.ItemDecoration {

    private int itemSpace; //间距
    private int orientation = RecyclerView.VERTICAL;//方向
    private int spacePosition; //间距位置

    public RecyclerLinearDecoration(int itemSpace, int orientation, int spacePosition) {
        this.itemSpace = itemSpace;
        this.orientation = orientation;
        this.spacePosition = spacePosition;
    }

    public RecyclerLinearDecoration(int itemSpace, int orientation) {
        // The two-argument form uses spacePosition 1, which puts the space after each item.
        this(itemSpace,orientation, 1);
    }

    /**
     * @param outRect outRect里面的left,right,top,bottom分别代表item的左上右下，与recyclerview的间距；
     * @param view itemView本身；
     * @param parent 也就是RecyclerView
     * @param state 包括了RecyclerView的一些状态
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The superclass sets every offset to zero, so the sides not set below stay at zero.
        super.getItemOffsets(outRect, view, parent, state);

        if(orientation == RecyclerView.VERTICAL){
            if (spacePosition == 0) {
                outRect.top = itemSpace;
            }else if (spacePosition == 2){
                // With both sides set, the gap between neighbours is twice itemSpace; for example,
                // 8 becomes 16, while the list ends get only 8.
                outRect.top = itemSpace;
                outRect.bottom = itemSpace;
            }else {
                outRect.bottom = itemSpace;
            }
        }else if(orientation == RecyclerView.HORIZONTAL){
            if (spacePosition == 0) {
                outRect.left = itemSpace;
            }else if (spacePosition == 2){
                outRect.left = itemSpace;
                outRect.right = itemSpace;
            }else {
                outRect.right = itemSpace;
            }

        }

    }
}
