/*
 * Binds each Pledge order into an item_order_time row showing dealer contact, customer and loan
 * details, an overdue or countdown label, and action controls picked by status. Each tap goes to
 * the OnOptionListener given at construction. The phone tap also sends a call record request
 * through Api. The type string fixes mType to 0, 1 or 2. Type 0 hides the timer area and the
 * operate row and shows the image re-push entry. Type 1 words the timer as time remaining. Rows
 * are recycled, so status-driven controls are hidden on each bind before the matching one is
 * shown.
 */
package com.brisara.traffic.home.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.network.Requestt;
import com.brisara.basic.utils.BodyCreater;
import com.brisara.basic.utils.SharePrefUtil;
import com.brisara.traffic.R;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.home.ui.ImgRePushDetailActivitiy;
import com.brisara.traffic.main.bean.User;
import com.brisara.traffic.pledge.bean.Pledge;

public class PledgeOverTimeAdapter extends NAdapter<Pledge> {

    /**
     * 0 for type "0", 1 for "1", 2 for anything else. It controls the timer wording, the operate
     * row and the image re-push entry.
     */
    private int mType;

    private OnOptionListener onOptionListener;

    public PledgeOverTimeAdapter(Context context, String type, OnItemClickListener listener, OnOptionListener onOptionListener) {
        super(context, listener);
        this.onOptionListener = onOptionListener;
        this.mType = "1".equals(type) ? 1 : 2;
        // This chain sets the final value: "0" gives 0, "1" gives 1, and any other string,
        // including null, gives 2.
        if (TextUtils.equals("0", type)) {
            mType = 0;
        } else if (TextUtils.equals("1", type)) {
            mType = 1;
        } else {
            mType = 2;
        }
    }

