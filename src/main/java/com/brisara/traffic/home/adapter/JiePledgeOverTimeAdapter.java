/*
 * Binds each JiePledge order into an item_order_time row showing dealer contact, customer and loan
 * details, a countdown or overdue label, and action controls picked by the order's status. Every
 * action tap goes to the OnOptionListener given at construction, together with the bound order.
 * Number fields copy their text to the clipboard when tapped. The type string given at
 * construction decides whether the timer reads as time remaining or time overdue. Rows are
 * recycled, so each bind first hides the status-driven controls and then shows only those the
 * current status calls for.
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
import com.brisara.basic.utils.SharePrefUtil;
import com.brisara.traffic.R;
import com.brisara.traffic.jiepledge.bean.JiePledge;
import com.brisara.traffic.main.bean.User;

public class JiePledgeOverTimeAdapter extends NAdapter<JiePledge> {

    /**
     * Set to 1 when the constructor's type is "1" and to 2 otherwise; only getOverTime reads it,
     * to pick the label prefix.
     */
    private int mType;
    /**
     * Receives every action tap; the click lambdas call it without a null check, so it must be
     * non-null.
     */
    private OnOptionListener onOptionListener;

    public JiePledgeOverTimeAdapter(Context context, String type, OnItemClickListener listener, OnOptionListener onOptionListener) {
        super(context, listener);
        this.onOptionListener = onOptionListener;
        // For example "1" gives 1, while "2" or null gives 2, since "1".equals(null) is false.
        this.mType = "1".equals(type) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(NViewHolder holder, JiePledge data, int position) {
        //经销商联系人
        String dcName = data.loanInfo == null ? null : data.loanInfo.dealerContactName;
        // Both contact values become null when loanInfo is missing; TextUtils.isEmpty treats null
        // as empty, so both contact layouts collapse.
        String dcMobile = data.loanInfo == null ? null : data.loanInfo.dealerContactMobile;
        holder.setText(R.id.dc_name, dcName);
        holder.setText(R.id.dc_mobile, dcMobile);
        // The lambda captures the dcMobile value read during this bind, so a tap copies that
        // value, not whatever the view shows later.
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
        // both must be present on every bind.
        User user = (User) SharePrefUtil.getObj("USER");
        // True only for a transferred order whose belong code differs from the signed-in user's
        // userCode.
        boolean canBack = isTransfer && !user.userCode.equals(data.orderDispatch.belong);
        // The back and transfer buttons never show together: back needs isTransfer and transfer
        // needs !isTransfer. Both also need excludeStatus() to be true and the order not to be
        // complete.
        holder.setVisibility(R.id.back_order, data.excludeStatus() && !data.isComplete() && canBack ? View.VISIBLE : View.GONE);
        holder.setVisibility(R.id.transform_order, data.excludeStatus() && !data.isComplete() && !isTransfer ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_transfer_txt, data.orderDispatch.belongName);
        holder.setVisibility(R.id.transform_order_rcd, View.VISIBLE);
        //抵挡超时
        boolean canOperate = data.canOperate();
        TextView tvOvertime = (TextView) holder.getView(R.id.tv_overtime);
        tvOvertime.setText(getOverTime(data.countDown));
        //业务编号
        TextView tvBn = (TextView) holder.getView(R.id.tv_bn);
        tvBn.setText(data.bn);
        // The text is read when the view is tapped, so it copies whatever the last bind put in the
        // view.
        tvBn.setOnClickListener(view -> copyToClipboard(tvBn.getText().toString()));
        //贷款编号
        TextView tvLoanNo = (TextView) holder.getView(R.id.tv_loannum);
        tvLoanNo.setOnClickListener(view -> copyToClipboard(tvLoanNo.getText().toString()));
        //手机号
        TextView tvPhone = (TextView) holder.getView(R.id.tv_phone);
        tvPhone.setOnClickListener(view -> copyToClipboard(tvPhone.getText().toString()));
        // With no loanInfo, every loan-derived text is blanked so a recycled row keeps no stale
        // values; INVISIBLE keeps the phone icon's space in the layout.
        if (data.loanInfo == null) {
            holder.setText(R.id.tv_driver_name, "");
            holder.setText(R.id.tv_city, "");
            tvLoanNo.setText("");
            tvPhone.setText("");
            holder.setText(R.id.tv_jrlx, "");
            holder.setVisibility(R.id.customer_phone, View.INVISIBLE);
        } else {
            if (data.loanInfo.loanVehicle != null) {
                holder.setText(R.id.tv_city,
                        TextUtils.isEmpty(data.loanInfo.loanVehicle.guessCity) ? "" : data.loanInfo.loanVehicle.guessCity.replace("/", " "));
            } else {
                holder.setText(R.id.tv_city, "");
            }
            holder.setText(R.id.tv_driver_name, data.loanInfo.customerName);
            tvLoanNo.setText(data.loanInfo.loanNo);
            tvPhone.setText(data.loanInfo.customerMobile);
            holder.setText(R.id.tv_jrlx, data.loanInfo.dataFromName);
            holder.setVisibility(R.id.customer_phone, View.VISIBLE);
        }
        holder.setText(R.id.tv_order_status, data.statusName);
        TextView tvSign = (TextView) holder.getView(R.id.tv_singin);//签到
        TextView tvPledgeReg = (TextView) holder.getView(R.id.tv_pledge_reg);//抵押注册上送
        LinearLayout layoutA = (LinearLayout) holder.getView(R.id.singin_layout);
        TextView tvReplenishResultPush = (TextView) holder.getView(R.id.tv_pledge_reg_result_push);
        TextView tvCallBack = (TextView) holder.getView(R.id.tv_call_back);
        LinearLayout operateLayout = (LinearLayout) holder.getView(R.id.operate_layout);

        // Reset before the status checks, because a recycled row may still show controls from an
        // order it was bound to earlier.
        tvSign.setVisibility(View.GONE);
        layoutA.setVisibility(View.GONE);
        tvReplenishResultPush.setVisibility(View.GONE);
        tvCallBack.setVisibility(View.GONE);
        holder.setVisibility(R.id.tv_replenish_repush, View.GONE);

        LinearLayout layoutB = (LinearLayout) holder.getView(R.id.singin_post_layout);
        TextView tvSignFailed = (TextView) holder.getView(R.id.tv_signin_failed);//签到失败
        TextView tvResultPush = (TextView) holder.getView(R.id.tv_result_push);//重新上传办理结果
        TextView tvReplenishRePush = (TextView) holder.getView(R.id.tv_replenish_repush_up);// 签到资料补偿重新上传
        TextView tvWaitCallBack = (TextView) holder.getView(R.id.tv_wait_call_back);//待回访


        // The status chain below shows at most one of these controls. Status "01", or any code it
        // doesn't list, leaves all of them hidden. layoutA, tvReplenishResultPush, tvCallBack and
        // tv_replenish_repush stay hidden for every status.
        tvSign.setVisibility(View.GONE);
        layoutB.setVisibility(View.GONE);
        tvSignFailed.setVisibility(View.GONE);
        tvResultPush.setVisibility(View.GONE);
        tvPledgeReg.setVisibility(View.GONE);
        tvReplenishRePush.setVisibility(View.GONE);
        if ("01".equals(data.status)) {

        } else if ("02".equals(data.status)) {
            layoutB.setVisibility(View.VISIBLE);
        } else if ("04".equals(data.status) || "11".equals(data.status)) {
            tvSign.setVisibility(View.VISIBLE);
        } else if ("05".equals(data.status)) {
            tvSignFailed.setVisibility(View.VISIBLE);
        } else if ("07".equals(data.status)) {
            tvReplenishRePush.setVisibility(View.VISIBLE);
        } else if ("06".equals(data.status)) {
            tvResultPush.setVisibility(View.VISIBLE);
        } else if ("101".equals(data.status) || "00".equals(data.status)) {
            tvPledgeReg.setVisibility(View.VISIBLE);
        }
        // Checked apart from the chain above, because "200" and "201" match none of its branches.
        if ("200".equals(data.status) || "201".equals(data.status)) {
            tvWaitCallBack.setVisibility(View.VISIBLE);
        } else {
            tvWaitCallBack.setVisibility(View.GONE);
        }

        if (canOperate && !"APP_YY".equals(data.authCode)) {
            operateLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the row keeps the operate area's height when no
            // actions are offered.
            operateLayout.setVisibility(View.INVISIBLE);
        }
        /*免费通话*/
        holder.getView(R.id.customer_phone).setOnClickListener(view -> {
            // The call is forwarded only when a customer mobile exists; the listener gets the
            // whole order, not just the number.
            if (data.loanInfo != null && !TextUtils.isEmpty(data.loanInfo.customerMobile)) {
                onOptionListener.onCallPhone(data);
            }
        });
        holder.getView(R.id.tv_singin).setOnClickListener(view -> {
            onOptionListener.onCheckIn(data);
        });
        holder.getView(R.id.tv_pledge_reg).setOnClickListener(view -> {
            onOptionListener.onCheckRegister(data);
        });
        holder.getView(R.id.tv_signin_failed).setOnClickListener(view -> {
            onOptionListener.onCheckInDelay(data);
        });
        holder.getView(R.id.tv_sign_in_all).setOnClickListener(view -> {
            onOptionListener.onSigninAll(data);
        });
        holder.getView(R.id.tv_sign_in_part).setOnClickListener(view -> {
            onOptionListener.onSigninPart(data);
        });
        // The label is set on every bind, so a recycled row can't keep the resubmission text after
        // being bound to an order whose jyApprovalRes isn't "3".
        if ("3".equals(data.jyApprovalRes)) {
            holder.setText(R.id.tv_result_push, "退回，办理结果重新上传");
        } else {
            holder.setText(R.id.tv_result_push, "办理结果上传");
        }
        holder.getView(R.id.tv_result_push).setOnClickListener(view -> {
            onOptionListener.onResultUp(data);
        });
        holder.getView(R.id.tv_driver_name).setOnClickListener(view -> {
            // Tapping the customer name works exactly like the phone icon above.
            if (data.loanInfo != null && !TextUtils.isEmpty(data.loanInfo.customerMobile)) {
                onOptionListener.onCallPhone(data);
            }
        });
        holder.getView(R.id.tv_replenish_repush_up).setOnClickListener(view -> {
            onOptionListener.onReplenishUp(data);
        });
        holder.getView(R.id.tv_wait_call_back).setOnClickListener(view -> {
            onOptionListener.onCheckInResult(data);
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
     * countDown is read as minutes and split into days, hours and minutes, with zero parts left
     * out after the first branch. The prefix is the remaining-time text for type 1 and the overdue
     * text otherwise.
     */
    private String getOverTime(long countDown) {
        StringBuilder timeStr = new StringBuilder();
        if (mType == 1) {
            timeStr.append("距离超时还有：");
        } else {
            timeStr.append("已超时");
        }
        if (countDown < 60) { //小于1小时
            // Anything below 60, including 0 and negatives, returns here: 45 with type 2 gives
            // "已超时45 分".
            return timeStr.append(countDown + " 分").toString();
        } else if (countDown < 1440) { //小于1天
            // For example 125 gives hour 2 and min 5, so "2小时5分"; 120 gives just "2小时", because
            // zero minutes are skipped.
            long hour = countDown / 60;
            long min = countDown % 60;
            if (hour > 0) {
                timeStr.append(hour + "小时");
            }
            if (min > 0) {
                timeStr.append(min + "分");
            }
        } else {
            // For example 1500 gives hour 25, day 1, hourx 1 and min 0, so "1天1 小时". This branch
            // puts a space before the hour and minute units, but the branch above does not.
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
     * Has one callback per action control; each one receives the order bound to the tapped row.
     */
    public interface OnOptionListener {
        void onCallPhone(JiePledge data);

        void onCheckIn(JiePledge data);

        void onCheckRegister(JiePledge data);

        void onCheckInDelay(JiePledge data);

        void onSigninAll(JiePledge data);

        void onSigninPart(JiePledge data);

        void onResultUp(JiePledge data);

        void onReplenishUp(JiePledge data);

        void onCheckInResult(JiePledge data);

        void onTransferOrder(JiePledge data);

        void onTransferOrderRcd(JiePledge data);

        void onBackOrder(JiePledge data);
    }
}
