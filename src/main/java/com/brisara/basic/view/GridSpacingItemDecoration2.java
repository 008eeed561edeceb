package com.brisara.basic.view;

import com.brisara.basic.ui.RecyclerGridDecoration;

/**
 * Grid spacing with the same gap between columns and between rows.
 */
public class GridSpacingItemDecoration2 extends RecyclerGridDecoration {

    public GridSpacingItemDecoration2(int spanCount, int spacing, boolean includeEdge) {
        // The one spacing is passed as both gaps; spanCount comes after them in this constructor.
        super(spacing, spacing, spanCount, includeEdge);
    }
}
