/*
 * Confirm dialog listing an order's transfer records, read-only, with a close button that
 * dismisses it. setRemarkList inflates one row per TransferOrder showing its typeName, formatted
 * createTime, and labelled preName and remark, then appends the rows to the container. An empty or
 * null list hides the scroll area instead, and only the last row shows its separator line.
 */
package com.brisara.traffic.home.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.brisara.basic.view.ConfirmDialog;
import com.brisara.traffic.R;
import com.brisara.traffic.home.view.MaxHeightNSV;
import com.brisara.traffic.pledge.bean.TransferOrder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 转单记录dialog
 */
public class TransferOrderRcdDialog extends ConfirmDialog {

    LinearLayoutCompat mRemarkContainer;
    MaxHeightNSV maxHeightNSV;
    private String bn;

    public TransferOrderRcdDialog(Context context, String bn) {
        super(context, "转单备注");
        this.mRemarkContainer = (LinearLayoutCompat) findViewById(R.id.ll_remark_container);
        this.maxHeightNSV = (MaxHeightNSV) findViewById(R.id.mnsv);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public TransferOrderRcdDialog setRemarkList(List<TransferOrder> list) {
        // Rows add to whatever is already in the container, so repeated calls stack records rather
        // than replace them.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TransferOrder remark = list.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_transfer_order_rcd, null);
                if (i == list.size() - 1) {
                    view.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                }
                TextView tvNode = ((TextView) view.findViewById(R.id.tv_node));
                TextView tvTime = ((TextView) view.findViewById(R.id.tv_time));
                TextView tvAffair = ((TextView) view.findViewById(R.id.tv_affair));
                TextView tvRemark = (TextView) view.findViewById(R.id.tv_remark);
                tvNode.setText(remark.typeName);
                // createTime is taken as milliseconds and formatted in the default time zone; 0
                // prints the epoch instead of a blank.
                tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(remark.createTime)));
                tvAffair.setText("车务：");
                // TextUtils.isEmpty covers both null and empty, so the label stands alone in
                // either case and no literal null is appended.
                if (!TextUtils.isEmpty(remark.preName)) {
                    tvAffair.append(remark.preName);
                }
                tvRemark.setText("备注内容：");
                // Like preName, the remark label shows its prefix alone when remark is empty or null.
                if (!TextUtils.isEmpty(remark.remark)) {
                    tvRemark.append(remark.remark);
                }
                mRemarkContainer.addView(view);
            }
        } else {
            // With no records the whole scroll area is hidden, leaving the rest of the layout in
            // place.
            maxHeightNSV.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_transfer_order_rcd;
    }

}
