/*
 * Binds DealTag entries into common_list_order_item rows. Each row shows its name and either a
 * count or an icon, depending on the type set through setType.
 */
package com.brisara.traffic.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brisara.basic.R;
import com.brisara.basic.adapter.NAdapter;
import com.brisara.traffic.jiepledge.bean.DealTag;

public class OrderAdapter extends NAdapter<DealTag> {

    /**
     * Starts at 0, so rows show counts until setType picks another value.
     */
    private int mType = 0;

    public OrderAdapter(Context context, OnItemClickListener<DealTag> listener) {
        super(context, listener);
    }

    // 0 和 1 显示数量，其他显示图标
    public void setType(int type) {
        mType = type;
    }


    @Override
    public int getLayoutId() {
        return com.brisara.traffic.R.layout.common_list_order_item;
    }

    @Override
    public void onBindViewHolder(NViewHolder holder, DealTag data, int position) {
        // This R is the basic module's, so the name id comes from there; every other id is
        // qualified with the traffic module's R.
        holder.setText(R.id.name, data.name);
        TextView cnt = (TextView) holder.getView(com.brisara.traffic.R.id.cnt);
        // Codes "101" and "11" use the order_fail color and every other code uses sign_current.
        // The color is set on every bind, even when the count is hidden.
        if (TextUtils.equals("101", data.code) || TextUtils.equals("11", data.code)) {
            cnt.setTextColor(mContext.getResources().getColor(com.brisara.traffic.R.color.order_fail));
        } else {
            cnt.setTextColor(mContext.getResources().getColor(com.brisara.traffic.R.color.sign_current));
        }
        if (mType == 0 || mType == 1) {
            holder.setText(com.brisara.traffic.R.id.cnt, data.count);
            holder.setVisibility(com.brisara.traffic.R.id.cnt, View.VISIBLE);
            holder.setVisibility(com.brisara.traffic.R.id.iv_icon, View.GONE);
        } else {
            holder.setImage(com.brisara.traffic.R.id.iv_icon, data.resId);
            holder.setVisibility(com.brisara.traffic.R.id.cnt, View.GONE);
            holder.setVisibility(com.brisara.traffic.R.id.iv_icon, View.VISIBLE);
        }
    }
}
