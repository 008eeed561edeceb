/*
 * Shows a list of items in a bottom-anchored, full-screen-width dialog with square corners and
 * reports the tapped item. Each row displays the item's toString(). The dialog is itself the
 * adapter's click listener, so onItemClick forwards the item to OnSelectListener and closes.
 */
package com.brisara.basic.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisara.basic.R;
import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.utils.CommonUtils;

import java.util.List;

public class SelectItemDialog<T> extends NDialog implements NAdapter.OnItemClickListener<T> {
    private OnSelectListener onSelectListener;

    public SelectItemDialog(Context context, List<T> data) {
        super(context);
        setDialogCornersRadius(0, 0);
        setDialogWidth(CommonUtils.getScreenWith());
        isFromBottom(true);
        // Passing this as the click listener routes row taps to onItemClick below.
        NAdapter<T> adapter = new NAdapter<T>(mContext, data, R.layout.item_select, this) {
            @Override
            public void onBindViewHolder(NViewHolder holder, T model, int i) {
                holder.setText(R.id.tv_name, model.toString());
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_select_item;
    }

    public SelectItemDialog setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }

    @Override
    public void onItemClick(View view, T data, int position) {
        if (onSelectListener != null) {
            onSelectListener.onSelectItem(data);
        }
        dismiss();
    }

    public interface OnSelectListener<T> {
        void onSelectItem(T t);
    }
}
