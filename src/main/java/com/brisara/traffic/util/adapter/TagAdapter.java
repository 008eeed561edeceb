/*
 * Single-choice tag list. Each item is shown through its toString(), and the item at
 * checkedPosition gets white text on the checked background, while all others get black on the
 * default one.
 */
package com.brisara.traffic.util.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.brisara.basic.adapter.NAdapter;
import com.brisara.traffic.R;

public class TagAdapter<T> extends NAdapter<T> {

    public TagAdapter(Context cxt, OnItemClickListener onItemClickListener) {
        super(cxt, onItemClickListener);
    }

    /**
     * Starts at 0, so the first tag is highlighted until setCheck is called.
     */
    private int checkedPosition = 0;

    @Override
    public int getLayoutId() {
        return R.layout.item_deal_tag_office;
    }

    @Override
    public void onBindViewHolder(NViewHolder holder, T bean, int pos) {
        TextView tv_tag = (TextView) holder.getView(R.id.tv_tag);
        tv_tag.setText(bean.toString());
        if (checkedPosition == pos) {
            tv_tag.setTextColor(Color.parseColor("#ffffff"));
            tv_tag.setBackgroundResource(R.drawable.bg_tag_checked);
        } else {
            tv_tag.setTextColor(Color.parseColor("#000000"));
            tv_tag.setBackgroundResource(R.drawable.bg_tag_default);
        }
    }

    /**
     * Redraws every row so the old highlight clears. The position is not range-checked; an
     * out-of-range value simply leaves no tag highlighted.
     */
    public void setCheck(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }
}