    @Override
    public void onBindViewHolder(NViewHolder holder, Pledge data, int position) {
        //经销商联系人
        String dcName = data.loanInfo == null ? null : data.loanInfo.dealerContactName;
        // Both contact values become null when loanInfo is missing, so both contact layouts
        // collapse.
        String dcMobile = data.loanInfo == null ? null : data.loanInfo.dealerContactMobile;
        holder.setText(R.id.dc_name, dcName);
        holder.setText(R.id.dc_mobile, dcMobile);
        holder.getView(R.id.dc_mobile).setOnClickListener(view -> copyToClipboard(dcMobile));
        if (TextUtils.isEmpty(dcName)) {
            holder.setVisibility(R.id.layout_dc_name, View.GONE);
        } else {
            holder.setVisibility(R.id.layout_dc_name, View.VISIBLE);
        }
        if (TextUtils.isEmpty(dcMobile)) {
            holder.setVisibility(R.id.layout_dc_mobile, View.GONE);
        } else {
            holder.setVisibility(R.id.layout_dc_mobile, View.VISIBLE);
        }
        //转派 or 退单
        boolean isTransfer = data.orderDispatch.transfer;
        holder.setVisibility(R.id.transfer_layout, isTransfer ? View.VISIBLE : View.GONE);
        // The order's orderDispatch and the stored "USER" object are used without null checks, so
        // both must be present.
        User user = (User) SharePrefUtil.getObj("USER");
        // True only for a transferred order whose belong code differs from the signed-in user's
        // userCode.
        boolean canBack = isTransfer && !user.userCode.equals(data.orderDispatch.belong);
        // Back needs isTransfer and transfer needs !isTransfer, so the two buttons never show
        // together; both also need excludeStatus() and an incomplete order.
        holder.setVisibility(R.id.back_order, data.excludeStatus() && !data.isComplete() && canBack ? View.VISIBLE : View.GONE);
        holder.setVisibility(R.id.transform_order, data.excludeStatus() && !data.isComplete() && !isTransfer ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_transfer_txt, data.orderDispatch.belongName);
        holder.setVisibility(R.id.transform_order_rcd, View.VISIBLE);
        //抵挡超时
        boolean canOperate = data.canOperate() && mType != 0;
        TextView tvOvertime = (TextView) holder.getView(R.id.tv_overtime);
        tvOvertime.setText(getOverTime(data.countDown));
        // Type 0 also hides the rl_zd area and the timer label.
        if (mType == 0) {
            holder.setVisibility(R.id.rl_zd, View.GONE);
            tvOvertime.setVisibility(View.GONE);
        }
        //业务编号
        TextView tvBn = (TextView) holder.getView(R.id.tv_bn);
        tvBn.setText(data.bn);
        // The text is read when the view is tapped, so it copies what the last bind put in the
        // view.
        tvBn.setOnClickListener(view -> copyToClipboard(tvBn.getText().toString()));
        //贷款编号
        TextView tvLoanNo = (TextView) holder.getView(R.id.tv_loannum);
        tvLoanNo.setOnClickListener(view -> copyToClipboard(tvLoanNo.getText().toString()));
        //手机号
        TextView tvPhone = (TextView) holder.getView(R.id.tv_phone);
        tvPhone.setOnClickListener(view -> copyToClipboard(tvPhone.getText().toString()));
        if (data.loanInfo == null) {
            holder.setText(R.id.tv_driver_name, "");
            tvLoanNo.setText("");
            tvPhone.setText("");
            holder.setText(R.id.tv_jrlx, "");
            // INVISIBLE keeps the phone icon's space while hiding it for orders with no loan
            // details.
            holder.setVisibility(R.id.customer_phone, View.INVISIBLE);
        } else {
            //地址
            if (data.loanInfo.loanVehicle != null) {
                // Province and city are joined with one space, and empty parts become "": province
                // "P" with no city shows "P ".
                holder.setText(R.id.tv_city, (TextUtils.isEmpty(data.loanInfo.loanVehicle.cardProvince) ? "" : data.loanInfo.loanVehicle.cardProvince) + " " + (TextUtils.isEmpty(data.loanInfo.loanVehicle.cardCity) ? "" : data.loanInfo.loanVehicle.cardCity));
            }
            holder.setText(R.id.tv_driver_name, data.loanInfo.customerName);
            tvLoanNo.setText(data.loanInfo.loanNo);
            tvPhone.setText(data.loanInfo.customerMobile);
            holder.setText(R.id.tv_jrlx, data.loanInfo.dataFromName);
            holder.setVisibility(R.id.customer_phone, View.VISIBLE);
        }
        holder.setText(R.id.tv_order_status, data.statusName);
        TextView tvSign = (TextView) holder.getView(R.id.tv_singin);//签到
        LinearLayout layoutA = (LinearLayout) holder.getView(R.id.singin_layout);
        TextView tvReplenishResultPush = (TextView) holder.getView(R.id.tv_pledge_reg_result_push);
        TextView tvCallBack = (TextView) holder.getView(R.id.tv_call_back);
        LinearLayout operateLayout = (LinearLayout) holder.getView(R.id.operate_layout);

        // Reset first, so a recycled row doesn't keep controls from an order it was bound to
        // earlier.
        tvSign.setVisibility(View.GONE);
        layoutA.setVisibility(View.GONE);
        tvReplenishResultPush.setVisibility(View.GONE);
        tvCallBack.setVisibility(View.GONE);
        holder.setVisibility(R.id.tv_replenish_repush, View.GONE);

        tvSign.setVisibility(View.GONE);
        layoutA.setVisibility(View.GONE);
        tvReplenishResultPush.setVisibility(View.GONE);
        tvCallBack.setVisibility(View.GONE);
        // The chain shows at most one control. "04", "250" and "05" show the sign-in button, "06"
        // shows layoutA, "210" shows the registration resubmit, "230" shows the callback and "09"
        // shows the repush. "220", "240", "07" and unlisted codes leave all of them hidden.
        if ("04".equals(data.status) || "250".equals(data.status)) {
            tvSign.setVisibility(View.VISIBLE);
        } else if ("05".equals(data.status)) {
            tvSign.setVisibility(View.VISIBLE);
        } else if ("06".equals(data.status)) {
            layoutA.setVisibility(View.VISIBLE);
        } else if ("210".equals(data.status)) {
            tvReplenishResultPush.setVisibility(View.VISIBLE);
        } else if ("220".equals(data.status)) {
            //空
        } else if ("230".equals(data.status)) {
            tvCallBack.setVisibility(View.VISIBLE);
        } else if ("240".equals(data.status)) {
            //空
        } else if ("07".equals(data.status)) {
            //空
        } else if ("09".equals(data.status)) {
            holder.setVisibility(R.id.tv_replenish_repush, View.VISIBLE);
        }

        if (canOperate && !"APP_YY".equals(data.authCode)) {
            operateLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE here, so the row shrinks when actions aren't offered, including for every type
            // 0 row.
            operateLayout.setVisibility(View.GONE);
        }
        /*电话办理报备*/
        holder.getView(R.id.customer_phone).setOnClickListener(view -> {
            if (data.loanInfo != null && !TextUtils.isEmpty(data.loanInfo.customerMobile)) {
                // This listener gets only the customer's mobile number, not the order.
                onOptionListener.onCallPhone(data.loanInfo.customerMobile);
            }
        });
        holder.getView(R.id.tv_singin).setOnClickListener(view -> {
            onOptionListener.onCheckIn(data);
        });
        holder.getView(R.id.tv_accept_up).setOnClickListener(view -> {
            onOptionListener.onAcceptUp(data);
        });
        holder.getView(R.id.tv_car_register_up).setOnClickListener(view -> {
            onOptionListener.onCarRegisterUp(data);
        });
        holder.getView(R.id.tv_call_back).setOnClickListener(view -> {
            onOptionListener.onMail(data);
        });
        // A view holds one click listener, so this one replaces the listener set above. A tap
        // calls onCallPhone and then sends orderCallSave with the order's bn, customerName and
        // customerMobile. No callbacks are passed to subscribe, so the row doesn't use the result.
        holder.getView(R.id.customer_phone).setOnClickListener(view -> {
            if (data.loanInfo != null && !TextUtils.isEmpty(data.loanInfo.customerMobile)) {
                onOptionListener.onCallPhone(data.loanInfo.customerMobile);
                Requestt.requestJson(Api.getDefaultService()
                        .orderCallSave(BodyCreater.getInstance()
                                .put("bn", data.bn)
                                .put("customerName", data.loanInfo.customerName)
                                .put("customerMobile", data.loanInfo.customerMobile)
                                .create()))
                        .subscribe();
            }
        });
        holder.getView(R.id.tv_pledge_reg_result_push).setOnClickListener(view -> {
            onOptionListener.onCarRegisterReplenishUp(data);
        });
        holder.getView(R.id.tv_replenish_repush).setOnClickListener(view -> {
            onOptionListener.onSign(data);
        });
        holder.getView(R.id.transform_order).setOnClickListener(view -> {
            onOptionListener.onTransferOrder(data);
        });
        holder.getView(R.id.transform_order_rcd).setOnClickListener(view -> {
            onOptionListener.onTransferOrderRcd(data);
        });
        holder.getView(R.id.back_order).setOnClickListener(view -> {
            onOptionListener.onBackOrder(data);
        });

        TextView rePushImg = (TextView) holder.getView(R.id.tv_img_repush);
        // Only type 0 shows the image re-push entry.
        if (mType == 0) {
            rePushImg.setVisibility(View.VISIBLE);
        }
        rePushImg.setOnClickListener(view -> {
            // Opens the image re-push detail screen with the order's bn, its
            // loanAfterApproveRemark and its orderAnnexs.
            ImgRePushDetailActivitiy.Companion.enter(mContext, data.bn, data.loanAfterApproveRemark, data.orderAnnexs);
        });
    }

