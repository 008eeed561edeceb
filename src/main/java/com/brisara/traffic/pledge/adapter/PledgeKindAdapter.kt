/*
 * Binds each Pledge in a list to the item_pledge card layout and sends taps on the card's buttons
 * to an OnOptionListener. Each bind reads the loan info, the order dispatch data and the current
 * user stored under "USER". It then shows or hides every action control based on the adapter's
 * online flag, the pledge status, whether the pledge comes from finance or GY, who owns a
 * transferred order, and whether canOperate allows user actions. Because NAdapter reuses views,
 * each bind sets visibility and click listeners again rather than assuming the layout's defaults.
 * The adapter also copies text to the clipboard and records phone calls through orderCallSave.
 */
package com.brisara.traffic.pledge.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.toast.ToastUtils
import com.brisara.basic.adapter.NAdapter
import com.brisara.basic.network.Requestt
import com.brisara.basic.utils.BodyCreater
import com.brisara.basic.utils.SharePrefUtil
import com.brisara.traffic.R
import com.brisara.traffic.api.Api
import com.brisara.traffic.home.ui.OnOptionListener
import com.brisara.traffic.main.bean.User
import com.brisara.traffic.pledge.bean.Pledge
import com.brisara.traffic.pledge.bean.PledgeStatus
import com.brisara.traffic.util.tools.gone
import com.brisara.traffic.util.tools.invisible
import com.brisara.traffic.util.tools.visible

/**
 * The online mode is fixed for the adapter's lifetime and splits the card into two layouts, one
 * online and one offline. Context and the item click listener go to NAdapter, and the option
 * listener is kept for the per-button callbacks.
 */
class PledgeKindAdapter(context: Context?, isOnline: Boolean, onItemClickListener: NAdapter.OnItemClickListener<*>?, onOptionListener: OnOptionListener?) : NAdapter<Pledge>(context, onItemClickListener) {
    /**
     * The false default is replaced in init by the constructor's isOnline. Every branch of
     * onBindViewHolder that depends on the mode reads this field.
     */
    private var mIsOnline = false
    /**
     * The listener may be null, and every use goes through ?., so button taps do nothing when it
     * is absent. The phone handlers still send orderCallSave in that case.
     */
    private val onOptionListener: OnOptionListener?
    override fun getLayoutId(): Int {
        return R.layout.item_pledge
    }

    /**
     * Replaces whatever is on the system clipboard with a plain-text clip, then shows a toast. It
     * is used for the signing URL, the customer mobile number and the bn.
     */
    private fun copyToClipboard(content: String) {
        val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.primaryClip = ClipData.newPlainText("Label", content)
        ToastUtils.show("复制成功")
    }

