// Stand-in for TagFlowLayout (com.zhy.view.flowlayout), which the registry doesn't serve: lays out
// one view per adapter item and keeps a single selected tag. A tap selects the tapped tag (the
// selected one stays selected), marks tag views with setSelected (for state_selected
// backgrounds) and tells the OnSelectListener the selected positions.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    @SuppressWarnings("rawtypes")
    private TagAdapter adapter;
    private final Set<Integer> selected = new LinkedHashSet<>();
    private OnSelectListener onSelectListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("rawtypes")
    public TagAdapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            view.setOnClickListener(v -> select(position));
            addView(view);
        }
        onAdapterSelection();
    }

    public Set<Integer> getSelectedList() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(selected));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    void onAdapterSelection() {
        selected.clear();
        for (Object position : adapter.getPreselected()) {
            if ((Integer) position < getChildCount()) {
                selected.add((Integer) position);
            }
        }
        refresh();
    }

    private void select(int position) {
        // Unlike the library, which by default allows any number and clears a tag on a second tap,
        // one tag stays selected.
        if (selected.contains(position)) {
            return;
        }
        selected.clear();
        selected.add(position);
        refresh();
        if (onSelectListener != null) {
            onSelectListener.onSelected(getSelectedList());
        }
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(selected.contains(i));
        }
    }
}