    private void copyToClipboard(String CopyData) {
        // Puts the text on the system clipboard as plain text under the label "Label", then shows
        // a toast confirming the copy.
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", CopyData);
        clipboard.setPrimaryClip(clip);
        ToastUtils.show("复制成功");
    }

    /**
     * countDown is read as minutes. The prefix is the remaining-time text only for type 1, so
     * types 0 and 2 both get the overdue prefix, though type 0 hides the label.
     */
    private String getOverTime(long countDown) {
        StringBuilder timeStr = new StringBuilder();
        if (mType == 1) {
            timeStr.append("距离超时还有：");
        } else {
            timeStr.append("已超时");
        }
        if (countDown < 60) { //小于1小时
            // Values below 60, including 0 and negatives, return here: 30 with type 2 gives "已超时30
            // 分".
            return timeStr.append(countDown + " 分").toString();
        } else if (countDown < 1440) { //小于1天
            // For example 90 gives hour 1 and min 30, so "1小时30分".
            long hour = countDown / 60;
            long min = countDown % 60;
            if (hour > 0) {
                timeStr.append(hour + "小时");
            }
            if (min > 0) {
                timeStr.append(min + "分");
            }
        } else {
            // For example 2890 gives hour 48, day 2, hourx 0 and min 10, so "2天10 分", because zero
            // hours are skipped.
            long hour = countDown / 60;
            long day = hour / 24;
            long hourx = hour % 24;
            long min = countDown % 60;
            if (day > 0) {
                timeStr.append(day + "天");
            }
            if (hourx > 0) {
                timeStr.append(hourx + " 小时");
            }
            if (min > 0)
                timeStr.append(min + " 分");
        }
        return timeStr.toString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_order_time;
    }

    /**
     * Has one callback per action control. Every callback takes the tapped row's order except
     * onCallPhone, which takes the customer's mobile number.
     */
    public interface OnOptionListener {
        void onCallPhone(String data);

        void onCheckIn(Pledge data);

        void onBackOrder(Pledge pledge);

        void onTransferOrder(Pledge pledge);

        void onTransferOrderRcd(Pledge pledge);

        void onSign(Pledge data);

        void onAcceptUp(Pledge data);

        void onCarRegisterUp(Pledge data);

        void onMail(Pledge data);

        void onCarRegisterReplenishUp(Pledge data);
    }
}
