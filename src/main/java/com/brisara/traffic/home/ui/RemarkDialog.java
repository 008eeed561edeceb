/*
 * Confirm dialog that shows an order's past remarks and collects a new one. The constructor binds
 * the remark list views and sets the sure button's handler, which validates the input.
 * setRemarkList fills rows from OrderRemark data, or hides the list area when there is none. On
 * confirm, the trimmed text goes to the SureListener together with the bn passed at construction.
 */
package com.brisara.traffic.home.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.hjq.toast.ToastUtils;
import com.brisara.basic.view.ConfirmDialog;
import com.brisara.traffic.R;
import com.brisara.traffic.home.bean.OrderRemark;
import com.brisara.traffic.home.view.MaxHeightNSV;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RemarkDialog extends ConfirmDialog {

    LinearLayoutCompat mRemarkContainer;
    MaxHeightNSV maxHeightNSV;
    EditText etRemark;
    private SureListener sureListener;
    private String bn;

    /**
     * Returns this typed as ConfirmDialog, so in a call chain setRemarkList has to come before it.
     */
    public ConfirmDialog setSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
        return this;
    }

    public RemarkDialog(Context context, String bn) {
        super(context, "订单备注");
        this.bn = bn;
        this.mRemarkContainer = (LinearLayoutCompat) findViewById(R.id.ll_remark_container);
        this.maxHeightNSV = (MaxHeightNSV) findViewById(R.id.mnsv);
        this.etRemark = (EditText) findViewById(R.id.et_remark);
        tv_sure.setOnClickListener(view -> {
            String remark = etRemark.getText().toString().trim();
            // Whitespace-only input trims to empty and keeps the dialog open with a toast.
            if (TextUtils.isEmpty(remark)) {
                ToastUtils.show("请输入备注内容");
                return;
            }
            if (sureListener != null) {
                sureListener.onSure(bn, remark);
            }
            // Dismisses after a valid entry whether or not a listener is set.
            dismiss();
        });
    }

    public RemarkDialog setRemarkList(List<OrderRemark> list) {
        // Rows are appended without clearing the container, so calling this twice shows both
        // lists.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                OrderRemark remark = list.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_remark, null);
                // Only the last row shows its view_line. The time below reads createTime as
                // milliseconds in the default time zone, so 0 prints the epoch rather than a
                // blank.
                if (i == list.size() - 1) {
                    view.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                }
                ((TextView) view.findViewById(R.id.tv_time)).setText(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(remark.createTime))
                );
                TextView tvRemark = (TextView) view.findViewById(R.id.tv_remark);
                tvRemark.setText("备注内容：");
                // append keeps the label prefix; a null remark shows the label alone.
                tvRemark.append(remark.remark != null ? remark.remark : "");
                mRemarkContainer.addView(view);
            }
        } else {
            maxHeightNSV.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_remark;
    }

    public interface SureListener {
        void onSure(String bn, String remark);
    }
}
