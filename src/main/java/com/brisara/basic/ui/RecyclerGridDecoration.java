/*
 * Grid item decoration that splits the horizontal gap among columns by each item's column, which
 * is its position mod spanCount, and adds vertical gaps. includeEdge decides whether the outer
 * left and right edges also get spacing. In edge mode the first row gets topSpacing above and
 * every item gets spacing below. Otherwise only rows after the first get topSpacing above.
 */
package com.brisara.basic.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格布局recyclerview item间隙
 */
public class RecyclerGridDecoration extends RecyclerView.ItemDecoration {
    // 列数
    private int spanCount;
    // 间隔
    private int spacing;
    //顶部间隔
    private int topSpacing;

    private boolean includeEdge;

    public RecyclerGridDecoration(int spacing, int topSpacing, int spanCount) {
        this(spacing, topSpacing, spanCount, false);
    }

    public RecyclerGridDecoration(int spacing, int topSpacing, int spanCount, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.topSpacing = topSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // item position
        int position = parent.getChildAdapterPosition(view);
        // item column
        int column = position % spanCount;

        if (includeEdge) {
            if (spacing > 0) {
                // With spacing 30 and spanCount 3: column 0 gets left 30 and right 10, column 1
                // gets 20 and 20, column 2 gets 10 and 30. Adjacent sides sum to 30, and both
                // edges get 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            }

            // Only the first row gets a top offset; the bottom uses spacing, not topSpacing.
            if (position < spanCount) { // top edge
                outRect.top = topSpacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            if (spacing > 0) {
                // With spacing 30 and spanCount 3: column 0 gets left 0 and right 20, column 1
                // gets 10 and 10, column 2 gets 20 and 0. Adjacent sides sum to 30, and the outer
                // edges get none.
                outRect.left = spacing * column / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            }
            if (position >= spanCount) {
                outRect.top = topSpacing; // item top
            }
        }
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getTopSpacing() {
        return topSpacing;
    }

    public void setTopSpacing(int topSpacing) {
        this.topSpacing = topSpacing;
    }

    public boolean isIncludeEdge() {
        return includeEdge;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }
}