    override fun onBindViewHolder(holder: NViewHolder, pledge: Pledge, position: Int) {
        // Stamps the adapter's mode onto the item itself, so the Pledge object carries the same
        // online flag after it has been bound.
        pledge.isOnline = mIsOnline

        val rlSySignStatus: View = holder.getView(R.id.rl_sySignStatus)
        val tvSySignStatus = holder.getView(R.id.tv_sySignStatus) as TextView
        val tvSySignUrl = holder.getView(R.id.tv_sySignUrl) as TextView
        val loan = pledge.loanInfo
        // The signing row appears only when isMortgageSy is "1". A sySignStatus of "1" shows
        // signed, "0" shows unsigned, and any other value shows blank text. The URL link appears
        // only when the status is "0" and the URL is not empty.
        if (loan?.isMortgageSy == "1") {
            visible(rlSySignStatus)
            val s = loan.sySignStatus
            tvSySignStatus.setText(if ("1" == s) "已签署" else if ("0" == s) "未签署" else "")
            if ("0" == loan.sySignStatus) {
                if (!loan.sySignUrl.isNullOrEmpty()) {
                    visible(tvSySignUrl)
                    // The URL is read again when tapped, not when bound. If loanInfo or the URL
                    // has since become null, an empty string is copied.
                    tvSySignUrl.setOnClickListener { copyToClipboard(pledge.loanInfo?.sySignUrl ?: "") }
                } else {
                    gone(tvSySignUrl)
                }
            } else {
                gone(tvSySignUrl)
            }
        } else {
            gone(rlSySignStatus)
        }

        //委托服务费结算状态
        val ivSettle = holder.getView(R.id.iv_settle) as ImageView?
        if (ivSettle != null) {
            // Maps the settlement flag to an icon: -1 hides it, 0 shows the pending icon, and 1
            // shows the settled icon.
            when (pledge.isSettleServiceFee) {
                -1 -> {
                    gone(ivSettle)
                }
                0 -> {
                    visible(ivSettle)
                    ivSettle.setImageResource(R.mipmap.icon_pending_settlement)

                }
                1 -> {
                    visible(ivSettle)
                    ivSettle.setImageResource(R.mipmap.icon_already_settled)

                }
            }
        }

        //订单转移
        val isTransfer = pledge.orderDispatch?.transfer ?: false
        // A null orderDispatch or a null transfer counts as not transferred, so the title stays
        // hidden.
        holder.setVisibility(R.id.tv_title, if (isTransfer) View.VISIBLE else View.GONE)

        //SharedPreferences 获取用户信息
        val user = SharePrefUtil.getObj("USER") as User
        // An order counts as sent back only when it was transferred and its owner is someone else.
        // For example, with transfer true, belong "A" and userCode "B", this is true. With
        // userCode "A", it is false.
        val isBackOrder = isTransfer && user.userCode != pledge.orderDispatch?.belong
        // The back-order and transfer buttons can never both show, because one needs isTransfer
        // true and the other needs it false.
        holder.setVisibility(R.id.back_order, if (pledge.excludeStatus() && !pledge.isComplete() && isBackOrder) View.VISIBLE else View.GONE)
        holder.setVisibility(R.id.transform_order, if (!mIsOnline && pledge.excludeStatus() && !pledge.isComplete() && !isTransfer) View.VISIBLE else View.GONE) //未到最终状态，且非被转移的，才可以转移他人
        holder.setText(R.id.tv_order_status, pledge.orderDispatch?.belongName)
        holder.setText(R.id.id_channelName, pledge.orderTypeName)
        val tvBn = holder.getView(R.id.tv_bn) as TextView
        val isUserOperation = pledge.canOperate()
        // In online mode the record and archive controls are hidden. The return-reason row shows
        // only for ORDER_BACK, and it is always hidden offline.
        if (mIsOnline) {
            holder.setVisibility(R.id.transform_order_rcd, View.INVISIBLE)
            holder.setVisibility(R.id.ll_archieve, View.GONE)
            if (pledge.status == PledgeStatus.ORDER_BACK.getStatus()) {
                holder.setVisibility(R.id.ll_jksBackReason, View.VISIBLE)
                holder.setText(R.id.tv_jksBackReason, pledge.jksBackReason)
            } else {
                holder.setVisibility(R.id.ll_jksBackReason, View.GONE)
            }
        } else {
            holder.setVisibility(R.id.transform_order_rcd, View.VISIBLE)
            holder.setVisibility(R.id.ll_archieve, View.VISIBLE)
            holder.setVisibility(R.id.ll_jksBackReason, View.GONE)
        }
        val tv_remark2 = holder.getView(R.id.tv_remark2) as TextView
        val tv_remark3 = holder.getView(R.id.tv_remark3) as TextView
        // Both remark views open the same onRemark callback. tv_remark2 shows only offline when
        // the user may operate, and tv_remark3 shows only online.
        tv_remark2.setOnClickListener { onOptionListener?.onRemark(pledge) }
        tv_remark3.setOnClickListener { onOptionListener?.onRemark(pledge) }
        tv_remark2.setVisibility(if (!mIsOnline && isUserOperation) View.VISIBLE else View.INVISIBLE)
        tv_remark3.setVisibility(if (mIsOnline) View.VISIBLE else View.GONE)
        tvBn.setText(pledge.bn)
        holder.setText(R.id.id_status, pledge.statusName)
        val tv_customerMobile = holder.getView(R.id.tv_customerMobile) as TextView
        tv_customerMobile.setOnClickListener { copyToClipboard(tv_customerMobile.getText().toString()) }
        tvBn.setOnClickListener { copyToClipboard(tvBn.getText().toString()) }
        val tv_checkin = holder.getView(R.id.tv_checkin) as TextView
        val ll_file_up = holder.getView(R.id.ll_file_up) as LinearLayout
        val tv_car_register_replenish_up = holder.getView(R.id.tv_car_register_replenish_up) as TextView
        val tv_mail = holder.getView(R.id.tv_mail) as TextView
        val ll_operate = holder.getView(R.id.ll_type) as LinearLayout
        val tv_region_code = holder.getView(R.id.tv_region_code) as TextView
        val tv_region_code2 = holder.getView(R.id.tv_region_code2) as TextView
        val tv_pay_go = holder.getView(R.id.tv_pay_go) as TextView
        val tv_record = holder.getView(R.id.tv_record) as TextView
        // These controls are reset to hidden before the offline status switch, so at most one of
        // them is turned back on for the current status.
        tv_checkin.setVisibility(View.GONE)
        ll_file_up.setVisibility(View.GONE)
        tv_car_register_replenish_up.setVisibility(View.GONE)
        tv_mail.setVisibility(View.GONE)
        holder.setVisibility(R.id.tv_sign, View.GONE)
        // Null dealer fields become empty strings and are joined with no separator. Name "Li" plus
        // mobile "138" plus address "X" gives "Li138X".
        val dealerFetchName = if (loan?.dealerFetchName == null) "" else loan.dealerFetchName
        val dealerFetchMobile = if (loan?.dealerFetchMobile == null) "" else loan.dealerFetchMobile
        val dealerFetchAddress = if (loan?.dealerFetchAddress == null) "" else loan.dealerFetchAddress
        holder.setText(R.id.tv_contacts, dealerFetchName + dealerFetchMobile + dealerFetchAddress)
        val tv_sign_electron = holder.getView(R.id.tv_sign_electron) as TextView
        if (mIsOnline) {
            // The service fee goes to tv_region_code2 online and tv_region_code offline. Only one
            // of the two is filled on each bind.
            setServiceFeeContent(tv_region_code2, pledge)
            gone(tv_checkin)
            gone(ll_file_up)
            gone(tv_car_register_replenish_up)
            gone(tv_mail)
        } else {
            setServiceFeeContent(tv_region_code, pledge)
            val status = pledge.status
            if (status == PledgeStatus.RESERVATION_WAIT.getStatus() || status == PledgeStatus.MATERIALS_LACK.getStatus() || status == PledgeStatus.DELAYED.getStatus()) {
                visible(tv_checkin)
            } else if (status == PledgeStatus.TODO.getStatus()) {
                visible(ll_file_up)
                if ("2" == pledge.handleType || "4" == pledge.handleType) {
                    holder.setVisibility(R.id.ll_car_register_end, View.GONE)
                } else {
                    holder.setVisibility(R.id.ll_car_register_end, View.VISIBLE)
                }
            } else if (status == PledgeStatus.DOING.getStatus()) {
                visible(tv_car_register_replenish_up)
            } else if (status == PledgeStatus.INREVIEW_YY.getStatus() || status == PledgeStatus.CONFIRMING_YY.getStatus() || status == PledgeStatus.DONE.getStatus()) {
                // 这些状态下保持当前显示
            } else if (status == PledgeStatus.CW_MAIL.getStatus()) {
                visible(tv_mail)
            } else if (status == PledgeStatus.PICKUP_WAIT.getStatus()) {
                holder.setVisibility(R.id.tv_sign, View.VISIBLE)
            } else {
                // This hides the same four controls that were already hidden before the switch.
                gone(tv_checkin)
                gone(ll_file_up)
                gone(tv_car_register_replenish_up)
                gone(tv_mail)
            }
        }
        // For finance pledges, the order-back button needs offline mode, showOrderBackStatus and
        // operate permission. All the GY-specific controls stay hidden.
        if (pledge.isFromFinance) {
            if (!mIsOnline && pledge.showOrderBackStatus() && isUserOperation) {
                holder.setVisibility(R.id.tv_orderBack, View.VISIBLE)
            } else {
                holder.setVisibility(R.id.tv_orderBack, View.GONE)
            }
            holder.setVisibility(R.id.tv_confirm_files, View.GONE)
            holder.setVisibility(R.id.ll_result_checkin, View.GONE)
            holder.setVisibility(R.id.ll_reject_reason, View.GONE)
            holder.setVisibility(R.id.tv_partnerApproval, View.GONE)
        } else {
            holder.setVisibility(R.id.tv_orderBack, View.GONE)
            holder.setVisibility(R.id.tv_partnerApproval, View.GONE)
            // The GY controls apply only in MATERIALS_CONFIRM or DOING. Confirm-files shows only
            // in MATERIALS_CONFIRM.
            if (pledge.isFromGY && (PledgeStatus.MATERIALS_CONFIRM.getStatus() == pledge.status || PledgeStatus.DOING.getStatus() == pledge.status)) {
                if (PledgeStatus.MATERIALS_CONFIRM.getStatus() == pledge.status) {
                    holder.setVisibility(R.id.tv_confirm_files, View.VISIBLE)
                } else if (PledgeStatus.DOING.getStatus() == pledge.status) {
                    // The ll_result_checkin state set here does not last, because the check after
                    // this block decides it again for every pledge.
                    holder.setVisibility(R.id.ll_result_checkin, View.GONE)
                    holder.setVisibility(R.id.tv_confirm_files, View.GONE)
                }
                // A partnerApproval of 1 or 3 shows its label from getPartnerApproval. A value of
                // 3 also shows the rejection reason from partnerApproveRemark. Other values leave
                // the label hidden from the earlier reset.
                if (pledge.partnerApproval == 1 || pledge.partnerApproval == 3) {
                    holder.setVisibility(R.id.tv_partnerApproval, View.VISIBLE)
                    holder.setText(R.id.tv_partnerApproval, getPartnerApproval(pledge.partnerApproval))
                }
                if (pledge.partnerApproval == 3) {
                    holder.setVisibility(R.id.ll_reject_reason, View.VISIBLE)
                    holder.setText(R.id.tv_reject_reason, pledge.partnerApproveRemark)
                } else {
                    holder.setVisibility(R.id.ll_reject_reason, View.GONE)
                }
            } else { //如果不是公益或者是公益的不是待确认或者进行中状态
                holder.setVisibility(R.id.tv_confirm_files, View.GONE)
                holder.setVisibility(R.id.ll_reject_reason, View.GONE)
            }
        }
        // This is the final decision for the result check-in control. It needs offline mode,
        // operate permission and showResultCheckIn, whatever branch ran above.
        if (!mIsOnline && isUserOperation && pledge.showResultCheckIn()) {
            holder.setVisibility(R.id.ll_result_checkin, View.VISIBLE)
        } else {
            holder.setVisibility(R.id.ll_result_checkin, View.GONE)
        }
        // GY pledges take the mortgagee name from the vehicle's alias and show the remark row only
        // offline. Other pledges use mortgageHolderName and hide the remark row.
        if (pledge.isFromGY) {
            val mortgageeAlias = if (loan?.loanVehicle?.mortgageeAlias == null) "" else loan.loanVehicle.mortgageeAlias
            holder.setText(R.id.tv_mortageeName, mortgageeAlias)
            val remark = if (loan?.loanVehicle?.remark == null) "" else loan.loanVehicle.remark
            holder.setText(R.id.tv_mortageeRemark, remark)
            if (mIsOnline) {
                holder.setVisibility(R.id.rl_mortageeRemark, View.GONE)
            } else {
                holder.setVisibility(R.id.rl_mortageeRemark, View.VISIBLE)
            }
        } else {
            holder.setVisibility(R.id.rl_mortageeRemark, View.GONE)
            val lender = if (loan?.mortgageHolderName == null) "" else loan.mortgageHolderName
            holder.setText(R.id.tv_mortageeName, lender)
        }
        val carInfo: Pledge.LoanVehicle? = loan?.loanVehicle
        if (loan == null || carInfo == null) {
            holder.setText(R.id.txt_cardNo, "")
        } else {
            // Joins province and city with one space. Province "A" with a null city gives "A ",
            // and both empty gives " ".
            holder.setText(R.id.txt_cardNo,
                    (if (carInfo.cardProvince.isNullOrEmpty()) "" else carInfo.cardProvince) + " " +
                            if (carInfo.cardCity.isNullOrEmpty()) "" else carInfo.cardCity)
            val tv_cartype = holder.getView(R.id.tv_cartype) as TextView
            // The car type tag is hidden when isOld is null or empty. Otherwise pledge.isOldCar
            // picks the used-car or new-car text and background.
            if (carInfo.isOld.isNullOrEmpty()) {
                tv_cartype.setVisibility(View.GONE)
            } else {
                tv_cartype.setVisibility(View.VISIBLE)
                if (pledge.isOldCar) {
                    tv_cartype.setText("二手车")
                    tv_cartype.setBackgroundResource(R.drawable.bg_car2)
                } else {
                    tv_cartype.setText("新车")
                    tv_cartype.setBackgroundResource(R.drawable.bg_car1)
                }
            }
        }
        // Without loan info, the customer fields are blanked. The phone button becomes INVISIBLE,
        // so it keeps its space in the layout but cannot be tapped.
        if (loan == null) {
            holder.setText(R.id.tv_customerMobile, "")
            holder.setText(R.id.tv_customerName, "")
            holder.setText(R.id.tv_dataFromName, "")
            holder.setVisibility(R.id.tv_phone, View.INVISIBLE)
        } else {
            holder.setText(R.id.tv_customerMobile, loan.customerMobile)
            holder.setText(R.id.tv_customerName, loan.customerName)
            holder.setText(R.id.tv_dataFromName, loan.dataFromName)
            holder.setVisibility(R.id.tv_phone, View.VISIBLE)
        }
        // The salesperson row hides when salerName is empty. When the name is present but
        // salerMobile is empty, the phone icon becomes INVISIBLE while the row stays tappable.
        if (pledge.salerName.isNullOrEmpty()) {
            holder.setText(R.id.tv_accurate_saler_name, "")
            holder.setVisibility(R.id.ll_call_phone, View.GONE)
        } else {
            holder.setText(R.id.tv_accurate_saler_name, pledge.salerName)
            holder.setVisibility(R.id.ll_call_phone, View.VISIBLE)
            holder.setVisibility(R.id.iv_accurate_saler_phone, if (pledge.salerMobile.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE)
        }
        // The electronic-sign button is hidden and gets no new listener when online or when
        // notShowSignStatus is true. Offline, it shows only with operate permission. A signStatus
        // of "1" shows a toast instead of calling onElectronicSign.
        if (mIsOnline || pledge.notShowSignStatus()) {
            gone(tv_sign_electron)
        } else {
            if (!isUserOperation) {
                gone(tv_sign_electron)
            } else {
                visible(tv_sign_electron)
            }
            tv_sign_electron.setOnClickListener {
                if ("1" == pledge.signStatus) {
                    ToastUtils.show("签约成功，无需再次签约")
                } else {
                    onOptionListener?.onElectronicSign(pledge)
                }
            }
        }
        // An authCode of "APP_YY" or online mode hides pay, record and region code with INVISIBLE.
        // Offline, notShowServiceFee can hide tv_region_code again even though
        // setServiceFeeContent made it visible earlier in this bind.
        if ("APP_YY" == pledge.authCode || mIsOnline) {
            tv_pay_go.setVisibility(View.INVISIBLE)
            tv_record.setVisibility(View.INVISIBLE)
            invisible(tv_region_code)
        } else {
            tv_pay_go.setVisibility(View.VISIBLE)
            tv_record.setVisibility(View.VISIBLE)
            if (pledge.notShowServiceFee()) {
                invisible(tv_region_code)
            } else {
                visible(tv_region_code)
            }
        }
        // The wait-send button is hidden by default. Only the online status switch below can show
        // it.
        holder.setVisibility(R.id.tv_wait_send, View.GONE)
        if (mIsOnline) {
            holder.setVisibility(R.id.tv_upload_result, View.GONE)
            holder.setVisibility(R.id.tv_input, View.GONE)
            holder.setVisibility(R.id.tv_edit, View.GONE)
            holder.setVisibility(R.id.tv_reInput, View.GONE)
            holder.setText(R.id.tv_wait_send, "寄送")
            // Online, the supplementary upload control is relabelled for mailing originals and
            // shown only when the status equals the literal "230".
            if (pledge.status == "230") {
                holder.setText(R.id.tv_car_register_replenish_up, "邮寄原件")
                holder.setVisibility(R.id.tv_car_register_replenish_up, View.VISIBLE)
            } else {
                holder.setVisibility(R.id.tv_car_register_replenish_up, View.GONE)
            }
            val pledgeStatus = pledge.status
            if (pledgeStatus == PledgeStatus.CALL_WAIT.getStatus()) {
                holder.setVisibility(R.id.tv_input, View.VISIBLE)
                holder.setVisibility(R.id.tv_wait_send, View.VISIBLE)
            } else if (pledgeStatus == PledgeStatus.TODO.getStatus()) {
                if (loan?.isMortgageSy == "1") {
                    holder.setVisibility(R.id.tv_edit, View.VISIBLE)
                }
                holder.setVisibility(R.id.tv_wait_send, View.VISIBLE)
            } else if (pledgeStatus == PledgeStatus.ORDER_BACK.getStatus()) {
                holder.setVisibility(R.id.tv_reInput, View.VISIBLE)
                holder.setVisibility(R.id.tv_wait_send, View.GONE)
            } else if (pledgeStatus == PledgeStatus.DOING.getStatus()) {
                holder.setVisibility(R.id.tv_upload_result, View.VISIBLE)
            }
        }
        // When canOperate is false, the whole ll_type operation container is hidden, whatever the
        // settings above.
        if (!isUserOperation) {
            ll_operate.setVisibility(View.GONE)
        } else {
            ll_operate.setVisibility(View.VISIBLE)
        }
        // Listeners are set again on every bind so each closure captures the pledge now shown in
        // the recycled view, not an earlier one.
        holder.getView<View>(R.id.tv_pay_go).setOnClickListener { onOptionListener?.onPayGo(pledge) }
        holder.getView<View>(R.id.tv_record).setOnClickListener { onOptionListener?.onPayRecord(pledge) }
        holder.getView<View>(R.id.tv_checkin).setOnClickListener { onOptionListener?.onCheckIn(pledge) }
        holder.getView<View>(R.id.tv_accept_up).setOnClickListener { onOptionListener?.onAcceptUp(pledge) }
        holder.getView<View>(R.id.ll_car_register_end).setOnClickListener { onOptionListener?.onCarRegisterUp(pledge) }
        holder.getView<View>(R.id.tv_mail).setOnClickListener { onOptionListener?.onMail(pledge) }
        holder.getView<View>(R.id.tv_progress).setOnClickListener { onOptionListener?.onProgress(pledge) }
        // Only a loan with a non-empty customer mobile triggers the call. The callback places the
        // call, and orderCallSave records the bn, name and mobile. The request is subscribed with
        // no handlers, so its result is not used.
        holder.getView<View>(R.id.tv_phone).setOnClickListener {
            if (null != loan && !loan.customerMobile.isNullOrEmpty()) {
                onOptionListener?.onCallPhone(loan.customerMobile)
                Requestt.requestJson(Api.getDefaultService().orderCallSave(
                        BodyCreater.getInstance()
                                .put("bn", pledge.bn)
                                .put("customerName", loan.customerName)
                                .put("customerMobile", loan.customerMobile)
                                .create()))
                        .subscribe()
            }
        }
        // Records the salesperson's call through the same endpoint. The saler's name and mobile go
        // under the customerName and customerMobile keys.
        holder.getView<View>(R.id.ll_call_phone).setOnClickListener {
            if (!pledge.salerMobile.isNullOrEmpty()) {
                onOptionListener?.onCallPhone(pledge.salerMobile)
                Requestt.requestJson(Api.getDefaultService().orderCallSave(
                        BodyCreater.getInstance()
                                .put("bn", pledge.bn)
                                .put("customerName", pledge.salerName)
                                .put("customerMobile", pledge.salerMobile)
                                .create()))
                        .subscribe()
            }
        }
        holder.getView<View>(R.id.tv_car_register_replenish_up).setOnClickListener { onOptionListener?.onCarRegisterReplenishUp(pledge) }
        holder.getView<View>(R.id.tv_sign).setOnClickListener { onOptionListener?.onSign(pledge) }
        holder.getView<View>(R.id.tv_orderBack).setOnClickListener { onOptionListener?.onOrderBack(pledge) }
        holder.getView<View>(R.id.tv_region_code).setOnClickListener { onOptionListener?.onRegionCode(pledge) }
        holder.getView<View>(R.id.tv_region_code2).setOnClickListener { onOptionListener?.onRegionCode(pledge) }
        holder.getView<View>(R.id.ll_result_checkin).setOnClickListener { onOptionListener?.onResultCheckIn(pledge) }
        holder.getView<View>(R.id.tv_confirm_files).setOnClickListener { onOptionListener?.onConfirmFiles(pledge) }
        holder.getView<View>(R.id.transform_order).setOnClickListener { onOptionListener?.onTransferOrder(pledge) }
        holder.getView<View>(R.id.transform_order_rcd).setOnClickListener { onOptionListener?.onTransferOrderRcd(pledge) }
        holder.getView<View>(R.id.back_order).setOnClickListener { onOptionListener?.onBackOrder(pledge) }
        holder.getView<View>(R.id.tv_upload_result).setOnClickListener { onOptionListener?.onUploadResult(pledge) }
        holder.getView<View>(R.id.tv_input).setOnClickListener { onOptionListener?.onInput(pledge) }
        holder.getView<View>(R.id.tv_edit).setOnClickListener { onOptionListener?.onEdit(pledge) }
        holder.getView<View>(R.id.tv_reInput).setOnClickListener { onOptionListener?.onReInput(pledge) }
        holder.getView<View>(R.id.tv_wait_send).setOnClickListener { onOptionListener?.onWaitSend(pledge) }
    }

    /**
     * Always makes the fee view visible, then fills it from serviceFeeApproval. 0 shows the fee,
     * or "0" when it is empty, with no icon. 1 shows approval pending. 2 and 3 show the fee with a
     * success or refusal icon on the right. For example, approval 2 with fee "300" gives "服务费：300"
     * plus the success icon. Any other value leaves the text and icon as they were.
     */
    private fun setServiceFeeContent(tv_serviceFee: TextView, item: Pledge) {
        visible(tv_serviceFee)
        when (item.serviceFeeApproval) {
            0 -> {
                if (!item.serviceFee.isNullOrEmpty()) {
                    tv_serviceFee.setText("服务费：${item.serviceFee ?: 0}")
                } else {
                    tv_serviceFee.setText("服务费：0")
                }
                tv_serviceFee.setCompoundDrawables(null, null, null, null)
            }
            1 -> {
                tv_serviceFee.setText("服务费：审批中")
                tv_serviceFee.setCompoundDrawables(null, null, null, null)
            }
            2 -> {
                tv_serviceFee.setText("服务费：${item.serviceFee ?: 0}")
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds are
                // set to 48 by 48 first. Without them the icon would not get a usable size.
                val drawable = mContext.getResources().getDrawable(R.mipmap.icon_update_success)
                drawable.setBounds(0, 0, 48, 48) //第一0是距左边距离，第二0是距上边距离，48分别是长宽
                tv_serviceFee.setCompoundDrawables(null, null, drawable, null)
            }
            3 -> {
                tv_serviceFee.setText("服务费：${item.serviceFee ?: 0}")
                val drawable = mContext.getResources().getDrawable(R.mipmap.icon_update_refuse)
                drawable.setBounds(0, 0, 48, 48) //第一0是距左边距离，第二0是距上边距离，48分别是长宽
                tv_serviceFee.setCompoundDrawables(null, null, drawable, null)
            }
        }
    }

    /**
     * 合作方审核状态
     */
    private fun getPartnerApproval(partnerApproval: Int): String? {
        // Returns a label for 1, 2 or 3. A value of 0 or any unlisted value falls through to an
        // empty string. The adapter calls this only with 1 or 3.
        when (partnerApproval) {
            0 -> {
            }
            1 -> return "合作方：审核中"
            2 -> return "合作方：审核通过"
            3 -> return "合作方：不通过"
        }
        return ""
    }

    /**
     * The init block runs after the property initializers, so it overwrites mIsOnline's false
     * default. It also gives the read-only onOptionListener its value once.
     */
    init {
        mIsOnline = isOnline
        this.onOptionListener = onOptionListener
    }
}
