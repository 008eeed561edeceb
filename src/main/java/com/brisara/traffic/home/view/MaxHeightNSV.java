/*
 * Caps a nested scroll view's height at a size read from XML: a positive size replaces the
 * parent's height spec with an AT_MOST spec of that size, so short content wraps and longer
 * content scrolls.
 */
package com.brisara.traffic.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.brisara.traffic.R;

/**
 * ScrollView 最大高度限制
 */
public class MaxHeightNSV extends NestedScrollView {
    private int mMaxHeight;

    public MaxHeightNSV(Context context) {
        this(context, null);
    }

    public MaxHeightNSV(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightNSV);
        // Index 0 of the styleable; with mMaxHeight still 0, an absent attribute yields 0, which
        // means no cap.
        mMaxHeight = a.getLayoutDimension(0,mMaxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = mMaxHeight > 0 ?
                MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST)
                : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
