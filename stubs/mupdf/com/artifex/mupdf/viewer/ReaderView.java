// Stand-in for MuPDF's ReaderView (com.artifex.mupdf.viewer), a renderer the registry doesn't
// serve: shows the adapter's view for the displayed page, moves pages with
// setDisplayedViewIndex (calling onMoveToChild) and reports taps through onTapMainDocArea. It keeps
// no back history, so pushHistory has nothing to do.
package com.artifex.mupdf.viewer;

import android.content.Context;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ReaderView extends FrameLayout {
    private Adapter adapter;
    private int current;

    public ReaderView(Context context) {
        super(context);
        setOnClickListener(v -> onTapMainDocArea());
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        current = 0;
        show();
    }

    public int getDisplayedViewIndex() {
        return current;
    }

    public void setDisplayedViewIndex(int index) {
        if (adapter != null && index >= 0 && index < adapter.getCount() && index != current) {
            current = index;
            show();
            onMoveToChild(index);
        }
    }

    public void pushHistory() {
    }

    protected void onMoveToChild(int i) {
    }

    protected void onTapMainDocArea() {
    }

    private void show() {
        removeAllViews();
        if (adapter != null && adapter.getCount() > 0) {
            addView(adapter.getView(current, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
